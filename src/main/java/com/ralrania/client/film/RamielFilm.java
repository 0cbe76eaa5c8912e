package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.fx.RamielFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.RamielSite;
import com.ralrania.strike.RamielStrike;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Vector3f;

/**
 * Film for the Ramiel strike.
 *
 * <ul>
 *   <li>0▸1.6&nbsp;s &mdash; press shot on the caster.</li>
 *   <li>1.6▸4.6&nbsp;s &mdash; from the ground, looking up at the angel, with a white flash on the cut.</li>
 *   <li>4.6▸6.4&nbsp;s &mdash; close in along the angel's tip.</li>
 *   <li>6.4▸8.2&nbsp;s &mdash; low beside the target, looking up.</li>
 *   <li>8.2▸13&nbsp;s &mdash; under the angel along the beam while it charges and fires.</li>
 *   <li>13▸14&nbsp;s &mdash; out to the side as the shockwave passes the camera.</li>
 *   <li>14▸18&nbsp;s &mdash; wide shot of the blast from far out.</li>
 *   <li>18▸20&nbsp;s &mdash; high over the target, fading out.</li>
 * </ul>
 */
public final class RamielFilm extends Film {

    private static final int HUD = 0x8AA8FF;

    /** End of the opening press shot. */
    private static final float PRESS = 1.60f;
    /** Start of the shockwave shot. */
    private static final float AWAY = 13.00f;
    /** Start of the wide far shot. */
    private static final float FAR = 14.00f;

    /** Caps on camera distance for the wave, far and high shots, in blocks. */
    private static final double WAVE_SHOT = 260;
    private static final double FAR_SHOT = 360;
    private static final double HIGH_SHOT = 300;

    private final class_243 point, place, toAngel, side;
    private final float radius, size;
    private final double distance;

    /** Ground heights, resolved once per shot and then held — see {@link #above}. */
    private double underY = Double.NaN, landY = Double.NaN;
    /**
     * NaN means the height is not measured yet. Each one is taken on the first frame of its shot,
     * then kept, so the camera height stays steady through the shot.
     */
    private double farY = Double.NaN, waveY = Double.NaN;

    public RamielFilm(ClientStrike strike) {
        super(strike);
        this.point = strike.target;
        this.place = RamielFx.place(strike);
        this.radius = strike.params.size();
        this.size = RamielFx.size(strike);
        /* Shots are framed along the flat direction from the target to the angel,
         * so the angel sits the same way round in every shot. */
        this.toAngel = FilmKit.flatDirection(point, place, casterYaw + 180);
        // This is toAngel turned a quarter turn in the flat plane: (x, z) becomes (-z, x), so
        // toAngel (1, 0, 0) gives side (0, 0, 1).
        this.side = new class_243(-toAngel.field_1350, 0.0, toAngel.field_1352);
        this.distance = RamielSite.distance(radius);
    }

    @Override
    public float length() {
        return 20f;
    }

    @Override
    public void frame(Frame f, float age) {
        f.impactPalette(0x0A0418, 0xC03CFF, 0xFFF4FF);

        if (age < PRESS) {
            FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(age, 0, PRESS));
            return;
        }

        /* Where the angel is right now; every shot aims relative to it. */
        class_243 a = RamielFx.centre(strike, age);

        if (age < 4.6f) {
            float u = FilmKit.shot(age, PRESS, 4.6f);
            class_243 spot = point.method_1019(toAngel.method_1021(distance * 0.10))
                    .method_1019(side.method_1021(distance * 0.55));
            /* Pull the camera in towards the point under the angel, more so for big strikes. */
            class_243 below = new class_243(place.field_1352, spot.field_1351, place.field_1350);
            double off = Math.hypot(distance * 0.90, distance * 0.55);
            // The lerp weight rises from 0 at radius 128 to 1 at radius 256 and above. Radius 192
            // aims halfway between min(off, 10.5 sizes) and 7 sizes.
            double want = class_3532.method_16436(class_3532.method_15363((radius - 128) / 128f, 0.0f, 1.0f),
                    Math.min(off, size * 10.5), size * 7.0);
            // The offset from the point under the angel is scaled by want / off, capped at 1, so
            // the camera is only ever pulled in, never pushed out.
            spot = below.method_1019(spot.method_1020(below).method_1021(Math.min(1, want / off)));
            underY = above(underY, spot, 4, point.field_1351, 2.5);
            class_243 cam = new class_243(spot.field_1352, underY + 3.0 * u, spot.field_1350);
            /* Aim partway between the camera height and where the angel ends up. */
            class_243 place = RamielFx.centre(strike, 4.6f);
            f.camera.at(cam, new class_243(a.field_1352, cam.field_1351 + (place.field_1351 - cam.field_1351) * 0.60
                    + (a.field_1351 - place.field_1351) * 0.85, a.field_1350));
            f.camera.fov = 52 - 6 * Ease.smooth(u);
            /* White flash on the cut. */
            f.flash = 1 - Ease.span(age, PRESS, PRESS + 0.30f);
            f.flashColor = 0xFFFFFF;
            return;
        }

