/*
 * Client-side effects for a giant impact: a moon that falls on a strike target, then a crucified
 * figure in a blood-red sea that wakes once its spear is pulled. receive() copies server state
 * into static fields, which tick(), draw(WorldCanvas), waterColor() and override() then read.
 * tick() runs every client tick: it eases the dust haze, detects a fresh use-key press aimed at
 * the spear, and plays sounds as the regen clock passes set seconds. The static
 * draw/cues/shake/flash methods taking a ClientStrike replay the falling moon on a timeline t
 * counted in seconds, where impact lands at t = 24.
 */
package com.ralrania.client.render.fx;

import com.ralrania.Downfall;
import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.platform.ClientPlatform;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.network.Net;
import com.ralrania.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

public final class FirstImpactFx {

    /**
     * Shared colours as 0xRRGGBB; they get an alpha channel through Geo.argb before drawing.
     */
    public static final int RED = 0xC0182A, EMBER = 0xFF6A3A, WHITE_HOT = 0xFFF2EE,
            DUST = 0x8A7E74;
    private static final int LCL = 0x8C0A16;

    private static final Vector3f DUST_SKY = new Vector3f(0.24F, 0.20F, 0.17F);
    private static final Vector3f DUST_FOG = new Vector3f(0.36F, 0.30F, 0.25F);
    private static final Vector3f DUST_LIGHT = new Vector3f(0.86F, 0.66F, 0.50F);

    /**
     * The cross model is drawn at four times its model size; CROSS_SEA is the sea level in model
     * units, so the world sea sits 6 × 4 = 24 blocks below the model origin.
     */
    private static final float CROSS_SCALE = 4.0F;
    private static final float CROSS_SEA = -6.0F;

    private static final Vector3f SPEAR_AXIS = new Vector3f(0.47F, 0.88F, 0.45F).normalize();
    private static final float SPEAR_OUT = 7.0F;
    private static final float SPEAR_TICKS = 50.0F;
    /**
     * Ticks after the impact before the cross is shown; at 20 ticks per second this is 90 seconds.
     */
    private static final long BUILT_TICKS = 1800L;

    private static final class_2960 FLESH = Downfall.id("textures/fx/lilith_flesh.png");
    /**
     * Centre and per-axis radii of the flesh mass, in model units, around which boil bubbles are
     * scattered.
     */
    private static final Vector3f MASS = new Vector3f(0.05F, -2.45F, 0.15F);
    private static final Vector3f MASS_R = new Vector3f(0.98F, 0.98F, 0.5F);
    private static final Vector3f BODY_PIVOT = new Vector3f(0, -1.2F, 0);
    private static final float AWAKE = 10.0F;

    private static boolean happened;
    private static class_243 moon = class_243.field_1353;
    private static float radius = 600.0F;
    private static float moonRadius = 80.0F;
    private static float yaw;
    private static long since;
    /**
     * Game tick when the spear was pulled, or -1 while it is still in place; regen() and the pull
     * check both depend on the sign.
     */
    private static long pulled = -1L;
    /**
     * Current haze strength from 0 to 1; it moves toward its target in tick() and is read by
     * override().
     */
    private static float dust;
    private static boolean lclShown;
    /**
     * Use-key state from the previous tick, so that only a fresh press sends a pull request.
     */
    private static boolean usedLast;

    private FirstImpactFx() {}

    public static void receive(Net.FirstImpactPayload p) {
        happened = p.happened();
        moon = p.moon();
        radius = p.radius();
        moonRadius = p.moonRadius();
        yaw = p.yaw();
        since = p.since();
        pulled = p.pulled();
    }

    public static boolean happened() {
        return happened;
    }

    /**
     * Inside the impact basin, measured horizontally from the moon, this returns the synced
     * radius; anywhere else, or before the impact, it returns 600.
     */
    public static float basinRadius(class_243 point) {
        double dx = point.field_1352 - moon.field_1352, dz = point.field_1350 - moon.field_1350;
        return happened && dx * dx + dz * dz < radius * radius ? radius : 600.0F;
    }

    /**
     * Resets only the impact flag, the pull tick and the haze; position, radii and yaw stay until
     * the next receive().
     */
    public static void clear() {
        happened = false;
        pulled = -1L;
        dust = 0.0F;
    }

    /**
     * Sea level as a block Y: 12% of the moon radius below the moon centre, floored. With moon Y
     * 100 and radius 80: 100 − 9.6 = 90.4, floored to 90.
     */
    private static int sea() {
        return class_3532.method_15357(moon.field_1351 - moonRadius * 0.12F);
    }

