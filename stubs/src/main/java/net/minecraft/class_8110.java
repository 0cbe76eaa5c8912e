// Stand-in for Minecraft's entity/damage/DamageType (class_8110): a damage type's message id.
package net.minecraft;

public final class class_8110 {
	final String msgId;

	class_8110(String msgId) { this.msgId = msgId; }

	@Override
	public String toString() { return "DamageType[" + msgId + "]"; }
}
