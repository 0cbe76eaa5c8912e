package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.fx.MoonfallFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/** {@code moonfall}: the moon itself falls onto the target. */
public final class MoonfallFilm extends Film {

    private static final int BONE = 0xE6E2D8, HUD = 0xD9D3C4;
    private static final int DUST = 0xB9B4A9, EMBER = 0xFF8A30;

    /**
     * Timeline marks, ascending. frame tests them in order, so each shot runs from its mark to the
     * next, and reordering them skips shots.
     */
    private static final float PRESS = 1.6f;
    private static final float RISE = 3.6f;            // pull out to the horizon
    private static final float EARTH = 5.4f;           // Earth recedes behind us
    private static final float ARRIVE = 9.0f;
    private static final float WAKE = 11.0f;           // the far-side stirs
    private static final float UNBOUND = 13.5f;        // it gives
    private static final float BREAK = 14.5f;
    private static final float RIDE = 16.9f;
    private static final float ENTRY = 20.6f;
    private static final float WHITE_OUT = 21.5f;
    private static final float IMPACT = 22.0f;
    private static final float REVEAL = 25.5f;
    private static final float END = 32.0f;

    /** The body's radius as rendered. */
    static final float MOON_R = 60f;

    /** Where it hangs, as a direction from Earth. */
    static final Vector3d MOON_DIR = new Vector3d(-0.179, -0.125, -0.977).normalize();
    /** Its resting position before {@link #UNBOUND}: intact and far away. */
    static final Vector3d MOON = new Vector3d(MOON_DIR).mul(3600f);

    /** The direction from the moon back toward Earth. */
    static final Vector3f TO_EARTH = new Vector3f(
            (float) -MOON_DIR.x, (float) -MOON_DIR.y, (float) -MOON_DIR.z).normalize();
    /**
     * SIDE and OVER complete an orthonormal frame around TO_EARTH. This holds only while TO_EARTH
     * is not vertical, which MOON_DIR's small y keeps true.
     */
    private static final Vector3f SIDE =
            new Vector3f(TO_EARTH).cross(0, 1, 0).normalize();
    private static final Vector3f OVER =
            new Vector3f(SIDE).cross(TO_EARTH).normalize();

    private final class_243 base;
    private final float radius;
    private final class_243 toward, side;

    public MoonfallFilm(ClientStrike strike) {
        super(strike);
        this.base = new class_243(
                strike.target.field_1352, strike.surfaceY, strike.target.field_1350);
        this.radius = strike.params.size();
        toward = FilmKit.flatDirection(caster, base, casterYaw);
        // toward turned a quarter-turn in the horizontal plane.
        side = new class_243(-toward.field_1350, 0, toward.field_1352);
    }

    @Override
    public float length() {
        return END;
    }

    /** Where the body's center comes to rest: just above the target point on Earth. */
    private static Vector3d end() {
        Vector3d site = FilmKit.targetOnEarth();
        Vector3f n = FilmKit.targetNormal();
        // The center sits 0.7·60 = 42 above the site along the normal, so the 60-radius body ends
        // up sunk 18 into the surface.
        return site.add(n.x * MOON_R * 0.7, n.y * MOON_R * 0.7, n.z * MOON_R * 0.7);
    }

    /**
     * The body's center. It hangs in place with a growing tremor until
     * {@link #UNBOUND}, then accelerates in a straight line to {@link #end()}
     * by {@link #IMPACT}.
     */
    static Vector3d moonAt(float t) {
        // Both branches meet at MOON when t reaches UNBOUND, apart from the tremor. The tremor is
        // zero until WAKE and reaches at most 0.6 per axis, so the hand-over jump stays small.
        if (t < UNBOUND) {
            float strain = Ease.span(t, WAKE, UNBOUND);
            float shiver = 0.6f * strain * strain;
            return new Vector3d(MOON).add(
                    class_3532.method_15374(t * 37) * shiver,
                    class_3532.method_15374(t * 43) * shiver,
                    class_3532.method_15374(t * 31) * shiver);
        }
        float e = Ease.span(t, UNBOUND, IMPACT);
        // The 0.1 linear term gets the body moving from the first instant, and the power term
        // supplies the plunge. Both ends are exact: e=0 gives k=0 and e=1 gives k=1. At e=0.5, k =
        // 0.05 + 0.9·0.165 ≈ 0.20, so halfway through the time it has covered only a fifth of the
        // distance.
        double k = 0.1 * e + 0.9 * Math.pow(e, 2.6);
        return new Vector3d(MOON).lerp(end(), k);
    }

