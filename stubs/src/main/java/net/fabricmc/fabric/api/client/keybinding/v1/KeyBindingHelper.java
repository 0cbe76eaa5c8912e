// Stand-in for Fabric API's KeyBindingHelper: adds a mod's key bindings to the game's (the stand-in
// options read them from KeyBindingRegistryImpl).
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.fabricmc.fabric.impl.client.keybinding.KeyBindingRegistryImpl;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** Registers {@code keyBinding} and returns it. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        return KeyBindingRegistryImpl.registerKeyBinding(keyBinding);
    }
}
