/*
 * Scripts the strike's cutscene as a function of the time t: frame places the camera shot by shot,
 * drawSpace draws the sky scene for space shots, drawOverlay draws the HUD text, and cues and
 * accents mark sound and emphasis points. All four read the same timing constants, so moving one
 * boundary shifts every method that compares against it. The constructor derives center, radius,
 * toward and side once from the strike. After that, no field of this class changes, so each method
 * depends only on t and those fields and keeps nothing between calls.
 */
package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.Textures;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.UndertowStrike;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4588;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * DF-02 · UNDERTOW.
 *
 * <p>A mirror array focuses sunlight into a singularity, which falls to the
 * target, feeds on the ground there and evaporates.
 */
public final class UndertowFilm extends Film {

    //#region Palette
    private static final int CYAN  = 0x62E6FF;
    private static final int HUD   = 0x7AE8FF;
    private static final int TEXT  = 0xE0F6FF;
    //#endregion

    //#region Timing
    private static final float PRESS     = 1.4f;
    /**
     * Timeline marks on the same scale as t and length(): frame switches shot at each one, so for
     * example a t of 9.0 lands in the fall shot, between COLLAPSE 8.6 and FALL 10.4.
     */
    private static final float RISE      = 3.0f;
    private static final float OUTBOUND  = 5.0f;
    private static final float MIRRORS   = 8.0f;
    private static final float COLLAPSE  = 8.6f;
    private static final float FALL      = 10.4f;
    private static final float ARRIVAL   = 11.0f;
    private static final float EVAPORATE = 17.0f;
    private static final float FRAMES    = 17.6f;
    //#endregion

    /** Where the array gathers the light. */
    private static final Vector3d FOCUS = FilmKit.v(2_600, 260, 800);

    /**
     * Size passed for the sun drawn at the origin in the mirror scene, where the sun sits at the
     * origin instead of far along TO_SUN.
     */
    private static final float SUN_SIZE = 420f;

    /**
     * Both come from the strike once; radius scales every ground camera distance, so a bigger
     * strike pulls those shots out in proportion.
     */
    private final class_243 center;
    private final float radius;

    /**
     * side is built from toward's field_1350 and field_1352 swapped, with one negated, giving a
     * flat offset direction for the rise shot and the final drift.
     */
    private final class_243 toward;
    private final class_243 side;

    /**
     * caster, casterYaw and strike are fields inherited from Film, so super(strike) must run
     * before toward can be computed.
     */
    public UndertowFilm(ClientStrike strike) {
        super(strike);
        this.center = UndertowStrike.centerOf(strike.target);
        this.radius = strike.params.size();
        this.toward = FilmKit.flatDirection(caster, center, casterYaw);
        this.side = new class_243(-toward.field_1350, 0, toward.field_1352);
    }

    /**
     * Matches the 19.5 end of the last shot in frame, so the fade that finishes at 19.35 completes
     * just before the film stops.
     */
    @Override
    public float length() { return 19.5f; }

    // ------------------------------------------------------------------
    // Mirror array model, lit from the sun at the origin
    // ------------------------------------------------------------------

    private void drawMirrors(SpaceCanvas c, float focus, float t) {
        // The sun vector is the negated FOCUS position, pointing from the array back toward the
        // origin where this scene draws the sun.
        c.lighting
                .sun(new Vector3f((float) -FOCUS.x, (float) -FOCUS.y, (float) -FOCUS.z), 4f, 0xFFF4E0)
                .fill(new Vector3f(0, 1, 0),                          0.06f, 0xFFE0B0);
        c.lighting.ambient = 0.03f;

        c.model(SpaceMesh.get("mirror_array"), FOCUS.x, FOCUS.y, FOCUS.z,
                new Quaternionf().rotateY(-t * 0.02f), 1f,
                (part, pose) -> {
                    // Glow parts get 0.25 × 1.6 = 0.4 times focus, so a fully converged array
                    // gives 0.4.
                    if (part.is("glow")) pose.lights(0.25f * focus * 1.6f);
                });
    }

    /** How far the array has converged, easing in over the mirror shot. */
    private float focus(float t) {
        // The easing span 5.3 to 7.9 sits inside the mirror shot (5.0 to 8.0) and starts at the
        // same 5.3 as the HORIZON_FORM cue; the FOCUS bar and the mirror-shot shake also read this
        // value.
        return Ease.smooth(Ease.span(t, 5.3f, 7.9f));
    }