    // --- the fracture -------------------------------------------------

    /** When each halving ring rears out of the break. */
    static final float[] RING_TIMES = {14.25f, 14.85f, 15.6f};

    /** Each ring's radius as a share of the body. */
    static final float[] RING_SIZES = {1.9f, 1.5f, 1.18f};

    private static final int GOLD = 0xFFE8A0;

    /**
     * Where a fracture plane lies: {@link #MOON_R} ahead of the center along
     * the fall, on the body's leading surface.
     */
    static Vector3d ringCenter(int i) {
        Vector3d dir = fallDirection();
        // This samples the body at the ring's own fixed time, not at the current t. Each ring's
        // plane therefore stays where the body was when that ring reared, while the body carries
        // on falling.
        return moonAt(RING_TIMES[i]).add(dir.x * MOON_R, dir.y * MOON_R, dir.z * MOON_R);
    }

    /** Turns the rings' plane to face along the fall. */
    private static Quaternionf ringFacing() {
        Vector3d dir = fallDirection();
        return new Quaternionf().rotationTo(new Vector3f(0, 0, 1),
                new Vector3f((float) dir.x, (float) dir.y, (float) dir.z));
    }

    private void rings(SpaceCanvas c, float t) {
        // The last ring starts at 15.6 and lives 1.4, ending at 17.0. The 1.6 margin covers it, so
        // nothing is cut short.
        if (t < UNBOUND || t > RING_TIMES[2] + 1.6f) return;
        Quaternionf facing = ringFacing();
        Vector3f x = new Vector3f(1, 0, 0);
        Vector3f y = new Vector3f(0, 1, 0);
        // The rings grow to full size over the first 0.35 after UNBOUND.
        float form = Ease.out(Ease.span(t, UNBOUND, 13.85f));
        for (int i = 0; i < 3; i++) {
            Vector3d p = ringCenter(i);
            float r = MOON_R * RING_SIZES[i] * form;
            float since = t - RING_TIMES[i];

            if (since < 0) {
                // Waiting in the crease, already turning like a bright wheel.
                float spin = t * (1.2f + 0.5f * i) * (i % 2 == 0 ? 1f : -1f);
                class_4588 add = c.glowTexAt(Textures.RING, p.x, p.y, p.z, facing, 1f);
                Geo.ring(add, new Vector3f(), x, y, r * 0.86f, r, 96,
                        Geo.argb(0.45f, 0xFFFFFF), Geo.argb(0.95f, GOLD), 0, 1f, 0f);
                Geo.ring(add, new Vector3f(), x, y, r * 0.92f, r * 0.96f, 96,
                        Geo.argb(0.9f, 0xFFFFFF), Geo.argb(0.9f, 0xFFFFFF), 12, 0.35f, spin);
                Geo.ring(add, new Vector3f(), x, y, r * 1.02f, r * 1.10f, 96,
                        Geo.argb(0.55f, GOLD), Geo.argb(0f, GOLD), 0, 1f, 0f);
                // Soft inner edge.
                Geo.ring(add, new Vector3f(), x, y, r * 0.72f, r * 0.86f, 96,
                        Geo.argb(0f, GOLD), Geo.argb(0.4f, 0xFFFFFF), 0, 1f, 0f);
                float flash = 1f - Ease.span(t, UNBOUND, UNBOUND + 0.3f);
                if (flash > 0) c.glow(p.x, p.y, p.z, r * 1.6f * flash,
                        Geo.argb(0.7f * flash, 0xFFF4D8));
                continue;
            }
            if (since > 1.4f) continue;

            // k runs 0..1 over each ring's 1.4 lifetime. The wave grows from r to 6.5r while its
            // band thins to 40% of its starting width.
            float k = since / 1.4f;
            float wave = r * (1f + 5.5f * Ease.out(k));
            float band = r * 0.16f * (1f - 0.6f * k);

            // The shockwave itself: a ripple carved at the body's rim and
            // racing outward.
            class_4588 add = c.glowTexAt(Textures.RING, p.x, p.y, p.z, facing, 1f);
            Geo.ring(add, new Vector3f(), x, y, wave - band, wave, 128,
                    Geo.argb(0f, GOLD), Geo.argb(0.95f * (1f - k), 0xFFFFFF), 0, 1f, 0f);
            Geo.ring(add, new Vector3f(), x, y, wave, wave + band * 2.5f, 128,
                    Geo.argb(0.9f * (1f - k), GOLD), Geo.argb(0f, GOLD), 0, 1f, 0f);
            // The flash that rides ahead of it.
            float fast = Ease.span(since, 0f, 0.7f);
            // The leading flash reaches 11r in 0.7, outrunning the carved wave.
            float shock = r * (1f + 10f * Ease.out(fast));
            Geo.ring(add, new Vector3f(), x, y, shock * 0.985f, shock, 128,
                    Geo.argb(0f, 0xFFFFFF), Geo.argb(0.8f * (1f - fast), 0xFFFFFF), 0, 1f, 0f);

            // A bloom so bright it reads as the tearing itself.
            float flash = 1f - Ease.span(since, 0f, 0.35f);
            if (flash > 0) {
                c.glow(p.x, p.y, p.z, r * 3.0f * flash, Geo.argb(0.85f * flash, 0xFFF4D8));
                c.flare(p.x, p.y, p.z, r * 4.5f * flash, since * 3 + i,
                        Geo.argb(0.6f * flash, GOLD));
            }
        }
    }

