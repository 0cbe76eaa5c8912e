/*
 * Plays a 30-second scripted cutscene for the Rain of Suns strike, driven by a film time t that
 * each callback receives. frame picks one camera shot per time band through a cascade of early
 * returns, so every later branch relies on the earlier bands having already returned. drawSpace
 * paints star-scale scenery whenever a space shot is active. drawOverlay adds HUD text on the same
 * bands, and cues fires sounds when playback sweeps past a mark. The four share the timeline
 * constants, the fixed STARS positions, and the ground points worked out in the constructor.
 */
package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.fx.RainOfSunsFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.SevenSuns;
import com.ralrania.skill.Timings;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * DF-04 Rain of Suns: the charge on the ground, the rise into space, the seven
 * stars firing back toward Sol, then seven impacts, the linking and the finale.
 */
public final class RainOfSunsFilm extends Film {
    private static final int VIOLET = 0xA77BFF, HUD = 0xB9A2FF, TEXT = 0xE6E0F8;

    /**
     * The marks up to REFORMED are chained from the last stellar lock, while IMPACTS onward are
     * fixed times. REFORMED works out to lock(6) + 11.25, so it stays below IMPACTS (15.9) only
     * while lock(6) is under 4.65.
     */
    private static final float PRESS = 0.8f, PROJECT_END = 1.7f;
    /** All seven stars locked and linked. */
    private static final float LINKED = Timings.RainOfSuns.lock(6) + 0.35f;
    private static final float RISE = LINKED + 0.8f, RISE_END = RISE + 0.8f;
    private static final float NURSERY = RISE_END + 1.0f;
    private static final float EARTH_BACK = NURSERY + 0.6f;
    private static final float PARALLAX = EARTH_BACK + 1.6f, TITLE = PARALLAX + 1.1f;
    private static final float ARRAY = TITLE + 1.3f, FIRE = ARRAY + 0.8f;
    private static final float RETURN = FIRE + 1.5f, REFORMED = RETURN + 1.4f;
    private static final float IMPACTS = 15.9f;
    private static final float LINKS = 21.4f;
    private static final float FINALE = 24.2f, BEAMS = 25.5f, AFTER = 27.5f;

    /** Space units per light year. */
    private static final double LY = 100.0;
    /**
     * Star positions in space units, with Sol at the origin; Earth and the Sol flare are drawn at
     * that same origin.
     */
    private static final Vector3d[] STARS = new Vector3d[7];
    private static final Vector3d NURSERY_CENTER = new Vector3d();
    static {
        for (int i = 0; i < 7; i++) {
            SevenSuns.Star s = SevenSuns.STAR_DATA[i];
            double ra = Math.toRadians(s.raDeg()), dec = Math.toRadians(s.decDeg());
            double d = s.lightYears() * LY;
            STARS[i] = FilmKit.v(d * Math.cos(dec) * Math.cos(ra), d * Math.sin(dec),
                    -d * Math.cos(dec) * Math.sin(ra));
            NURSERY_CENTER.add(STARS[i]);
        }
        NURSERY_CENTER.div(7.0);
    }

    private final class_243 base, toward, side, figureCenter;
    private final float span;

    /**
     * The ground-side anchors are fixed here once and reused by every ground shot. figureCenter is
     * collected from strike.nodes in the same way skyCenter collects the sky points, then scaled
     * by 1/7.
     */
    public RainOfSunsFilm(ClientStrike strike) {
        super(strike);
        this.base = new class_243(strike.target.field_1352, strike.surfaceY, strike.target.field_1350);
        this.span = strike.params.size();
        this.toward = FilmKit.flatDirection(caster, base, casterYaw);
        // side is used by the impact shots to push the camera sideways, with the direction
        // alternating by star index.
        this.side = new class_243(-toward.field_1350, 0, toward.field_1352);
        class_243 c = class_243.field_1353;
        for (class_243 n : strike.nodes) c = c.method_1019(n);
        this.figureCenter = c.method_1021(1.0 / 7.0);
    }

    @Override
    public float length() { return 30f; }

    /**
     * Counts how many lock times t has reached. This gives 0 before the first lock and 7 from
     * lock(6) on.
     */
    private static int locked(float t) {
        int n = 0;
        for (int i = 0; i < 7; i++) if (t >= Timings.RainOfSuns.lock(i)) n++;
        return n;
    }

