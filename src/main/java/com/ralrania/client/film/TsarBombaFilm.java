package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.fx.TsarBombaFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Timings;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * The Tsar Bomba film: the press shot, the bomber's run and the release, the
 * fall, then the burst filmed from a near eye, an aerial eye, a far eye, an
 * orbit and a final high look. Bomber and bomb positions come from
 * {@link TsarBombaFx}.
 */
public final class TsarBombaFilm extends Film {

    private static final int HUD = 0xFFB070;
    /** End of the press shot. */
    private static final float PRESS = 1.6F;
    private static final float FOLLOW_END = 19.0F;

    private final float radius;
    /** {@link TsarBombaFx#groundZero}. */
    private final class_243 gz;
    /** Horizontal unit away from ground zero. */
    private final class_243 far;
    /** Horizontal unit perpendicular to {@link #far}. */
    private final class_243 side;
    /** The near eye's and far eye's distance out from ground zero. */
    private final double nearDist;
    private final double farDist;
    /** The far eye's shock arrival time (shot-clock s). */
    private final float farArrives;
    /** The cut to the far eye, four seconds before its shock arrives (at most 33 s). */
    private final float farCut;
    /** Cached clearance heights: one scan each, then only raised. */
    private double nearY = Double.NaN;
    private double farY = Double.NaN;
    private double belowY = Double.NaN;
    private double holdY = Double.NaN;
    private double afterY = Double.NaN;
    private double aerialY = Double.NaN;
    private double orbitY = Double.NaN;

    public TsarBombaFilm(ClientStrike strike) {
        super(strike);
        this.radius = strike.params.size();
        this.gz = TsarBombaFx.groundZero(strike);
        this.far = TsarBombaFx.far(strike);
        // Horizontal perpendicular to far, turned a quarter: a far of (1, 0, 0) gives a side of
        // (0, 0, 1). Its length matches far's.
        this.side = new class_243(-far.field_1350, 0.0, far.field_1352);
        this.nearDist = radius * 0.6F;
        double burstHeight = Math.min(radius * 1.9F * 0.5, 470.0);
        // Radius 400 gives 760 (1.9 radii). Radius 600 gives 940, the 470 burst-height cap
        // doubled. TsarBombaImpacts.filmed repeats this formula, so both must change together.
        this.farDist = Math.min(radius * 1.9F, burstHeight * 2.0);
        // The far eye's shock: the arrival time at that relative distance.
        this.farArrives = 27.5F + Timings.TsarBomba.arrival((float) (farDist / radius));
        // If farArrives minus 4 lands at or before 30.2 s, the end of the near eye, the aerial
        // eye's branch in frame never runs.
        this.farCut = Math.min(33.0F, farArrives - 4.0F);
        // Scan the ground under every camera path once up front.
        groundUnder(6, aerialSpot());
        groundUnder(8, farSpot());
        groundUnder(6, orbitPath());
        groundUnder(6, afterPath());
    }

    /** The aerial eye: out from ground zero past {@link #nearDist}, offset to the side. */
    private class_243 aerialSpot() {
        // With radius 400 this is 300 out along far and 100 toward minus side.
        return gz.method_1019(far.method_1021(nearDist + radius * 0.15)).method_1019(side.method_1021(-radius * 0.25));
    }

    /** The far eye: {@link #farDist} out from ground zero. */
    private class_243 farSpot() {
        return gz.method_1019(far.method_1021(farDist)).method_1019(side.method_1021(radius * 0.04));
    }

    /**
     * The orbit: a short arc around ground zero starting on the {@link #far}
     * direction, at a fixed distance.
     */
    private class_243 orbitSpot(float u) {
        // Radius 400 gives min(722, 680) = 680.
        double dist = Math.min(farDist * 0.95, radius * 1.7);
        // The arc sweeps at most 0.35 radians as u runs from 0 to 1.
        float angle = 0.35F * u;
        class_243 dir = far.method_1021(class_3532.method_15362(angle)).method_1019(side.method_1021(class_3532.method_15374(angle)));
        return gz.method_1019(dir.method_1021(dist));
    }