    /**
     * The tremor the breaking throws into the camera. Every ring pulses its
     * own, fading as it spreads.
     */
    private static float ringShake(float t) {
        float shake = 0f;
        for (int i = 0; i < 3; i++) {
            // Earlier rings shake harder: weights 2.8, 2.3 and 1.8.
            shake += (2.8f - 0.5f * i) * Ease.pulse(t, RING_TIMES[i], 0.02f, 0.6f);
        }
        return shake;
    }

    /** The unit direction from the moon's resting position to where it lands. */
    private static Vector3d fallDirection() {
        return end().sub(MOON).normalize();
    }

    private static float strain(float t) {
        // This starts 0.3 before WAKE. The camera shake and the dust therefore lead the body's own
        // tremor, which waits for WAKE.
        return Ease.span(t, WAKE - 0.3f, UNBOUND);
    }

    /** How hard the body is heating as it dives. */
    private static float heat(float t) {
        // Heat ramps from 19.2 to 21.1, peaking just after ENTRY.
        return Ease.span(t, 19.2f, ENTRY + 0.5f);
    }

    @Override
    public void frame(Frame f, float t) {
        f.impactPalette(0, 0x6E6E6E, 0xFFFFFF);

        if (t < PRESS) {
            FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(t, 0, PRESS));
            return;
        }

        // Pull straight up from beside the target, rising as we go.
        if (t < RISE) {
            float u = FilmKit.shot(t, PRESS, RISE);
            var from = strike.target.method_1019(side.method_1021(7)).method_1019(toward.method_1021(-6))
                    .method_1031(0, 2, 0);
            FilmKit.riseShot(f, from, strike.target.method_1031(0, 60, 0), 750, u, -14f);
            return;
        }

