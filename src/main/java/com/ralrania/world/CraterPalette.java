package com.ralrania.world;

import javax.annotation.Nullable;

import net.minecraft.class_2680;

public interface CraterPalette {
    /** Number of striation layers the palette distinguishes. */
    default int strata() {
        // Three layers unless a palette overrides this with its own count.
        return 3;
    }

    enum Zone { CORE, FLOOR, WALL, RIM, EJECTA }

    /** Block for one point in the crater, or null to leave the column as it is. */
    @Nullable
    class_2680 block(Zone zone, float distance, int stratum, float u, float noise, float radius);
}
