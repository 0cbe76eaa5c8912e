package com.ralrania.client.sunray;

import com.ralrania.client.render.fx.SunRayFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;

import javax.annotation.Nullable;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;

/**
 * The overworld sky and air during and after a Sun Ray.
 *
 * <p>It tints only what is seen (the sky, distance fog, sky light, clouds and the sunrise band)
 * and spawns ambient embers and ash near the player. {@link #cataclysm()} and the fallout factor
 * follow the strongest Sun Ray strike in flight; {@link #deadAmount()} eases toward the dead
 * state.</p>
 */
public final class DeadSky {

    private DeadSky() {}

    // ── Dead-world state ─────────────────────────────────────────────────────

    private static boolean dead;

    /** 0..1 eased ash factor, ticked toward {@link #dead}. */
    private static float deadAmount;

    // ── Ray state ────────────────────────────────────────────────────────────

    /** 0..1: strongest Sun Ray cataclysm factor. */
    private static float cataclysm;

    /** 0..1: strongest Sun Ray fallout factor. */
    private static float fallout;

    // ── Grading targets ──────────────────────────────────────────────────────

    private static final Vector3f RED_SKY = new Vector3f(0.62f, 0.16f, 0.06f);
    private static final Vector3f RED_FOG = new Vector3f(0.52f, 0.20f, 0.08f);
    private static final Vector3f GREY_SKY = new Vector3f(0.50f, 0.51f, 0.52f);
    private static final Vector3f GREY_FOG = new Vector3f(0.46f, 0.46f, 0.46f);
    private static final Vector3f GREY_LIGHT = new Vector3f(0.78f, 0.78f, 0.80f);

    /** Fallout targets: smoky brown. */
    private static final Vector3f SMOKE_SKY = new Vector3f(0.30f, 0.20f, 0.15f);
    private static final Vector3f SMOKE_FOG = new Vector3f(0.32f, 0.22f, 0.16f);

    public static void setDead(boolean value) {
        dead = value;
    }

    /** Whether the dead-world state is set. */
    public static boolean isDead() {
        return dead;
    }

    /** 0..1: how far the world has actually collapsed. */
    public static float deadAmount() {
        return deadAmount;
    }

    /** 0..1: the strongest Sun Ray cataclysm factor. */
    public static float cataclysm() {
        return cataclysm;
    }

    // ── Per-frame setters / ticking ──────────────────────────────────────────

    /** Advance the amounts and, in the overworld, run the ambient particles. */
    public static void tick(class_310 mc) {
        boolean overworld = mc.field_1687 != null
                                    && mc.field_1687.method_27983() == class_1937.field_25179;

        // Outside the overworld the target is 0, so the ash fades out there even if dead is set.
        float targetDead = dead && overworld ? 1f : 0f;

        // These stay 0 outside the overworld, so the ray tints drop at once while deadAmount eases
        // down.
        float c = 0f, f = 0f, d = 0f;
        if (overworld) {
            for (ClientStrike s : ClientStrikes.all()) {
                if (s.skill != Skill.SUN_RAY) continue;
                // Sampled at partial 0 because this runs per tick, not per frame.
                float t = s.time(0f);
                c = Math.max(c, SunRayFx.cataclysm(t));
                f = Math.max(f, SunRayFx.fallout(t));
                d = Math.max(d, SunRayFx.dying(t));
            }
        }

        // Step toward the target by a fixed amount per tick; a dying Sun Ray raises the floor.
        deadAmount = Math.max(class_3532.method_15348(deadAmount, targetDead, 0.00625f), d);
        cataclysm = c;
        fallout = f;

        if (overworld) ambient(mc);
    }

    private static boolean active() {
        // Values under 0.001 count as off, so eased residues stop tinting.
        return (cataclysm > 0.001f || fallout > 0.001f || deadAmount > 0.001f)
                       && class_310.method_1551().method_18854();
    }

    // ── Tints ────────────────────────────────────────────────────────────────

    public static class_243 skyColor(class_243 normal) {
        if (!active()) return normal;
        Vector3f v = normal.method_46409();
        // Cataclysm: red flood; aftermath: smoke over it.
        v = graded(v, RED_SKY, cataclysm * 0.85f, SMOKE_SKY, fallout * 0.85f);
        // ...then the dead world greys it.
        v = grade(v, GREY_SKY, 0f, GREY_SKY, deadAmount * 0.8f);
        return new class_243(v);
    }

    public static Vector3f fogColor(Vector3f normal, boolean underwater) {
        if (!active()) return normal;
        // The underwater path ignores fallout and uses only cataclysm and deadAmount.
        if (underwater) {
            // Water greys with the world.
            return grade(normal, new Vector3f(0.36f, 0.22f, 0.12f), cataclysm * 0.4f,
                    new Vector3f(0.34f, 0.29f, 0.22f), deadAmount * 0.85f);
        }
        Vector3f v = graded(normal, RED_FOG, cataclysm * 0.85f, SMOKE_FOG, fallout * 0.85f);
        // The grey horizon of the dead.
        return grade(v, GREY_FOG, 0f, GREY_FOG, deadAmount * 0.85f);
    }

    /** The sky light's tint follows the sky's collapse. */
    public static Vector3f skyLight(Vector3f normal) {
        if (!active()) return normal;
        Vector3f v = graded(normal, new Vector3f(1.0f, 0.62f, 0.45f), cataclysm * 0.5f,
                new Vector3f(0.85f, 0.55f, 0.38f), fallout * 0.6f);
        return grade(v, GREY_LIGHT, 0f, GREY_LIGHT, deadAmount * 0.7f);
    }

