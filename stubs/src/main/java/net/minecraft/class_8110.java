// Stand-in for Minecraft's entity/damage/DamageType (class_8110): a damage type's message id, from the data
// pack that defines it.
package net.minecraft;

public final class class_8110 {
	final String msgId;

	class_8110(String msgId) { this.msgId = msgId; }

	/** The damage type a data pack defines under that id (its message_id), or one named after the id's path. */
	static class_8110 of(class_2960 id) {
		com.google.gson.JsonObject json = DataPacks.json(id, "damage_type");
		return new class_8110(json != null ? json.get("message_id").getAsString() : id.method_12832());
	}

	@Override
	public String toString() { return "DamageType[" + msgId + "]"; }
}
