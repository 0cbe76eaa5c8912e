// Stand-in glue for Fabric API's key binding registry (not Fabric API's own surface): holds the key
// bindings mods registered, for the stand-in game options to add to their own.
package net.fabricmc.fabric.impl.client.keybinding;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;

public final class KeyBindingRegistryImpl {
    private static final List<class_304> MOD_KEY_BINDINGS = new ArrayList<>();

    private KeyBindingRegistryImpl() {
    }

    public static synchronized class_304 registerKeyBinding(class_304 binding) {
        // Fabric API also refuses a second binding with the same translation key; this stub
        // refuses only an equal binding.
        if (MOD_KEY_BINDINGS.contains(binding)) {
            throw new IllegalArgumentException("Attempted to register a key binding twice: " + binding);
        }
        MOD_KEY_BINDINGS.add(binding);
        return binding;
    }

    /** {@code keysAll} followed by the mod key bindings it does not hold yet. */
    public static synchronized class_304[] process(class_304[] keysAll) {
        List<class_304> all = new ArrayList<>(List.of(keysAll));
        for (class_304 binding : MOD_KEY_BINDINGS) {
            if (!all.contains(binding)) {
                all.add(binding);
            }
        }
        return all.toArray(new class_304[0]);
    }
}
