// Stand-in for Minecraft's item/Item (class_1792).
package net.minecraft;

public class class_1792 implements class_1935 {
	final class_1793 settings;

	public class_1792(class_1793 settings) { this.settings = settings; }

	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		// Passes with an empty stack, unlike Minecraft, which passes with the stack in the user's
		// hand and starts eating for food items.
		return class_1271.pass(class_1799.field_8037);
	}

	@Override
	public String toString() {
		class_2960 id = class_7923.field_41178.method_10221(this);
		return id == null ? "unregistered item" : id.toString();
	}

	/** Stand-in for Item$TooltipContext (class_9635): what a tooltip is built with; only passed along. */
	public interface class_9635 {
		class_9635 field_51353 = new class_9635() {};
	}

	/** Stand-in for Item$Settings (class_1793). */
	public static class class_1793 {
		int maxCount = 64;
		int maxDamage;
		class_1814 rarity = class_1814.field_8906;
		boolean fireproof;

		public class_1793() {}

		public class_1793 method_7889(int maxCount) { this.maxCount = maxCount; return this; }
		public class_1793 method_7895(int maxDamage) { this.maxDamage = maxDamage; this.maxCount = 1; return this; }
		public class_1793 method_7894(class_1814 rarity) { this.rarity = rarity; return this; }
		public class_1793 method_24359() { this.fireproof = true; return this; }
	}
}
