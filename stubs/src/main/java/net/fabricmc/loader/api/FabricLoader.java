// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: which mods are loaded (downfall,
// minecraft, fabricloader and fabric-api) and where configuration files go (./config).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return Holder.INSTANCE;
    }

    boolean isModLoaded(String id);

    Path getConfigDir();

    /** The single loader of this stand-in. */
    final class Holder {
        /**
         * A fixed set: unlike Fabric Loader, mods read from fabric.mod.json files are not counted.
         */
        private static final Set<String> MODS = Set.of("downfall", "minecraft", "fabricloader", "fabric-api");

        static final FabricLoader INSTANCE = new FabricLoader() {
            @Override
            public boolean isModLoaded(String id) {
                return MODS.contains(id);
            }

            @Override
            public Path getConfigDir() {
                return Paths.get("config").toAbsolutePath().normalize();
            }
        };

        private Holder() {
        }
    }
}
