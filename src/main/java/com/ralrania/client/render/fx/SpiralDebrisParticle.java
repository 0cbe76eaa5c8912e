/*
 * Moves a block-textured particle along a spiral into center and removes it inside horizon or
 * after 200 ticks. Each tick blends the velocity toward a target made of an inward fall, a
 * sideways orbit and a pull to the center's height, then scales its size down near the center.
 */
package com.ralrania.client.render.fx;

import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_638;
import net.minecraft.class_727;

/**
 * Block debris spiraling into a point, orbiting faster as it falls in and
 * shrinking as it nears the horizon, where it vanishes.
 */
public class SpiralDebrisParticle extends class_727 {
    private final class_243 center;
    private final double horizon;
    private final double spin; // +1 or -1
    private final float baseSize;

    public SpiralDebrisParticle(class_638 level, double x, double y, double z,
                                class_2680 texture, class_243 center, double horizon, boolean positiveSpin) {
        super(level, x, y, z, 0, 0, 0, texture);
        this.center = center;
        this.horizon = horizon;
        this.spin = positiveSpin ? 1 : -1;
        this.field_3862 = false; // no collision
        this.field_3844 = 0.0f;
        this.field_28786 = 1f;
        // Removed after 200 ticks even if it never reaches the horizon.
        this.field_3847 = 200;
        // Size is scaled by 2.5 to 5.5 and kept in baseSize for the shrink done each tick.
        this.field_17867 *= 2.5f + this.field_3840.method_43057() * 3.0f;
        this.baseSize = this.field_17867;
        this.field_3852 = 0;
        // Starts with only an upward drift of 0.05 to 0.15.
        this.field_3869 = 0.05 + this.field_3840.method_43058() * 0.1;
        this.field_3850 = 0;
    }

    @Override
    public void method_3070() {
        this.field_3858 = this.field_3874;
        this.field_3838 = this.field_3854;
        this.field_3856 = this.field_3871;
        // Lifetime is checked before any motion, so the final tick does not move.
        if (this.field_3866++ >= this.field_3847) {
            this.method_3085();
            return;
        }
        double ox = this.field_3874 - center.field_1352;
        double oy = this.field_3854 - center.field_1351;
        double oz = this.field_3871 - center.field_1350;
        // Measured before this tick's move; it also sets the size, full beyond six horizons and
        // half at three, as with dist 6 and horizon 2.
        double dist = java.lang.Math.sqrt(ox * ox + oy * oy + oz * oz);
        // Inside the horizon the particle is removed before it moves.
        if (dist < horizon) {
            this.method_3085();
            return;
        }
        // The 0.001 keeps the tangent defined directly above or below center.
        double horiz = java.lang.Math.sqrt(ox * ox + oz * oz) + 0.001;
        double fall = 0.12 + 7.0 / (dist + 2.0);    // toward the point, accelerating
        // At distance 5, fall is 1.12 and orbit 2.25 per tick; at 68 they are 0.22 and 0.5.
        double orbit = spin * (0.25 + 18.0 / (dist + 4.0)); // and ever faster in orbit
        // (-oz, ox)/horiz is the horizontal tangent, and spin sets which way it turns.
        double tx = -ox / dist * fall + (-oz / horiz) * orbit;
        double tz = -oz / dist * fall + (ox / horiz) * orbit;
        double ty = -oy / dist * fall - oy * 0.04; // and pulled onto the plane
        // Each velocity component keeps 60% of its old value and moves 40% toward the target,
        // which smooths the turn into the spiral.
        this.field_3852 = this.field_3852 * 0.6 + tx * 0.4;
        this.field_3869 = this.field_3869 * 0.6 + ty * 0.4;
        this.field_3850 = this.field_3850 * 0.6 + tz * 0.4;
        this.field_3874 += this.field_3852;
        this.field_3854 += this.field_3869;
        this.field_3871 += this.field_3850;
        this.method_3063(this.field_3874, this.field_3854, this.field_3871);
        // Receding into the point: shrink with the horizon.
        this.field_17867 = baseSize * (float) Math.min(1, dist / (horizon * 6.0));
    }
}