    private class_243[] orbitPath() {
        class_243[] path = new class_243[6];
        for (int i = 0; i < path.length; i++) {
            // Samples u = 0, 0.2, 0.4, 0.6, 0.8 and 1.0, the same range frame feeds orbitSpot.
            path[i] = orbitSpot(i / (path.length - 1.0F));
        }
        return path;
    }

    /** The after-eye: drifting in and sideways for the final look. */
    private class_243 afterSpot(float u) {
        // Radius 400 drifts from 740 out to 680. farDist only caps this once the 470 limit holds
        // it below 1.85 radii.
        return gz.method_1019(far.method_1021(Math.min(radius * (1.85 - 0.15 * u), farDist)))
                .method_1019(side.method_1021(radius * 0.12 * u));
    }

    private class_243[] afterPath() {
        return new class_243[]{afterSpot(0.0F), afterSpot(0.5F), afterSpot(1.0F)};
    }

    /**
     * The highest known ground under the given spots. A spot without known
     * ground reads as NaN; the result is only used as-is when every spot was
     * known, otherwise it is at least 40 blocks over ground zero.
     */
    private double groundUnder(int reach, class_243... spots) {
        double top = Double.NEGATIVE_INFINITY;
        boolean all = true;
        for (class_243 spot : spots) {
            double ground = FilmKit.knownGround(spot.field_1352, spot.field_1350, reach);
            if (Double.isNaN(ground)) {
                all = false;
            } else {
                top = Math.max(top, ground);
            }
        }
        if (top == Double.NEGATIVE_INFINITY) {
            // No known ground under any spot.
            return gz.field_1351 + 40.0;
        }
        // Ground zero at 64, one spot known at 70 and one unknown: the result is 104, not 70.
        return all ? top : Math.max(top, gz.field_1351 + 40.0);
    }

    @Override
    public float length() {
        return 54.0F;
    }

    /** Camera heights must clear the ground, and never snap up (at most 3 blocks per call). */
    private static double rise(double y, double needed) {
        // Never lowers a height. From 100 with 110 needed, successive calls give 103, 106, 109,
        // 110.
        return needed > y ? y + Math.min(needed - y, 3.0) : y;
    }

    // Scans the ground only while nothing is cached yet.
    private double above(double cached, class_243 spot, int reach, double lift) {
        // Only the first frame of a shot seeds the height. The rise calls after it take the fresh
        // scan.
        return Double.isNaN(cached) ? groundUnder(reach, spot) + lift : cached;
    }

    /**
     * Each branch returns, so the shots are picked top to bottom by t: 1.6, 6, 10, 15.5, 19, 21.5,
     * 24.5, 26.5, 30.2, farCut, 39.5, 48, 54. Reordering the tests breaks this.
     */
    @Override
    public void frame(Frame f, float t) {
        f.impactPalette(0x2A1206, 0xFF8A2A, 0xFFF6E2);

        // The press shot.
        if (t < PRESS) {
            FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(t, 0.0F, PRESS));
            return;
        }

        class_243 heading = TsarBombaFx.heading(strike);
        class_243 turnSide = TsarBombaFx.turnSide(strike);
        class_243 plane = TsarBombaFx.bomberPos(strike, t);
        // The bomb holds its last position once the burst time is reached.
        class_243 bomb = TsarBombaFx.bombPos(strike, Math.min(t, 26.49F));

        // ── The bomber from a distance, fading in ─────────────────────────
        if (t < 6.0F) {
            float u = FilmKit.shot(t, PRESS, 6.0F);
            // The eye is pinned at the bomber's 4.2 s position, so the moving bomber crosses the
            // frame.
            class_243 cam = TsarBombaFx.bomberPos(strike, 4.2F).method_1019(turnSide.method_1021(-170))
                    .method_1019(heading.method_1021(30)).method_1031(0.0, -18.0, 0.0);
            f.camera.at(cam, plane.method_1019(heading.method_1021(6)).method_1031(0.0, 2.0, 0.0));
            f.camera.fov = 34.0F - 4.0F * Ease.smooth(u);
            // The fade falls as Ease.span rises between 1.6 and 2.2 s.
            f.fade = 1.0F - Ease.span(t, PRESS, 2.2F);
            return;
        }

