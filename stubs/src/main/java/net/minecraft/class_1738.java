// Stand-in for Minecraft's item/ArmorItem (class_1738): an item worn in one armour slot.
package net.minecraft;

public class class_1738 extends class_1792 implements class_5151 {
	protected final class_8051 type;
	protected final class_6880<class_1741> material;

	public class_1738(class_6880<class_1741> material, class_8051 type, class_1792.class_1793 settings) {
		super(settings);
		this.material = material;
		this.type = type;
	}

	@Override
	public class_1304 method_7685() { return type.slot; }

	@Override
	public class_6880<class_3414> method_31570() { return material.comp_349().equipSound(); }

	/** Stand-in for ArmorItem$Type (class_8051), in declaration order, with each piece's base durability. */
	public enum class_8051 {
		field_41934(class_1304.field_6169, 11), // helmet
		field_41935(class_1304.field_6174, 16), // chestplate
		field_41936(class_1304.field_6172, 15), // leggings
		field_41937(class_1304.field_6166, 13), // boots
		field_48838(class_1304.field_6174, 16); // body

		final class_1304 slot;
		private final int baseMaxDamage;

		class_8051(class_1304 slot, int baseMaxDamage) { this.slot = slot; this.baseMaxDamage = baseMaxDamage; }

		public int method_56690(int multiplier) { return baseMaxDamage * multiplier; }
	}
}