        // Out through the atmosphere; Earth falls away beneath us.
        Vector3d target = FilmKit.targetOnEarth();
        Vector3f n = FilmKit.targetNormal();
        Vector3f s = new Vector3f(n).cross(0, 1, 0).normalize();
        Vector3f up = new Vector3f(s).cross(n).normalize();

        if (t < EARTH) {
            float u = FilmKit.shot(t, RISE, EARTH);
            f.space = true;
            // At u=1, d reaches 526 and drift about 110. The next shot's path starts from the same
            // 526 and 110 offsets, so change them together.
            double d = 6.0 + Math.pow(u, 2) * 520.0;
            double drift = 5.0 + d * 0.2, lift = 2.0 + d * 0.1;
            f.spacePos.set(
                    target.x + n.x * d + s.x * drift + up.x * lift,
                    target.y + n.y * d + s.y * drift + up.y * lift,
                    target.z + n.z * d + s.z * drift + up.z * lift);
            // The gaze leads toward where the moon sits, ahead of where we are.
            Vector3d look = new Vector3d(target).lerp(MOON, Ease.smooth(u));
            f.spaceLookAt(look.x, look.y, look.z, -6 + u * 14);
            f.spaceFov = 62f;
            f.flash = 1f - Ease.span(t, RISE, RISE + 0.45f);
            f.speedLines = 0.35f * (1f - u);
            return;
        }

        // The long pull out toward the moon.
        if (t < ARRIVE) {
            float u = FilmKit.shot(t, EARTH, ARRIVE);
            f.space = true;
            var from = new Vector3d(target).add(n.x * 526 + s.x * 110,
                    n.y * 526 + s.y * 110, n.z * 526 + s.z * 110);
            var to = new Vector3d(MOON).add(TO_EARTH.x * 700 + SIDE.x * 240,
                    TO_EARTH.y * 700 + SIDE.y * 240, TO_EARTH.z * 700 + SIDE.z * 240);
            // Lifting the midpoint by 600 bends the path into an arc instead of a straight line.
            var mid = new Vector3d(from).lerp(to, 0.5).add(0, 600, 0);
            Vector3d p = FilmKit.path(Ease.inOut(u), from, mid, to);
            f.spacePos.set(p);
            // The roll is sin(u·π), which is zero at both ends, so the shot starts and ends level.
            f.spaceLookAt(MOON.x, MOON.y, MOON.z, 8f * class_3532.method_15374(u * 3.1415927f));
            f.spaceFov = 66f;
            f.speedLines = 0.3f + 0.5f * Ease.window(u, 0.1f, 0.8f, 0.2f);
            f.flash = 1f - Ease.span(t, EARTH, EARTH + 0.25f);
            return;
        }

        // Alongside the moon's orbit: near enough to see the craters.
        if (t < UNBOUND) {
            float u = FilmKit.shot(t, ARRIVE, UNBOUND);
            f.space = true;
            // The camera orbits from -0.5 to 0.4 radians around the body while closing from 300 to
            // 240.
            float angle = -0.5f + 0.9f * Ease.smooth(u);
            float dist = 300f - 60f * Ease.smooth(u);
            Vector3d moon = moonAt(t);
            Vector3d p = new Vector3d(moon)
                    .add(TO_EARTH.x * dist * class_3532.method_15362(angle),
                            TO_EARTH.y * dist * class_3532.method_15362(angle),
                            TO_EARTH.z * dist * class_3532.method_15362(angle))
                    .add(SIDE.x * dist * class_3532.method_15374(angle),
                            SIDE.y * dist * class_3532.method_15374(angle),
                            SIDE.z * dist * class_3532.method_15374(angle))
                    .add(OVER.x * 60, OVER.y * 60, OVER.z * 60);
            f.spacePos.set(p);
            f.spaceLookAt(moon.x, moon.y, moon.z, 2 - 5 * u);
            f.spaceFov = 58f;
            f.shake = 1.6f * Ease.in(strain(t));
            f.flash = 1f - Ease.span(t, ARRIVE, ARRIVE + 0.3f);
            return;
        }

