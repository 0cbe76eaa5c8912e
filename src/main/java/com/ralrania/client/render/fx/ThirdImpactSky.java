package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;

import javax.annotation.Nullable;

import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

/**
 * Tints the overworld after the Third Impact: sky, fog, sky light and
 * water fog shift toward red, and toward violet as the end settles;
 * clouds, sunset, music and ambience fade out; water, grass and leaves
 * turn dead. The tint also ramps in while a Third Impact strike plays.
 */
public final class ThirdImpactSky {

    /**
     * Red palette used at the start of the end; override() blends each entry toward its END_
     * counterpart by ThirdImpactFx.settled(), 0 giving these values and 1 giving the END_ ones.
     */
    private static final Vector3f SKY = new Vector3f(0.03F, 0.008F, 0.016F);
    private static final Vector3f HORIZON = new Vector3f(0.30F, 0.035F, 0.045F);
    private static final Vector3f LIGHT = new Vector3f(0.78F, 0.66F, 0.70F);
    private static final Vector3f LCL = new Vector3f(0.42F, 0.02F, 0.03F);
    private static final Vector3f END_SKY = new Vector3f(0.17F, 0.11F, 0.42F);
    private static final Vector3f END_HORIZON = new Vector3f(0.70F, 0.36F, 0.60F);
    private static final Vector3f END_LIGHT = new Vector3f(0.82F, 0.74F, 1.0F);
    private static final float END_LIGHT_FACTOR = 0.42F;
    // Biome water/foliage tints that should read as dead / as flowing lcl.
    private static final int SEA = 0xF04838;          // toxic red sea
    private static final int DEAD_GRASS = 0x8E8160;   // sickly ash
    private static final int DEAD_LEAVES = 0x6E5D40;

    /**
     * Tint strength, 0 for vanilla and 1 for full tint. Only tick() writes it, and it always stays
     * within 0 to 1.
     */
    private static float amount;
    private static boolean dead;

    private ThirdImpactSky() {}

    /** Current fade level in [0,1]. */
    public static float amount() {
        return amount;
    }

    public static void tick(class_310 mc) {
        boolean world = mc.field_1687 != null
                && mc.field_1687.method_27983() == class_1937.field_25179;
        boolean eligible = world && ThirdImpactFx.happened();
        float target = eligible ? 1F : 0F;
        // A running Third Impact strike pushes the tint in on its own schedule.
        float live = 0F;
        if (world) {
            for (ClientStrike strike : ClientStrikes.all()) {
                if (strike.skill == Skill.THIRD_IMPACT) {
                    // Each Third Impact strike ramps the tint with its own clock, between about
                    // 0.4 and 8.3 seconds of strike time. The strongest strike wins.
                    live = Math.max(live, Ease.smooth(Ease.span(strike.time(0F), 0.4F, 8.299999F)));
                }
            }
        }
        // The fade moves at most 0.005 per tick, so a full fade in or out takes 200 ticks. The
        // strike ramp is a floor that can hold the tint up even when the target is 0.
        amount = Math.max(class_3532.method_15348(amount, target, 0.005F), live);
        boolean turned = world && ThirdImpactFx.happened();
        // The water, grass and leaf tints below read dead, so the world renderer is reloaded
        // whenever dead flips. Reloading every tick would be far too costly.
        if (turned != dead) {
            dead = turned;
            mc.field_1769.method_3279();
        }
    }

