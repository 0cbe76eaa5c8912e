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

	public boolean method_19946() { return fireImmune; }

	@Override
	public String toString() { return "minecraft:" + id; }
}
