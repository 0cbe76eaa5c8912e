// Stand-in for Minecraft's server/network/ServerCommonNetworkHandler (class_8609): packets sent to a
// player are kept until the stand-in server takes them (there is no connection).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_8609 {
	final List<class_2596<?>> sent = new ArrayList<>();

	public void method_14364(class_2596<?> packet) { synchronized (sent) { sent.add(packet); } }

	/** Takes the packets sent since the last call (the stand-in server shows them on its console). */
	public List<class_2596<?>> drainSent() {
		synchronized (sent) {
			List<class_2596<?>> out = new ArrayList<>(sent);
			sent.clear();
			return out;
		}
	}
}
