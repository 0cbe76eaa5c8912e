/*
 * Plays a 46-unit cinematic of a Thunderhead strike. `frame` chooses one camera setup per time
 * window, testing windows in ascending order and returning from the first that matches. The early
 * shots use the world camera around the caster and base; from the jump to the seeding the shots
 * switch to a space view around a satellite placed above the target point. `drawSpace` renders
 * that space scene, the seeder and the falling canisters; `drawOverlay` adds HUD text; `cues`
 * plays sounds at fixed times. The base, radius and the `toward` and `side` axes are fixed at
 * construction and shared by all world shots and the overlay.
 */
package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.fx.ThunderheadFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.ThunderheadStrike;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * THUNDERHEAD. The press and the rise, the jump out to the seeder satellite
 * above the landing zone, the seeding, then the storm over the base: the
 * descent, the wide, the orbit, the low bolt-tracking shot, the bore and the
 * pull-back.
 */
public final class ThunderheadFilm extends Film {

    private static final int HUD = 0xB4BCFF;
    private static final int VIOLET = 0x9AA8FF;
    private static final int WHITE = 0xFFFFFF;

    /**
     * Window boundaries in film time. `frame` compares t against them in this order, so each must
     * stay greater than the one before or later shots become unreachable.
     */
    private static final float PRESS = 1.6f;
    private static final float RISE = 3.6f;
    private static final float JUMP = 5.0f;
    private static final float SATELLITE = 8.0f;
    /** The canisters fire here. */
    private static final float SEED = 10.0f;
    private static final float DESCENT = 10.6f;
    private static final float STORM = 13.0f;
    private static final float WIDE_END = 20.0f;
    private static final float UNDER_END = 28.0f;
    private static final float LOW_END = 36.0f;
    private static final float BORE = 39.0f;
    private static final float REVEAL = 41.0f;
    private static final float END = 46.0f;

    /** Height of the satellite above the landing zone. */
    private static final double ORBIT = 150;

    /**
     * World-shot frame: `base` is the strike centre, `radius` the strike size, `toward` the flat
     * heading from the caster, and `side` its horizontal perpendicular.
     */
    private final class_243 base;
    private final float radius;
    private final class_243 toward, side;

    public ThunderheadFilm(ClientStrike strike) {
        super(strike);
        this.base = ThunderheadFx.base(strike);
        this.radius = strike.params.size();
        this.toward = FilmKit.flatDirection(caster, base, casterYaw);
        // This is (−z, 0, x) of `toward`, a quarter turn about vertical; for example toward
        // (1,0,0) gives side (0,0,1).
        this.side = new class_243(-toward.field_1350, 0, toward.field_1352);
    }

    @Override public float length() { return END; }

    // ----------------------------------------------------------------- choreography

    /** The satellite: 150 above the landing zone. */
    static Vector3d satellite() {
        // The satellite is offset along the target normal rather than world Y, so it stays
        // straight above the landing zone on a curved Earth.
        Vector3d lz = FilmKit.targetOnEarth();
        Vector3f up = FilmKit.targetNormal();
        return new Vector3d(up.x, up.y, up.z).mul(ORBIT).add(lz);
    }

    /** A direction perpendicular to the target normal and world up. */
    private static Vector3f sideways() {
        Vector3f up = FilmKit.targetNormal();
        Vector3f sideways = new Vector3f(up).cross(0f, 1f, 0f);
        // When the normal is nearly vertical, the cross product with world up collapses. A squared
        // length under 1e-4 (a length under 0.01) falls back to the X axis so normalize never
        // divides by near-zero.
        if (sideways.lengthSquared() < 1.0e-4f) sideways.set(1f, 0f, 0f);
        return sideways.normalize();
    }

    /** Perpendicular to both the target normal and the sideways direction. */
    private static Vector3f over() {
        // Together with `sideways` and the normal, this gives the third axis of the frame used to
        // orbit the satellite.
        return new Vector3f(sideways()).cross(FilmKit.targetNormal()).normalize();
    }