    /**
     * Puts the model origin above the sea so that the sea plane, 6 model units below it, lies one
     * block over sea(). With sea 90: 90 + 1 + 24 = 115.
     */
    private static class_243 crossOrigin() {
        return new class_243(moon.field_1352, sea() + 1.0 - CROSS_SEA * CROSS_SCALE, moon.field_1350);
    }

    private static Quaternionf crossTurn() {
        return new Quaternionf().rotationY((float) (Math.PI / 2) - yaw);
    }

    /**
     * Shown after the build delay and never after the third impact. Once pulled, it stays for 204
     * more ticks (10.2 seconds), which is just past AWAKE.
     */
    private static boolean onTheCross(long now) {
        return happened && now - since > BUILT_TICKS && !ThirdImpactFx.happened()
                && (pulled < 0 || now - pulled < 204.0F);
    }

    /**
     * Seconds since the pull, with the partial tick for smooth frames. Fifty ticks plus a partial
     * of 0.5 gives 2.525; it returns -1 while unpulled.
     */
    private static float regen(long now, float partial) {
        return pulled < 0 ? -1.0F : (now - pulled + partial) / 20.0F;
    }

    public static void tick(class_310 mc) {
        class_638 level = mc.field_1687;
        boolean in = level != null && level.method_27983() == class_1937.field_25179;
        float want = 0.0F;
        // d is the fraction of 72000 ticks since impact. The haze stays at full target until about
        // 35% of that span, then eases down to zero.
        if (in && happened) {
            float d = (level.method_8510() - since) / 72000.0F;
            want = 1.0F - Ease.smooth(Ease.span(d, 0.35F, 1.0F));
        }
        // Moves at most 1/120 per tick, so going fully in or out takes 120 ticks (6 seconds) and
        // never jumps.
        dust = class_3532.method_15348(dust, want, 1.0F / 120.0F);
        boolean lcl = in && happened;
        // The renderer call runs only when the overworld-and-impact state flips, not on every
        // tick.
        if (lcl != lclShown) {
            lclShown = lcl;
            mc.field_1769.method_3279();
        }
        boolean use = mc.field_1690.field_1904.method_1434();
        // Sends at most one pull request per press. It also requires an unpulled spear, a player,
        // no open screen and a view ray close to the spear shaft.
        if (use && !usedLast && in && onTheCross(level.method_8510()) && pulled < 0
                && mc.field_1724 != null && mc.field_1755 == null && aimingAtSpear(mc)) {
            ClientPlatform.INSTANCE.sendToServer(new Net.SpearPayload(1));
        }
        usedLast = use;

        // lastRegen starting at -1 skips the sound checks on the first tick after a pull is
        // received, which stops a late join from replaying cues already passed.
        float r = in && happened ? regen(level.method_8510(), 0) : -1.0F;
        if (r >= 0 && lastRegen >= -0.5F) {
            class_243 at = crossOrigin();
            // crossed() fires each cue once, on the tick when the regen clock first reaches that
            // second.
            if (crossed(lastRegen, r, 2.2F)) {
                FilmSounds.world(ModSounds.MOONFALL_QUAKE, at, 1.4F, 0.7F, 400.0);
            }
            if (crossed(lastRegen, r, 3.3F)) {
                FilmSounds.world(ModSounds.MOONFALL_FRACTURE, at, 1.2F, 1.3F, 400.0);
            }
            if (crossed(lastRegen, r, 4.0F)) {
            }
            if (crossed(lastRegen, r, 9.7F)) {
            }
        }
        lastRegen = r;
    }

    private static float lastRegen = -1.0F;

    /**
     * Tints water blocks whose centre lies inside the moon sphere with LCL; other blocks, or any
     * block before the impact, keep the fallback colour.
     */
    public static int waterColor(class_2338 pos, int fallback) {
        if (!happened) {
            return fallback;
        }
        double dx = pos.method_10263() + 0.5 - moon.field_1352, dy = pos.method_10264() + 0.5 - moon.field_1351,
                dz = pos.method_10260() + 0.5 - moon.field_1350;
        return dx * dx + dy * dy + dz * dz < moonRadius * moonRadius
                ? LCL : fallback;
    }

