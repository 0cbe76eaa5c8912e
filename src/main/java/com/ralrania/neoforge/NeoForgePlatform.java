/*
 * Implements Platform for NeoForge. It reports the loader name, mod presence and the config
 * directory, and it sends payloads through NeoForgeNet. It also keeps two saved values as data
 * attachments: a per-chunk dead flag and a per-player radiation dose. Both attachment types are
 * declared on ATTACHMENTS, which DownfallNeoForge registers on the mod bus.
 */
package com.ralrania.neoforge;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.mojang.serialization.Codec;

import java.nio.file.Path;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** NeoForge's {@link Platform}: attachments, mod list, config dir, native networking. */
public final class NeoForgePlatform implements Platform {

    /** The mod's attachment types; registered onto the mod event bus. */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "downfall");

    /**
     * Defaults to false and is serialized with Codec.BOOL, so the flag is saved with the chunk.
     */
    private static final Supplier<AttachmentType<Boolean>> CHUNK_DEAD = ATTACHMENTS.register(
            "dead", () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).build());

    /**
     * Defaults to 0 and is serialized as a float, so the dose is saved with the player.
     */
    private static final Supplier<AttachmentType<Float>> DOSE = ATTACHMENTS.register(
            "radiation_dose", () -> AttachmentType.builder(() -> 0f).serialize(Codec.FLOAT).build());

    @Override
    public String name() {
        return "NeoForge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        // While ModList.get() is null, every mod is reported as not loaded.
        return ModList.get() != null && ModList.get().isLoaded(modId);
    }

    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public void send(ServerPlayer player, Net.Payload payload) {
        NeoForgeNet.send(player, payload);
    }

    @Override
    public CreativeModeTab.Builder creativeTab() {
        return CreativeModeTab.builder();
    }

    @Override
    public boolean isChunkDead(LevelChunk chunk) {
        // Checking hasData first keeps the read from going through getData on a chunk without the
        // attachment; such a chunk counts as not dead.
        return chunk.hasData(CHUNK_DEAD) && chunk.getData(CHUNK_DEAD);
    }

    @Override
    public void markChunkDead(LevelChunk chunk) {
        // Mark the chunk unsaved so the flag gets written out.
        chunk.setData(CHUNK_DEAD, true);
        chunk.setUnsaved(true);
    }

    @Override
    public float dose(ServerPlayer player) {
        // A player without the attachment reads as dose 0, and the read skips getData in that
        // case.
        return player.hasData(DOSE) ? player.getData(DOSE) : 0f;
    }

    @Override
    public boolean hasDose(ServerPlayer player) {
        // This tells a stored dose of 0 apart from no stored dose at all.
        return player.hasData(DOSE);
    }

    @Override
    public void setDose(ServerPlayer player, float dose) {
        player.setData(DOSE, dose);
    }

    @Override
    public void clearDose(ServerPlayer player) {
        // After removal, hasDose returns false and dose returns 0.
        player.removeData(DOSE);
    }
}
