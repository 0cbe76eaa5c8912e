// Stand-in for Minecraft's server/network/ServerCommonNetworkHandler (class_8609): packets sent to a
// player are kept in a list (there is no connection).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_8609 {
	final List<class_2596<?>> sent = new ArrayList<>();

	public void method_14364(class_2596<?> packet) { sent.add(packet); }
}