        // 6.3999996f ends this shot and starts the next one. Both uses must keep the same value,
        // or a gap or overlap opens between the shots.
        if (age < 6.3999996f) {
            /* Close in along the angel's tip, rolling through the shot. */
            float u = FilmKit.shot(age, 4.6f, 6.3999996f);
            Vector3f tip = RamielFx.orientation(strike, age).transform(new Vector3f(RamielFx.TIP));
            // The tip direction is nudged sideways and upward, then normalized, so the camera sits
            // slightly off the tip's axis.
            class_243 dir = new class_243(tip.x, tip.y, tip.z).method_1019(side.method_1021(0.18))
                    .method_1031(0.0, 0.12, 0.0).method_1029();
            // The camera distance closes from 2.30 to 1.95 angel sizes over the shot.
            class_243 cam = a.method_1019(dir.method_1021(size * (2.30 - 0.35 * u)));
            f.camera.at(cam, a.method_1031(tip.x * size * 0.15, tip.y * size * 0.15, tip.z * size * 0.15));
            f.camera.fov = 60;
            f.camera.roll = 6 - 10 * u;
            return;
        }

        if (age < 8.2f) {
            /* Low on the ground beside the target, looking up at the angel. */
            float u = FilmKit.shot(age, 6.3999996f, 8.2f);
            class_243 spot = point.method_1019(toAngel.method_1021(distance * 0.10))
                    .method_1019(side.method_1021(distance * 0.12));
            landY = above(landY, spot, 6, point.field_1351, 5);
            class_243 cam = new class_243(spot.field_1352, landY + 2.0 * u, spot.field_1350);
            f.camera.at(cam, new class_243(a.field_1352, cam.field_1351 + (a.field_1351 - cam.field_1351) * 0.62,
                    a.field_1350));
            f.camera.fov = 56 - 6 * Ease.smooth(u);
            f.camera.roll = 0;
            f.shake = 0.9f * Ease.pulse(age, 7.5f, 0f, 0.5f);
            return;
        }

        if (age < AWAY) {
            /* Below the angel along the beam, closing in while it charges and fires. */
            float u = FilmKit.shot(age, 8.2f, 12.6f);
            class_243 beam = RamielFx.beamDir(strike);
            double r = size * (7.5 - 3.2 * Ease.inOut(u));
            class_243 cam = a.method_1019(beam.method_1021(r)).method_1019(side.method_1021(size * 1.1))
                    .method_1031(0.0, -size * 2.6, 0.0);
            f.camera.at(cam, a.method_1031(0.0, -size * 0.5, 0.0));
            f.camera.fov = 60;
            float charge = RamielFx.charge(age);
            float blow = RamielFx.blowout(age);
            // The charge shake stops at the fire, 12.6 s, where the blowout term takes over.
            f.shake = 0.1f + 0.7f * charge * charge * (age < 12.6f ? 1 : 0)
                    + 2.2f * blow + 0.6f * Ease.pulse(age, 8.6f, 0f, 0.4f);
            f.flash = blow * 0.95f;
            f.flashColor = 0xFFF0FF;
            return;
        }

        if (age < FAR) {
            /* Out to the side of the impact, low, as the shockwave rolls past the camera. */
            float u = FilmKit.shot(age, AWAY, FAR);
            double groundY = FilmKit.highestGround(place.field_1352, place.field_1350, 4, point.field_1351);
            class_243 under = new class_243(place.field_1352, groundY, place.field_1350);
            // The camera stands 60 blocks past the wave radius, but never farther than WAVE_SHOT.
            double at = Math.min(RamielStrike.waveRadius(radius) + 60.0, WAVE_SHOT);
            class_243 spot = under.method_1019(side.method_1021(at)).method_1019(toAngel.method_1021(30.0));
            waveY = above(waveY, spot, 8, groundY, 60);
            class_243 cam = new class_243(spot.field_1352, waveY + 8.0 * u, spot.field_1350)
                    .method_1019(side.method_1021(12.0 * u));
            f.camera.at(cam, under.method_35590(a, 0.55));
            f.camera.fov = 74;
            /* Shake peaks when the wave, travelling out from the fire, reaches the camera. */
            double toCamera = Math.sqrt((cam.field_1352 - under.field_1352) * (cam.field_1352 - under.field_1352)
                    + (cam.field_1350 - under.field_1350) * (cam.field_1350 - under.field_1350));
            // The wave is taken to travel 150 blocks a second from the fire, so a camera 150
            // blocks out peaks at 13.6 s.
            float passes = 12.6f + (float) (toCamera / 150.0);
            f.shake = 0.3f + 2.6f * Ease.pulse(age, passes, 0.05f, 0.6f);
            f.flash = 0.5f * (1 - Ease.span(age, AWAY, 13.4f));
            f.flashColor = 0xFFF0FF;
            return;
        }