    /**
     * Returns the first star whose window, from 0.5 s before its impact to 0.25 s after, contains
     * t. If two windows overlap, the lower index wins. Between windows the result is -1, and
     * callers must handle that.
     */
    private static int impactStar(float t) {
        for (int i = 0; i < 7; i++) {
            float at = Timings.RainOfSuns.impact(i);
            if (t >= at - 0.5f && t < at + 0.25f) return i;
        }
        return -1;
    }

    /** Mean of the seven sky points — where the camera looks while we are down here. */
    private class_243 skyCenter() {
        class_243 c = class_243.field_1353;
        for (int i = 0; i < 7; i++) c = c.method_1019(RainOfSunsFx.skyStar(strike, i));
        return c.method_1021(1.0 / 7.0);
    }

    /** The ground-side vantage: 12 blocks behind the caster, raised by {@code up}. */
    private class_243 watchPoint(double up) {
        return caster.method_1019(toward.method_1021(-12.0)).method_1031(0, up, 0);
    }

    @Override
    public void frame(Frame f, float t) {
        // Set on every call before any shot branch runs, so all shots share this palette.
        f.impactPalette(0x08040F, 0x7B4DE0, 0xF4EEFF);

        // ── The charge, then the climb into the sky ──────────────────────────
        if (t < PRESS) {
            FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(t, 0, PRESS));
            return;
        }
        if (t < PROJECT_END) {
            float u = FilmKit.shot(t, PRESS, PROJECT_END);
            // The camera starts behind a point 35% of the way from the caster to the figure. As u
            // grows from 0 to 1 it backs off from 30 to 50 blocks and climbs from 40 to 50 blocks
            // above span*0.22, keeping the whole figure in view.
            class_243 at = caster.method_35590(figureCenter, 0.35);
            class_243 cam = at.method_1019(toward.method_1021(-30 - 20 * u))
                    .method_1031(0, 40 + span * 0.22 + 10 * u, 0);
            f.camera.at(cam, figureCenter);
            f.camera.fov = 75;
            return;
        }
        if (t < RISE) {
            float u = FilmKit.shot(t, PROJECT_END, RISE);
            class_243 cam = watchPoint(4 + 3 * u);
            f.camera.at(cam, skyCenter());
            // The field of view stays at 70 until 0.4 s before LINKED, then narrows to 56 by RISE.
            f.camera.fov = 70 - 14 * Ease.smooth(Ease.span(t, LINKED - 0.4f, RISE));
            f.speedLines = Ease.window(t, LINKED, RISE, 0.15f);
            return;
        }
        if (t < RISE_END) {
            // Rise toward the sky stars.
            float u = FilmKit.shot(t, RISE, RISE_END);
            FilmKit.riseShot(f, watchPoint(7), skyCenter(), 600, u, 10);
            // This replaces the look target that riseShot set, lifting it up to 600 blocks above
            // the sky centre along an exponential ease.
            f.camera.lookAt(skyCenter().method_1031(0, 600 * Ease.expIn(u), 0));   // the horizon drops away
            return;
        }

        // ── In space: the nursery, the Earth, the parallax, the title ────────
        if (t < EARTH_BACK) {
            f.space = true;
            if (t < NURSERY) {
                float u = FilmKit.shot(t, RISE_END, NURSERY);
                f.spacePos.set(0, 0, 0);
                f.spaceLookAt(NURSERY_CENTER.x, NURSERY_CENTER.y, NURSERY_CENTER.z, 0);
                f.spaceFov = 34 - 6 * u;
                // Starts at full flash on entering space and clears within 0.35 s, covering the
                // cut from the ground.
                f.flash = 1 - Ease.span(t, RISE_END, RISE_END + 0.35f);
            } else {
                float u = FilmKit.shot(t, NURSERY, EARTH_BACK);
                Vector3d out = new Vector3d(NURSERY_CENTER).normalize();
                // Backs away from the origin along the unit direction toward the nursery, from 30
                // to 280 units, with a small side offset so Earth is framed off-centre.
                f.spacePos.set(new Vector3d(out).mul(30 + 250 * u).add(18, 6, 0));
                f.spaceLookAt(0, 0, 0, -6);
                f.spaceFov = 50;
            }
            return;
        }
        if (t < TITLE) {
            f.space = true;
            if (t < PARALLAX) {
                float u = FilmKit.shot(t, EARTH_BACK, PARALLAX);
                // Drift out toward the nursery and above it.
                Vector3d pos = new Vector3d(NURSERY_CENTER).mul(0.62 * Ease.inOut(u))
                        .add(FilmKit.v(0, 1500, 900).mul(Ease.smooth(u)));
                f.spacePos.set(pos);
                f.spaceLookAt(NURSERY_CENTER.x, NURSERY_CENTER.y, NURSERY_CENTER.z, 8 * u);
                f.spaceFov = 55 + 10 * u;
                f.speedLines = 0.6f;
                return;
            }
            // The title card, looking back at Sol from beside Dubhe.
            float u = FilmKit.shot(t, PARALLAX, TITLE);
            // Stands 35% of the way from STARS[0] toward STARS[2], then lifts and shifts off that
            // point so that Sol at the origin is in frame for the title card.
            Vector3d beside = new Vector3d(STARS[0]).lerp(STARS[2], 0.35);
            f.spacePos.set(beside.add(-200, 300 + 100 * u, 0));
            f.spaceLookAt(0, 0, 0, 0);
            f.spaceFov = 60;
            return;
        }

