// Stand-in for Minecraft's util/hit/HitResult (class_239): where a ray stopped and what it hit.
package net.minecraft;

/**
 * Concrete here with a stored type, while Minecraft's HitResult is abstract and its subclasses
 * report the type.
 */
public class class_239 {
	protected final class_243 pos;
	final class_240 type;

	class_239(class_243 pos, class_240 type) { this.pos = pos; this.type = type; }

	public class_243 method_17784() { return pos; }
	public class_240 method_17783() { return type; }

	/** Stand-in for HitResult$Type (class_240). */
	public enum class_240 {
		MISS, BLOCK, ENTITY;

		/** The intermediary name of MISS (#0), as the client code names it. */
		public static final class_240 field_1333 = MISS;
	}
}
