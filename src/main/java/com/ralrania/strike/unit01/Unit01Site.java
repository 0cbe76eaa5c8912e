package com.ralrania.strike.unit01;

import com.ralrania.choreo.SiteFrame;

import net.minecraft.class_243;

/** Fixed world anchors of the unit 01 site. */
public final class Unit01Site {
    /** Shaft centre. */
    public static final double SHAFT_X = 0, SHAFT_Z = 760;
    /** Film focus point. */
    public static final double FILM_X = 93, FILM_Z = 381;
    public static final int FILM_VIEW = 26;
    public static final float SHAFT_RADIUS = 34;
    public static final float CRATER_RADIUS = 110;
    public static final float CRATER_DEPTH = 0.32F;

    public static final class_243 FACE = new class_243(0, 135, 0);
    public static final class_243 FIRE_1 = new class_243(-280, 0, -415);
    public static final class_243 SWEEP_END = new class_243(197, 0, -404);
    public static final class_243 FIRE_2 = new class_243(364, 0, -210);
    public static final class_243 PALM = new class_243(89.5, 131.3, -56.3);

    private Unit01Site() {}

    /** Site frame at the target's X/Z on the given surface height. */
    public static SiteFrame frame(class_243 ground, int surfaceY, float yaw) {
        // Only X and Z of ground are used; the height always comes from surfaceY.
        return new SiteFrame(ground.field_1352, surfaceY, ground.field_1350, yaw, false, 1);
    }
}
