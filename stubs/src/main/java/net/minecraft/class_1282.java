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

	@Override
	public String toString() { return "DamageSource (" + type.comp_349() + ")"; }
}