    /** Replacement for the given attribute value, or null to keep it. */
    @Nullable
    public static Object override(Attr attr, Object current) {
        float a = amount;
        // Below 0.001 the tint would be invisible, so vanilla values pass untouched. Overrides
        // only apply on the client's own thread.
        if (a <= 0.001F || !class_310.method_1551().method_18854()) {
            return null;
        }
        float g = ThirdImpactFx.settled();
        // current must be the type each attribute uses: Vector3fc for colours, Vector4fc for cloud
        // and sunset, and a boxed float for factors and distances. Any other type throws
        // ClassCastException.
        if (attr == Attr.SKY_COLOR) {
            return new Vector3f((Vector3fc) current)
                    .lerp(new Vector3f(SKY).lerp(END_SKY, g), a);
        }
        if (attr == Attr.FOG_COLOR) {
            return new Vector3f((Vector3fc) current)
                    .lerp(new Vector3f(HORIZON).lerp(END_HORIZON, g), a);
        }
        if (attr == Attr.SKY_LIGHT_COLOR) {
            return new Vector3f((Vector3fc) current)
                    .lerp(new Vector3f(LIGHT).lerp(END_LIGHT, g), a * 0.8F);
        }
        if (attr == Attr.SKY_LIGHT_FACTOR) {
            // Dim the sky light, then settle on a fixed factor as the end takes over.
            float f = (float) current * (1F - 0.55F * a);
            // When g is 0 only the dimming applies. At g 1 the factor is fixed at 0.42 whatever
            // current was. For example, current 1 and a 1 give 0.45 at g 0 and 0.42 at g 1.
            return class_3532.method_16439(g, f, END_LIGHT_FACTOR);
        }
        if (attr == Attr.STAR_BRIGHTNESS) {
            // Stars bleed through even with the sun up — the world is ending.
            return Math.max((float) current, (0.85F + 0.15F * g) * a);
        }
        // Vanilla sun and moon angles are kept until the end starts to settle.
        if ((attr == Attr.SUN_ANGLE
                || attr == Attr.MOON_ANGLE) && g > 0F) {
            float from = (float) current;
            // The angle turns the short way toward 180. From 90 it gives 135 at g 0.5 and 180 at g
            // 1.
            return from + g * class_3532.method_15393(180F - from);
        }
        if (attr == Attr.CLOUD_COLOR) {
            Vector4fc c = (Vector4fc) current;
            return new Vector4f(c.x(), c.y(), c.z(), c.w() * (1F - a));
        }
        if (attr == Attr.SUNRISE_SUNSET_COLOR) {
            Vector4fc c = (Vector4fc) current;
            return new Vector4f(c.x(), c.y(), c.z(), c.w() * (1F - a));
        }
        if (attr == Attr.WATER_FOG_COLOR) {
            return new Vector3f((Vector3fc) current).lerp(LCL, a);
        }
        if (attr == Attr.WATER_FOG_END_DISTANCE) {
            return (Float) current * (1F - 0.5F * a);
        }
        // Below 0.2 this falls through the remaining checks and returns null, so music keeps
        // playing.
        if (attr == Attr.BACKGROUND_MUSIC && a > 0.2F) {
            return Boolean.FALSE; // regular music stops
        }
        if (attr == Attr.MUSIC_VOLUME) {
            // Regular music ducks away with the tint.
            return (Float) current * (1F - a);
        }
        if (attr == Attr.AMBIENT_SOUNDS && a > 0.5F) {
            return Boolean.FALSE; // no crickets in the end of the world
        }
        return null;
    }

    public static int waterColor(int color) {
        return dead ? mix(color, SEA, 0.9F) : color;
    }

    public static int grassColor(int color) {
        return dead ? mix(color, DEAD_GRASS, 0.85F) : color;
    }

    public static int foliageColor(int color) {
        return dead ? mix(color, DEAD_LEAVES, 0.85F) : color;
    }

    /**
     * Blends each RGB channel and keeps from's alpha byte. For example, red 0 mixed with SEA's 240
     * at t 0.9 gives 216.
     */
    private static int mix(int from, int to, float t) {
        int r = class_3532.method_48781(t, from >> 16 & 0xFF, to >> 16 & 0xFF);
        int g = class_3532.method_48781(t, from >> 8 & 0xFF, to >> 8 & 0xFF);
        int b = class_3532.method_48781(t, from & 0xFF, to & 0xFF);
        return (from & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
