// Stand-in for Minecraft's entity/damage/DamageSource (class_1282): a damage type and the entity that dealt it.
package net.minecraft;

import javax.annotation.Nullable;

public class class_1282 {
	private final class_6880<class_8110> type;
	@Nullable
	private final class_1297 source;

	public class_1282(class_6880<class_8110> type, @Nullable class_1297 source) { this.type = type; this.source = source; }

	public class_1282(class_6880<class_8110> type) { this(type, null); }

	public boolean method_49708(class_5321<class_8110> key) {
		return type instanceof class_6880.class_6883<class_8110> ref && ref.key().equals(key);
	}

	@Nullable
	class_1297 source() { return source; }

	/** The chat line that tells of the victim's death: death.attack.<message id>, with the attacker if there is one. */
	class_2561 deathMessage(class_1309 victim) {
		String key = "death.attack." + type.comp_349().msgId;
		if (source != null && source != victim) return class_2561.method_43469(key + ".player", victim.method_5477(), source.method_5477());
		return class_2561.method_43469(key, victim.method_5477());
	}

	String messageId() { return type.comp_349().msgId; }

	@Override
	public String toString() { return "DamageSource (" + type.comp_349() + ")"; }
}