    public static class_243 cloudColor(class_243 normal) {
        if (!active()) return normal;
        Vector3f v = normal.method_46409();
        // These weights are not clamped. With factors in 0..1 they stay at most 0.85.
        v.lerp(new Vector3f(0.22f, 0.12f, 0.10f), cataclysm * 0.8f);
        // Fallout: smoky brown.
        v.lerp(new Vector3f(0.20f, 0.15f, 0.12f), fallout * 0.85f);
        v.lerp(new Vector3f(0.42f, 0.42f, 0.43f), deadAmount * 0.8f);
        return new class_243(v);
    }

    /** The sunrise/sunset band; null when it would be invisible. */
    @Nullable
    public static float[] sunrise(@Nullable float[] argb) {
        if (!active()) return argb;
        // A null input becomes transparent black, so the band can appear where there was none. The
        // original alpha is read once, before any pull.
        Vector4f v = argb == null ? new Vector4f(0f, 0f, 0f, 0f)
                                             : new Vector4f(argb[0], argb[1], argb[2], argb[3]);
        float w = v.w;
        // The band's alpha is raised to at least 0.85 while the cataclysm factor holds.
        v.lerp(new Vector4f(1.0f, 0.20f, 0.04f, Math.max(w, 0.85f)), cataclysm);
        // The fallout wraps the skyline in a red-orange band.
        v.lerp(new Vector4f(0.85f, 0.14f, 0.03f, Math.max(w, 0.9f)), fallout);
        // The dead world's band is washed out and faint.
        v.lerp(new Vector4f(0.55f, 0.52f, 0.5f, w * 0.5f), deadAmount * 0.8f);
        // Null when the result is effectively transparent, matching the documented contract.
        return v.w <= 0.001f ? null : new float[] { v.x, v.y, v.z, v.w };
    }

    /** The horizon closes in. */
    public static float fogEnd(float vanillaEnd, boolean underwater) {
        if (!active()) return vanillaEnd;
        if (underwater) return vanillaEnd * (1f - 0.6f * deadAmount);
        // For example, cataclysm 1 with the others at 0 leaves 55% of the vanilla distance.
        float mult = 1f - 0.45f * cataclysm - 0.4f * fallout - 0.25f * deadAmount;
        return vanillaEnd * mult;
    }

    /** True while a Sun Ray is in effect or the world is far enough gone. */
    public static boolean silence() {
        // Unlike active(), this uses the raw factors and only counts deadAmount once it is past
        // 0.3.
        return cataclysm > 0f || fallout > 0f || deadAmount > 0.3f;
    }

    /** Ambient embers and ash near the player. */
    private static void ambient(class_310 mc) {
        class_638 level = mc.field_1687;
        if (level == null || mc.field_1724 == null) return;
        // These are per-sample chances. For example, fallout 1 alone gives 0.05 + 0.02 = 0.07,
        // about 93 tries out of 1334, and only air blocks spawn.
        float embers = 0.03f * cataclysm + 0.05f * fallout;
        float lava = 0.0006f * cataclysm;
        float ash = 0.02f * fallout + 0.05f * deadAmount;
        if (embers + lava + ash <= 0f) return;

        class_5819 rng = level.method_8409();
        class_2338.class_2339 pos = new class_2338.class_2339();
        class_2338 origin = mc.field_1724.method_24515();
        // Half the samples stay within 16 blocks of the player, the rest reach 32.
        for (int i = 0; i < 1334; i++) {
            int spread = i < 667 ? 16 : 32;
            // A difference of two draws peaks at 0, so samples cluster near the player.
            pos.method_10103(origin.method_10263() + rng.method_43048(spread) - rng.method_43048(spread),
                    origin.method_10264() + rng.method_43048(spread) - rng.method_43048(spread),
                    origin.method_10260() + rng.method_43048(spread) - rng.method_43048(spread));
            // One roll picks whether and which particle spawns.
            float roll = rng.method_43057();
            if (roll > embers + lava + ash || !level.method_8320(pos).method_26215()) continue;
            // The same roll splits its range: [0, embers) gives embers, the next lava wide band
            // gives lava, and the rest gives ash.
            class_2400 kind = roll < embers
                                           ? class_2398.field_22247
                                           : roll < embers + lava ? class_2398.field_11239
                                                     : class_2398.field_23956;
            level.method_8406(kind, pos.method_10263() + rng.method_43058(),
                    pos.method_10264() + rng.method_43058(), pos.method_10260() + rng.method_43058(), 0, 0, 0);
        }
    }

    /** Two plain pulls: toward {@code a} by {@code ta}, then toward {@code b} by {@code tb}. */
    private static Vector3f graded(Vector3fc c, Vector3fc a, float ta, Vector3fc b, float tb) {
        // Works on a copy, so the caller's vector is left untouched.
        Vector3f v = new Vector3f(c);
        v.lerp(a, class_3532.method_15363(ta, 0f, 1f));
        v.lerp(b, class_3532.method_15363(tb, 0f, 1f));
        return v;
    }

    /** Pull toward {@code a}, then toward {@code b} scaled by the input's luminance, so dark
     *  colours grey to a darker grey. */
    private static Vector3f grade(Vector3fc c, Vector3fc a, float ta, Vector3fc b, float tb) {
        Vector3f v = new Vector3f(c);
        v.lerp(a, class_3532.method_15363(ta, 0f, 1f));
        // Worked example: a luma of 0.3 scales the grey to 0.35 + 0.65 * 0.5 = 0.675. A luma of
        // 0.6 or more keeps it at full brightness.
        float luma = c.x() * 0.3f + c.y() * 0.59f + c.z() * 0.11f;
        // The grey target never falls below 35% of its brightness.
        Vector3f neutral = new Vector3f(b).mul(0.35f + 0.65f * Math.min(1f, luma / 0.6f));
        v.lerp(neutral, class_3532.method_15363(tb, 0f, 1f));
        return v;
    }
}
