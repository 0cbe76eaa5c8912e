package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Vector3f;

/**
 * Ramiel's sky light: while a Ramiel strike is active near the camera, sky,
 * fog and cloud colours are tinted violet, shifting toward pink as the tint
 * rises.
 */
public final class RamielSky {

    private static final Vector3f VIOLET = new Vector3f(0.60F, 0.24F, 1.00F);
    private static final Vector3f PINK = new Vector3f(1.00F, 0.29F, 0.78F);

    private static final double NEAR = 400.0; // full tint inside this range
    private static final double FAR = 1300.0; // tint fades to zero beyond

    private RamielSky() {
    }

    /** Clear sky colour. */
    public static Vector3f sky(Vector3f rgb) {
        return light(rgb, 1.0F);
    }

    /** Fog colour, tinted a little less than the sky. */
    public static Vector3f fog(Vector3f rgb) {
        return light(rgb, 0.8F);
    }

    /** Cloud colour, tinted a little more than the sky. */
    public static Vector3f clouds(Vector3f rgb) {
        return light(rgb, 1.2F);
    }

    private static Vector3f light(Vector3f rgb, float share) {
        class_310 minecraft = class_310.method_1551();
        // Distance is measured from the camera position.
        class_243 eye = minecraft.field_1773.method_19418().method_19326();
        float partial = minecraft.method_60646().method_60637(true);
        float glow = 0.0F;
        float pink = 0.0F;
        for (ClientStrike s : ClientStrikes.all()) {
            if (s.skill != Skill.RAMIEL) {
                continue;
            }
            float tint = RamielFx.tint(s.time(partial));
            if (tint <= 0.0F) {
                continue;
            }
            class_243 at = RamielFx.place(s);
            double dx = eye.field_1352 - at.field_1352;
            double dz = eye.field_1350 - at.field_1350;
            // Only horizontal distance counts. Tint is full within 400, zero past 1300, and 0.5 at
            // 850.
            float near = (float) class_3532.method_15350(
                    1.0 - (Math.sqrt(dx * dx + dz * dz) - NEAR) / (FAR - NEAR), 0.0, 1.0);
            // The strongest strike wins instead of summing. Hue comes from that strike's own tint.
            if (tint * near > glow) {
                glow = tint * near;
                pink = tint;
            }
        }
        if (glow <= 0.0F) {
            // With no contributing strike the input vector is returned unchanged.
            return rgb;
        }
        // Tint up to 0.3 is pure violet, blending smoothly to pink at 1.0.
        Vector3f light = new Vector3f(VIOLET).lerp(PINK, Ease.smooth(Ease.span(pink, 0.3F, 1.0F)));
        // The added light is stronger on dark skies than on bright ones.
        return new Vector3f(rgb).add(light.mul(glow * share * strength(rgb.x(), rgb.y(), rgb.z())));
    }

    private static float strength(float r, float g, float b) {
        // Rec. 709 luma weights.
        float lum = 0.2126F * r + 0.7152F * g + 0.0722F * b;
        // Luma at or below 0.06 counts as full night and at or above 0.40 as day. Strength runs
        // from 0.25 on dark skies down to 0.05 on bright ones.
        float night = 1.0F - Ease.smooth(class_3532.method_15363((lum - 0.06F) / 0.34F, 0.0F, 1.0F));
        return 0.05F + 0.20F * night;
    }
}
