package com.ralrania.skill;

import net.minecraft.class_3532;

/** The skills, in index order as used by byIndex and next(). */
public enum Skill {
    //            id        code      color     def     min    max  sizeKind
    CORING_BEAM("df01", "DF-01", 0xFF38E8FF, 200f,  24f,   400f,  "radius"),
    UNDERTOW("df02", "DF-02", 0xFF62E6FF, 64f,  16f,   160f,  "radius"),
    JAVELIN("df03", "DF-03", 0xFFFF8A2A, 200f,  24f,   400f,  "radius"),
    /**
     * This is the only span-sized skill. Its default of 360 is the span at which the crater and
     * trench scale factors equal 1.
     */
    RAIN_OF_SUNS("df04", "DF-04", 0xFFB59CFF, 360f,  120f, 1440f, "span"),
    SUN_RAY("df05", "DF-05", 0xFFFFB02E, 96f,   32f,   256f,  "radius"),
    NEUTRON_PULSE("df06", "DF-06", 0xFF3AB4FF, 120f,  32f,   320f,  "radius"),
    ATLAS_COLLAPSE("df07", "DF-07", 0xFF7B4DE0, 140f,  32f,   320f,  "radius"),
    MOONFALL("df08", "DF-08", 0xFFE6E2D8, 160f,  48f,   400f,  "radius"),
    ABSOLUTE_ZERO("df09", "DF-09", 0xFF9ED8FF, 110f,  32f,   300f,  "radius"),
    HELIOS_ARRAY("df10", "DF-10", 0xFFFFC24A, 120f,  40f,   320f,  "radius"),
    THUNDERHEAD("df11", "DF-11", 0xFF9AA8FF, 110f,  32f,   300f,  "radius"),
    VULCAN("df12", "DF-12", 0xFFFF6A18, 90f,   32f,   200f,  "radius"),
    GUILLOTINE("df13", "DF-13", 0xFF4DF0FF, 120f,  32f,   300f,  "radius"),
    PALE_CHOIR("df15", "DF-15", 0xFFD9D2C2, 180f,  48f,   400f,  "radius"),
    LAST_HOUR("df19", "DF-19", 0xFFE8C48A, 360f,  96f,   720f,  "radius"),
    RAMIEL("df20", "DF-20", 0xFF3A5CFF, 96f,   32f,   256f,  "radius"),
    TSAR_BOMBA("df21", "DF-21", 0xFFFF7A2E, 500f,  150f, 800f,  "radius"),
    FIRST_IMPACT("df22", "DF-22", 0xFFB01E2E, 600f,  500f, 800f,  "radius"),
    UNIT_01("df23", "DF-23", 0xFF7B3FD0, 320f, 160f,  480f,  "radius"),
    CLARKE("df24", "DF-24", 0xFFFF9A3C, 1000f, 300f,  1600f, "radius"),
    /**
     * Min, max and default are all equal, so clampSize always returns 1000.
     */
    SOLITUDE("df25", "DF-25", 0xFFE8C890, 1000f, 1000f, 1000f, "radius"),
    /**
     * It shares the code DF-22 with FIRST_IMPACT but has its own id, so its translation keys
     * differ. castable always excludes it.
     */
    THIRD_IMPACT("df22t", "DF-22", 0xFFE0283C, 1f,   1f,   1f,   "radius");

    /** Whether UNIT_01 can be cast. */
    public static final boolean UNIT_01_READY = true;
    /** Set with the system property downfall.dev. */
    private static final boolean DEV = Boolean.getBoolean("downfall.dev");
    /** Whether SOLITUDE can be cast. */
    public static final boolean SOLITUDE_READY = true;

    /** Whether this skill ends the world. */
    public boolean endsWorld() { return this == SUN_RAY; }
    /** Requires a second confirmation to begin casting. */
    public boolean confirmsTwice() { return this == SUN_RAY || this == FIRST_IMPACT || this == SOLITUDE; }
    /** False for skills that cannot be picked and cast. */
    public boolean castable() { return this != THIRD_IMPACT && (this != UNIT_01 || UNIT_01_READY) && (this != SOLITUDE || SOLITUDE_READY); }
    /** Whether the strike speed can be changed for this skill. */
    public boolean speedAdjustable() { return this != UNIT_01 && this != CLARKE && this != SOLITUDE; }

    public final String id;
    public final String code;
    public final int color;
    public final float defaultSize;
    public final float minSize;
    public final float maxSize;
    /** What the size means: "radius" or "span", in blocks. */
    public final String sizeKind;

    Skill(String id, String code, int color, float defaultSize, float minSize, float maxSize, String sizeKind) {
        this.id = id;
        this.code = code;
        this.color = color;
        this.defaultSize = defaultSize;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.sizeKind = sizeKind;
    }

    /**
     * This is cached once, because values() returns a new array on each call. Its order is
     * declaration order, so reordering the constants changes which skill each index picks.
     */
    private static final Skill[] VALUES = values();

    public static Skill byIndex(int i) {
        return VALUES[class_3532.method_15340(i, 0, VALUES.length - 1)];
    }

    public static int count() {
        return VALUES.length;
    }

    /** Next skill, skipping those that are not castable. */
    public Skill next() {
        // This wraps from the last skill to the first. The recursion only ends at a castable
        // skill, so at least one skill must stay castable.
        Skill s = VALUES[(ordinal() + 1) % VALUES.length];
        return s.castable() ? s : s.next();
    }

    public String nameKey() {
        // Each id names its own translation keys, so ids must stay unique.
        return "skill.downfall." + id;
    }

    public String descriptionKey() {
        return "skill.downfall." + id + ".description";
    }

    public float clampSize(float v) {
        return class_3532.method_15363(v, minSize, maxSize);
    }
}