    /**
     * The seeder: bay doors open with {@code open}, the canister drops out and
     * is swapped for the spent part once {@code fired}, lights blink over time.
     */
    private void drawSeeder(SpaceCanvas c, Vector3d sat, float open, boolean fired, float t) {
        // A fill light shines along −sat, toward the origin where `drawSpace` draws the Earth, so
        // the satellite's Earth-facing side is lit in blue.
        c.lighting.sun(FilmKit.TO_SUN, 3.0f, 0xFFF0E0)
            .fill(new Vector3f((float) -sat.x, (float) -sat.y, (float) -sat.z),
                  0.4f, 0x6E9CDC);
        c.model(SpaceMesh.get("seeder"), sat.x, sat.y, sat.z,
            satelliteOrientation(), 1.0f, (p, pose) -> {
            switch (p.group()) {
                // Doors swing up to 1.3 radians at open = 1; the canister drops 3 units with light
                // 0.9 at full open, and is hidden once fired while the spent part appears.
                case "door" -> pose.rotateX(-open * 1.3f);
                case "canister" -> {
                    if (fired) pose.hide();
                    else pose.move(0, -3f * open, 0).lights(0.6f * open * 1.5f);
                }
                case "spent" -> {
                    if (fired) pose.lights(0.8f); else pose.hide();
                }
                // Each bay light's phase is shifted by its index, so the lights blink out of step;
                // each is bright only while the sine exceeds 0.3.
                case "baylight" -> pose.lights(
                    class_3532.method_15374(t * 3.0f + p.index()) > 0.3f ? 1.2f : 0.2f);
                case "beacon" -> pose.lights(
                    class_3532.method_15374(t * 4.0f) > 0f ? 1.2f : 0.15f);
                default -> {}
            }
        });
    }

    /** Module-local to world: -Y points from the satellite toward the landing zone. */
    private static Quaternionf satelliteOrientation() {
        // Rotates the model's local −Y onto −normal, so the underside and bay face the landing
        // zone.
        Vector3f up = FilmKit.targetNormal();
        Vector3f axis = new Vector3f(0f, -1f, 0f);
        Vector3f dir = new Vector3f(-up.x, -up.y, -up.z);
        return new Quaternionf().rotationTo(axis, dir);
    }

    /**
     * Keeps the last index in scan order whose bolt time is at or before t. Before any bolt has
     * fired it returns 0, so callers cannot tell "none yet" from "first bolt".
     */
    private int latestBolt(float t) {
        int count = ThunderheadStrike.boltCount(radius);
        int latest = 0;
        for (int i = 0; i < count; i++) {
            if (ThunderheadStrike.boltTime(i, count) <= t) latest = i;
        }
        return latest;
    }

    // ----------------------------------------------------------------- time windows

    @Override
    public void frame(Frame f, float t) {
        // The palette is set before any branch, so every window gets it.
        f.impactPalette(0x0A0A14, VIOLET, WHITE);

        if (t < PRESS) {
            FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(t, 0, PRESS));
            return;
        }
        if (t < RISE) {
            float u = FilmKit.shot(t, PRESS, RISE);
            // Starts 10 to the side, 12 behind and 6 above the base, then rises toward a point 90
            // above the base.
            class_243 from = base.method_1019(side.method_1021(10)).method_1019(toward.method_1021(-12))
                .method_1031(0, 6, 0);
            FilmKit.riseShot(f, from, base.method_1031(0, 90, 0), 800, u, 8f);
            return;
        }

        // Only the space shots need these values, so they are computed after the two world shots
        // have returned.
        Vector3d lz = FilmKit.targetOnEarth();
        Vector3f up = FilmKit.targetNormal();
        Vector3f sideways = sideways();
        Vector3f over = over();
        Vector3d sat = satellite();

