/*
 * Fabric implementation of Platform. Mod lookup and the config directory come from FabricLoader,
 * and sending goes through FabricNet. Two kinds of state live in saved-data objects: DeadChunks
 * holds per-level chunk keys, and Doses holds one float per player UUID. Each accessor fetches or
 * creates its object through method_17924 on every call, changes the collection and calls
 * method_80 after a change.
 */
package com.ralrania.fabric;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1761;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

public final class FabricPlatform implements Platform {

    @Override
    public String name() {
        return "Fabric";
    }

    @Override
    public boolean isModLoaded(String id) {
        return FabricLoader.getInstance().isModLoaded(id);
    }

    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public void send(class_3222 player, Net.Payload payload) {
        FabricNet.send(player, payload);
    }

    @Override
    public class_1761.class_7913 creativeTab() {
        return FabricItemGroup.builder();
    }

    @Override
    public boolean isChunkDead(class_2818 chunk) {
        // A chunk whose method_12200 is not a class_3218 is never reported dead; the key is the
        // long from method_8324 of method_12004().
        return chunk.method_12200() instanceof class_3218 level
            && DeadChunks.of(level).chunks.contains(chunk.method_12004().method_8324());
    }

    @Override
    public void markChunkDead(class_2818 chunk) {
        if (!(chunk.method_12200() instanceof class_3218 level)) return;
        DeadChunks dead = DeadChunks.of(level);
        // add returns false for a chunk already marked, so method_80 is called only when the set
        // actually grows.
        if (dead.chunks.add(chunk.method_12004().method_8324())) {
            dead.method_80();
        }
    }

    @Override
    public float dose(class_3222 player) {
        // A player with no entry reads as 0; hasDose is the way to tell that case apart from a
        // stored 0.
        return Doses.of(player).doses.getOrDefault(player.method_5667(), 0F);
    }

    @Override
    public boolean hasDose(class_3222 player) {
        return Doses.of(player).doses.containsKey(player.method_5667());
    }

    @Override
    public void setDose(class_3222 player, float dose) {
        Doses doses = Doses.of(player);
        doses.doses.put(player.method_5667(), dose);
        // method_80 is called on every set, even when the stored value is unchanged.
        doses.method_80();
    }

    @Override
    public void clearDose(class_3222 player) {
        Doses doses = Doses.of(player);
        // Clearing a player without an entry changes nothing and skips method_80.
        if (doses.doses.remove(player.method_5667()) != null) {
            doses.method_80();
        }
    }

    /** The chunks of a level that were marked dead, saved with the level's data. */
    private static final class DeadChunks extends class_18 {
        final LongOpenHashSet chunks = new LongOpenHashSet();

        static DeadChunks of(class_3218 level) {
            // The factory pairs DeadChunks::new for a fresh object with load for one read from a
            // tag, and the name keys the object within the level's data.
            return (DeadChunks) level.method_17983().method_17924(
                new class_18.class_8645(DeadChunks::new, (tag, registries) -> load(tag), null),
                "downfall_dead_chunks");
        }

        static DeadChunks load(class_2487 tag) {
            DeadChunks dead = new DeadChunks();
            // Reads the same chunks long array that method_75 writes, so entries round-trip
            // unchanged.
            for (long chunk : tag.method_10565("chunks")) {
                dead.chunks.add(chunk);
            }
            return dead;
        }

        @Override
        public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
            tag.method_10564("chunks", chunks.toLongArray());
            return tag;
        }
    }

    /** One radiation dose per player, saved with the overworld's data. */
    private static final class Doses extends class_18 {
        final Map<UUID, Float> doses = new HashMap<>();

        static Doses of(class_3222 player) {
            // Unlike DeadChunks, this store does not come from a level argument; it is reached
            // through the player's field_13995.method_30002().
            return (Doses) player.field_13995.method_30002().method_17983().method_17924(
                new class_18.class_8645(Doses::new, (tag, registries) -> load(tag), null),
                "downfall_doses");
        }

        static Doses load(class_2487 tag) {
            Doses doses = new Doses();
            class_2487 all = tag.method_10562("doses");
            for (String key : all.method_10541()) {
                try {
                    doses.doses.put(UUID.fromString(key), all.method_10583(key));
                } catch (IllegalArgumentException ignored) {
                    // Skip entries whose key isn't a valid UUID.
                }
            }
            return doses;
        }

        @Override
        public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
            class_2487 all = new class_2487();
            // Each UUID is written in its string form, which load turns back into a UUID with
            // UUID.fromString.
            doses.forEach((id, dose) -> all.method_10548(id.toString(), dose));
            tag.method_10566("doses", all);
            return tag;
        }
    }
}
