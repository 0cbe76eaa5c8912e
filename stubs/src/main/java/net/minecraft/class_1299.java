// Stand-in for Minecraft's entity/EntityType (class_1299): a kind of entity with its size.
package net.minecraft;

public final class class_1299<T extends class_1297> {
	final String id;
	final float width;
	final float height;
	final boolean fireImmune;

	class_1299(String id, float width, float height, boolean fireImmune) {
		this.id = id; this.width = width; this.height = height; this.fireImmune = fireImmune;
	}

	static final class_1299<class_3222> PLAYER = new class_1299<>("player", 0.6F, 1.8F, false);
	static final class_1299<class_1542> ITEM = new class_1299<>("item", 0.25F, 0.25F, false);
	public static final class_1299<?> field_6085 = new class_1299<>("cow", 0.9F, 1.4F, false);     // #22
	public static final class_1299<?> field_6143 = new class_1299<>("mooshroom", 0.9F, 1.4F, false); // #70
	public static final class_1299<?> field_6093 = new class_1299<>("pig", 0.9F, 0.9F, false);     // #77

	public boolean method_19946() { return fireImmune; }

	@Override
	public String toString() { return "minecraft:" + id; }
}
