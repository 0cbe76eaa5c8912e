// Stand-in for Minecraft's registry/DynamicRegistryManager (class_5455): the registries a world reads
// data-driven values from. Damage types are made on first use from their key, since the stand-in reads no
// data packs (the message id is the key's path).
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
	<E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key);

	@Override
	default <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryRef) {
		method_30530(registryRef);
		// Checks that the registry exists, then returns an empty wrapper, unlike the game's
		// wrapper, which lists and looks up the registry's entries.
		return new class_7225.class_7226<T>() {};
	}

	/** The one manager the stand-in's worlds share. */
	class_5455 SHARED = new class_5455() {
		private final class_2378<class_8110> damageTypes =
				new class_2378.StandInRegistry<>(class_7924.field_42534, key -> class_8110.of(key.method_29177()));

		@Override
		@SuppressWarnings("unchecked")
		public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
			if (key.equals(class_7924.field_42534)) return (class_2378<E>) damageTypes;
			if (key.equals(class_7924.BLOCK)) return (class_2378<E>) class_7923.field_41175;
			if (key.equals(class_7924.field_41197)) return (class_2378<E>) class_7923.field_41178;
			if (key.equals(class_7924.SOUND_EVENT)) return (class_2378<E>) class_7923.field_41172;
			throw new IllegalStateException("Missing registry: " + key);
		}
	};
}