        if (age < 18f) {
            /* Wide shot of the blast from far out, drifting towards the target. */
            float u = Ease.smooth(FilmKit.shot(age, 15.4f, 18f));
            // Both offsets are capped. Radius 100 puts the camera 260 out to the side and 50
            // towards the angel. Radius 200 hits both caps, at 360 and 100.
            class_243 spot = point.method_1019(side.method_1021(Math.min(radius * 1.9 + 70, FAR_SHOT)))
                    .method_1019(toAngel.method_1021(Math.min(radius * 0.5, 100)));
            farY = above(farY, spot, 10, point.field_1351 + 6, 10);
            class_243 toward = new class_243(point.field_1352 - spot.field_1352, 0.0,
                    point.field_1350 - spot.field_1350).method_1029();
            // The camera is kept at least 14 blocks above the target, even over low ground.
            class_243 cam = new class_243(spot.field_1352, Math.max(farY, point.field_1351 + 14) + 8.0 * u,
                    spot.field_1350).method_1019(toward.method_1021(Math.min(radius * 0.30, 60) * u));
            f.camera.at(cam, point.method_1031(0.0, radius * (0.12 + 0.30 * u), 0.0));
            f.camera.fov = 62;
            /* A rumble building up to the blast, then the blast itself. */
            f.shake = 0.15f + 0.4f * Ease.span(age, 14.1f, 15.4f) * (age < 15.4f ? 1 : 0)
                    + 2.6f * Ease.pulse(age, 15.4f, 0f, 1.6f);
            /* White on the cut, then again on the blast. */
            f.flash = Math.max(1 - Ease.span(age, FAR, 14.25f),
                    0.85f * Ease.pulse(age, 15.45f, 0.05f, 0.6f));
            f.flashColor = 0xFFFFFF;
            return;
        }

        /* High over the target, backing off to the side, then fading out. */
        float u = Ease.smooth(FilmKit.shot(age, 18f, 20f));
        // This weight is 0 up to radius 128 and 1 from radius 256 and above.
        float big = class_3532.method_15363((radius - 128) / 128f, 0.0f, 1.0f);
        // Small strikes back away from the angel, (-1 toAngel, 0.6 side). Big ones swing mostly to
        // the side, (-0.2 toAngel, 1.0 side).
        class_243 dir = toAngel.method_1021(-1 + 0.80 * big).method_1019(side.method_1021(0.60 + 0.40 * big))
                .method_1029();
        // This height is capped at 260. Radius 100 gives 210.
        double high = Math.min(radius * 1.50 + 60, 260);
        class_243 cam = point.method_1019(dir.method_1021(Math.min(radius * (1.60 - 0.30 * u), HIGH_SHOT - 40.0 * u)))
                .method_1031(0.0, high - 20.0 * u, 0.0);
        /* Keep the camera clear of the ground below it. */
        cam = new class_243(cam.field_1352, Math.max(cam.field_1351,
                FilmKit.highestGround(cam.field_1352, cam.field_1350, 6, point.field_1351) + 20), cam.field_1350);
        f.camera.at(cam, point.method_1031(0.0, radius * 0.10, 0.0).method_35590(a, 0.12 * u));
        f.camera.fov = 70;
        // The fade comes in from black over the first half second of the shot, then goes back out
        // in the last 0.6 s.
        f.fade = Math.max(1 - Ease.span(age, 18f, 18.5f), Ease.span(age, 19.4f, 19.9f));
    }

    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float age) {
        /* No HUD during the press shot, nor from the fire until the last shot. */
        if (age < PRESS || (age >= 12.6f && age < 18f)) {
            return;
        }

        o.brackets(HUD, 0.8f);
        o.uplink("DF-20", "RAMIEL", age, HUD, 1f);

        if (age < 12.6f) {
            o.topRight("FIRE T-" + FilmOverlay.clock(12.6f - age), HUD, 1f);
        }

        o.bottomRight("LOCK " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9f);
    }

    private String coords() {
        // The coordinates are floored to whole block coordinates, so negative values round down.
        return String.format(Locale.ROOT, "%d / %d / %d",
                class_3532.method_15357(point.field_1352), class_3532.method_15357(point.field_1351),
                class_3532.method_15357(point.field_1350));
    }

    /** The highest ground in a small square around {@code at} plus {@code clearance},
     *  measured once and then held in {@code last}. */
    private static double above(double last, class_243 at, int radius, double floorY, double clearance) {
        if (!Double.isNaN(last)) {
            return last;
        }
        return FilmKit.highestGround(at.field_1352, at.field_1350, radius, floorY) + clearance;
    }

    @Override
    public void cues(float from, float to) {
        if (crossed(from, to, 0.05f)) {
        }
        if (crossed(from, to, 0.50f)) {
        }

        // Sounds fire once, as the playhead crosses each mark, so a frame that skips past a mark
        // still plays it.
        if (crossed(from, to, PRESS)) {
            FilmSounds.play(ModSounds.FILM_RUSH, 0.35f, 0.80f);
        }
        if (crossed(from, to, 4.6f)) {
            FilmSounds.play(ModSounds.RAMIEL_PIECE, 1f, 1f);
        }
    }
}