        // The fracture. Wide enough to take all three rings in, close enough
        // that they read as forces acting ON the body, not flares beside it.
        if (t < BREAK) {
            float u = FilmKit.shot(t, UNBOUND, BREAK);
            f.space = true;
            // This is the camera's position, a fixed point offset from the resting MOON. It is not
            // the body.
            Vector3d eye = new Vector3d(MOON)
                    .add(TO_EARTH.x * 260, TO_EARTH.y * 260, TO_EARTH.z * 260)
                    .add(SIDE.x * 165, SIDE.y * 165, SIDE.z * 165)
                    .add(OVER.x * 70, OVER.y * 70, OVER.z * 70);
            f.spacePos.set(eye);
            // The aim slides at most 60% of the way from the resting spot toward the body as it
            // starts moving.
            Vector3d look = new Vector3d(MOON).lerp(moonAt(t), 0.6 * u);
            f.spaceLookAt(look.x, look.y, look.z, 3f);
            f.spaceFov = 62f;
            f.shake = 3f * Ease.pulse(t, UNBOUND, 0.02f, 1.0f) + ringShake(t);
            f.speedLines = 0.3f + 0.7f * Ease.pulse(t, RING_TIMES[0], 0, 0.5f);
            return;
        }

        // The fall: the camera rides beside the body, a little behind and
        // above it.
        if (t < ENTRY) {
            float u = FilmKit.shot(t, BREAK, ENTRY);
            f.space = true;
            Vector3d moon = moonAt(t);
            Vector3d dir = fallDirection();
            Vector3f d = new Vector3f((float) dir.x, (float) dir.y, (float) dir.z);
            Vector3f sd = new Vector3f(d).cross(0, 1, 0).normalize();
            Vector3f upd = new Vector3f(sd).cross(d).normalize();

            // Off to one side and a touch high: the body should read as coming
            // dead at us, slowly growing — not sliding past the lens.
            float swing = Ease.smooth(Ease.span(u, 0, 0.35f));
            // Over the first 35% of the shot the camera swings in from 2.8 to 1.9 radii to the
            // side. Over the last 40% it drops back from 1.6 to 2.8 radii behind.
            float side = MOON_R * (2.8f - 0.9f * swing);
            float rise = MOON_R * (0.9f - 0.3f * swing);
            float back = MOON_R * (1.6f + 1.2f
                    * Ease.span(u, 0.6f, 1.0f));
            f.spacePos.set(
                    moon.x + sd.x * side + upd.x * rise - d.x * back,
                    moon.y + sd.y * side + upd.y * rise - d.y * back,
                    moon.z + sd.z * side + upd.z * rise - d.z * back);
            // Aimed a little ahead of its center along the fall.
            double ahead = MOON_R * 0.9;
            f.spaceLookAt(
                    moon.x + dir.x * ahead,
                    moon.y + dir.y * ahead,
                    moon.z + dir.z * ahead,
                    4 * class_3532.method_15374(t * 0.6f));
            f.spaceFov = 60f + 12f * Ease.span(u, 0.7f, 1.0f);
            f.speedLines = 0.2f + 0.6f * Ease.span(u, 0.5f, 1.0f)
                    + 0.7f * Ease.pulse(t, RING_TIMES[1], 0, 0.4f)
                    + 0.7f * Ease.pulse(t, RING_TIMES[2], 0, 0.4f);
            f.shake = 0.3f * Ease.span(u, 0.3f, 0.9f)
                    + 1.0f * heat(t) + ringShake(t);
            f.flash = 1f - Ease.span(t, BREAK, BREAK + 0.2f);
            return;
        }

