/*
 * Implements the core's Platform interface on Forge. Loader queries, the config path, packet
 * sending and creative tab builders delegate to Forge. Dead chunks and the dose are kept in data
 * Forge saves. Dead chunks live in a per-dimension SavedData set of packed chunk positions, and
 * the dose is a float under a namespaced key in each player's persistent NBT.
 */
package com.ralrania.forge;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.nio.file.Path;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ForgePlatform implements Platform {
    @Override
    public String name() {
        return "Forge";
    }

    @Override
    public boolean isModLoaded(String id) {
        // Returns false while the mod list is not yet available instead of failing.
        return ModList.get() != null && ModList.get().isLoaded(id);
    }

    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public void send(ServerPlayer player, Net.Payload payload) {
        ForgeNet.send(player, payload);
    }

    @Override
    public CreativeModeTab.Builder creativeTab() {
        return CreativeModeTab.builder();
    }

    @Override
    public boolean isChunkDead(LevelChunk chunk) {
        // Chunks on client levels are never reported dead, and positions are packed with
        // ChunkPos.toLong exactly as markChunkDead stores them.
        return chunk.getLevel() instanceof ServerLevel level
                && DeadChunks.of(level).chunks.contains(chunk.getPos().toLong());
    }

    @Override
    public void markChunkDead(LevelChunk chunk) {
        if (chunk.getLevel() instanceof ServerLevel level) {
            DeadChunks dead = DeadChunks.of(level);
            // setDirty runs only when the position is new, so marking a chunk twice doesn't force
            // a resave.
            if (dead.chunks.add(chunk.getPos().toLong())) {
                dead.setDirty();
            }
        }
    }

    @Override
    public float dose(ServerPlayer player) {
        // A player with no stored dose reads as 0, because CompoundTag.getFloat returns 0 for a
        // missing key.
        return player.getPersistentData().getFloat(DOSE);
    }

    @Override
    public boolean hasDose(ServerPlayer player) {
        return player.getPersistentData().contains(DOSE);
    }

    @Override
    public void setDose(ServerPlayer player, float dose) {
        player.getPersistentData().putFloat(DOSE, dose);
    }

    @Override
    public void clearDose(ServerPlayer player) {
        player.getPersistentData().remove(DOSE);
    }

    /**
     * The dead chunks, kept per dimension in saved data.
     */
    private static final class DeadChunks extends SavedData {
        final LongOpenHashSet chunks = new LongOpenHashSet();

        static DeadChunks of(ServerLevel level) {
            // Each ServerLevel has its own data storage, so this yields one set per dimension. It
            // loads the set from disk on first use or starts empty.
            return level.getDataStorage().computeIfAbsent(
                    new Factory<>(DeadChunks::new, (tag, registries) -> load(tag), null),
                    "downfall_dead_chunks");
        }

        static DeadChunks load(CompoundTag tag) {
            DeadChunks dead = new DeadChunks();
            // A missing "chunks" entry yields an empty array and therefore an empty set.
            for (long chunk : tag.getLongArray("chunks")) {
                dead.chunks.add(chunk);
            }
            return dead;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putLongArray("chunks", chunks.toLongArray());
            return tag;
        }
    }

    private static final String DOSE = "downfall:radiation_dose";
}