    /**
     * A point behind the caster. If that point is too close to the center, it is
     * moved out along the approach line to a safe distance instead.
     */
    private class_243 watchPoint(double up, double forward) {
        // The flat distance uses only the field_1352 and field_1350 differences, so height never
        // counts toward safety.
        class_243 cam = caster.method_1019(toward.method_1021(-8)).method_1031(0, up, 0);
        double flat = new class_243(cam.field_1352 - center.field_1352, 0, cam.field_1350 - center.field_1350)
                .method_1033();
        // Example: radius 40 and forward 12 give safe = 46 + 14 + 12 = 72; a camera closer than 72
        // is replaced by a point 72 back along toward from the center, raised by up + 8.
        double safe = radius * 1.15 + 14 + forward;
        if (flat < safe) {
            cam = center.method_1019(toward.method_1021(-safe)).method_1031(0, up + radius * 0.2, 0);
        }
        return cam;
    }

    /**
     * A point a fixed distance out from the center, at an angle measured from
     * the direction back along the approach.
     */
    private class_243 around(double angle, double distance, double height) {
        // angle 0 gives the point straight back along the approach; other angles rotate that
        // direction.
        class_243 back = toward.method_1021(-1);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Applies the 2D rotation formula to back's first and third components and keeps the
        // middle one zero, so distance is held exactly for a unit-length toward.
        class_243 dir = new class_243(
                back.field_1352 * cos - back.field_1350 * sin,
                0,
                back.field_1352 * sin + back.field_1350 * cos);
        return center.method_1019(dir.method_1021(distance)).method_1031(0, height, 0);
    }

    // ------------------------------------------------------------------
    // Camera
    // ------------------------------------------------------------------

    @Override
    public void frame(Frame f, float t) {
        // Shots are tested in timeline order and each returns early, so only the first band
        // containing t writes the frame.
        f.impactPalette(0x020812, 0x2AA8D8, 0xEAFBFF);

        if (t < PRESS) {
            FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(t, 0f, PRESS));
            return;
        }

        if (t < RISE) {
            float u = FilmKit.shot(t, PRESS, RISE);
            class_243 from = center.method_1019(side.method_1021(radius * 0.4 + 8))
                    .method_1019(toward.method_1021(-radius * 0.6 - 10)).method_1031(0, 10, 0);
            FilmKit.riseShot(f, from, center.method_1031(0, 80, 0), 700, u, 12);
            return;
        }

        if (t < OUTBOUND) {
            float u = FilmKit.shot(t, RISE, OUTBOUND);
            f.space = true;
            Vector3d target = FilmKit.targetOnEarth();
            Vector3f n = FilmKit.targetNormal();

            // The camera moves out along the target's normal: at u = 0.5 the distance is 12 + 900
            // × 0.5^2.2 ≈ 208.
            double d = 12 + 900 * Math.pow(u, 2.2);
            f.spacePos.set(target.x + n.x * d - 20 * u,
                    target.y + n.y * d + 10,
                    target.z + n.z * d);

            Vector3f sun = new Vector3f(FilmKit.TO_SUN).mul(60_000f);
            // The look point slides from the origin toward the far sun point only over the last 60
            // percent of the shot, from u = 0.4.
            Vector3d look = FilmKit.v(0, 0, 0).lerp(FilmKit.v(sun.x, sun.y, sun.z), Ease.smooth(Ease.span(u, 0.4f, 1f)));
            f.spaceLookAt(look.x, look.y, look.z, 0);
            f.spaceFov = 66;

            f.flash = 1f - Ease.span(t, RISE, RISE + 0.4f);
            f.speedLines = Ease.span(u, 0.5f, 1f);
            return;
        }

        if (t < MIRRORS) {
            float u = FilmKit.shot(t, OUTBOUND, MIRRORS);
            f.space = true;

            // The orbit angle runs from 0.4 to 1.5, which the collapse shot then holds fixed, so
            // the two shots face the focus from the same direction.
            float orbit = 0.4f + u * 1.1f;
            f.spacePos.set(FOCUS.x + Math.cos(orbit) * 420, FOCUS.y + 160 - u * 120.0,
                    FOCUS.z + Math.sin(orbit) * 420);
            f.spaceLookAt(FOCUS.x, FOCUS.y - 40, FOCUS.z, 0);
            f.spaceFov = 60 - 10 * u;
            f.flash = 1f - Ease.span(t, OUTBOUND, OUTBOUND + 0.3f);
            f.shake  = 0.3f * Ease.in(focus(t));
            return;
        }