        // Entry, watched from the ground.
        if (t < IMPACT) {
            float u = FilmKit.shot(t, ENTRY, IMPACT);
            // From here on, positions are world coordinates on the ground, taken from MoonfallFx
            // rather than from the space scene.
            class_243 watch = watchPoint();
            // Look at the body's lower limb, settling onto the site at the end.
            class_243 moon = MoonfallFx.moonAt(strike, t);
            class_243 look = new class_243(moon.field_1352,
                    moon.field_1351 - MoonfallFx.moonSize(strike) * 0.6, moon.field_1350)
                    .method_35590(base.method_1031(0, radius * 0.2, 0), Ease.span(u, 0.6f, 1.0f));
            f.camera.at(watch, look);
            f.camera.fov = 84f;
            // This takes the larger of the fading entry flash and the white-out. The white-out
            // ramps from 21.5 to 21.95, so the screen is fully white just before IMPACT.
            f.flash = Math.max(1f - Ease.span(t, ENTRY, ENTRY + 0.25f),
                    Ease.span(t, WHITE_OUT, IMPACT - 0.05f));
            f.shake = 0.4f + 2.2f * Ease.in(u);
            f.speedLines = 0.3f * u;
            return;
        }

        class_243 watch = watchPoint();
        // Time for the shockwave to actually flatten the far field.
        double flat = new class_243(
                watch.field_1352 - base.field_1352, 0, watch.field_1350 - base.field_1350).method_1033();
        // The far-field shock arrives at 180 per second once it leaves the impact radius. For
        // example, a camera 380 out with radius 20 gets ringIn = 22 + 360/180 = 24.0. A camera
        // inside the radius gets IMPACT itself.
        float ringIn = IMPACT + (float) (Math.max(0, flat - radius) / 180.0);

        if (t < REVEAL) {
            f.camera.at(watch, base.method_1031(0, radius * 0.12, 0));
            f.camera.fov = 74f;
            f.flash = 1f - Ease.span(t, IMPACT, IMPACT + 0.5f);
            f.shake = 3.2f * Ease.pulse(t, IMPACT, 0.02f, 1.5f)
                    + 2.0f * Ease.pulse(t, ringIn, 0.02f, 0.9f);
            f.speedLines = Ease.window(t, IMPACT, IMPACT + 0.6f, 0.1f);
            return;
        }