        // ── Beside the bomber ─────────────────────────────────────────────
        if (t < 10.0F) {
            float u = Ease.inOut(FilmKit.shot(t, 6.0F, 10.0F));
            // The eye slides from 26 ahead of the bomber to 4 behind it.
            class_243 cam = plane.method_1019(turnSide.method_1021(-36)).method_1031(0.0, 7.0, 0.0)
                    .method_1019(heading.method_1021(26.0 - 30.0 * u));
            f.camera.at(cam, plane.method_1019(heading.method_1021(12.0 - 26.0 * u)).method_1031(0.0, 0.5, 0.0));
            f.camera.fov = 52.0F;
            // Roll swings within plus or minus 2.
            f.camera.roll = 2.0F * class_3532.method_15374(t * 0.9F);
            f.shake = 0.12F;
            return;
        }

        // ── Under the bomber, up to the release ───────────────────────────
        if (t < 15.5F) {
            float u = FilmKit.shot(t, 10.0F, 15.5F);
            class_243 cam = plane.method_1031(0.0, -16.0 + 2.0 * u, 0.0).method_1019(turnSide.method_1021(-9))
                    .method_1019(heading.method_1021(-2.0 - 6.0 * u));
            f.camera.at(cam, plane.method_1031(0.0, -2.0, 0.0).method_1019(heading.method_1021(-9.5)));
            f.camera.fov = 58.0F;
            f.shake = 0.10F + 0.25F * Ease.pulse(t, 13.5F, 0.0F, 0.5F);
            return;
        }

        // ── Riding beside the falling bomb ────────────────────────────────
        if (t < FOLLOW_END) {
            FilmKit.shot(t, 15.5F, FOLLOW_END);
            float bloom = Ease.smooth(Ease.span(t, 17.0F, 19.0F));
            // Over 17 to 19 s, bloom pulls the eye from 16 out to 50 out, and from 4 up to 14 up.
            class_243 cam = bomb.method_1019(turnSide.method_1021(-(16.0 + 34.0 * bloom)))
                    .method_1031(0.0, 4.0 + 10.0 * bloom, 0.0).method_1019(heading.method_1021(-6.0));
            // Glance up above the bomb.
            class_243 look = bomb.method_1031(0.0, 26.0 * Ease.smooth(Ease.span(t, 17.0F, 18.2F)), 0.0);
            f.camera.at(cam, look);
            f.camera.fov = 62.0F + 8.0F * Ease.smooth(Ease.span(t, 17.6F, 18.4F));
            f.shake = 0.35F * Ease.pulse(t, 15.5F, 0.0F, 0.6F) + 0.9F * Ease.pulse(t, 17.6F, 0.0F, 0.7F);
            return;
        }

        if (t < 21.5F) {
            // ── The distant side view of bomb and bomber ──────────────────
            float u = FilmKit.shot(t, FOLLOW_END, 21.5F);
            class_243 cam = bomb.method_1019(turnSide.method_1021(-420)).method_1019(heading.method_1021(-160))
                    .method_1031(0.0, -40.0 + 10.0 * u, 0.0);
            // Aimed between bomb and bomber so both stay in frame.
            f.camera.at(cam, bomb.method_35590(plane, 0.25));
            f.camera.fov = 30.0F - 3.0F * u;
            return;
        }

        if (t < 24.5F) {
            // ── Near the ground, looking up at the fall ───────────────────
            float u = FilmKit.shot(t, 21.5F, 24.5F);
            class_243 spot = gz.method_1019(far.method_1021(26)).method_1019(side.method_1021(12));
            // Seated once and never raised afterwards, unlike the other eyes.
            belowY = above(belowY, spot, 3, 1.7);
            class_243 below = new class_243(spot.field_1352, belowY, spot.field_1350);
            f.camera.at(below, bomb.method_1031(0.0, 10.0, 0.0));
            f.camera.fov = 48.0F - 8.0F * Ease.smooth(u);
            return;
        }

