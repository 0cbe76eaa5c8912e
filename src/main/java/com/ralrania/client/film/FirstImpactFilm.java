/*
 * Scripts a 34-second cutscene for a strike: the frame method picks one of eight shots from the
 * time t, and the drawSpace and drawOverlay methods render the matching scene and HUD for that
 * same time. Shots three to six set f.space and a camera in a world with the earth at the origin
 * and the moon at a fixed point. Shots seven and eight use f.camera at a ground point near the
 * target instead. The moon's path in that space comes from the static moonAt and end helpers,
 * which the camera and the renderer both call, so they stay in step. Sounds are keyed to the same
 * timeline through cues.
 */
package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.fx.FirstImpactFx;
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

/**
 * The first impact film: the press shot, the look up from the target, the
 * flight out past the earth to the moon, the moon cracking and bursting, its
 * fall onto the target, and the impact and basin seen from the ground.
 */
public final class FirstImpactFilm extends Film {
    private static final int HUD = 0xE0404C, RED = 0xC0182A, EMBER = 0xFF6A3A, WHITE_HOT = 0xFFF2EE, DUST = 0xB9B4A9;

    /**
     * Shot boundaries in film seconds, in rising order; frame tests them with a chain of t < X
     * checks, so each must stay above the one before it.
     */
    private static final float PRESS = 1.6f, RISE = 3.6f, EARTH = 5.4f,
            ARRIVE = 8f, CRACK = 10f, REVEAL = 12.8f, FALL = 14f, RIDE = 16.6f,
            ENTRY = 20.5f, WHITE_OUT = 23.4f, IMPACT = 24f, BASIN = 27.5f, END = 34f;

    /** Moon radius, and the radius of the dark core left once the shell bursts. */
    static final float MOON_R = 60f, BLACK_R = MOON_R * 0.86f;
    /** Fixed direction of the moon as seen from the earth. */
    static final Vector3d MOON_DIR = new Vector3d(-0.179, -0.125, -0.977).normalize();
    /**
     * The moon sits 3600 units from the origin, where drawSpace places the earth.
     */
    static final Vector3d MOON = new Vector3d(MOON_DIR).mul(3600.0);
    /** The moonfall's own axis: moon towards earth. */
    static final Vector3f TO_EARTH = new Vector3f(
            (float) -MOON_DIR.x, (float) -MOON_DIR.y, (float) -MOON_DIR.z).normalize();
    /**
     * SIDE and OVER finish a right-handed frame around TO_EARTH; the cross with the world up axis
     * works only because TO_EARTH is a fixed direction that is not vertical.
     */
    private static final Vector3f SIDE = new Vector3f(TO_EARTH).cross(0, 1, 0).normalize();
    private static final Vector3f OVER = new Vector3f(SIDE).cross(TO_EARTH).normalize();

    private final class_243 base;
    private final float radius;
    private final class_243 toward, side;

    public FirstImpactFilm(ClientStrike strike) {
        super(strike);
        // The epicentre uses the target's horizontal position but the strike's surface height.
        this.base = new class_243(strike.target.field_1352, strike.surfaceY, strike.target.field_1350);
        this.radius = strike.params.size();
        this.toward = FilmKit.flatDirection(caster, base, casterYaw);
        // side swaps and negates toward's horizontal components with zero height, giving a flat
        // vector at right angles to toward.
        this.side = new class_243(-toward.field_1350, 0, toward.field_1352);
    }

    @Override
    public float length() {
        return END;
    }

    /* ---- the path of the moon ---- */

    /** Where the falling moon's centre ends up: half a core radius above the target. */
    private static Vector3d end() {
        // The fall ends half a core radius (25.8 units) out along the target normal, so the dark
        // core's surface passes below the ground point at impact.
        Vector3d earth = FilmKit.targetOnEarth();
        Vector3f n = FilmKit.targetNormal();
        return earth.add(n.x * BLACK_R * 0.5, n.y * BLACK_R * 0.5, n.z * BLACK_R * 0.5);
    }