        float u = FilmKit.shot(t, REVEAL, END);
        // Over the reveal, the eye slides sideways by up to half a radius and rises by 0.75 radius
        // plus 10.
        class_243 eye = watch.method_1019(side.method_1021(radius * 0.5 * u))
                .method_1031(0, radius * 0.75 * Ease.smooth(u) + 10.0 * u, 0);
        f.camera.at(eye, base.method_1031(0, 10, 0));
        f.camera.fov = 72 - 8 * u;
        f.shake = 0.4f * (1f - u) + 2.0f * Ease.pulse(t, ringIn, 0.02f, 0.9f);
        // Fades out between 31.3 and 31.85, ahead of END.
        f.fade = Ease.span(t, END - 0.7f, END - 0.15f);
    }

    /**
     * A ground camera behind the caster, or pulled back from the site when
     * the caster stands too close to it.
     */
    private class_243 watchPoint() {
        // Keeps the camera at least 18 behind the caster, however small the strike.
        double back = Math.max(18.0, radius * 0.25);
        class_243 eye = caster.method_1019(toward.method_1021(-back)).method_1031(0, 14 + radius * 0.22, 0);
        // Too close to the site: back off from it instead.
        double toSite = new class_243(base.field_1352 - eye.field_1352, 0, base.field_1350 - eye.field_1350)
                .method_1033();
        // When the caster's camera would sit within 1.5 radii plus 20 of the site, a fixed framing
        // is used instead. With radius 40 that means anything inside 80, and the fallback sits 128
        // back and 62 up.
        if (toSite < radius * 1.5 + 20) {
            eye = base.method_1019(toward.method_1021(-(radius * 1.7 + 60)))
                    .method_1031(0, radius * 0.55 + 40, 0);
        }
        return eye;
    }

    @Override
    public void drawSpace(SpaceCanvas c, Frame f, float t) {
        FilmKit.milkyWay(c, 0.9f);
        FilmKit.sun(c, FilmKit.TO_SUN.x * 60000.0, FilmKit.TO_SUN.y * 60000.0,
                FilmKit.TO_SUN.z * 60000.0, 900f, t);
        FilmKit.earth(c, 0, 0, 0, FilmKit.EARTH_RADIUS, 0.15f);

        Vector3d moon = moonAt(t);
        if (t < ARRIVE) {
            FilmKit.moon(c, moon.x, moon.y, moon.z, MOON_R);
            if (t >= EARTH) {
                new Vector3d(MOON).sub(f.spacePos).normalize();
            }
            return;
        }

        c.planet(Textures.MOON, moon.x, moon.y, moon.z, MOON_R, FilmKit.TO_SUN,
                0.03f, 0.30f, 0xFFFFFF,
                new Quaternionf(), 96, 192);

        float strain = strain(t);
        if (strain > 0 && t < 16.5f) {
            // Dust lifting off the face as the strain builds.
            float lift = t < UNBOUND ? strain : 1f;
            float gone = 1f - Ease.span(t, BREAK, 16.5f);
            // Reseeding every frame with the same seed replays the same 40 draws. Each grain keeps
            // its spot and speed from frame to frame, and only its rise changes with t.
            class_5819 r = class_5819.method_43049(strike.seed ^ 0xD05EL);
            for (int i = 0; i < 40; i++) {
                float a = r.method_43057() * (float) (Math.PI * 2);
                float ring = r.method_43057();
                float x = class_3532.method_15362(a) * ring * 0.9f;
                float y = class_3532.method_15374(a) * ring * 0.9f;
                // The result is a point on the face turned toward Earth. Since x²+y² ≤ 0.81, the
                // square root's argument stays at or above 0.19 and never goes negative.
                Vector3f on = new Vector3f(TO_EARTH).mul(
                        (float) Math.sqrt(1f - x * x - y * y))
                        .add(new Vector3f(SIDE).mul(x)).add(new Vector3f(OVER).mul(y));
                // Each grain cycles 0..1 at its own speed and phase, scaled down by lift while the
                // strain is still building.
                float rise = (t * (0.08f + r.method_43057() * 0.1f) + r.method_43057())
                        % 1f * lift;
                double wx = moon.x + on.x * MOON_R * (1f + 0.25f * rise);
                double wy = moon.y + on.y * MOON_R * (1f + 0.25f * rise);
                double wz = moon.z + on.z * MOON_R * (1f + 0.25f * rise);
                c.glow(wx, wy, wz, 1.5f + 5f * rise,
                        Geo.argb(0.3f * lift * gone * (1f - rise), DUST));
            }
        }

        if (t < UNBOUND) return;
        Vector3d dir = fallDirection();
        Ease.span(t, UNBOUND, IMPACT);

        // A dust shell blown off at the fracture.
        float wave = 1f - Ease.span(t, UNBOUND, UNBOUND + 2.5f);
        // The shell is centered on the resting position, not the moving body. It grows from 1.05
        // to 1.95 radii as it fades over 2.5.
        if (wave > 0) c.atmosphere(MOON.x, MOON.y, MOON.z,
                MOON_R * (1.05f + 0.9f * (1f - wave)), DUST, 0.35f * wave);

        rings(c, t);

        float heat = heat(t);
        if (heat > 0) {
            c.atmosphere(moon.x, moon.y, moon.z, MOON_R, EMBER, 0.8f * heat);
            // The fireball: a heavy core up front, a long comet behind it.
            double ahead = MOON_R * 0.95;
            c.glow(moon.x + dir.x * ahead, moon.y + dir.y * ahead,
                    moon.z + dir.z * ahead, 132f * heat, Geo.argb(0.7f * heat, 0xFFD8A0));
            // The tail grows with heat, up to 9 radii (540) behind the body.
            double far = MOON_R * 9.0 * heat;
            c.beam(moon.x, moon.y, moon.z,
                    moon.x - dir.x * far, moon.y - dir.y * far, moon.z - dir.z * far,
                    78f, 180f, Geo.argb(0.6f * heat, 0xFFE8C8),
                    Geo.argb(0f, EMBER));
        }
    }

    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float t) {
        if (t < RISE) return;

        o.brackets(HUD, 0.8f);
        o.uplink("DF-08", "MOONFALL", t, HUD, 1f);
        if (t < IMPACT) {
            o.topRight("IMPACT T-" + FilmOverlay.clock(IMPACT - t), HUD, 1f);
        } else {
            o.topRight("IMPACT CONFIRMED", HUD, 1f);
        }
        o.bottomRight("LOCK " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9f);
    }

    private String coords() {
        // Locale.ROOT keeps the digits and separators the same whatever the player's locale.
        return String.format(Locale.ROOT, "%d / %d / %d",
                class_3532.method_15357(strike.target.field_1352),
                class_3532.method_15357(strike.target.field_1351),
                class_3532.method_15357(strike.target.field_1350));
    }

    @Override
    public float[][] accents() {
        return new float[][]{
                {RISE, 1f},
                {EARTH, 1f},
                {ARRIVE, 1f},
                {RIDE, 1f},
                {ENTRY, 1f},
        };
    }

    @Override
    public void cues(float from, float to) {
        if (crossed(from, to, 0.05f)) {}
        if (crossed(from, to, 0.5f)) {}
        if (crossed(from, to, PRESS)) FilmSounds.play(ModSounds.FILM_RUSH, 0.9f, 0.9f);
        if (crossed(from, to, 3.1f)) FilmSounds.play(ModSounds.FILM_WIND, 0.8f, 1.0f);
        if (crossed(from, to, RISE)) {}
        if (crossed(from, to, EARTH)) {}
        if (crossed(from, to, ARRIVE)) FilmSounds.play(ModSounds.FILM_RUSH, 0.7f, 1.1f);
        if (crossed(from, to, 10.7f)) {}
        if (crossed(from, to, WAKE)) {
            FilmSounds.play(ModSounds.MOONFALL_QUAKE, 1.0f, 1.0f);
            FilmSounds.buildUp(ModSounds.FILM_RISE,
                    ModSounds.FILM_DRAW, 2.5f, 0.8f);
        }
        if (crossed(from, to, UNBOUND)) FilmSounds.play(ModSounds.MOONFALL_FRACTURE, 1.2f, 1.0f);
        if (crossed(from, to, BREAK)) FilmSounds.play(ModSounds.MOONFALL_BREAK, 1.1f, 1.0f);
        for (int i = 0; i < 3; i++) {
            // Later rings are quieter and higher: volumes 1.1, 1.0, 0.9 and pitches 0.8, 0.98,
            // 1.16.
            if (crossed(from, to, RING_TIMES[i]))
                FilmSounds.play(ModSounds.MOONFALL_RING,
                        1.1f - 0.1f * i, 0.8f + 0.18f * i);
        }
        // The last argument is the time left from this cue to IMPACT: 22.0 − 14.8 = 7.2.
        if (crossed(from, to, BREAK + 0.3f)) // the fall begins in earnest
            FilmSounds.leadIn(ModSounds.MOONFALL_FALL,
                    MOONFALL_FALL_LENGTH, 1.0f, IMPACT - BREAK - 0.3f);
        if (crossed(from, to, RIDE)) {}
        // Spans exactly the 1.4 from ENTRY to IMPACT.
        if (crossed(from, to, ENTRY)) {
            FilmSounds.buildUp(ModSounds.FILM_RISE,
                    ModSounds.FILM_DRAW, IMPACT - ENTRY, 1.0f);
        }
        if (crossed(from, to, IMPACT)) {}
    }

    public static final float MOONFALL_FALL_LENGTH = 7.5f;

    @Override
    public float revealAt() {
        return EARTH;
    }
}