        if (t < 26.5F) {
            // ── Holding on ground zero before the burst ───────────────────
            float u = FilmKit.shot(t, 24.5F, 26.5F);
            class_243 spot = gz.method_1019(far.method_1021(radius * 0.6)).method_1019(side.method_1021(radius * 0.10));
            holdY = rise(above(holdY, spot, 5, 6.0), groundUnder(5, spot) + 6.0);
            class_243 hold = new class_243(spot.field_1352, holdY + 3.0 * u, spot.field_1350);
            // Aimed 45 percent of the way from ground zero's height up to the bomb.
            class_243 lookAt = new class_243(gz.field_1352, gz.field_1351 + (bomb.field_1351 - gz.field_1351) * 0.45, gz.field_1350);
            f.camera.at(hold, lookAt);
            f.camera.fov = 64.0F - 4.0F * Ease.smooth(u);
            return;
        }

        class_243 fire = TsarBombaFx.fireCentre(strike, t);
        float blastAt = 29.5F;

        // 29.5 is also SHOCK's start in TsarBombaImpacts, so the shake pulse and the screen shock
        // land together.
        if (t < blastAt + 0.7F) {
            // ── The near eye: the fireball and the blast ──────────────────
            float u = FilmKit.shot(t, 26.5F, blastAt + 0.7F);
            class_243 spot = gz.method_1019(far.method_1021(nearDist)).method_1019(side.method_1021(radius * 0.05));
            nearY = rise(above(nearY, spot, 6, 34.0), groundUnder(6, spot) + 34.0);
            class_243 seat = new class_243(spot.field_1352, nearY + 4.0 * u, spot.field_1350);
            // Aimed 62 percent of the way from the seat's height toward the fireball.
            class_243 lookAt = new class_243(fire.field_1352, seat.field_1351 + (fire.field_1351 - seat.field_1351) * 0.62, fire.field_1350);
            f.camera.at(seat, lookAt);
            f.camera.fov = 78.0F;
            // Heat shimmer until the blast arrives.
            f.shimmer = 0.7F * Ease.window(t, 27.3F, blastAt, 0.4F);
            // A slow ramp from 27.3 s up to the blast, then a large pulse at the blast.
            f.shake = 0.25F * Ease.span(t, 27.3F, blastAt)
                    + 3.2F * Ease.pulse(t, blastAt, 0.0F, 0.7F);
            return;
        }

        if (t < farCut) {
            // ── The aerial eye ────────────────────────────────────────────
            float u = FilmKit.shot(t, blastAt + 0.7F, farCut);
            double high = Math.min(radius * 0.36, 180.0);
            class_243 spot = aerialSpot();
            if (Double.isNaN(aerialY)) {
                // The first seat is at least min(0.36 radii, 180) over ground zero: 144 for radius
                // 400.
                aerialY = Math.max(gz.field_1351 + high, groundUnder(6, spot) + 40.0);
            }
            aerialY = rise(aerialY, groundUnder(6, spot) + 40.0);
            class_243 seat = new class_243(spot.field_1352, aerialY + 12.0 * u, spot.field_1350);
            // Looking out past ground zero.
            class_243 lookAt = gz.method_1019(far.method_1021(radius * (0.9 + 0.3 * u))).method_1019(side.method_1021(radius * 0.05));
            f.camera.at(seat, lookAt);
            f.camera.fov = 70.0F;
            // The leftover blast shake dies away between 30.2 and 31.5 s.
            f.shake = 0.6F * (1.0F - Ease.span(t, blastAt + 0.7F, blastAt + 2.0F));
            return;
        }