    private static boolean aimingAtSpear(class_310 mc) {
        class_746 p = mc.field_1724;
        if (p == null) {
            return false;
        }
        class_243 eye = p.method_33571();
        // Gives up beyond 70 blocks from the cross origin before doing any mesh lookup.
        if (eye.method_1022(crossOrigin()) > 70.0) {
            return false;
        }
        SpaceMesh m = SpaceMesh.get("lilith_cross");
        SpaceMesh.Part spear = m.part("spear");
        if (spear == null) {
            return false;
        }
        // The spear runs from its pivot (tip) along a fixed model offset to its tail. Both ends
        // pass through the same turn and scale as the drawn model.
        Vector3f tip = new Vector3f(spear.pivot()),
                tail = new Vector3f(tip).add(new Vector3f(3.4F, 6.33F, 3.26F));
        Quaternionf turn = crossTurn();
        class_243 origin = crossOrigin();
        Vector3f a = turn.transform(tip).mul(CROSS_SCALE),
                b = turn.transform(tail).mul(CROSS_SCALE);
        class_243 wa = origin.method_1031(a.x, a.y, a.z), wb = origin.method_1031(b.x, b.y, b.z);
        class_243 look = p.method_5828(1.0F);
        // closest points between the view ray and the spear segment
        class_243 u = look, v = wb.method_1020(wa), w = eye.method_1020(wa);
        double uu = u.method_1026(u), uv = u.method_1026(v), vv = v.method_1026(v), uw = u.method_1026(w),
                vw = v.method_1026(w);
        // d is the determinant of the closest-point system. Near zero means the ray and the shaft
        // are parallel: the ray parameter is fixed at 0 and the segment end is found by
        // projection.
        double d = uu * vv - uv * uv;
        double sc = d < 1e-6 ? 0 : (uv * vw - vv * uw) / d;
        double tc = d < 1e-6 ? vw / vv : (uu * vw - uv * uw) / d;
        // Clamps the spear point to the segment between tip and tail; the ray point stays
        // unclamped ahead of the eye.
        tc = class_3532.method_15350(tc, 0, 1);
        // A negative ray parameter means the nearest approach lies behind the eye, so looking away
        // does not count.
        if (sc < 0) {
            return false;
        }
        class_243 rayPoint = eye.method_1019(u.method_1021(sc)), seg = wa.method_1019(v.method_1021(tc));
        // Counts as aiming when the ray passes within 3.5 blocks of the shaft.
        return rayPoint.method_1022(seg) < 3.5;
    }