        if (t < JUMP) {
            // The jump: accelerating pull away from the landing zone.
            float u = FilmKit.shot(t, RISE, JUMP);
            f.space = true;
            // The distance along the normal runs from 8 at u = 0 to 78 at u = 1; at u = 0.5 it is
            // 8 + 70·0.218 ≈ 23.2. The end value of 78 matches where the next shot starts.
            double d = 8.0 + 70.0 * Math.pow(u, 2.2);
            f.spacePos.set(lz.x + up.x * d, lz.y + up.y * d, lz.z + up.z * d);
            f.spaceLookAt(sat.x, sat.y, sat.z, 5.0f * u);
            f.spaceFov = 66f;
            f.flash = 1.0f - Ease.span(t, RISE, 4.0f);
            f.speedLines = Ease.span(u, 0.5f, 1.0f);
            return;
        }
        if (t < SATELLITE) {
            // Swing from above the landing zone in beside the satellite.
            float u = Ease.smooth(FilmKit.shot(t, JUMP, SATELLITE));
            f.space = true;
            // This 78 along the normal is where the jump ended, so the swing starts with no
            // visible cut.
            Vector3d a = new Vector3d(lz).add(up.x * 78, up.y * 78, up.z * 78);
            // The swing ends 60 to the side of the satellite, 22 along `over` and 8 below it,
            // toward the Earth.
            Vector3d b = new Vector3d(sat).add(sideways.x * 60 + over.x * 22 - up.x * 8,
                sideways.y * 60 + over.y * 22 - up.y * 8,
                sideways.z * 60 + over.z * 22 - up.z * 8);
            f.spacePos.set(a.lerp(b, u));
            f.spaceLookAt(sat.x, sat.y, sat.z, 3.0f * (1 - u));
            f.spaceFov = 62f;
            f.flash = 1.0f - Ease.span(t, JUMP, 5.3f);
            f.speedLines = 1.0f - u;
            return;
        }
        if (t < SEED) {
            // Closing orbit around the satellite while the bay opens.
            float u = FilmKit.shot(t, SATELLITE, SEED);
            f.space = true;
            // The orbit angle runs from 0.3 to 1.3 radians while the radius shrinks from 60 to 48,
            // 10 below the satellite.
            float angle = 0.3f + u * 1.0f;
            double r = 60.0 - 12.0 * u;
            f.spacePos.set(
                sat.x + sideways.x * Math.cos(angle) * r + over.x * Math.sin(angle) * r - up.x * 10,
                sat.y + sideways.y * Math.cos(angle) * r + over.y * Math.sin(angle) * r - up.y * 10,
                sat.z + sideways.z * Math.cos(angle) * r + over.z * Math.sin(angle) * r - up.z * 10);
            f.spaceLookAt(sat.x, sat.y, sat.z, 2.0f);
            f.spaceFov = 58f;
            return;
        }
        if (t < DESCENT) {
            // The seeding: a fixed camera looking below the satellite as it fires.
            f.space = true;
            // Uses the same angle (1.3) and radius (48) the orbit ends on, but sits 16 below
            // instead of 10.
            float angle = 1.3f;
            f.spacePos.set(
                sat.x + sideways.x * Math.cos(angle) * 48 + over.x * Math.sin(angle) * 48 - up.x * 16,
                sat.y + sideways.y * Math.cos(angle) * 48 + over.y * Math.sin(angle) * 48 - up.y * 16,
                sat.z + sideways.z * Math.cos(angle) * 48 + over.z * Math.sin(angle) * 48 - up.z * 16);
            // Aims 30 below the satellite, into the path the canisters fall along.
            f.spaceLookAt(sat.x - up.x * 30, sat.y - up.y * 30, sat.z - up.z * 30, 0);
            f.spaceFov = 60f;
            // Shake and flash both pulse at SEED, when the canisters fire.
            f.shake = 1.5f * Ease.pulse(t, SEED, 0.02f, 0.5f);
            f.flash = 0.6f * Ease.pulse(t, SEED, 0.0f, 0.3f);
            return;
        }
        if (t < STORM) {
            // The descent: dropping from high above the base.
            float u = FilmKit.shot(t, DESCENT, STORM);
            // The camera sits 0.3·radius to the side and 0.2·radius behind, dropping from 420
            // toward 120 above the base as `Ease.in(u)` goes from 0 to 1.
            class_243 camera = base.method_1019(side.method_1021(radius * 0.3))
                .method_1019(toward.method_1021(-radius * 0.2))
                .method_1031(0, 420.0 - 300.0 * Ease.in(u), 0);
            f.camera.at(camera, base.method_1031(0, 57.5, 0));
            f.camera.fov = 72f;
            f.flash = 1.0f - Ease.span(t, DESCENT, DESCENT + 0.3f);
            f.speedLines = 0.6f * (1 - u);
            return;
        }
        if (t < WIDE_END) {
            // The wide: from outside the storm, tilting up.
            float u = FilmKit.shot(t, STORM, WIDE_END);
            // The camera stays 1.05·radius behind, outside the storm. Its side offset slides from
            // 0.2·radius to 0.1·radius while the aim point rises from 30 to 50.
            class_243 camera = base.method_1019(toward.method_1021(-radius * 1.05))
                .method_1019(side.method_1021(radius * (0.2 - 0.1 * u))).method_1031(0, 6, 0);
            f.camera.at(camera, base.method_1031(0, 30.0 + 20.0 * u, 0));
            f.camera.fov = 74f;
            f.flash = 1.0f - Ease.span(t, STORM, STORM + 0.3f);
            return;
        }
        if (t < UNDER_END) {
            // Orbiting high above the base.
            float u = FilmKit.shot(t, WIDE_END, UNDER_END);
            // The angle sweeps from 0.6 to 1.5 radians. The camera sits opposite `around` at
            // 0.7·radius and 90 up, looking down at the base.
            float angle = 0.6f + u * 0.9f;
            class_243 around = toward.method_1021(Math.cos(angle)).method_1019(side.method_1021(Math.sin(angle)));
            class_243 camera = base.method_1019(around.method_1021(-radius * 0.7)).method_1031(0, 90, 0);
            f.camera.at(camera, base.method_1031(0, 4, 0));
            f.camera.fov = 76f;
            return;
        }
        if (t < LOW_END) {
            // Low shot tracking whichever bolt fired last.
            float u = FilmKit.shot(t, UNDER_END, LOW_END);
            int latest = latestBolt(t);
            // Aims 10 above the latest bolt's position, so the target jumps each time a new bolt
            // fires.
            class_243 pierce = ThunderheadFx.bolt(strike, latest).method_1031(0, 10, 0);
            class_243 camera = base.method_1019(side.method_1021(radius * 0.45))
                .method_1019(toward.method_1021(-radius * (0.3 - 0.3 * u))).method_1031(0, 8, 0);
            f.camera.at(camera, pierce);
            f.camera.fov = 70f;
            return;
        }
        if (t < REVEAL) {
            // The bore: a shaking retreat from the base.
            float u = Ease.out(Ease.span(t, BORE, BORE + 0.7f));
            class_243 camera = base.method_1019(toward.method_1021(-radius * 0.5 - 20.0 * u))
                .method_1019(side.method_1021(radius * 0.25)).method_1031(0, 12.0 + 20.0 * u, 0);
            f.camera.at(camera, base.method_1031(0, 30, 0));
            f.camera.fov = 72f;
            // A strong pulse at BORE is added to a 0.3 rumble windowed from LOW_END to BORE.
            f.shake = 2.0f * Ease.pulse(t, BORE, 0.02f, 1.0f)
                + 0.3f * Ease.window(t, LOW_END, BORE, 0.3f);
            return;
        }
        // The pull-back, fading out at the end.
        float u = FilmKit.shot(t, REVEAL, END);
        // The camera moves from 1.2·radius behind to 0.9·radius behind while rising from 30 to 90
        // above the base.
        class_243 camera = base.method_1019(toward.method_1021(-radius * (1.2 - 0.3 * u)))
            .method_1031(0, 30.0 + 60.0 * Ease.smooth(u), 0);
        f.camera.at(camera, base.method_1031(0, 10, 0));
        f.camera.fov = 70f;
        // The fade runs from 0.7 before END to 0.15 before END, so the last frames are fully
        // faded.
        f.fade = Ease.span(t, END - 0.7f, END - 0.15f);
    }

    // ----------------------------------------------------------------- space beats

    @Override
    public void drawSpace(SpaceCanvas c, Frame f, float t) {
        FilmKit.milkyWay(c, 0.9f);
        FilmKit.sun(c, FilmKit.TO_SUN.x * 60_000.0, FilmKit.TO_SUN.y * 60_000.0,
            FilmKit.TO_SUN.z * 60_000.0, 900, t);

        // The Earth is drawn at the origin, which the seeder's fill light direction relies on.
        FilmKit.earth(c, 0, 0, 0, FilmKit.EARTH_RADIUS, 0.15f);
        FilmKit.moon(c, 260, 90, 380, 27);

        Vector3d sat = satellite();
        Vector3f up = FilmKit.targetNormal();

        // The bay opens between 8.5 and 9.8, finishing just before the canisters fire at SEED.
        float open = Ease.smooth(Ease.span(t, 8.5f, 9.8f));
        drawSeeder(c, sat, open, t >= SEED, t);

        if (t < SEED) return;

        // Six canisters falling from the satellite to the landing zone.
        float u = Ease.in(Ease.span(t, SEED, 12.2f));
        Vector3d lz = FilmKit.targetOnEarth();
        for (int i = 0; i < 6; i++) {
            // The canisters are spaced 6 apart and centred: i = 0 gives −15 and i = 5 gives +15.
            double along = (i - 2.5) * 6.0;
            Vector3f sideways = sideways();
            Vector3d from = new Vector3d(sat).add(sideways.x * along - up.x * 8,
                sideways.y * along - up.y * 8, sideways.z * along - up.z * 8);
            // Landing spread is scaled to 0.3, so ±15 becomes ±4.5, and the canisters land 2 above
            // the landing zone.
            Vector3d to = new Vector3d(lz).add(up.x * 2 + sideways.x * along * 0.3,
                up.y * 2 + sideways.y * along * 0.3, up.z * 2 + sideways.z * along * 0.3);
            // Each index adds 0.03 of head start, so i = 5 leads by 0.15. The clamp to 1 keeps
            // each canister parked at its landing point.
            Vector3d p = new Vector3d(from).lerp(to, Math.min(1, u + i * 0.03));
            c.glow(p.x, p.y, p.z, 2.0f, Geo.argb(0.9f, 0xFFFFFF));
            // The trail reaches 15% of the way back toward the launch point and fades to
            // transparent.
            c.beam(p.x, p.y, p.z,
                p.x + (from.x - p.x) * 0.15, p.y + (from.y - p.y) * 0.15, p.z + (from.z - p.z) * 0.15,
                1.2f, 0.1f, Geo.argb(0.8f, VIOLET), Geo.argb(0f, VIOLET));
        }
        // The release flash below the satellite.
        c.glow(sat.x - up.x * 10, sat.y - up.y * 10, sat.z - up.z * 10,
            2.0f + 20 * Ease.pulse(t, SEED, 0f, 0.5f), Geo.argb(0.8f, 0xFFFFFF));
    }

    // ----------------------------------------------------------------- overlay

    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float t) {
        // No HUD is shown during the press and rise shots.
        if (t < RISE) return;
        o.brackets(HUD, 0.8f);
        o.uplink("DF-11", "THUNDERHEAD", t, HUD, 1);
        // The countdown reaches zero at 14, one unit after the STORM window starts.
        if (t < 14.0f) {
            o.topRight("STORM T-" + FilmOverlay.clock(14.0f - t), HUD, 1);
        } else if (t < BORE) {
            // Uses the index plus 1, so the display reads 1 even before the first bolt has fired.
            o.topRight("BOLTS " + (latestBolt(t) + 1) + " / "
                + ThunderheadStrike.boltCount(radius), HUD, 1);
        } else {
            o.topRight("BORE CONFIRMED", HUD, 1);
        }
        o.bottomRight("LOCK " + coords(),
            "[" + Keys.skipName() + "] skip", HUD, 0.9f);
    }

    private String coords() {
        // Floors the base x, y, z; `Locale.ROOT` keeps the number format the same on every locale.
        return String.format(Locale.ROOT, "%d / %d / %d",
            class_3532.method_15357(base.field_1352), class_3532.method_15357(base.field_1351),
            class_3532.method_15357(base.field_1350));
    }

    // ----------------------------------------------------------------- cues

    @Override
    public void cues(float from, float to) {
        if (crossed(from, to, 0.05f)) {
        }
        if (crossed(from, to, 0.5f)) {
        }
        if (crossed(from, to, PRESS)) {
            FilmSounds.play(ModSounds.FILM_RUSH, 0.9f, 0.9f);
        }
        // The wind starts half a second before RISE ends, leading into the jump.
        if (crossed(from, to, RISE - 0.5f)) {
            FilmSounds.play(ModSounds.FILM_WIND, 0.8f, 1.0f);
        }
        if (crossed(from, to, RISE)) {
        }
        if (crossed(from, to, JUMP)) {
        }
        if (crossed(from, to, 7.4f)) {
            // The hum starts at 7.4, ahead of the bay opening at 8.5.
            FilmSounds.play(ModSounds.THUNDER_HUM, 0.9f, 1.0f);
        }
        if (crossed(from, to, SEED)) {
            FilmSounds.play(ModSounds.THUNDER_SEED, 1.0f, 1.0f);
        }
        if (crossed(from, to, DESCENT)) {
            FilmSounds.play(ModSounds.FILM_WIND, 0.9f, 0.9f);
        }
        // The riser starts at 37, two units before the bore at 39.
        if (crossed(from, to, LOW_END + 1f)) {
            // Riser into the bore.
            FilmSounds.buildUp(ModSounds.FILM_RISE, ModSounds.FILM_DRAW, 2.0f, 0.8f);
        }
        if (crossed(from, to, BORE)) {
        }
    }

    @Override public float revealAt() { return JUMP; }
}