        // ── Constellation mode ───────────────────────────────────────────────
        if (t < FIRE) {
            f.space = true;
            float u = FilmKit.shot(t, TITLE, FIRE);
            // Slow orbit around Dubhe.
            float a = 2.3f + u * 1.40f;
            Vector3d d = STARS[0];
            f.spacePos.set(d.x + Math.cos(a) * 130, d.y + 40 - 30 * u, d.z + Math.sin(a) * 130);
            f.spaceLookAt(d.x, d.y, d.z, 6);
            f.spaceFov = 62;
            // Takes the larger of two flashes. One is the title flash fading over 0.25 s. The
            // other is a spike at ARRAY that holds for 0.15 s, then dims by up to 35% toward FIRE.
            f.flash = Math.max(1 - Ease.span(t, TITLE, TITLE + 0.25f),
                    Ease.span(t, ARRAY, ARRAY + 0.15f) * (1 - 0.35f * Ease.span(t, ARRAY + 0.3f, FIRE)));
            f.flashColor = 0xF8F4FF;
            return;
        }
        if (t < IMPACTS) {
            f.space = true;
            if (t < REFORMED) {
                // Ride in with the stars toward Sol.
                float u = FilmKit.shot(t, FIRE, REFORMED);
                // The scale goes from 0.902 of the nursery centre at u = 0 down to 0.002 at u = 1,
                // and the extra x offset shrinks from 300 to 0. The 0.002 keeps the camera
                // slightly away from the origin it is looking at.
                Vector3d toD = new Vector3d(NURSERY_CENTER).mul(0.9 * (1 - Ease.in(u)) + 0.002);
                f.spacePos.set(toD.x + 300 * (1 - u), toD.y, toD.z);
                f.spaceLookAt(0, 0, 0, 20 * u);
                f.spaceFov = 75;
                f.speedLines = 1;
                f.flash = 0.8f * (1 - Ease.span(t, FIRE, FIRE + 0.4f));
                f.flashColor = 0xF8F4FF;
            } else {
                float u = FilmKit.shot(t, REFORMED, IMPACTS);
                f.spacePos.set(0, 0, 0);
                f.spaceLookAt(NURSERY_CENTER.x, NURSERY_CENTER.y, NURSERY_CENTER.z, 0);
                f.spaceFov = 36 - 4 * u;
                // Ramps to full white over the last 0.25 s before IMPACTS. The impact shots then
                // fade this same flash out, so the cut back to the ground happens under white.
                f.flash = Ease.span(t, IMPACTS - 0.25f, IMPACTS);
            }
            return;
        }