        if (t < COLLAPSE) {
            f.space = true;
            f.spacePos.set(FOCUS.x + Math.cos(1.5) * 260, FOCUS.y + 40, FOCUS.z + Math.sin(1.5) * 260);
            f.spaceLookAt(FOCUS.x, FOCUS.y, FOCUS.z, 0);
            f.spaceFov = 45;
            // impactInvert is true before 8.15, so the first impact window (8.0 to 8.1) draws
            // inverted and the second (8.18 to 8.3) does not.
            boolean on = Ease.window(t, 8.0f, 8.1f, 0f) + Ease.window(t, 8.18f, 8.3f, 0f) > 0f;
            f.impact = on ? 1f : 0f;
            f.impactInvert = t < 8.15f;
            f.speedLines = 1f;
            f.shake = 1.5f * Ease.pulse(t, 8.0f, 0f, 0.5f);
            f.flash = Ease.pulse(t, 8.32f, 0f, 0.3f);
            return;
        }

        if (t < FALL) {
            float u = FilmKit.shot(t, COLLAPSE, FALL);
            f.space = true;
            // The camera rides 6 units out along the normal from the same falling hole that
            // drawSpace draws, so both use fallingHole with the same u.
            Vector3d hole = fallingHole(u);
            Vector3d target = FilmKit.targetOnEarth();
            Vector3f n = FilmKit.targetNormal();
            f.spacePos.set(hole.x + n.x * 6 + 3, hole.y + n.y * 6 + 2, hole.z + n.z * 6);
            f.spaceLookAt(target.x, target.y, target.z, 6 * u);
            f.spaceFov = 70;
            f.speedLines = 0.7f;
            f.flash = Ease.span(u, 0.85f, 1f);
            return;
        }

        if (t < ARRIVAL) {
            // Arrival, seen from a fixed angle off the approach line.
            class_243 cam = around(-0.25, radius * 1.5 + 12, radius * 0.3 + 10);
            f.camera.at(cam, center.method_1031(0, radius * 0.35 + 10, 0));
            f.camera.fov = 72;
            f.flash = 1f - Ease.span(t, FALL, FALL + 0.25f);
            return;
        }

        if (t < EVAPORATE) {
            float u = FilmKit.shot(t, ARRIVAL, EVAPORATE);
            if (u < 0.35f) {
                // Sweep around the sphere from above.
                float a = u / 0.35f;
                // The angle sweeps from -0.5 to 0.4 over the first 35 percent of the evaporation
                // shot; the third phase starts at 0.9 instead.
                class_243 cam = around(-0.5 + a * 0.9, radius * 1.35 + 12, radius * 0.45 + 10);
                f.camera.at(cam, center.method_1031(0, -radius * 0.1, 0));
                f.camera.fov = 60;
            } else if (u < 0.7f) {
                // Pull back and rise, watching from a safe distance.
                float a = (u - 0.35f) / 0.35f;
                // forward is radius × 0.3, so the safe pull-back distance grows with the strike
                // size; the height rises by 20 over the phase.
                class_243 cam = watchPoint(radius * 0.8 + 20 + a * 20, radius * 0.3);
                f.camera.at(cam, center.method_1031(0, -radius * 0.2, 0));
                f.camera.fov = 70;
            } else {
                // Settle in close, swinging back a little.
                float a = (u - 0.7f) / 0.3f;
                class_243 cam = around(0.9 - a * 0.35, radius * 1.12 + 6, radius * 0.28 + 6);
                f.camera.at(cam, center.method_1031(0, -radius * 0.05, 0));
                f.camera.fov = 66;
            }
            // Shake grows from 0.4 to 0.9 as u goes from 0 to 1, across all three camera phases.
            f.shake = 0.4f + 0.5f * u;
            return;
        }

        // Computed before the FRAMES test so the impact shot and the final drift start from the
        // same point.
        class_243 cam = watchPoint(radius * 0.6 + 16, radius * 0.2);
        if (t < FRAMES) {
            f.camera.at(cam, center);
            f.camera.fov = 72;
            boolean on = Ease.window(t, 17.0f, 17.12f, 0f) + Ease.window(t, 17.22f, 17.34f, 0f) > 0f;
            f.impact = on ? 1f : 0f;
            // Here the inversion is flipped: the window from 17.22, after 17.2, draws inverted and
            // the one from 17.0 does not.
            f.impactInvert = t >= 17.2f;
            f.speedLines = 1f;
            f.shake = 2.5f * Ease.pulse(t, 17.0f, 0.02f, 0.8f);
            return;
        }

