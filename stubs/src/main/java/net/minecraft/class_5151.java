// Stand-in for Minecraft's item/Equipment (class_5151): an item that goes into an equipment slot.
package net.minecraft;

public interface class_5151 {
	class_1304 method_7685();

	default class_6880<class_3414> method_31570() { return class_3417.field_14581; }

	/** Puts the held stack into its slot, swapping out what was there. */
	default class_1271<class_1799> method_48576(class_1792 item, class_1937 world, class_1657 user, class_1268 hand) {
		class_1799 old = user.method_6118(method_7685());
		// Puts a new one-item stack of the item into the slot and leaves the held stack as it was,
		// unlike the game, which moves the held stack itself into the slot.
		user.method_5673(method_7685(), new class_1799(item));
		return class_1271.success(old);
	}
}
