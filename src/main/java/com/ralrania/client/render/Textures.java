/*
 * Holds fixed resource ids for effect and space-body textures, built once when the class loads.
 * Two private helpers turn a short name into a PNG path under the fx or space texture folder. The
 * fields are used as plain constants, and the private constructor keeps the class from being
 * instantiated.
 */
package com.ralrania.client.render;

import com.ralrania.Downfall;

import net.minecraft.class_2960;

/**
 * Texture ids for effects ({@code textures/fx/}) and space bodies ({@code textures/space/}).
 */
public final class Textures {

    /**
     * Each fx constant resolves to textures/fx/<name>.png. GLOW, for example, becomes
     * textures/fx/glow.png.
     */
    public static final class_2960 GLOW = fx("glow");
    public static final class_2960 FLARE = fx("flare");
    public static final class_2960 BEAM = fx("beam");
    public static final class_2960 HALO = fx("halo");
    public static final class_2960 RING = fx("ring");
    public static final class_2960 SMOKE = fx("smoke");
    public static final class_2960 SPARK = fx("spark");
    public static final class_2960 STREAK = fx("streak");
    public static final class_2960 DUST = fx("dust");
    public static final class_2960 RETICLE = fx("reticle");
    public static final class_2960 SHOCK = fx("shock");
    public static final class_2960 ACCRETION = fx("accretion");
    public static final class_2960 DISC = fx("disc");
    /**
     * The file name differs from the constant's name: noise_rg.png.
     */
    public static final class_2960 NOISE = fx("noise_rg");

    /**
     * Each space constant resolves to textures/space/<name>.png.
     */
    public static final class_2960 MILKY_WAY = space("milky_way");

    public static final class_2960 GALAXY = space("galaxy");

    public static final class_2960 EARTH = space("earth");
    public static final class_2960 EARTH_CLOUDS = space("earth_clouds");
    public static final class_2960 MOON = space("moon");
    public static final class_2960 SATURN = space("saturn");
    public static final class_2960 SATURN_RINGS = space("saturn_rings");
    public static final class_2960 JUPITER = space("jupiter");
    public static final class_2960 JAVELIN_PLANET = space("javelin_planet");
    public static final class_2960 MARS = space("mars");
    public static final class_2960 NEPTUNE = space("neptune");
    public static final class_2960 NEBULA = space("nebula");
    public static final class_2960 HULL = space("hull");
    public static final class_2960 SUN = space("sun");
    public static final class_2960 EARTH_SECTION = space("earth_section");

    public static final class_2960 EARTH_CRACKS = space("earth_cracks");

    private Textures() {
    }

    /**
     * Only the name is inserted into the path, so a name containing slashes would point into a
     * subfolder.
     */
    private static class_2960 fx(String name) {
        return Downfall.id("textures/fx/" + name + ".png");
    }

    private static class_2960 space(String name) {
        return Downfall.id("textures/space/" + name + ".png");
    }
}
