// Stand-in for Minecraft's item/ItemStack (class_1799): an item, a count and its damage.
package net.minecraft;

public final class class_1799 {
	public static final class_1799 field_8037 = new class_1799(null, 0);

	private final class_1792 item;
	private int count;
	int damage;

	public class_1799(class_1935 item) { this(item, 1); }

	public class_1799(class_1935 item, int count) {
		this.item = item instanceof class_2248 block ? class_1747.BLOCK_ITEMS.get(block) : (class_1792) item;
		this.count = count;
	}

	public boolean method_7960() { return item == null || count <= 0; }
	/**
	 * The empty stack returns null here, while the game's ItemStack returns air.
	 */
	public class_1792 method_7909() { return item; }
	public boolean method_31574(class_1792 item) { return this.item == item; }

	public class_1799 method_7972() {
		if (method_7960()) return field_8037;
		class_1799 copy = new class_1799(item, count);
		copy.damage = damage;
		return copy;
	}

	/** The tooltip lines: the item's name, then what Fabric API's ItemTooltipCallback adds; none for an empty stack. */
	public java.util.List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
		java.util.List<class_2561> lines = new java.util.ArrayList<>();
		if (method_7960()) return lines;
		lines.add(class_2561.method_43471("item." + item.toString().replace(':', '.')));
		net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, type, lines);
		return lines;
	}

	/** Wears the stack by the given amount; it breaks (empties) at its item's max damage. */
	public void method_7970(int amount, class_1309 entity, class_1304 slot) {
		// The entity and slot are ignored; the game spares creative players.
		if (method_7960() || item.settings.maxDamage <= 0) return;
		damage += amount;
		if (damage >= item.settings.maxDamage) count = 0;
	}
}
