package com.ralrania.client.render;

import net.minecraft.class_3532;

import org.joml.Vector3f;

/**
 * Constants and placement helpers for the space scene's models.
 */
public final class SpaceModels {

    private SpaceModels() {
    }

    /** Coring beam muzzle offset, in model units. */
    public static final float CORING_BEAM_MUZZLE = 68f;

    /** Cryo nozzle offset, in model units. */
    public static final float CRYO_NOZZLE = 58f;

    /**
     * Helios array radius and focal length; petals sit on the paraboloid
     * z = -r * r / (4 * focus).
     */
    public static final float HELIOS_RADIUS = 260f;
    public static final float HELIOS_FOCUS = 330f;
    public static final int[] HELIOS_COUNTS = {9, 15, 21};

    /** Radius of each ring as a fraction of {@link #HELIOS_RADIUS}. */
    private static final float[] HELIOS_RINGS = {0.36f, 0.66f, 0.96f};

    /**
     * Position of petal i on the given ring. Odd rings are offset by half a petal, and
     * neighbouring rings turn in opposite directions over time.
     */
    public static Vector3f heliosPetal(int r, int i, float clock) {
        // r must be 0..2; other values throw ArrayIndexOutOfBoundsException.
        int n = HELIOS_COUNTS[r];
        // Odd rings shift by half a petal. For example, ring 1 petal 0 starts at 0.5 / 15 of a
        // turn, about 0.209 rad. The ring then turns 0.004 rad per clock unit, clockwise or
        // anticlockwise by ring parity.
        float a = ((i + r * 0.5f) / n) * 6.2831855f + clock * 0.004f * ((r % 2 == 0) ? 1f : -1f);
        // Ring radii are 93.6, 171.6 and 249.6. The outermost dips to z = -249.6² / 1320 ≈ -47.2.
        float ring = HELIOS_RADIUS * HELIOS_RINGS[r];
        return new Vector3f(
                class_3532.method_15362(a) * ring,
                class_3532.method_15374(a) * ring,
                -ring * ring / (4f * HELIOS_FOCUS));
    }
}
