package com.ralrania.client.atmosphere;

import javax.annotation.Nullable;

import org.joml.Matrix4f;

/**
 * The hooks for Distant Horizons' depth. As it stands none is wired up:
 * every query answers that there is nothing to use.
 */
public final class DistantHorizonsDepth {
    /**
     * Only static hooks; never instantiated.
     */
    private DistantHorizonsDepth() {}

    /** Does nothing. */
    static void hook() {}

    /** Does nothing. */
    static void syncClouds(boolean oursOn) {}

    /** Does nothing; the queries below keep answering that there is no projection. */
    static void projection(float[] matrix, boolean reversed, boolean zeroToOne) {}

    /** Whether the live projection is depth-reversed; always false. */
    static boolean reversed() {
        return false;
    }

    /** Whether the live projection's clip range is {@code [0,1]}; always false. */
    static boolean zeroToOne() {
        return false;
    }

    /** The projection Distant Horizons draws with; none. */
    @Nullable
    static Matrix4f projectionMatrix() {
        // Callers always get null here and must handle having no projection.
        return null;
    }

    /** Distant Horizons' view; none. */
    @Nullable
    static Object view() {
        return null;
    }
}