    /** The moon's centre at time t: trembling in orbit as it cracks, then falling to the end point. */
    static Vector3d moonAt(float t) {
        // Before FALL the moon stays at MOON and only trembles; the amplitude 0.8 f² grows from
        // the start at CRACK − 0.5 and is 0.8 once f is 1.
        if (t < FALL) {
            float f = Ease.span(t, CRACK - 0.5f, REVEAL);
            float shake = 0.8f * f * f;
            return new Vector3d(MOON).add(
                    class_3532.method_15374(t * 37) * shake, class_3532.method_15374(t * 43) * shake,
                    class_3532.method_15374(t * 31) * shake);
        }
        // The fall eases in hard: at u = 0.5, k = 0.04 + 0.92 · 0.5^2.6 ≈ 0.19, so half the time
        // covers about a fifth of the distance and the rest comes near impact.
        float u = Ease.span(t, FALL, IMPACT);
        double k = 0.08 * u + 0.92 * Math.pow(u, 2.6);
        return new Vector3d(MOON).lerp(end(), k);
    }

    /** The fall these two points imply, normalised. */
    private static Vector3d fallDirection() {
        // Both ends are fixed, so this direction does not change with time and can be used for
        // every fall frame.
        return end().sub(MOON).normalize();
    }

    private static float heat(float t) {
        // Heat builds between 18.9 s and 21 s, during the ride beside the moon and just after
        // ENTRY; it drives both camera shake and the glow in drawSpace.
        return Ease.span(t, 18.9f, 21f);
    }

    @Override
    public void frame(Frame f, float t) {
        // Set before any branch so every shot uses the same palette.
        f.impactPalette(0x1A0003, 0xE0142A, 0x9CFF3C);

        /* ---- 1. the press shot ---- */
        if (t < PRESS) {
            FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(t, 0, PRESS));
            return;
        }
        /* ---- 2. beside the target, and the look up ---- */
        if (t < RISE) {
            float local = FilmKit.shot(t, PRESS, RISE);
            class_243 eye = strike.target.method_1019(side.method_1021(7)).method_1019(toward.method_1021(-6))
                    .method_1031(0, 2, 0);
            FilmKit.riseShot(f, eye, strike.target.method_1031(0, 60, 0), 750, local, -14f);
            return;
        }

        // A local frame at the target: n is its normal, and s and u lie across it; shots three and
        // four place the camera in it.
        Vector3d hit = FilmKit.targetOnEarth();
        Vector3f n = FilmKit.targetNormal();
        Vector3f s = new Vector3f(n).cross(0, 1, 0).normalize();
        Vector3f u = new Vector3f(s).cross(n).normalize();