        // Drift sideways and up over the cavity, then fade out.
        float u = FilmKit.shot(t, FRAMES, 19.5f);
        // Drifts 10 along side and 6 upward over the last shot, starting from the impact-shot
        // camera.
        f.camera.at(cam.method_1019(side.method_1021(10 * u)).method_1031(0, 6 * u, 0),
                center.method_1031(0, -radius * 0.3, 0));
        f.camera.fov = 70;
        f.flash = 1f - Ease.span(t, FRAMES, FRAMES + 0.6f);
        // The fade begins at 18.8 and completes at 19.35, before length() ends.
        f.fade  = Ease.span(t, 18.8f, 19.35f);
    }

    /**
     * Distance from the target along its normal shrinks from 1502 at u = 0 to 2 at u = 1; at u =
     * 0.5 it is 2 + 1500 × 0.5^2.4 ≈ 286.
     */
    private Vector3d fallingHole(float u) {
        Vector3d target = FilmKit.targetOnEarth();
        Vector3f n = FilmKit.targetNormal();
        double d = 2 + 1500 * Math.pow(1 - u, 2.4);
        return FilmKit.v(target.x + n.x * d, target.y + n.y * d, target.z + n.z * d);
    }

    // ------------------------------------------------------------------
    // Sky
    // ------------------------------------------------------------------

    @Override
    public void drawSpace(SpaceCanvas c, Frame f, float t) {
        FilmKit.milkyWay(c, 0.85f);

        // Three scene layouts by time: the Earth view up to OUTBOUND, the array with the sun at
        // the origin up to COLLAPSE, and then the Earth with the falling hole.
        if (t < OUTBOUND) {
            Vector3f sun = new Vector3f(FilmKit.TO_SUN).mul(60_000f);
            FilmKit.sun(c, sun.x, sun.y, sun.z, 900f, t);
            FilmKit.earth(c, 0, 0, 0, FilmKit.EARTH_RADIUS, 0.15f);
            FilmKit.moon(c, 300, 80, -260, 27f);

            Vector3d target = FilmKit.targetOnEarth();
            c.glow(target.x, target.y, target.z, 3f, Geo.argb(0.9f, CYAN));
            return;
        }

        if (t < COLLAPSE) {
            FilmKit.sun(c, 0, 0, 0, SUN_SIZE, t);
            float converged = focus(t);

            drawMirrors(c, converged, t);

            // Two rings of mirrors, each beaming sunlight into the focus.
            int count = 12;
            for (int ring = 0; ring < 2; ring++) {
                // Ring 0 has 12 mirrors at radius 130 and ring 1 has 18 at radius 201.5; ring 1's
                // angles are shifted by half a slot.
                int n = count + ring * 6;
                float r = 130f * (1 + ring * 0.55f);
                float tilt = 0.5f + ring * 0.22f;
                for (int i = 0; i < n; i++) {
                    float a = (i + ring * 0.5f) / n * (float) (Math.PI * 2) + t * 0.02f;
                    double px = FOCUS.x + class_3532.method_15362(a) * r;
                    double py = FOCUS.y - r * class_3532.method_15374(tilt) * 0.6f;
                    double pz = FOCUS.z + class_3532.method_15374(a) * r;

                    // Mirrors light up staggered in groups of five.
                    float lit = class_3532.method_15363(converged * 1.4f - (i % 5) * 0.08f, 0f, 1f);
                    // Example: at converged 0.5, a mirror with i % 5 = 0 gets 0.7 and one with i %
                    // 5 = 4 gets 0.7 − 0.32 = 0.38; each beam's width and alpha scale with that
                    // value.
                    c.beam(px, py, pz, FOCUS.x, FOCUS.y, FOCUS.z, 1.6f * lit,
                            0.3f, Geo.argb(0.8f * lit, 0xFFF6E0), Geo.argb(lit, 0xFFFFFF));

                    // The second beam runs from the sun at the origin to each mirror, faint, with
                    // alpha at most 0.25.
                    c.beam(0, 0, 0, px, py, pz, 5f, 1.6f,
                            Geo.argb(0.05f * lit, 0xFFE9C4), Geo.argb(0.25f * lit, 0xFFF6E0));
                }
            }

            // Before MIRRORS the focus glow and flare grow with hot; from MIRRORS to COLLAPSE the
            // glow shrinks from 126 to 6 while the hole grows from size 2 to 5.
            float hot = Ease.in(converged);
            if (t < MIRRORS) {
                c.glow(FOCUS.x, FOCUS.y, FOCUS.z, 3f + 60f * hot, Geo.argb(0.4f + 0.6f * hot, 0xFFFFFF));
                c.flare(FOCUS.x, FOCUS.y, FOCUS.z, 10f + 120f * hot, t * 0.2f, Geo.argb(hot, 0xE0FAFF));
            } else {
                float u = FilmKit.shot(t, MIRRORS, COLLAPSE);
                c.glow(FOCUS.x, FOCUS.y, FOCUS.z, 6f + 120f * (1 - u), Geo.argb(1f - u * 0.8f, 0xFFFFFF));
                drawSpaceHole(c, FOCUS, 2f + 3f * u, t);
            }
            return;
        }

        // Fall phase: the hole is drawn at fixed size 0.6 at the point that frame's fall camera
        // follows.
        FilmKit.earth(c, 0, 0, 0, FilmKit.EARTH_RADIUS, 0.15f);
        float u = FilmKit.shot(t, COLLAPSE, FALL);
        Vector3d hole = fallingHole(u);
        drawSpaceHole(c, hole, 0.6f, t);

        FilmKit.targetNormal();
    }

    /** A singularity: accretion disk, black disc and halo. */
    private void drawSpaceHole(SpaceCanvas c, Vector3d p, float size, float t) {
        // The disk ring spans 1.6 to 7 times size, fading to zero alpha at its outer edge.
        class_4588 disk = c.glowTexAt(Textures.ACCRETION, p.x, p.y, p.z,
                new Quaternionf().rotateX(1.25f).rotateY(t * 0.4f), 1f);
        Geo.ring(disk, new Vector3f(), new Vector3f(1, 0, 0), new Vector3f(0, 0, 1),
                size * 1.6f, size * 7.0f, 96,
                Geo.argb(0.95f, 0xFFE7C2), Geo.argb(0f, 0xFF9A4A),
                0, 1f, 0f);
        // The black disc is drawn after the disk and covers its middle; its radius equals size,
        // inside the ring's 1.6 × size inner edge.
        c.disc(p.x, p.y, p.z, size, Geo.argb(1f, 0x000000));
        c.sprite(Textures.HALO, p.x, p.y, p.z, size * 1.4f, 0, Geo.argb(0.9f, 0xD6F8FF));
    }

    // ------------------------------------------------------------------
    // Overlay
    // ------------------------------------------------------------------

    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float t) {
        // The first two shots show only one typed line; the HUD frame, uplink and countdown start
        // from RISE.
        if (t < PRESS) {
            o.textCenter(FilmOverlay.typed("DF-02 · UNDERTOW", t, 0.25f, 26), o.width / 2f, o.height - 34,
                    0.9f, HUD, 1f);
            return;
        }
        if (t < RISE) {
            // The sphere figure is the diameter, zero-padded to three digits: radius 40 shows
            // "SPHERE 080 M".
            o.textCenter(FilmOverlay.typed(String.format(Locale.ROOT, "SPHERE %03d M · ",
                    Math.round(radius * 2)) + coords(), t, 1.5f, 30), o.width / 2f, o.height - 34,
                    0.75f, HUD, 1f);
            return;
        }

        o.brackets(HUD, 0.75f);
        o.uplink("DF-02", "UNDERTOW", t, HUD, 1f);
        // Counts down to ARRIVAL, then to EVAPORATE; at t = 9.0 it shows the clock for 2.0.
        o.topRight(t < ARRIVAL ? "ARRIVAL T-" + FilmOverlay.clock(ARRIVAL - t)
                : t < EVAPORATE ? "EVAPORATION T-" + FilmOverlay.clock(EVAPORATE - t)
                : "EVAPORATED", HUD, 1f);
        o.bottomRight("TARGET " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9f);

        // From FALL to ARRIVAL and from EVAPORATE to FRAMES no branch matches, so no centre text
        // is shown.
        if (t < OUTBOUND) {
            o.textCenter("SUNWARD · 0.08 AU", o.width / 2f, o.height * 0.82f, 0.75f, TEXT,
                    Ease.window(t, 3.5f, 4.7f, 0.3f));
        } else if (t < MIRRORS) {
            o.title("UNDERTOW", "DF-02 · MIRROR ARRAY · SOL", o.height * 0.24f, HUD,
                    Ease.window(t, 5.2f, 6.8f, 0.3f));
            o.bar("FOCUS", focus(t), o.height - 36, HUD, Ease.span(t, 5.4f, 5.6f));
        } else if (t < FALL) {
            if (t < COLLAPSE) {
                o.callout("COLLAPSE", o.height * 0.45f, 1.6f, 0xFFFFFF, 1f);
            } else {
                o.textCenter("SINGULARITY · 9 MM · 6.4E20 KG", o.width / 2f, o.height * 0.82f, 0.75f, TEXT,
                        Ease.window(t, 8.8f, 10.2f, 0.2f));
            }
        } else if (t >= ARRIVAL && t < EVAPORATE) {
            // Mass of the sphere eaten so far, at 2.4 tonnes per cubic metre.
            float u = FilmKit.shot(t, ARRIVAL, EVAPORATE);
            double eaten = UndertowStrike.reached(u, radius);
            // A sphere's volume times 2.4: eaten = 10 gives about 4189 × 2.4 ≈ 10053, shown as
            // "+1.01E+04 T".
            double tonnes = (4.0 / 3.0) * Math.PI * eaten * eaten * eaten * 2.4;
            o.textCenter(String.format(Locale.ROOT, "FEEDING · +%.2E T", tonnes), o.width / 2f,
                    o.height - 44, 0.8f, TEXT, 1f);
        } else if (t >= FRAMES) {
            // Scaled by 1 − f.fade, so the result text fades together with the picture at the end.
            float shown = Ease.span(t, FRAMES, FRAMES + 0.3f) * (1f - f.fade);
            o.callout("EVAPORATED", o.height * 0.62f, 1.3f, HUD, shown);
            o.textCenter(String.format(Locale.ROOT, "CAVITY %03d M · GLASS-LINED",
                    Math.round(radius * 2)), o.width / 2f, o.height * 0.62f + 16, 0.7f, TEXT, shown);
        }
    }

    /**
     * Each coordinate is passed through method_15357 before formatting as an integer.
     */
    private String coords() {
        return String.format(Locale.ROOT, "%d / %d / %d",
                class_3532.method_15357(strike.target.field_1352),
                class_3532.method_15357(strike.target.field_1351),
                class_3532.method_15357(strike.target.field_1350));
    }

    // ------------------------------------------------------------------
    // Cues
    // ------------------------------------------------------------------

    @Override
    public float[][] accents() {
        // Each row pairs a timeline mark with a value: 1 at COLLAPSE and 2 at ARRIVAL and FRAMES.
        return new float[][] { { COLLAPSE, 1.0f }, { ARRIVAL, 2.0f }, { FRAMES, 2.0f } };
    }

    @Override
    public void cues(float from, float to) {
        if (crossed(from, to, 0.05f)) { }
        if (crossed(from, to, 0.45f)) { }
        if (crossed(from, to, PRESS)) { }
        if (crossed(from, to, 2.5f))      FilmSounds.play(ModSounds.FILM_CLOUDS, 0.8f, 1.0f);
        if (crossed(from, to, 4.0f)) { }
        if (crossed(from, to, 5.3f))      FilmSounds.play(ModSounds.HORIZON_FORM, 1.0f, 1.0f);
        // Each buildUp start plus its first argument lands on a hit: 6.0 + 2.0 = MIRRORS, and 14.6
        // + 2.4 = 17.0 = EVAPORATE.
        if (crossed(from, to, MIRRORS - 2))  FilmSounds.buildUp(2.0f, 0.8f);
        if (crossed(from, to, 14.6f))     FilmSounds.buildUp(2.4f, 1f);
        if (crossed(from, to, MIRRORS))   {
            FilmSounds.play(ModSounds.IMPACT_FRAME, 0.9f, 1.2f);
            FilmSounds.play(ModSounds.HORIZON_EVAPORATE, 0.6f, 1.6f);
        }
        if (crossed(from, to, COLLAPSE))  { }
        if (crossed(from, to, ARRIVAL))   FilmSounds.play(ModSounds.IMPACT_FRAME, 0.7f, 0.9f);
        if (crossed(from, to, EVAPORATE)) FilmSounds.play(ModSounds.IMPACT_FRAME, 1.0f, 1.0f);
    }

    /**
     * Returns OUTBOUND, the 5.0 mark where the mirror shot begins.
     */
    @Override
    public float revealAt() { return OUTBOUND; }
}