        // ── Back down: seven falls, then linking ─────────────────────────────
        if (t < LINKS) {
            int i = impactStar(t);
            // Outside every impact window, the shot holds on star 0 before 16.4 s and on star 6
            // after it.
            if (i < 0) i = t < 16.4f ? 0 : 6;     // between-shot holds
            float at = Timings.RainOfSuns.impact(i);
            // u runs over the 0.5 s before this star's impact, so the look reaches the node
            // exactly at impact.
            float u = Ease.span(t, at - 0.5f, at);
            class_243 node = strike.node(i);
            float cr = (float) strike.craterRadius[i];
            // Side-on to the node; the look pans from the sky star down to the impact point.
            class_243 from = watchPoint(10 + cr * 0.6);
            // The camera starts from a watch point raised by crater size, moves 45% toward the
            // node, then steps sideways (+side for even stars, -side for odd) and up. Bigger
            // craters push it farther out.
            class_243 cam = from.method_35590(node, 0.45)
                    .method_1019(side.method_1021((i % 2 == 0 ? 1 : -1) * (12 + cr))).method_1031(0, 16 + cr * 0.9, 0);
            class_243 look = RainOfSunsFx.skyStar(strike, i).method_35590(node, Ease.inOut(u));
            f.camera.at(cam, look);
            f.camera.fov = 66;
            // Each hit lasts 0.22 s from the impact time. Odd-numbered stars get the inverted
            // impact frame, so consecutive falls alternate.
            boolean hit = t >= at && t < at + 0.22f;
            f.impact = hit ? 1 : 0;
            f.impactInvert = (i % 2) == 1;
            f.speedLines = hit ? 1 : 0;
            f.shake = 1.6f * Ease.pulse(t, at, 0.02f, 0.3f);
            f.flash = t < 16.1f ? 1 - Ease.span(t, IMPACTS, 16.15f) : 0;
            return;
        }
        if (t < FINALE) {
            // High view from behind the caster over the figure.
            float u = FilmKit.shot(t, LINKS, FINALE);
            // The camera rises from 30 to 50 blocks above span*0.3 while the look target slides 10
            // blocks past the figure along toward.
            class_243 cam = caster.method_35590(figureCenter, 0.3).method_1019(toward.method_1021(-30))
                    .method_1031(0, 30 + span * 0.3 + 20 * u, 0);
            f.camera.at(cam, figureCenter.method_1019(toward.method_1021(10 * u)));
            f.camera.fov = 80;
            return;
        }
        if (t < BEAMS) {
            // The finale: three impact frames.
            float u = FilmKit.shot(t, FINALE, BEAMS);
            class_243 cam = watchPoint(6);
            f.camera.at(cam, skyCenter().method_35590(figureCenter, 0.25 + 0.2 * u));
            f.camera.fov = 78;
            // local is measured from 24.6 s, the time of the finale's IMPACT_FRAME cue. It gives
            // three hit frames lasting 0.14 s, 0.12 s and 0.08 s, and only the middle one is
            // inverted.
            float local = t - 24.6f;
            boolean hit = (local >= 0 && local < 0.14f) || (local >= 0.24f && local < 0.36f)
                    || (local >= 0.5f && local < 0.58f);
            f.impact = hit ? 1 : 0;
            f.impactInvert = local >= 0.24f && local < 0.36f;
            f.speedLines = Ease.window(t, 24.6f, 24.6f + 0.7f, 0.1f);
            f.shake = 1.8f * Ease.pulse(t, 24.6f, 0.02f, 0.8f);
            return;
        }
        if (t < AFTER) {
            // Aftermath, seen from the watch point.
            class_243 cam = watchPoint(3);
            f.camera.at(cam, skyCenter().method_35590(figureCenter, 0.55));
            f.camera.fov = 74;
            f.shake = 0.35f;
            return;
        }
        // Pull back and up over the figure, then fade out.
        float u = FilmKit.shot(t, AFTER, 30);
        class_243 cam = caster.method_35590(figureCenter, 0.25).method_1019(toward.method_1021(-24 - 30 * u))
                .method_1031(0, 24 + span * 0.25 + 30 * u, 0);
        f.camera.at(cam, figureCenter);
        f.camera.fov = 78;
        f.fade = Ease.span(t, 29.3f, 29.85f);
    }

    @Override
    public void drawSpace(SpaceCanvas c, Frame f, float t) {
        // The Milky Way is drawn brighter once the stars start returning.
        FilmKit.milkyWay(c, t < RETURN ? 0.75f : 0.85f);

        // Nebula clouds around the stars.
        if (t >= RISE_END && t < IMPACTS) nursery(c, t);

        // The Earth and the Sun.
        if (t >= NURSERY && t < EARTH_BACK) FilmKit.earth(c, 0, 0, 0, 6, 0.15f);
        if (t >= NURSERY && t < EARTH_BACK) FilmKit.sun(c, -900, 120, 400, 18, t);

        // Sol as a flare seen from afar.
        if (t >= PARALLAX && t < TITLE) {
            // The flare is sized at 2% of the camera's distance, which keeps Sol at a roughly
            // constant apparent size from any vantage.
            c.flare(0, 0, 0, (float) c.distance(0, 0, 0) * 0.02f, 0,
                    Geo.argb(0.95f, 0xFFF0D0));
        }

        // The seven stars, sized by distance and brightened by magnitude.
        float linked = t >= LINKED ? 1 : 0;
        for (int i = 0; i < 7; i++) {
            Vector3d p = STARS[i];
            double d = c.distance(p.x, p.y, p.z);
            // Star size scales with camera distance in the same way, so a star's apparent size
            // does not shrink with distance; only magnitude changes brightness.
            float size = (float) (d * 0.028);
            // Magnitude 1.77 maps to 1.0, and each magnitude fainter multiplies by 10^-0.25 (about
            // 0.56). For example, magnitude 3.77 gives about 0.32.
            float mag = (float) Math.pow(10, -0.25 * (SevenSuns.STAR_DATA[i].magnitude() - 1.77));
            boolean firing = t >= ARRAY && t < FIRE;
            // While firing, the glow grows from 1.6 to 3.6 times size and the flare from 1 to 2.5
            // times.
            c.glow(p.x, p.y, p.z, size * (1.6f + (firing ? 2f : 0)),
                    Geo.argb(0.55f * mag, VIOLET));
            c.flare(p.x, p.y, p.z, size * (1f + (firing ? 1.5f : 0)), 0.2f,
                    Geo.argb(mag, 0xF8F4FF));
            // Dubhe's ignition.
            if (t >= TITLE && t < FIRE && i == 0) {
                ignition(c, p, t);
            }
        }

        // The constellation lines.
        if (t < TITLE || t >= REFORMED) {
            for (int[] line : SevenSuns.LINES) {
                Vector3d a = STARS[line[0]], b = STARS[line[1]];
                double d = c.distance(a.x, a.y, a.z);
                // Width uses the distance to the first endpoint only, with a floor of 1 unit.
                double w = Math.max(d, 1) * 0.0025;   // far links stay drawable
                c.beam(a.x, a.y, a.z, b.x, b.y, b.z, (float) w,
                        Geo.argb(0.4f * Math.max(linked, t >= REFORMED ? 1 : 0), 0xE6DEFF));
            }
        }

        if (t >= EARTH_BACK && t < PARALLAX) {
            new Vector3d(NURSERY_CENTER).normalize();
        }

        // Each star streams toward Sol.
        if (t >= FIRE && t < REFORMED) {
            float u = FilmKit.shot(t, FIRE, REFORMED);
            for (int i = 0; i < 7; i++) {
                Vector3d p = STARS[i];
                // Head and tail move toward the origin by the same fraction of the star's vector,
                // with the tail trailing by 0.25. Each star starts 0.02 later than the one before.
                // For example, star 0's head reaches Sol once 1.15u reaches 1, at u of about 0.87.
                Vector3d head = new Vector3d(p).mul(1 - Math.min(1, u * 1.15 + i * 0.02));
                Vector3d tail = new Vector3d(p).mul(1 - Math.max(0, u * 1.15 + i * 0.02 - 0.25));
                // The stream width is 0.004 of the head's distance, but never below 5. The beam is
                // twice that width and the glow four times.
                double d = Math.max(5, c.distance(head.x, head.y, head.z) * 0.004);
                c.beam(head.x, head.y, head.z, tail.x, tail.y, tail.z, (float) d * 2,
                        0f, Geo.argb(0.95f, 0xFFFFFF), Geo.argb(0, VIOLET));
                c.glow(head.x, head.y, head.z, (float) d * 4, Geo.argb(0.8f, VIOLET));
            }
            new Vector3d(NURSERY_CENTER).normalize().negate();
        }
    }

    /** Seeded nebula sprites scattered around the stars. */
    private void nursery(SpaceCanvas c, float t) {
        // Every frame rebuilds the same 26 sprites from one fixed seed. Adding, removing or
        // reordering any draw from r changes every sprite that follows it.
        class_5819 r = class_5819.method_43049(404L);
        for (int i = 0; i < 26; i++) {
            Vector3d star = STARS[r.method_43048(7)];
            Vector3d p = new Vector3d(star).add(
                    (r.method_43057() - 0.5) * 1800,
                    (r.method_43057() - 0.5) * 1200,
                    (r.method_43057() - 0.5) * 1800);
            float size = 500 + r.method_43057() * 900;
            int tint = r.method_43048(3) == 0 ? 0xFF8CB8 : (r.method_43056() ? VIOLET : 0x6A4CFF);
            // Each sprite's rotation is its own random angle plus a slow drift of 0.01 per second
            // of film time.
            c.sprite(Textures.SMOKE, p.x, p.y, p.z, size, r.method_43057() * 6 + t * 0.01f,
                    Geo.argb(0.07f + 0.05f * r.method_43057(), tint));
        }
    }

    /** The array awakening on Dubhe: accretion disc, then polar jets once firing starts. */
    private void ignition(SpaceCanvas c, Vector3d p, float t) {
        // wake ramps from TITLE to ARRAY, and fire from ARRAY to FIRE. Both stay at 0 before their
        // start and reach 1 at their end.
        float wake = Ease.span(t, TITLE, ARRAY);
        float fire = Ease.span(t, ARRAY, FIRE);
        Quaternionf tilt = new Quaternionf().rotateX(0.35f).rotateY(t * 0.08f);
        // The outer radius goes from 80 to 32 as the array wakes, then to 16 once fire is full,
        // e.g. 80 × 0.4 × 0.5. The inner radius stays at a quarter of the outer one.
        float disc = 80f * (1 - 0.6f * wake) * (1 - 0.5f * fire);
        c.texturedRing(Textures.ACCRETION, p.x, p.y, p.z, tilt, disc * 0.25f, disc,
                0.9f * (1 - 0.6f * fire));
        c.glow(p.x, p.y, p.z, 30 + 60 * wake + 90 * fire, Geo.argb(0.6f + 0.4f * wake, 0xF8F4FF));
        if (fire > 0) {
            // Jets run both ways (s = -1 and +1) along the disc's tilted axis and grow from 60 to
            // 760 units long.
            Vector3f up = new Vector3f(0, 1, 0).rotate(tilt);
            float jet = 60 + 700 * fire;
            for (int s = -1; s <= 1; s += 2) {
                c.beam(p.x, p.y, p.z, p.x + up.x * jet * s, p.y + up.y * jet * s,
                        p.z + up.z * jet * s, 14f, 2f, Geo.argb(0.9f, 0xF8F4FF), Geo.argb(0, VIOLET));
            }
            c.flare(p.x, p.y, p.z, 120 + 200 * fire, t * 0.5f, Geo.argb(0.9f, 0xF8F4FF));
        }
    }

    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float t) {
        if (t < PRESS) {
            o.textCenter(FilmOverlay.typed("DF-04 · RAIN OF SUNS", t, 0.1f, 30), o.width / 2f,
                    o.height - 34, 0.9f, HUD, 1);
            return;
        }
        if (t < PROJECT_END) {
            o.textCenter(String.format(Locale.ROOT, "PROJECTING THE SEVEN · %d BLOCKS",
                    Math.round(span)), o.width / 2f, o.height - 34, 0.75f, TEXT,
                    Ease.span(t, PRESS, PRESS + 0.2f));
            groundLabels(o, t, 1f);
            return;
        }
        if (t < RISE) {
            // Label each star as it locks.
            int n = locked(t);
            // The counter reads n / 7 until every star has locked, then switches to the linked
            // caption.
            if (t < LINKED) {
                o.callout("STELLAR LOCK " + n + " / 7", 12, 0.75f, HUD, 1f);
            } else {
                o.callout("NURSERY · SEVEN LINKED", 12, 0.75f, HUD, 1f);
            }
            for (int i = 0; i < 7; i++) {
                if (t < Timings.RainOfSuns.lock(i)) continue;
                // Stars that have not yet locked get no label, and neither do stars that fail to
                // project. Each label fades in over 0.15 s from its lock time.
                Vector3f s = o.project(RainOfSunsFx.skyStar(strike, i));
                if (s == null) continue;
                SevenSuns.Star star = SevenSuns.STAR_DATA[i];
                float a = Ease.span(t, Timings.RainOfSuns.lock(i), Timings.RainOfSuns.lock(i) + 0.15f);
                o.label(s.x, s.y, star.name() + " " + star.greek(),
                        String.format(Locale.ROOT, "%.0f LY · MAG %.2f", star.lightYears(), star.magnitude()),
                        HUD, a);
            }
            return;
        }
        if (t < RISE_END) return;   // no overlay during the rise

        // HUD frame for the rest of the film.
        o.brackets(HUD, 0.75f);
        if (t < IMPACTS) {
            o.uplink("DF-04", "RAIN OF SUNS", t, HUD, 1f);
            // The countdown targets 16.4 s, the same time at which the impact shots switch their
            // fallback star and the first build-up ends.
            o.topRight("IMPACT T-" + FilmOverlay.clock(16.4f - t), HUD, 1);
            o.bottomRight("FIGURE " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9f);
        }

        if (t < EARTH_BACK) {
            if (t < NURSERY) spaceLabels(o, 1f);
            return;
        }
        if (t < TITLE) {
            if (t < PARALLAX) {
                o.callout("PARALLAX · THE FIGURE ONLY HOLDS FROM SOL", 26, 0.75f, HUD, 1f);
                spaceLabels(o, 1f);
            } else {
                o.title("THE DOWNFALL", "DF-04 RAIN OF SUNS · STELLAR NURSERY · 95-131 LY",
                        o.height * 0.30f, HUD, Ease.window(t, PARALLAX + 0.1f, TITLE - 0.2f, 0.2f));
                Vector3f sol = o.projectSpace(0, 0, 0);
                if (sol != null) o.label(sol.x, sol.y, "SOL", "TARGET SOL-3", 0x8CF0FF, 1);
                spaceLabels(o, 0.6f);
            }
            return;
        }
        if (t < FIRE) {
            if (t < ARRAY) o.callout("STELLAR ARRAY · DUBHE α", 26, 0.75f, HUD, 1f);
            else o.callout("FIRE", o.height * 0.45f, 1.6f, 0x8A6AD8, 1f);
            spaceLabels(o, t < ARRAY ? 0.8f : 0.3f);
            return;
        }
        if (t < IMPACTS) {
            if (t >= REFORMED) {
                o.callout("FIGURE RE-FORMED · SOL-3", 26, 0.75f, HUD, 1f);
                spaceLabels(o, 0.9f);
            }
            return;
        }

        if (t < LINKS) {
            // Impact card for the current star.
            int i = impactStar(t);
            // The card waits until 0.05 s before the impact. After that its alpha never drops
            // below 0.6, so it stays readable until the window closes 0.25 s after impact.
            if (i < 0) return;
            float at = Timings.RainOfSuns.impact(i);
            if (t < at - 0.05f) return;
            SevenSuns.Star star = SevenSuns.STAR_DATA[i];
            float a = Ease.window(t, at, at + 0.22f, 0.05f);
            o.textCenter("IMPACT " + (i + 1) + " · " + star.name(), o.width / 2f,
                    o.height * 0.42f, 1.5f, f.impact > 0 ? 0xFFFFFF : HUD, Math.max(a, 0.6f));
            // The crater is shown as a diameter rounded to a whole number and zero-padded to three
            // digits. For example, a radius of 7.4 shows as 015.
            o.textCenter(String.format(Locale.ROOT, "%s URSAE MAJORIS · %.0f LY · CRATER %03d",
                    star.greek(), star.lightYears(), Math.round(strike.craterRadius[i] * 2)),
                    o.width / 2f, o.height * 0.42f + 17, 0.7f, TEXT, Math.max(a, 0.6f));
            return;
        }
        if (t < FINALE) {
            int n = 0;
            // n is one more than the highest link index whose time has passed. The display never
            // reads below 1.
            for (int i = 0; i < SevenSuns.LINES.length; i++) if (t >= Timings.RainOfSuns.link(i)) n = i + 1;
            o.callout("LINK " + Math.max(1, n) + " / 7", 12, 0.75f, HUD, 1f);
            return;
        }

        // Closing caption.
        if (t >= 25.2f) {
            // The caption fades in from 25.2 s to BEAMS and fades out along with the final fade.
            float a = Ease.span(t, 25.2f, BEAMS) * (1 - f.fade);
            o.callout("CONSTELLATION BURNED", o.height * 0.74f, 1.1f, HUD, a);
            o.textCenter(String.format(Locale.ROOT, "URSA MAJOR · 7 STARS · 7 LINES · %d BLOCKS",
                    Math.round(span)), o.width / 2f, o.height * 0.74f + 14, 0.7f, TEXT, a);
        }
    }

    /** Constellation labels for the stars still inside the frame. */
    private void spaceLabels(FilmOverlay o, float alpha) {
        for (int i = 0; i < 7; i++) {
            Vector3d p = STARS[i];
            Vector3f s = o.projectSpace(p.x, p.y, p.z);
            // Points projected up to 20 pixels outside the screen still get labels, so labels do
            // not pop off right at the edge.
            if (s == null || !(s.x > -20 && s.x < o.width + 20 && s.y > -20 && s.y < o.height + 20))
                continue;
            SevenSuns.Star star = SevenSuns.STAR_DATA[i];
            o.label(s.x, s.y, star.name() + " " + star.greek(),
                    String.format(Locale.ROOT, "%.0f LY", star.lightYears()), HUD, alpha);
        }
    }

    /** Node labels on the ground figure, fading in one after another. */
    private void groundLabels(FilmOverlay o, float t, float alpha) {
        for (int i = 0; i < 7; i++) {
            Vector3f s = o.project(strike.node(i));
            if (s == null) continue;
            // Each node starts 0.08 s after the previous one and takes 0.2 s to fade in. Node 7 is
            // finished by 1.48 s, before PROJECT_END.
            float a = Ease.span(t, PRESS + i * 0.08f, 1.0f + i * 0.08f) * alpha;
            o.label(s.x, s.y, SevenSuns.STAR_DATA[i].name(), "NODE " + (i + 1), TEXT, a);
        }
    }

    private String coords() {
        // The strike target's three components are printed as integers through
        // class_3532.method_15357.
        return String.format(Locale.ROOT, "%d / %d / %d", class_3532.method_15357(strike.target.field_1352),
                class_3532.method_15357(strike.target.field_1351), class_3532.method_15357(strike.target.field_1350));
    }

    @Override
    public float[][] accents() {
        // Each pair begins with a film time; 25.2 is the time at which the closing caption starts.
        return new float[][]{{LINKED, 2f}, {ARRAY, 2f}, {FIRE, 1f}, {REFORMED, 1f}, {25.2f, 2f}};
    }

    @Override
    public void cues(float from, float to) {
        if (crossed(from, to, 0.05f)) { }
        if (crossed(from, to, 0.35f)) { }
        if (crossed(from, to, PRESS)) FilmSounds.play(ModSounds.UI_OPEN, 0.7f, 1.2f);
        for (int i = 0; i < 7; i++) {
            if (crossed(from, to, Timings.RainOfSuns.lock(i))) { }
            // The impact pitch rises by 0.03 per star, from 0.9 to 1.08.
            if (crossed(from, to, Timings.RainOfSuns.impact(i)))
                FilmSounds.play(ModSounds.IMPACT_FRAME, 0.7f, 0.9f + i * 0.03f);
        }
        if (crossed(from, to, LINKED)) FilmSounds.play(ModSounds.STAR_ARRAY, 0.9f, 1f);
        if (crossed(from, to, RISE)) { }
        if (crossed(from, to, RISE_END - 0.4f)) FilmSounds.play(ModSounds.FILM_CLOUDS, 0.8f, 1f);
        if (crossed(from, to, EARTH_BACK)) { }
        if (crossed(from, to, TITLE)) FilmSounds.play(ModSounds.STAR_ARRAY, 1f, 0.8f);
        if (crossed(from, to, ARRAY)) FilmSounds.play(ModSounds.STAR_FIRE, 1.2f, 1f);
        if (crossed(from, to, FIRE)) { }
        // This build-up lasts exactly until 16.4 s. The one at 22.6 s runs 2 s and ends at 24.6 s,
        // on the first finale hit and its IMPACT_FRAME cue.
        if (crossed(from, to, REFORMED)) FilmSounds.buildUp(16.4f - REFORMED, 0.9f);
        if (crossed(from, to, 22.6f)) FilmSounds.buildUp(2.0f, 1f);
        if (crossed(from, to, 24.6f)) FilmSounds.play(ModSounds.IMPACT_FRAME, 1f, 0.7f);
    }

    @Override
    public float revealAt() {
        // Returns the mark at which the film enters space and the HUD frame first appears.
        return RISE_END;
    }
}