        if (t < 39.5F) {
            // ── The far eye: the shock arriving ───────────────────────────
            float u = FilmKit.shot(t, farCut, 39.5F);
            class_243 spot = farSpot();
            farY = rise(above(farY, spot, 8, 24.0), groundUnder(8, spot) + 24.0);
            class_243 seat = new class_243(spot.field_1352, farY + 2.0 * u, spot.field_1350);
            class_243 lookAt = new class_243(gz.field_1352, seat.field_1351 + (fire.field_1351 - seat.field_1351) * (0.45 + 0.25 * Ease.smooth(u)), gz.field_1350);
            f.camera.at(seat, lookAt);
            f.camera.fov = 60.0F - 6.0F * Ease.smooth(u);
            // The pulse peaks at farArrives, the same moment as the TSAR_FAR cue and the SHOCK_FAR
            // start.
            f.shake = 2.4F * Ease.pulse(t, farArrives, 0.0F, 1.0F) + 0.15F * Ease.span(t, farArrives - 2.5F, farArrives);
            return;
        }

        if (t < 48.0F) {
            // ── The orbit around the rising cap ───────────────────────────
            float u = Ease.smooth(FilmKit.shot(t, 39.5F, 48.0F));
            class_243 spot = orbitSpot(u);
            if (Double.isNaN(orbitY)) {
                // Taken over all six arc samples, so the height clears the highest ground anywhere
                // on the orbit.
                orbitY = groundUnder(6, orbitPath()) + 30.0;
            }
            orbitY = rise(orbitY, groundUnder(6, orbitPath()) + 30.0);
            class_243 seat = new class_243(spot.field_1352, orbitY + radius * 0.25 * u, spot.field_1350);
            // The cap height is sampled in seconds since the burst at 26.5.
            class_243 lookAt = new class_243(gz.field_1352, gz.field_1351 + radius * TsarBombaFx.capHeight(t - 26.5F) * 0.62, gz.field_1350);
            f.camera.at(seat, lookAt);
            f.camera.fov = 66.0F;
            return;
        }

        // ── The final high look, fading out ───────────────────────────────
        float u = Ease.smooth(FilmKit.shot(t, 48.0F, 54.0F));
        class_243 spot = afterSpot(u);
        if (Double.isNaN(afterY)) {
            afterY = groundUnder(6, afterPath()) + 40.0;
        }
        afterY = rise(afterY, groundUnder(6, afterPath()) + 40.0);
        class_243 seat = new class_243(spot.field_1352, afterY + 6.0 * u, spot.field_1350);
        class_243 lookAt = new class_243(gz.field_1352, gz.field_1351 + radius * (0.55 + 0.1 * u), gz.field_1350);
        f.camera.at(seat, lookAt);
        f.camera.fov = 72.0F;
        // Fades out between 53.2 and 53.9 s, inside the 54 s length.
        f.fade = Ease.span(t, 53.2F, 53.9F);
    }

    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float t) {
        // The HUD shows only from the end of the press shot until the burst.
        if (t < PRESS || t >= 26.5F) {
            return;
        }
        o.brackets(HUD, 0.8F);
        o.uplink("DF-21", "TSAR BOMBA", t, HUD, 1.0F);
        // Count down to the release, then to the burst.
        if (t < 15.5F) {
            o.topRight("RELEASE T-" + FilmOverlay.clock(15.5F - t), HUD, 1.0F);
        } else {
            o.topRight("BURST T-" + FilmOverlay.clock(26.5F - t), HUD, 1.0F);
        }
        o.bottomRight("LOCK " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9F);
    }

    private String coords() {
        // Floored, so -0.5 prints as -1.
        return String.format(Locale.ROOT, "%d / %d / %d",
                class_3532.method_15357(gz.field_1352), class_3532.method_15357(gz.field_1351), class_3532.method_15357(gz.field_1350));
    }

    @Override
    public void cues(float from, float to) {
        if (crossed(from, to, 0.05F)) {
            FilmSounds.play(ModSounds.TSAR_FILM, 1.0F, 1.0F);
        }
        if (crossed(from, to, 0.5F)) {
        }
        // The same shot-clock moment as the far eye's shake pulse.
        if (crossed(from, to, farArrives)) {
            FilmSounds.play(ModSounds.TSAR_FAR, 1.0F, 1.0F);
        }
    }
}