        /* ---- 3. pulling away from the earth, turning toward the moon ---- */
        if (t < EARTH) {
            float local = FilmKit.shot(t, RISE, EARTH);
            f.space = true;
            // d = 6 + 520·local², so at local 0.5 the camera is 136 out; at local 1 it is 526 out
            // with a side offset of 110.2, close to where shot four's start point a lies along n
            // and s.
            double d = 6 + 520 * Math.pow(local, 2.0);
            f.spacePos.set(
                    hit.x + n.x * d + s.x * (5 + d * 0.20) + u.x * (2 + d * 0.10),
                    hit.y + n.y * d + s.y * (5 + d * 0.20) + u.y * (2 + d * 0.10),
                    hit.z + n.z * d + s.z * (5 + d * 0.20) + u.z * (2 + d * 0.10));
            // The look target slides from the ground point to the moon, turning the view as the
            // camera pulls out.
            Vector3d lead = new Vector3d(hit).lerp(MOON, Ease.smooth(local));
            f.spaceLookAt(lead.x, lead.y, lead.z, -6 + 14 * local);
            f.spaceFov = 62f;
            f.flash = 1f - Ease.span(t, RISE, RISE + 0.45f);
            f.speedLines = 0.35f * (1f - local);
            return;
        }
        /* ---- 4. the flight out to the moon ---- */
        if (t < ARRIVE) {
            float local = FilmKit.shot(t, EARTH, ARRIVE);
            f.space = true;
            Vector3d a = new Vector3d(hit).add(n.x * 526.0 + s.x * 110.0, n.y * 526.0 + s.y * 110.0,
                    n.z * 526.0 + s.z * 110.0);
            Vector3d b = new Vector3d(MOON).add(TO_EARTH.x * 700.0 + SIDE.x * 240.0,
                    TO_EARTH.y * 700.0 + SIDE.y * 240.0, TO_EARTH.z * 700.0 + SIDE.z * 240.0);
            // The middle control point is the midpoint raised 600 units, so the flight arcs up
            // between a and b.
            Vector3d c = new Vector3d(a).lerp(b, 0.5).add(0, 600, 0);
            Vector3d pos = FilmKit.path(Ease.inOut(local), a, c, b);
            f.spacePos.set(pos);
            f.spaceLookAt(MOON.x, MOON.y, MOON.z, 8f * class_3532.method_15374(local * 3.1415927f));
            f.spaceFov = 66f;
            f.speedLines = 0.30f + 0.5f * Ease.window(local, 0.10f, 0.8f, 0.20f);
            f.flash = 1f - Ease.span(t, EARTH, EARTH + 0.25f);
            return;
        }
        /* ---- 5. an orbit of the moon, then the quake starts ---- */
        if (t < FALL) {
            float local = FilmKit.shot(t, ARRIVE, FALL);
            f.space = true;
            // The camera swings from −0.45 to 0.25 radians around the moon in the TO_EARTH/SIDE
            // plane and sits 60 along OVER.
            float ang = -0.45f + 0.7f * Ease.smooth(local);
            // Distance closes from 320 to 270 over the orbit, then backs out by up to 60 after
            // REVEAL to frame the burst, giving 330 at FALL.
            float dist = 320 - 50 * Ease.smooth(local) + 60 * Ease.out(Ease.span(t, REVEAL, FALL));
            Vector3d m = moonAt(t);
            Vector3d eye = new Vector3d(m).add(
                    TO_EARTH.x * dist * class_3532.method_15362(ang), TO_EARTH.y * dist * class_3532.method_15362(ang),
                    TO_EARTH.z * dist * class_3532.method_15362(ang))
                    .add(SIDE.x * dist * class_3532.method_15374(ang), SIDE.y * dist * class_3532.method_15374(ang),
                            SIDE.z * dist * class_3532.method_15374(ang))
                    .add(OVER.x * 60, OVER.y * 60, OVER.z * 60);
            f.spacePos.set(eye);
            f.spaceLookAt(m.x, m.y, m.z, 2f - 5f * local);
            f.spaceFov = 58f;
            // Shake builds through the cracking, then a stronger pulse hits as the shell breaks at
            // REVEAL.
            f.shake = 1.4f * Ease.in(Ease.span(t, CRACK, REVEAL)) + 3.0f * Ease.pulse(t, REVEAL, 0.02f, 1.2f);
            f.flash = Math.max(1f - Ease.span(t, ARRIVE, ARRIVE + 0.3f),
                    0.8f * Ease.pulse(t, REVEAL, 0.00f, 0.6f));
            return;
        }
        /* ---- 6. riding beside the falling moon ---- */
        if (t < ENTRY) {
            float local = FilmKit.shot(t, FALL, ENTRY);
            f.space = true;
            Vector3d m = moonAt(t);
            Vector3d fall = fallDirection();
            /* The camera rides beside and above the fall line, swings in closer
               early on, and drops further behind toward the end of the shot. */
            Vector3f f2 = new Vector3f((float) fall.x, (float) fall.y, (float) fall.z);
            Vector3f s2 = new Vector3f(f2).cross(0, 1, 0).normalize();
            Vector3f u2 = new Vector3f(s2).cross(f2).normalize();
            // settle goes from 0 to 1 over the first 35 % of the shot; with BLACK_R 51.6, off
            // shrinks from about 144 to 98 and lift from 46 to 31.
            float settle = Ease.smooth(Ease.span(local, 0f, 0.35f));
            float off = BLACK_R * (2.8f - 0.9f * settle);
            float lift = BLACK_R * (0.9f - 0.3f * settle);
            // back grows from about 83 to 145 over the last 40 % of the shot.
            float back = BLACK_R * (1.6f + 1.2f * Ease.span(local, 0.6f, 1f));
            f.spacePos.set(
                    m.x + s2.x * off + u2.x * lift - f2.x * back,
                    m.y + s2.y * off + u2.y * lift - f2.y * back,
                    m.z + s2.z * off + u2.z * lift - f2.z * back);
            // The camera looks at a point 0.9 core radii ahead of the centre along the fall, not
            // at the centre.
            double ahead = BLACK_R * 0.9;
            f.spaceLookAt(m.x + fall.x * ahead, m.y + fall.y * ahead, m.z + fall.z * ahead,
                    4f * class_3532.method_15374(t * 0.6f));
            f.spaceFov = 60f + 12f * Ease.span(local, 0.7f, 1f);
            f.speedLines = 0.20f + 0.60f * Ease.span(local, 0.5f, 1f);
            f.shake = 0.3f * Ease.span(local, 0.3f, 0.9f) + 1.2f * heat(t);
            f.flash = 1f - Ease.span(t, FALL, FALL + 0.2f);
            return;
        }
        /* ---- 7. the local camera takes the impact ---- */
        class_243 watch = watchPoint();
        double flat = new class_243(watch.field_1352 - base.field_1352, 0, watch.field_1350 - base.field_1350)
                .method_1033();
        // the shockwave reaches the camera after the impact, depending on its distance from the rim
        float arrive = IMPACT + (float) (Math.max(0, flat - radius) / 240.0);
        if (t < IMPACT) {
            float local = FilmKit.shot(t, ENTRY, IMPACT);
            // Here the moon position comes from FirstImpactFx in the target's scene, not from
            // moonAt in space.
            class_243 moon = FirstImpactFx.moonAt(strike, t);
            /* Frame the moon, then swing down to the target as the flash comes up. */
            class_243 look = new class_243(moon.field_1352, moon.field_1351 - FirstImpactFx.moonSize(strike) * 0.6,
                    moon.field_1350)
                    .method_35590(base.method_1031(0, radius * 0.2, 0), Ease.span(local, 0.6f, 1f));
            f.camera.at(watch, look);
            f.camera.fov = 84;
            // The flash fades in after the cut, then climbs to full white between WHITE_OUT and
            // just before IMPACT, hiding the switch to the impact shot.
            f.flash = Math.max(1f - Ease.span(t, ENTRY, ENTRY + 0.25f), Ease.span(t, WHITE_OUT, IMPACT - 0.05f));
            f.shake = 0.6f + 2.4f * Ease.in(local);
            f.speedLines = 0.3f * local;
            return;
        }
        if (t < BASIN) {
            f.camera.at(watch, base.method_1031(0, radius * 0.12, 0));
            f.camera.fov = 74;
            f.flash = 1f - Ease.span(t, IMPACT, IMPACT + 0.6f);
            // Two separate shake pulses: one at impact and one when the shockwave arrives at the
            // camera.
            f.shake = 3.6f * Ease.pulse(t, IMPACT, 0.02f, 1.8f) + 2.2f * Ease.pulse(t, arrive, 0.02f, 1.0f);
            f.speedLines = Ease.window(t, IMPACT, IMPACT + 0.6f, 0.1f);
            return;
        }
        /* ---- 8. rising over the basin, fading out ---- */
        float local = FilmKit.shot(t, BASIN, END);
        // By the end the camera has moved 120 along side and risen 160 (150 + 10), still looking
        // 20 units below the epicentre.
        class_243 cam = watch.method_1019(side.method_1021(120.0 * Ease.smooth(local)))
                .method_1031(0, 150.0 * Ease.smooth(local) + 10.0 * local, 0);
        f.camera.at(cam, base.method_1031(0, -20, 0));
        f.camera.fov = 72 - 8 * local;
        f.shake = 0.4f * (1f - local) + 2.0f * Ease.pulse(t, arrive, 0.02f, 1.0f);
        // The fade runs from 33.3 s to 33.85 s, so the last 0.15 s are fully faded.
        f.fade = Ease.span(t, END - 0.7f, END - 0.15f);
    }

    /** Where the camera stands on the ground: back out then up from epicentre. */
    private class_243 watchPoint() {
        // Distance back is 0.45 × radius up to 230: radius 400 gives 180 back and 102 up; radius
        // 600 gives 230 back and 118 up.
        double out = Math.min(radius * 0.45, 230);
        return base.method_1019(toward.method_1021(-out)).method_1031(0, 70 + radius * 0.08, 0);
    }

    /* ---- space scene ---- */

    @Override
    public void drawSpace(SpaceCanvas c, Frame f, float t) {
        // Sky, sun, earth and moon are drawn in this order on every space frame.
        FilmKit.milkyWay(c, 0.90f);
        FilmKit.sun(c, FilmKit.TO_SUN.x * 60000.0, FilmKit.TO_SUN.y * 60000.0, FilmKit.TO_SUN.z * 60000.0, 900, t);
        FilmKit.earth(c, 0, 0, 0, FilmKit.EARTH_RADIUS, 0.15f);
        Vector3d m = moonAt(t);

        /* Until the orbit shot the moon is drawn whole. */
        if (t < ARRIVE) {
            FilmKit.moon(c, m.x, m.y, m.z, MOON_R);
            if (t >= EARTH) {
                new Vector3d(MOON).sub(f.spacePos).normalize();
            }
            return;
        }

        /* The cracking surface, then the shell bursting outwards with the shards. */
        float burst = Ease.span(t, REVEAL, REVEAL + 1.6f);
        // REVEAL + 1.6 is 14.4 s, past FALL, so the bursting shell and shards carry on for 0.4 s
        // into the fall.
        if (t < REVEAL + 1.6f) {
            if (t < REVEAL) {
                c.planet(Textures.MOON, m.x, m.y, m.z, MOON_R, FilmKit.TO_SUN, 0.03f, 0.3f, 0xFFFFFF,
                        new Quaternionf(), 96, 192);
            } else {
                // The shell swells to 1.35 × MOON_R (81 units) and fades out over the 1.6 s burst.
                c.shell(Textures.MOON, m.x, m.y, m.z, MOON_R * (1f + 0.35f * Ease.out(burst)), FilmKit.TO_SUN, 0.05f,
                        0.3f, 1f - burst, new Quaternionf());
            }
            // Cracks grow from CRACK to REVEAL and die away as the shell bursts.
            float cracks = Ease.smooth(Ease.span(t, CRACK, REVEAL)) * (1f - burst);
            if (cracks > 0) {
                Vector3f near = new Vector3f(TO_EARTH);
                // the cracks spread from the earth-facing side outwards
                c.shellMasked(Textures.EARTH_CRACKS, m.x, m.y, m.z, MOON_R * 1.004f, 0.3f, new Quaternionf(), RED,
                        true, (x, y, z) -> {
                            float facing = x * near.x + y * near.y + z * near.z;
                            // The term rises with crack progress and with facing: at cracks 0.5 it
                            // is 1.65 at the earth-facing pole, 0.15 at the rim and negative on
                            // the far side.
                            return class_3532.method_15363((cracks * 2.2f - (1f - facing)) * 1.5f, 0f, 1f);
                        });
                c.atmosphere(m.x, m.y, m.z, MOON_R, RED, 0.35f * cracks);
            }
            shards(c, t, m);
        }

        /* The dark core left behind, with a flash as the shell breaks. */
        if (t >= 12.7f) {
            // The core appears at 12.7 s, just before REVEAL, so it is already in place when the
            // shell opens, and darkens in over 0.4 s.
            float shown = Ease.span(t, 12.7f, 13.1f);
            c.planet(Textures.MOON, m.x, m.y, m.z, BLACK_R, FilmKit.TO_SUN, 0.01f, 0.05f, Geo.mix(0, 0x1C181E, shown),
                    new Quaternionf(), 64, 128);
            c.atmosphere(m.x, m.y, m.z, BLACK_R, RED, 0.45f * shown);
            float flash = Ease.pulse(t, REVEAL, 0f, 0.9f);
            if (flash > 0) {
                c.glow(m.x, m.y, m.z, 240f * flash, Geo.argb(0.8f * flash, WHITE_HOT));
            }
        }

        /* The fall: the leading face heats up and trails glowing gas behind it. */
        if (t >= FALL) {
            Vector3d fall = fallDirection();
            Ease.span(t, FALL, IMPACT);
            float hot = heat(t);
            if (hot > 0) {
                c.atmosphere(m.x, m.y, m.z, BLACK_R, RED, 0.85f * hot);
                // The hot spot sits at 0.95 core radii on the leading face; the trail runs
                // backward along the fall and at full heat is 9 core radii (464.4 units) long.
                double lead = BLACK_R * 0.95;
                c.glow(m.x + fall.x * lead, m.y + fall.y * lead, m.z + fall.z * lead,
                        123.84001f * hot, Geo.argb(0.75f * hot, WHITE_HOT));
                double trail = BLACK_R * 9.0 * hot;
                c.beam(m.x, m.y, m.z, m.x - fall.x * trail, m.y - fall.y * trail, m.z - fall.z * trail,
                        67.08f, 154.8f, Geo.argb(0.6f * hot, EMBER), Geo.argb(0, RED));
            }
        }
    }

    /**
     * The fragments thrown off when the shell bursts: seeded random directions,
     * linear spread from the surface and a slow tumble.
     */
    private void shards(SpaceCanvas c, float t, Vector3d m) {
        // Nothing is drawn before REVEAL; life is the time since the shell broke.
        float life = t - REVEAL;
        if (life < 0) return;
        // The generator is rebuilt from the strike's seed every frame, and each shard takes its
        // five draws in a fixed order. Each shard therefore keeps its direction, speed, size and
        // spin from frame to frame.
        class_5819 rng = class_5819.method_43049(strike.seed ^ 0xB1AC4L);
        final int shards = 90;
        for (int i = 0; i < shards; i++) {
            Vector3f dir = new Vector3f(rng.method_43057() - 0.5f, rng.method_43057() - 0.5f,
                    rng.method_43057() - 0.5f).normalize();
            float speed = 30 + 50 * rng.method_43057();
            float size = 2.5f + 6f * rng.method_43057();
            float spin = rng.method_43057() * 3.0f;
            // Shards move straight out from the moon's surface: a speed draw of 0.5 gives 55
            // units/s, so after 2 s the shard is 60 + 110 = 170 from the centre.
            double reach = MOON_R + speed * life;
            Quaternionf orientation = new Quaternionf()
                    .rotateXYZ(spin * life, spin * 0.7f * life, spin * 0.3f);
            class_4588 v = c.solidAt(m.x + dir.x * reach, m.y + dir.y * reach, m.z + dir.z * reach, orientation, size);
            Geo.orientedBox(v, new Vector3f(), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, 0, 1),
                    1.0f, 0.4f, 0.8f, 0x8A8780, 1f);
        }
    }

    /* ---- overlay ---- */

    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float t) {
        // No HUD during the press shot and the look up.
        if (t < RISE) return;

        o.brackets(HUD, 0.80f);
        o.uplink("DF-22", "FIRST IMPACT", t, HUD, 1f);
        o.topRight(t < IMPACT ? "IMPACT T-" + FilmOverlay.clock(IMPACT - t) : "IMPACT CONFIRMED", HUD, 1f);
        // Locale.ROOT keeps the lock coordinates formatted the same on every locale.
        o.bottomRight("LOCK " + String.format(Locale.ROOT, "%d / %d / %d",
                class_3532.method_15357(strike.target.field_1352), class_3532.method_15357(strike.target.field_1351),
                class_3532.method_15357(strike.target.field_1350)), "[" + Keys.skipName() + "] skip", HUD, 0.9f);
    }

    @Override
    public float[][] accents() {
        // Each entry pairs a shot boundary time with the value 1.
        return new float[][]{
                {RISE, 1f},     // the look up flips to the space scene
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
        // Each sound is tied to one film time through crossed, tested against the from..to span
        // passed in.
        if (crossed(from, to, PRESS)) FilmSounds.play(ModSounds.FILM_RUSH, 0.9f, 0.9f);
        if (crossed(from, to, 3.1f)) FilmSounds.play(ModSounds.FILM_WIND, 0.8f, 1.0f);
        if (crossed(from, to, RISE)) {}
        if (crossed(from, to, EARTH)) {}
        if (crossed(from, to, ARRIVE)) {
            FilmSounds.play(ModSounds.FILM_RUSH, 0.7f, 1.0f);
        }
        if (crossed(from, to, CRACK)) {
            FilmSounds.play(ModSounds.MOONFALL_QUAKE, 1.0f, 0.85f);
            // builds up until the shell breaks
            FilmSounds.buildUp(ModSounds.FILM_RISE, ModSounds.FILM_DRAW, REVEAL - CRACK, 0.8f);
        }
        if (crossed(from, to, REVEAL)) FilmSounds.play(ModSounds.MOONFALL_FRACTURE, 1.2f, 0.8f);
        if (crossed(from, to, FALL)) FilmSounds.play(ModSounds.MOONFALL_BREAK, 1.1f, 0.85f);
        if (crossed(from, to, FALL + 0.3f)) FilmSounds.leadIn(ModSounds.MOONFALL_FALL, MoonfallFilm.MOONFALL_FALL_LENGTH, 1.0f, 9.7f);
        if (crossed(from, to, RIDE)) {}
        // The build-up length here is IMPACT − ENTRY, 3.5 s, so it peaks at impact.
        if (crossed(from, to, ENTRY)) FilmSounds.buildUp(ModSounds.FILM_RISE, ModSounds.FILM_DRAW, IMPACT - ENTRY, 1f);
        if (crossed(from, to, IMPACT)) {}
    }

    @Override
    public float revealAt() {
        // EARTH (5.4 s) is the time the pull-away from the earth ends and the flight to the moon
        // begins.
        return EARTH;
    }
}
