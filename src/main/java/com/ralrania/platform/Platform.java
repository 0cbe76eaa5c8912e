package com.ralrania.platform;

import com.ralrania.network.Net;

import java.nio.file.Path;
import java.util.ServiceLoader;

import net.minecraft.class_1761;
import net.minecraft.class_2818;
import net.minecraft.class_3222;

/**
 * Loader-specific services needed by common code. Each mod loader provides an implementation,
 * found with {@link ServiceLoader}.
 */
public interface Platform {

    /**
     * Resolved when the interface is first initialized. With no implementation, the
     * IllegalStateException from load surfaces as an initialization error on the first touch of
     * Platform.
     */
    Platform INSTANCE = load(Platform.class);

    /** Loads the first implementation of {@code type} available for this loader. */
    static <T> T load(Class<T> type) {
        // Looks up implementations through the requested type's own class loader. If several are
        // found, only the first in iteration order is used.
        return ServiceLoader.load(type, type.getClassLoader()).findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "No " + type.getSimpleName() + " for this mod loader"));
    }

    /** Name of the mod loader. */
    String name();

    boolean isModLoaded(String modId);

    /** Loader config directory. */
    Path configDir();

    /** Sends a payload to one player. */
    void send(class_3222 player, Net.Payload payload);

    /** A creative tab builder from the loader. */
    class_1761.class_7913 creativeTab();

    /** Whether {@code chunk} has been marked dead. */
    boolean isChunkDead(class_2818 chunk);

    void markChunkDead(class_2818 chunk);

    /** Current radiation dose of {@code player}. */
    float dose(class_3222 player);

    boolean hasDose(class_3222 player);

    void setDose(class_3222 player, float dose);

    /** Removes the player's dose. */
    void clearDose(class_3222 player);
}
