// Stand-in for Fabric API's CommandRegistrationCallback (v2): fired by the stand-in server's command
// manager while it builds its dispatcher, so that mods can register their commands.
// The game's parameter types for registryAccess (class_7157, CommandRegistryAccess) and environment
// (class_2170.class_5364, CommandManager.RegistrationEnvironment) have no stand-in yet, so both are
// typed Object here until they do.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2168;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(CommandRegistrationCallback.class, callbacks -> (dispatcher, registryAccess, environment) -> {
        for (CommandRegistrationCallback callback : callbacks) {
            callback.register(dispatcher, registryAccess, environment);
        }
    });

    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
