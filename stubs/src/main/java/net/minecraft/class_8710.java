// Stand-in for Minecraft's network/packet/CustomPayload (class_8710): a mod's payload, known by its id.
package net.minecraft;

public interface class_8710 {
	class_9154<? extends class_8710> method_56479();

	/** Stand-in for CustomPayload$Id (class_9154): a payload type's id. */
	final class class_9154<T extends class_8710> {
		private final class_2960 id;

		public class_9154(class_2960 id) { this.id = id; }

		/** The id (the game's record component accessor; no intermediary name in the name table). */
		public class_2960 id() { return id; }

		@Override
		public boolean equals(Object o) { return o instanceof class_9154<?> other && other.id.equals(id); }

		@Override
		public int hashCode() { return id.hashCode(); }

		@Override
		public String toString() { return id.toString(); }
	}
}
