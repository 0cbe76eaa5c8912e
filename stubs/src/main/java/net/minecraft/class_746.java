// Stand-in for Minecraft's client/network/ClientPlayerEntity (class_746): the player the client controls. Messages
// to it go to the chat, which the stand-in prints as the console server prints chat.
package net.minecraft;

public class class_746 extends class_742 {
	public class_746(class_638 world) { super(world); }

	@Override
	public void method_43496(class_2561 message) { System.out.println(message.getString()); }
}