    public static void draw(WorldCanvas c) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null || level.method_27983() != class_1937.field_25179 || !happened) {
            return;
        }
        long now = level.method_8510();
        if (!onTheCross(now)) {
            return;
        }
        class_243 origin = crossOrigin();
        // Skips all drawing when the camera is more than 900 blocks from the cross.
        if (c.camera.method_1022(origin) > 900.0) {
            return;
        }
        float r = regen(now, c.partialTick);
        Waking w = new Waking(r);
        Quaternionf turn = crossTurn();
        // front is the cross's facing direction, tilted slightly up; it serves as the key light
        // and as the base for the flesh light in waking().
        Vector3f front = turn.transform(new Vector3f(0, 0.3F, 1)).normalize();
        c.lighting.sun(front, 2.4F + 3.5F * w.swell, 0xFFFFFF);
        c.lighting.fill(new Vector3f(0, -1, 0), 0.6F + 0.6F * w.convulse,
                0xFF5050);
        // Lighting grows with the swell phase, so the figure brightens toward white-out.
        c.lighting.ambient = 0.55F + 1.3F * w.swell;

        c.model(SpaceMesh.get("lilith_cross"), origin, turn, CROSS_SCALE,
                (part, pose) -> w.pose(part, pose));

        // Extra flesh, glows and white-out start only after 2 seconds of regen, once convulsing
        // can begin.
        if (r > 2.0F) {
            waking(c, w, origin, turn, front);
        }
    }

    /**
     * Snapshot of the wake-up phases, each a 0..1 weight computed from regen seconds r and shared
     * by pose() and waking() within one frame.
     */
    private record Waking(float r, float spear, float convulse, float bolts,
            float free, float legs, float boil, float swell, float whiteOut) {

        /**
         * Timeline in seconds: spear slides out over 0–2.5, convulse 2.2–4.8, bolts 3.2–3.9, body
         * frees 3.6–5, legs grow 3.8–7.6, boil rises 3.4–4.4 and fades 8–9, swell 7–9.7, white-out
         * 8.8–10. With r = -1 the spear weight is forced to 0.
         */
        Waking(float r) {
            this(r,
                    r < 0 ? 0 : Ease.inOut(class_3532.method_15363(r / 2.5F, 0, 1)),
                    Ease.window(r, 2.2F, 4.8F, 0.4F),
                    Ease.out(Ease.span(r, 3.2F, 3.9F)),
                    Ease.smooth(Ease.span(r, 3.6F, 5.0F)),
                    Ease.smooth(Ease.span(r, 3.8F, 7.6F)),
                    Ease.span(r, 3.4F, 4.4F) * (1.0F - Ease.span(r, 8.0F, 9.0F)),
                    Ease.smooth(Ease.span(r, 7.0F, 9.7F)),
                    Ease.in(Ease.span(r, AWAKE - 1.2F, AWAKE))
            );
        }

        /**
         * Swell enlarges the body by up to 45%, and convulse adds a ±3% fast wobble.
         */
        float scale() {
            return 1.0F + 0.45F * swell + 0.03F * convulse * class_3532.method_15374(r * 19.0F);
        }

        Vector3f slide() {
            return new Vector3f(0, -0.25F * free, 0.4F * free);
        }

        /**
         * Each part name gets its own motion; parts with other names keep their base pose.
         */
        void pose(SpaceMesh.Part part, SpaceMesh.Pose p) {
            String name = part.name();
            if (name.equals("spear")) {
                p.move(new Vector3f(SPEAR_AXIS).mul(SPEAR_OUT * spear));
                // After 3 seconds the spear drops with a quadratic fall, −4.5·fall² model units.
                // It hides after 1.6 seconds, when it has fallen 4.5 × 2.56 ≈ 11.5 units.
                float fall = Math.max(0, r - 3.0F);
                p.move(0, -4.5F * fall * fall, 0);
                if (fall > 1.6F) {
                    p.hide();
                }
            } else if (name.startsWith("bolt")) {
                p.move(0, 0, 1.6F * bolts);
                // Bolts fall the same way from 4 seconds, drifting forward and tumbling, and hide
                // after 1.3 seconds.
                float fall = Math.max(0, r - 4.0F);
                p.move(0, -4.5F * fall * fall, 0.4F * fall);
                p.rotateX(fall * 2.5F);
                if (fall > 1.3F) {
                    p.hide();
                }
            } else if (name.equals("mask")) {
                // The mask's pivot offset from BODY_PIVOT is stretched by the same scale, so the
                // mask tracks the growing body instead of growing in place.
                p.move(new Vector3f(part.pivot()).sub(BODY_PIVOT).mul(scale() - 1.0F).add(slide()));
                p.scale(scale());
            } else if (name.equals("body")) {
                p.move(slide());
                p.scale(scale());
                p.move(0.03F * convulse * class_3532.method_15374(r * 31.0F), 0,
                        0.02F * convulse * class_3532.method_15374(r * 23.0F));
            }
        }

        /**
         * Maps a model-space point through the same scale-about-BODY_PIVOT and slide as the body
         * pose, so added spheres stay attached to the body.
         */
        Vector3f onBody(Vector3fc q) {
            return new Vector3f(q).sub(BODY_PIVOT).mul(scale()).add(BODY_PIVOT).add(slide());
        }
    }

    private static void waking(WorldCanvas c, Waking w, class_243 origin, Quaternionf turn, Vector3f front) {
        float pulse = 0.75F + 0.25F * class_3532.method_15374(w.r * 9.0F);
        class_243 sea = toWorld(origin, turn,
                new Vector3f(0, CROSS_SEA, 0.8F));
        // The red sea glow follows convulse or 60% of legs, whichever is larger, and is cut off as
        // white-out rises.
        float red = Math.max(w.convulse, 0.6F * w.legs) * (1.0F - w.whiteOut);
        if (red > 0) {
            c.glow(sea, 70.0F, Geo.argb(0.45F * red * pulse, 0xC0101C));
            c.glow(sea.method_1031(0.0, 2.0, 0.0), 26.0F, Geo.argb(0.5F * red * pulse, 0xFF4030));
        }

        Vector3f light = new Vector3f(front).add(0, 0.6F, 0).normalize();
        float ambient = 0.5F + 0.45F * w.swell;
        class_4588 vc = c.solidTex(FLESH);
        // Seeding from the moon position gives the same bubble directions, phases and speeds every
        // frame, so the bubbles pulse in place instead of jumping.
        class_5819 random = class_5819.method_43049(seed());

        if (w.boil > 0) {
            // Sixteen bubbles sit on the mass ellipsoid at 92% of its radius, biased downward.
            // Each size oscillates with its own speed and phase, scaled by boil, and tiny ones are
            // skipped.
            for (int i = 0; i < 16; i++) {
                Vector3f dir = new Vector3f(random.method_43057() - 0.5F,
                        -0.2F - random.method_43057() * 0.8F, random.method_43057() - 0.3F).normalize();
                float phase = random.method_43057() * (float) (Math.PI * 2);
                float speed = 2.0F + 2.5F * random.method_43057();
                Vector3f p = new Vector3f(dir).mul(MASS_R).mul(0.92F).add(MASS);
                float size = (0.14F + 0.26F * (0.5F + 0.5F * class_3532.method_15374(w.r * speed + phase))) * w.boil;
                if (size > 0.02F) {
                    sphere(c, vc, origin, turn, w.onBody(p), size * w.scale(), light, ambient);
                }
            }
        }

        if (w.legs > 0) {
            // Two tendrils, side −1 and +1, are built from spheres every 0.2 units down to 3 ×
            // legs. They sway less as swell grows and taper in radius from 0.44 to 0.26.
            for (int side = -1; side <= 1; side += 2) {
                float length = 3.0F * w.legs;
                float step = 0.2F;
                for (float s = 0.0F; s <= length; s += step) {
                    float k = s / 3.0F;
                    float wave = (1.0F - 0.6F * w.swell) * (0.14F * class_3532.method_15374(s * 2.6F + w.r * 3.2F + side)
                            + 0.06F * class_3532.method_15374(s * 5.1F - w.r * 4.4F));
                    Vector3f p = new Vector3f(0.38F * side + wave * side + 0.05F * k * side,
                            -3.15F - s,
                            0.22F + 0.1F * class_3532.method_15362(s * 2.1F + w.r * 2.5F));
                    float radius = class_3532.method_16439(k, 0.44F, 0.26F) * (0.55F + 0.45F * w.legs);
                    // tip shrinks spheres within the last 0.6 units, down to 40% of their radius
                    // at the very end.
                    float tip = Ease.span(length - s, 0, 0.6F);
                    sphere(c, vc, origin, turn, w.onBody(p), radius * (0.4F + 0.6F * tip) * w.scale(), light, ambient);
                }
            }
        }

        // A short bright splash centred at r = 5.3 seconds.
        float splash = 0.6F * Ease.pulse(w.r, 3 + 2.3F, 0.03F, 0.6F);
        if (splash > 0) {
            c.glow(sea.method_1031(0.0, 1.0, 0.0), 14.0F * splash, Geo.argb(0.6F * Math.min(1, splash),
                    0xFFD0C8));
        }

        if (w.swell > 0) {
            class_243 chest = toWorld(origin, turn, w.onBody(new Vector3f(0, -0.6F, 0.4F)));
            c.glow(chest, 30.0F + 60.0F * w.swell, Geo.argb(0.35F * w.swell, 0xFFFFFF));
            c.glow(chest, 12.0F + 20.0F * w.swell, Geo.argb(0.6F * w.swell, 0xFFF4F0));
        }

        if (w.whiteOut > 0) {
            // Places a full white glow 6 blocks from the camera, in the direction of the cross, to
            // fill the view as the figure wakes.
            c.glow(c.camera.method_1019(c.camera.method_1020(origin).method_1029().method_1021(-6.0)), 60.0F,
                    Geo.argb(w.whiteOut, 0xFFFFFF));
        }
    }

    private static long seed() {
        // Mixes the raw bit patterns of the moon's x and z into one stable seed.
        return Double.doubleToLongBits(moon.field_1352) * 31L + Double.doubleToLongBits(moon.field_1350);
    }

    /**
     * Converts model coordinates to world coordinates using the same turn and ×4 scale as the
     * drawn cross.
     */
    private static class_243 toWorld(class_243 origin, Quaternionf turn, Vector3fc model) {
        Vector3f p = turn.transform(new Vector3f(model)).mul(CROSS_SCALE);
        return origin.method_1031(p.x, p.y, p.z);
    }

    private static void sphere(WorldCanvas c, class_4588 vc, class_243 origin, Quaternionf turn,
            Vector3fc model, float radius, Vector3f light, float ambient) {
        class_243 at = toWorld(origin, turn, model);
        Geo.sphere(vc, c.rel(at), radius * CROSS_SCALE, 10, 14, light, ambient,
                0xF6F0F2, 1.0F, 0.0F);
    }

    /**
     * Returns a replacement value for an environment attribute, or null for no change. Each branch
     * casts current to the type that attribute is expected to carry.
     */
    @Nullable
    public static Object override(Attr attr, Object current) {
        if (!class_310.method_1551().method_18854()) {
            return null;
        }
        // Inside the moon sphere, underwater fog turns deep red and its end distance shrinks to
        // 40%.
        if (happened && (attr == Attr.WATER_FOG_COLOR || attr == Attr.WATER_FOG_END_DISTANCE)) {
            class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
            if (eye.method_1022(moon) < moonRadius) {
                return attr == Attr.WATER_FOG_COLOR
                        ? new Vector3f(0.42F, 0.02F, 0.04F)
                        : (Float) current * 0.4F;
            }
        }
        float a = dust;
        // Below 0.001 haze, no sky value is touched.
        if (a <= 0.001F) {
            return null;
        }
        if (attr == Attr.SKY_COLOR) {
            // Sky and fog colours blend up to 85% toward the dust tones; sky light blends up to
            // 70%.
            return new Vector3f((Vector3fc) current).lerp(DUST_SKY, a * 0.85F);
        }
        if (attr == Attr.FOG_COLOR) {
            return new Vector3f((Vector3fc) current).lerp(DUST_FOG, a * 0.85F);
        }
        if (attr == Attr.SKY_LIGHT_COLOR) {
            return new Vector3f((Vector3fc) current).lerp(DUST_LIGHT, a * 0.7F);
        }
        if (attr == Attr.SKY_LIGHT_FACTOR) {
            // Full haze cuts sky light by 45% and hides stars entirely.
            return (Float) current * (1.0F - 0.45F * a);
        }
        if (attr == Attr.STAR_BRIGHTNESS) {
            return (Float) current * (1.0F - a);
        }
        if (attr == Attr.CLOUD_COLOR) {
            Vector4fc cl = (Vector4fc) current;
            return new Vector4f(class_3532.method_16439(a, cl.x(), 0.42F), class_3532.method_16439(a, cl.y(), 0.36F),
                    class_3532.method_16439(a, cl.z(), 0.30F), cl.w());
        }
        if (attr == Attr.SUNRISE_SUNSET_COLOR) {
            Vector4fc s = (Vector4fc) current;
            return new Vector4f(s.x(), s.y() * (1.0F - 0.4F * a), s.z() * (1.0F - 0.6F * a), s.w());
        }
        return null;
    }

    public static class_243 base(ClientStrike s) {
        // Snaps the target to its block centre in x and z, at the strike's surface height.
        return new class_243(class_3532.method_15357(s.target.field_1352) + 0.5, s.surfaceY,
                class_3532.method_15357(s.target.field_1350) + 0.5);
    }

    public static float moonSize(ClientStrike s) {
        // Clamps strike size × 0.14 into 60..110, then scales by 1.6. Size 500 gives 70, then 112
        // blocks.
        return class_3532.method_15363(s.params.size() * 0.14F, 60.0F, 110.0F) * 1.6F;
    }

    private static class_243 start(ClientStrike s) {
        class_243 dir = class_243.method_1030(0.0F, s.yaw);
        float size = moonSize(s);
        // The fall starts 3.5 moon sizes back along the strike yaw and 7 sizes up.
        return base(s).method_1020(dir.method_1021(size * 3.5)).method_1031(0.0, size * 7.0, 0.0);
    }

    public static class_243 moonAt(ClientStrike s, float t) {
        // Between t = 14 and 24 the moon moves from start to rest, 0.4 sizes above the base. The
        // u^2.4 curve makes it accelerate into the impact.
        float u = Ease.span(t, 14.0F, 24.0F);
        class_243 rest = base(s).method_1031(0.0, moonSize(s) * 0.4, 0.0);
        return start(s).method_35590(rest, Math.pow(u, 2.4));
    }

    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        float r = s.params.size();
        class_243 base = base(s);
        double ground = s.surfaceY;

        // Both ground circles show from t = 0.35 until impact. The large one traces its arc from
        // 0.55 to about 2.15 seconds, and the 0.001 keeps its arc from being zero.
        if (t >= 0.35F && t < 24.0F) {
            float on = Ease.span(t, 0.35F, 0.75F);
            float draw = Ease.out(Ease.span(t, 0.55F, 2.1499999F));
            c.groundCircle(base, r, 0.5F + r * 0.004F,
                    Geo.argb(0.5F * on * draw, RED), 0.25, 8, 0.85F * draw + 0.001F, t * 0.003F);
            c.groundCircle(base, 6.0F, 0.5F, Geo.argb(0.6F * on, RED), 0.15, 4, 0.7F, t * 0.3F);
        }

        // The moon appears at t = 12 and fades in over 1.5 seconds. In the last part of the fall,
        // heat tilts its light to shine from below and reddens it.
        if (t >= 12.0F && t < 24.0F) {
            float u = Ease.span(t, 14.0F, 24.0F);
            class_243 m = moonAt(s, t);
            float size = moonSize(s);
            float heat = Ease.span(u, 0.45F, 0.8F);
            float shown = Ease.span(t, 12.0F, 13.5F);
            class_4588 vc = c.solidTex(Textures.MOON);
            Vector3f light = new Vector3f(0.35F, 0.85F, 0.25F).normalize()
                    .lerp(new Vector3f(0, -1, 0), heat).normalize();
            Geo.sphere(vc, c.rel(m), size, 48, 96, light, 0.04F + 0.1F * heat,
                    Geo.mix(0x1A1418, 0x6A1018, heat), shown, t * 0.004F);
            c.sprite(Textures.HALO, m, size * 1.25F, 0, Geo.argb(0.4F * shown, RED));
            if (heat > 0) {
                c.sprite(Textures.HALO, m, size * 1.5F, 0, Geo.argb(0.7F * heat, EMBER));
                class_243 under = m.method_1023(0.0, size * 0.92, 0.0);
                c.glow(under, size * 2.6F, Geo.argb(0.7F * heat, RED));
                c.glow(under, size * 1.2F, Geo.argb(0.9F * heat, WHITE_HOT));
                c.flatGlow(base, size * 1.8F, Geo.argb(0.45F * heat, RED));
                class_5819 sp = class_5819.method_43049(s.seed);
                // Twenty-four smoke puffs come from a seeded random, so each keeps its angle and
                // speed from frame to frame. Each rises up the moon's side on a repeating 0..1
                // cycle, turning from ember to dust past 40% of the rise.
                for (int i = 0; i < 24; i++) {
                    float a = sp.method_43057() * (float) (Math.PI * 2);
                    float rise = (t * (0.4F + sp.method_43057() * 0.5F) + sp.method_43057()) % 1.0F;
                    class_243 p = m.method_1031(Math.cos(a) * size * 1.02, -size * 0.3 + rise * size * 1.4,
                            Math.sin(a) * size * 1.02);
                    c.smoke(p, size * (0.12F + 0.2F * rise), sp.method_43057() * 6.0F,
                            Geo.argb(0.35F * heat * (1.0F - rise), rise < 0.4F ? EMBER : DUST));
                }
            }
        }

        if (t >= 24.0F) {
            float since = t - 24.0F;
            float flash = Ease.pulse(t, 24.0F, 0, 1.3F);
            if (flash > 0) {
                c.glow(base.method_1031(0.0, r * 0.3, 0.0), 160.0F + r * 3.5F * flash,
                        Geo.argb(0.95F * flash, WHITE_HOT));
            }
            // The shock ring grows at 240 blocks per second up to 3r. With r = 200 it reaches 600
            // blocks at 2.5 seconds, then fades out by 5 seconds.
            float reach = r * 3.0F;
            float ring = Math.min(reach, 240.0F * since);
            float fade = 1.0F - Ease.span(since, reach / 240.0F, reach / 240.0F + 2.5F);
            if (fade > 0 && ring > 4) {
                float height = 14.0F + r * 0.1F;
                // Ring segments scale with circumference, 0.6 per block, clamped to 32..256.
                int segments = class_3532.method_15340((int) (ring * 0.6F), 32, 256);
                c.wall(Textures.DUST, base, ring * 1.01F, ground - 3.0, ground + height * 2.0, segments,
                        Geo.argb(0.8F * fade, DUST), Geo.argb(0, DUST), 0.02F, t * 0.3F);
                c.column(Textures.STREAK, base, ring, ground - 2.0, ground + height, segments,
                        Geo.argb(0.8F * fade, 0xF0D8D0), Geo.argb(0, DUST), 0.05F, -t * 2.0F);
            }

            // The dust curtain fades in over 0.2–0.8 seconds after impact, rises to full over 6
            // seconds, and fades between 5 and 12.
            float curtain = Ease.span(since, 0.2F, 0.8F) * (1.0F - Ease.span(since, 5.0F, 12.0F));
            if (curtain > 0) {
                float rise = Ease.out(Ease.span(since, 0.2F, 6.0F));
                c.wall(Textures.DUST, base, r * (0.75F + 0.35F * rise), ground,
                        ground + r * (0.30F + 0.8F * rise), 96,
                        Geo.argb(0.6F * curtain, DUST), Geo.argb(0, DUST), 0.01F, since * 0.15F);
            }

            // A red afterglow at the base lasts 80 seconds, fading from 8 seconds on.
            float glow = 1.0F - Ease.span(since, 8.0F, 80.0F);
            c.glow(base.method_1031(0.0, 3.0, 0.0), 20.0F + r * 0.2F, Geo.argb(0.5F * glow, RED));
        }
    }

    /**
     * Plays sounds whose cue times fall inside (from, to]. from and to are the timeline values of
     * the previous and current steps.
     */
    public static void cues(ClientStrike s, float from, float to, boolean filming) {
        class_243 base = base(s);
        double range = s.params.size() * 6.0 + 900.0;
        if (crossed(from, to, 0.35F)) {
        }
        // The falling sound is skipped while filming.
        if (!filming && crossed(from, to, 16.7F)) {
            FilmSounds.world(ModSounds.MOONFALL_FALL, base.method_1031(0.0, 500.0, 0.0), 2.0F, 0.85F, range);
        }
        if (crossed(from, to, 24.0F)) {
            FilmSounds.world(ModSounds.MOONFALL_IMPACT, base, 3.0F, 0.8F, range * 1.5);
        }
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        double flat = Math.sqrt((eye.field_1352 - base.field_1352) * (eye.field_1352 - base.field_1352)
                + (eye.field_1350 - base.field_1350) * (eye.field_1350 - base.field_1350));
        // The shockwave sound plays only between just outside the crater and the audible range. It
        // arrives at 240 blocks per second: 480 blocks away it plays at t = 26, and its volume
        // falls as distance nears the range.
        if (flat > s.params.size() * 1.1 && flat < range) {
            float arrival = 24.0F + (float) (flat / 240.0);
            if (crossed(from, to, arrival)) {
                FilmSounds.play(ModSounds.MOONFALL_SHOCK, (float) Math.min(1.0, 1.4 - flat / range), 0.85F);
            }
        }
        if (crossed(from, to, 27.0F)) {
            FilmSounds.world(ModSounds.MOONFALL_AFTER, base, 1.4F, 0.8F, s.params.size() * 3.0 + 600.0);
        }
    }

    /**
     * Half-open test, so a cue exactly at the previous step does not fire again.
     */
    static boolean crossed(float from, float to, float at) {
        return from < at && to >= at;
    }

    public static float shake(ClientStrike s, float t, class_243 camera) {
        class_243 base = base(s);
        float r = s.params.size();
        double d = camera.method_1022(base);
        // Shake fades to zero 2400 blocks beyond the crater radius.
        float near = (float) class_3532.method_15350(1.0 - (d - r) / 2400.0, 0, 1);
        double flat = Math.sqrt((camera.field_1352 - base.field_1352) * (camera.field_1352 - base.field_1352)
                + (camera.field_1350 - base.field_1350) * (camera.field_1350 - base.field_1350));
        // A second jolt arrives as the shock reaches the camera, counting horizontal distance from
        // the crater rim, on top of the impact jolt and the rumble in the last 5 seconds of the
        // fall.
        float arrival = 24.0F + (float) (Math.max(0, flat - r) / 240.0);
        float rumble = t < 24.0F ? 1.4F * Ease.in(Ease.span(t, 19.0F, 24.0F)) : 0;
        return near * (4.0F * Ease.pulse(t, 24.0F, 0.02F, 1.8F)
                + 2.4F * Ease.pulse(t, arrival, 0.02F, 1.0F) + rumble);
    }

    public static float flash(ClientStrike s, float t, class_243 camera) {
        float r = s.params.size();
        double d = camera.method_1022(base(s));
        // The flash fades with distance past the crater edge over 4r + 900 blocks and pulses at
        // impact.
        float near = (float) class_3532.method_15350(1.0 - (d - r) / (r * 4.0 + 900.0), 0, 1);
        return near * Ease.pulse(t, 24.0F, 0, 1.3F);
    }
}
