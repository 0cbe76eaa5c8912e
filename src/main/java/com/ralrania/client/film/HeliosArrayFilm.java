/*
 * Scripts a timed camera film of the Helios Array strike, driven only by the elapsed time t
 * measured against the shared time constants. frame picks one shot per time window and writes
 * camera, space-view, flash, shake and post-effect values into the Frame. drawSpace draws the
 * space shots, either the near-Earth scene or the array-in-space scene. drawOverlay writes the HUD
 * text, and cues plays sounds as playback crosses set times. The constructor fixes base, radius,
 * toward and side once from the strike, and every later method only reads them.
 */
package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceModels;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.fx.HeliosArrayFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.HeliosArrayStrike;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Helios Array: a 46 second film around the scripted strike.
 *
 *  1. {@code 0-1.6}   The press.
 *  2. {@code 1.6-4.4} Rise over the array's base.
 *  3. {@code 4.4-8}   Pull out from the target into space, toward the sun.
 *  4. {@code 8-14.5}  The array in space: it opens, then charges.
 *  5. {@code 14.5-17} The shot, seen from behind the array.
 *  6. {@code 17-22}   Dive along the beam down to the target.
 *  7. {@code 22-42.6} On the ground, following the sweep.
 *  8. {@code 42.6-46} Pull back and up over the base, fade out.
 */
public final class HeliosArrayFilm extends Film
{
    private static final int HUD = 0xFFD070;
    private static final int GOLD = 0xFFC24A;
    private static final int WHITE = 0xFFFBF0;
    /**
     * Frame, drawSpace, cues and HeliosImpacts all key off these times. The literals 14.5, 22 and
     * 42 used in HeliosImpacts equal FIRE, REACH and SWEEP_END, so they must move together.
     */
    private static final float PRESS = 1.6f, RISE = 4.4f, OUT = 8f,
        OPEN_WIDE = 11.2f, FIRE = 14.5f, POV_END = 17f, REACH = 22f,
        SIDE_END = 30f, ABOVE_END = 38f, SWEEP_END = 42f, REVEAL = 42.6f,
        END = 46f;
    /** The sun sits behind the array, down the firing line. */
    private static final double SUN_Z = -9000;
    private static final float SUN_RADIUS = 2600;
    /**
     * Distance to Earth along the firing line in the array scene; front reaches exactly this value
     * at REACH, and the beam-head glow in drawSpace scales by head divided by it.
     */
    private static final double EARTH_Z = 60000;

    /**
     * Set once in the constructor from the strike and read by frame and coords; toward comes from
     * the caster, base and casterYaw, and side is built from two of toward's components with a
     * zero middle component.
     */
    private final class_243 base;
    private final float radius;
    private final class_243 toward, side;

    public HeliosArrayFilm(ClientStrike strike)
    {
        super(strike);
        this.base = HeliosArrayFx.base(strike);
        this.radius = strike.params.size();
        this.toward = FilmKit.flatDirection(caster, base, casterYaw);
        this.side = new class_243(-toward.field_1350, 0, toward.field_1352);
    }

    @Override
    public float length()
    {
        return END;
    }

    /** How far the array has opened. */
    private static float open(float t)
    {
        // Opening starts at 8.5, half a second after OUT, and completes at OPEN_WIDE; only the
        // array scene draws it, which runs from OUT to POV_END.
        return Ease.smooth(Ease.span(t, 8.5f, OPEN_WIDE));
    }

    /** The array's charge through the firing window. */
    private static float power(float t)
    {
        // Runs from 0 at OPEN_WIDE to 1 at FIRE; drawSpace pins it to 1 from FIRE on instead of
        // calling this.
        return Ease.span(t, OPEN_WIDE, FIRE);
    }

    private static double front(float t)
    {
        // Distance of the beam's head from the array: 0 at FIRE and EARTH_Z (60000) at REACH,
        // shaped by Ease.in between.
        return EARTH_Z * Ease.in(Ease.span(t, FIRE, REACH));
    }

    @Override
    public void frame(Frame f, float t)
    {
        // Set before any shot is chosen, so every shot, including the early returns, shares the
        // same impact palette.
        f.impactPalette(0x1A1206, GOLD, 0xFFF8E6);
        // 1. The press.
        if (t < PRESS)
        {
            FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(t, 0, PRESS));
            return;
        }
        // 2. Rise over the array's base.
        if (t < RISE)
        {
            float u = FilmKit.shot(t, PRESS, RISE);
            class_243 at = base.method_1019(side.method_1021(10))
                .method_1019(toward.method_1021(-12)).method_1031(0, 6, 0);
            FilmKit.riseShot(f, at, base.method_1031(0, 90, 0), 800, u, -10F);
            return;
        }
        // 3. Pull out from the target into space, turning toward the sun.
        if (t < OUT)
        {
            f.space = true;
            float u = FilmKit.shot(t, RISE, OUT);
            Vector3d p = FilmKit.targetOnEarth();
            Vector3f nrm = FilmKit.targetNormal();
            // The camera backs away from the target along its normal: at u = 0 it is 8 out, and at
            // u = 1 it is 8 + 2400 = 2408 out.
            double zoom = 8 + 2400 * Math.pow(u, 2.6);
            f.spacePos.set(p.x + nrm.x * zoom, p.y + nrm.y * zoom,
                p.z + nrm.z * zoom);
            // Aims along FilmKit.TO_SUN at 60000, the same point where drawSpace places the sun in
            // the near-Earth scene, so the pull-out ends facing the sun.
            f.spaceLookAt(FilmKit.TO_SUN.x * 60000, FilmKit.TO_SUN.y * 60000,
                FilmKit.TO_SUN.z * 60000, 6 * u);
            f.spaceFov = 64 + 10 * u;
            f.speedLines = Ease.in(u) * 0.9f;
            // Two flashes are combined by max: one fades out over the first 0.4 s after RISE, and
            // one builds over the last tenth of the shot to cover the cut at OUT.
            f.flash = Math.max(1 - Ease.span(t, RISE, RISE + 0.4f),
                Ease.span(u, 0.9f, 1));
            return;
        }
        // 4. Orbit the array in space as it opens.
        if (t < OPEN_WIDE)
        {
            f.space = true;
            float u = FilmKit.shot(t, OUT, OPEN_WIDE);
            // orbit moves from -0.7 to 0.2 and feeds method_15374 and method_15362 for the two
            // horizontal offsets, while the height falls from 170 to 130.
            float orbit = -0.7f + 0.9f * Ease.inOut(u);
            f.spacePos.set(class_3532.method_15374(orbit) * 640, 170 - 40 * u,
                300 + class_3532.method_15362(orbit) * 520);
            f.spaceLookAt(0, -10, -180, -4 + 6 * u);
            f.spaceFov = 62;
            f.flash = 1 - Ease.span(t, OUT, OUT + 0.35f);
            return;
        }
        if (t < FIRE)
        {
            f.space = true;
            float u = FilmKit.shot(t, OPEN_WIDE, FIRE);
            // Close in as the array charges.
            Vector3d p = FilmKit.path(Ease.inOut(u),
                FilmKit.v(320, 140, 520),
                FilmKit.v(210, 70, 300),
                FilmKit.v(110, 30, 150));
            f.spacePos.set(p);
            // The look point slides from z = -165 to the origin over the shot.
            Vector3d look = new Vector3d(0, 0, -165).lerp(new Vector3d(0, 0, 0),
                Ease.smooth(u));
            f.spaceLookAt(look.x, look.y, look.z, 3 * u);
            f.spaceFov = 58 - 10 * u;
            // Shake follows the charge, reaching 0.2 only as power reaches 1 at FIRE.
            f.shake = 0.2f * Ease.in(power(t));
            return;
        }
        // 5. The shot, seen from behind the array toward Earth.
        if (t < POV_END)
        {
            f.space = true;
            float u = FilmKit.shot(t, FIRE, POV_END);
            double side = 58 - 14 * u;
            double top = 46 - 12 * u;
            // The camera stays on the negative-z side, away from Earth at +EARTH_Z, and moves from
            // -710 to -570 as u goes from 0 to 1, so it looks past the array down the beam.
            double fwd = -710 + 140 * Ease.in(u);
            f.spacePos.set(side, top, fwd);
            f.spaceLookAt(0, 0, EARTH_Z, 0);
            f.spaceFov = 46 - 6 * u;
            f.flash = Ease.pulse(t, FIRE, 0, 0.6f) * 0.9f;
            // Adds 0.25 of steady shake on top of the firing pulse, so the shot never holds
            // perfectly still.
            f.shake = 2.2f * Ease.pulse(t, FIRE, 0, 0.9f) + 0.25f;
            f.speedLines = 0.3f * Ease.span(u, 0.2f, 1);
            return;
        }
        // 6. The reach: in along the beam, down to the surface.
        if (t < REACH)
        {
            f.space = true;
            float u = FilmKit.shot(t, POV_END, REACH);
            Vector3d target = FilmKit.targetOnEarth();
            Vector3f nrm = FilmKit.targetNormal();
            Vector3f tan = new Vector3f(nrm).cross(0, 1, 0).normalize();
            // The dive runs opposite to shot 3: zoom is 1610 at u = 0 and 10 at u = 1, and the
            // sideways offset 8 + zoom * 0.05 shrinks with it from 88.5 to 8.5.
            double zoom = 10 + 1600 * Math.pow(1 - u, 2.4);
            f.spacePos.set(
                target.x + nrm.x * zoom + tan.x * (8 + zoom * 0.05),
                target.y + nrm.y * zoom + 6,
                target.z + nrm.z * zoom + tan.z * (8 + zoom * 0.05));
            f.spaceLookAt(target.x, target.y, target.z, -5 * u);
            f.spaceFov = 70;
            f.flash = 1 - Ease.span(t, POV_END, POV_END + 0.3f);
            f.flashColor = 0xFFE8B0;
            f.speedLines = 1;
            return;
        }
        // 7-8. On the ground, following the sweep's spot.
        class_243 spot = HeliosArrayFx.spot(strike, t);
        // Scales the heat haze and chroma set at the end of this method: 1 beside and behind the
        // spot, 0.4 high above, and 0 in the final pull-back.
        float realism = 1;
        if (t < SIDE_END)
        {
            // Beside the spot, looking across the sweep.
            float u = FilmKit.shot(t, REACH, SIDE_END);
            class_243 out = spot.method_1020(base);
            // If out.method_1027() is below 1, this falls back to toward rather than taking a
            // heading from out; the same rule is used again for the behind-the-spot shot.
            class_243 dollyDir =
                out.method_1027() < 1 ? toward
                : new class_243(out.field_1352, 0, out.field_1350).method_1029();
            class_243 dollySide = new class_243(-dollyDir.field_1350, 0,
                dollyDir.field_1352);
            // The side distance grows with the strike size: radius 100 gives 40 + 20 = 60, while
            // the height climbs from 9 to 13 over the shot.
            class_243 at = spot.method_1019(dollySide.method_1021(40 + radius * 0.2))
                .method_1019(dollyDir.method_1021(-10)).method_1031(0, 9 + 4 * u, 0);
            f.camera.at(at, spot.method_1031(0, 6, 0));
            f.camera.fov = 68;
            // A white flash fades over 0.3 s after REACH, which covers the cut down from space.
            f.flash = 1 - Ease.span(t, REACH, REACH + 0.3f);
            f.flashColor = WHITE;
            f.shake = 0.3f;
        }
        else if (t < ABOVE_END)
        {
            // High above the base, looking between the spot and the base.
            float u = FilmKit.shot(t, SIDE_END, ABOVE_END);
            // The camera height is radius * 0.9 + 40, plus up to 20: radius 100 gives 130 rising
            // to 150.
            class_243 at = base.method_1019(toward.method_1021(-radius * 0.5))
                .method_1031(0, radius * 0.9 + 40 + 20 * u, 0);
            f.camera.at(at, spot.method_35590(base, 0.4));
            f.camera.fov = 72;
            realism = 0.4f;
        }
        else if (t < REVEAL)
        {
            // Behind the spot as it moves away from the base.
            float u = FilmKit.shot(t, ABOVE_END, REVEAL);
            class_243 out = spot.method_1020(base);
            class_243 dollyDir =
                out.method_1027() < 1 ? toward
                : new class_243(out.field_1352, 0, out.field_1350).method_1029();
            // The camera trails the spot by 45 + radius * 0.15, so radius 100 keeps it 60 back.
            class_243 at = spot.method_1019(dollyDir.method_1021(-45 - radius * 0.15))
                .method_1031(0, 14 + 6 * u, 0);
            f.camera.at(at, spot.method_1031(0, 5, 0));
            f.camera.fov = 66;
            // Shake drops to zero over the 0.4 s after SWEEP_END.
            f.shake = 0.3f * (1 - Ease.span(t, SWEEP_END, SWEEP_END + 0.4f));
        }
        else
        {
            // Pull back and up over the base, then fade out.
            realism = 0;
            float u = FilmKit.shot(t, REVEAL, END);
            // The back-off shrinks from 1.2 to 0.9 times radius while the height grows from 40 to
            // 40 + 0.9 * radius.
            class_243 at = base.method_1019(toward.method_1021(-radius * (1.2 - 0.3 * u)))
                .method_1031(0, 40 + radius * 0.9 * Ease.smooth(u), 0);
            f.camera.at(at, base);
            f.camera.fov = 70;
            // The fade runs from 45.3 to 45.85, so the last 0.15 s is fully faded.
            f.fade = Ease.span(t, END - 0.7f, END - 0.15f);
        }
        // Heat haze and chromatic aberration while the sweep runs.
        float sweeping = Ease.window(t, REACH, SWEEP_END, 0.5f);
        f.impactWarp = 0.06f * realism * sweeping;
        f.impactChroma = 0.18f * realism * sweeping;
    }

    @Override
    public void drawSpace(SpaceCanvas c, Frame f, float t)
    {
        // Near Earth: the planet, its moon and the sun.
        if (t < OUT || t >= POV_END)
        {
            FilmKit.milkyWay(c, 0.9f);
            // The sun's radius grows from 900 to 3500 across RISE to OUT, so it swells as the
            // pull-out turns toward it.
            FilmKit.sun(c, FilmKit.TO_SUN.x * 60000, FilmKit.TO_SUN.y * 60000,
                FilmKit.TO_SUN.z * 60000, 900 + 2600 * Ease.span(
                t, RISE, OUT), t);
            FilmKit.earth(c, 0, 0, 0, FilmKit.EARTH_RADIUS, 0.15f);
            FilmKit.moon(c, 260, 90, 380, 27);
            if (t >= POV_END)
            {
                // The beam standing on the target, out along its normal.
                Vector3d target = FilmKit.targetOnEarth();
                Vector3f nrm = FilmKit.targetNormal();
                // The far end sits 2e6 along the target normal, so the beam runs out of view.
                Vector3d far = new Vector3d(nrm.x, nrm.y, nrm.z).mul(2e6).add(target);
                // The width scales with c.distance to the target: below 250 it stays at 1, while
                // 1000 gives 4 and a core width of 12.
                double scale = Math.max(1, c.distance(target.x, target.y, target.z) * 0.004);
                float pulse = 0.9f + 0.1f * class_3532.method_15374(t * 50);
                c.beam(target.x, target.y, target.z, far.x, far.y, far.z,
                    (float) (3 * scale) * pulse, 4000,
                    Geo.argb(1, WHITE), Geo.argb(0.6f, GOLD));
                c.beam(target.x, target.y, target.z, far.x, far.y, far.z,
                    (float) (9 * scale), 12000,
                    Geo.argb(0.7f, GOLD), Geo.argb(0.3f, GOLD));
                c.glow(target.x, target.y, target.z, 30.000002f,
                    Geo.argb(0.6f, GOLD));
            }
        }
        else
        {
            // Nothing below draws any part of the near-Earth scene; the array sits at the origin
            // and fires toward +z.
            c.starfield(0x4D, 400, 0.5f, 0.0018f);

            // The sun behind the array.
            FilmKit.sun(c, 0, 0, SUN_Z, SUN_RADIUS, t);

            // The array itself.
            float open = open(t);
            // Locked at full charge from FIRE on, so the model and focus beams stay lit after the
            // shot.
            float power = t >= FIRE ? 1 : power(t);
            HeliosModel.draw(c, open, power, t);

            // Focus where the petal beams meet.
            double focusZ = -2_550 + 2_220;
            // Skips the petal beams while the charge is still under 5%.
            if (power > 0.05f || t >= FIRE)
            {
                float k = t >= FIRE ? 1 : power;
                // Draws one beam from every petal in each of the three rings to the focus, with
                // counts taken from SpaceModels.HELIOS_COUNTS.
                for (int ring = 0; ring < 3; ring++)
                {
                    for (int i = 0; i < SpaceModels.HELIOS_COUNTS[ring]; i++)
                    {
                        Vector3f at = SpaceModels.heliosPetal(ring, i, t);
                        c.beam(at.x, at.y, at.z, 0, 0, focusZ, 1.6f + 3f * k,
                            1, Geo.argb(0.35f * k, 0xFFE4A0),
                            Geo.argb(0.8f * k, WHITE));
                    }
                }
                c.glow(0, 0, focusZ, 30 + 90 * k, Geo.argb(0.9f * k, WHITE));
                c.flare(0, 0, focusZ, 60 + 260 * k, t * 0.4f,
                    Geo.argb(0.7f * k, 0xFFE8B0));
                // Column from the focus back to the array.
                c.beam(0, 0, focusZ, 0, 0, 0, 6 + 14 * k, 6 + 14 * k,
                    Geo.argb(0.8f * k, WHITE), Geo.argb(0.8f * k, WHITE));
            }

            // Earth.
            c.planet(Textures.EARTH, 0, 0, EARTH_Z, 100,
                new Vector3f(0, 0, -1), 0.06f, 0, 0xFFFFFF,
                new Quaternionf());
            c.glow(0, 0, EARTH_Z, 600, Geo.argb(0.5f, 0x6FA8FF));

            if (t >= FIRE)
            {
                // Math.max(10, head) below keeps the beam at least 10 long at the moment of
                // firing, when head is 0.
                double head = front(t);
                float ignite = Ease.span(t - FIRE, 0, 1);
                float pulse = 0.9f + 0.1f * class_3532.method_15374(t * 50);
                // The beam, from the array toward Earth.
                c.beam(0, 0, 0, 0, 0, Math.max(10, head), 36 * pulse, 30,
                    Geo.argb(1, WHITE), Geo.argb(0.8f, 0xFFE8B0));
                c.beam(0, 0, 0, 0, 0, Math.max(10, head), 110, 90,
                    Geo.argb(0.6f, GOLD), Geo.argb(0.25f, GOLD));
                // Glow at the beam's head and at the muzzle.
                c.glow(0, 0, head, 120 + 400 * (float) (head / EARTH_Z),
                    Geo.argb(0.9f, WHITE));
                // The muzzle glow shrinks from 340 when ignite is 0 to 80 when ignite is 1.
                c.glow(0, 0, 8, 260 * (1 - ignite) + 80,
                    Geo.argb(1, WHITE));
                // Shock ring spreading from the muzzle.
                float ring = Ease.span(t - FIRE, 0, 1.2f);
                c.texturedRing(Textures.RING, 0, 0, 30 + ring * 200,
                    new Quaternionf().rotateX((float) (Math.PI / 2)),
                    40 + ring * 500, 70 + ring * 700, 0.9f * (1 - ring));
            }
        }
    }

    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float t)
    {
        // The HUD appears at RISE, the same time revealAt returns.
        if (t < RISE)
        {
            return;
        }
        o.brackets(HUD, 0.8f);
        o.uplink("DF-10", "HELIOS ARRAY", t, HUD, 1);
        if (t < REACH)
        {
            // Counts down to REACH, the moment the beam arrives.
            o.topRight("REACH T-" + FilmOverlay.clock(REACH - t), HUD, 1);
        }
        else if (t < REVEAL - 0.6f)
        {
            // REVEAL - 0.6 equals SWEEP_END (42), so the percentage shows only while the sweep
            // runs; for example, a sweepU of 0.374 rounds to 37%.
            o.topRight("SWEEP " + Math.round(HeliosArrayStrike.sweepU(t)
                * 100) + "%", HUD, 1);
        }
        else
        {
            o.topRight("SWEEP COMPLETE", HUD, 1);
        }
        o.bottomRight("LOCK " + coords(), "[" + Keys.skipName()
            + "] skip", HUD, 0.9f);
    }

    private String coords()
    {
        // Locale.ROOT keeps the digits independent of the player's locale, and the three base
        // components are passed through method_15357 before formatting.
        return String.format(Locale.ROOT, "%d / %d / %d",
            class_3532.method_15357(base.field_1352),
            class_3532.method_15357(base.field_1351),
            class_3532.method_15357(base.field_1350));
    }

    @Override
    public void cues(float from, float to)
    {
        if (crossed(from, to, 0.05f)) {}
        if (crossed(from, to, 0.5f)) {}
        if (crossed(from, to, PRESS))
        {
            FilmSounds.play(ModSounds.FILM_RUSH, 0.9f, 0.9f);
        }
        if (crossed(from, to, RISE - 0.5f))
        {
            FilmSounds.play(ModSounds.FILM_WIND, 0.8f, 1);
        }
        if (crossed(from, to, RISE)) {}
        if (crossed(from, to, OUT)) {} // Crossing into space
        if (crossed(from, to, OUT + 0.3f)) {}
        if (crossed(from, to, OPEN_WIDE))
        {
            // The build-up lasts FIRE - OPEN_WIDE = 3.3 s, so it ends as the shot fires.
            FilmSounds.buildUp(ModSounds.FILM_RISE, ModSounds.FILM_DRAW,
                FIRE - OPEN_WIDE, 0.9f);
        }
        if (crossed(from, to, FIRE))
        {
            FilmSounds.play(ModSounds.HELIOS_FIRE, 1.1f, 1);
        }
        if (crossed(from, to, POV_END)) {} // Leaving the shooter's seat
        if (crossed(from, to, POV_END + 2.5f))
        {
            // Starts at 19.5 and lasts 22 - 19.5 = 2.5 s, ending on the reach.
            FilmSounds.buildUp(ModSounds.FILM_RISE, ModSounds.FILM_DRAW,
                REACH - (POV_END + 2.5f), 0.9f);
        }
        if (crossed(from, to, REACH))
        {
            FilmSounds.play(ModSounds.HELIOS_REACH, 1.1f, 1);
        }
        // The sweep: three passes.
        for (int k = 0; k < 3; k++)
        {
            // Passes start at 23.5, 29.5 and 35.5, each with a slightly higher pitch, and crackles
            // follow at 26, 32 and 38.
            float s = REACH + 1.5f + k * 6;
            if (crossed(from, to, s))
            {
                FilmSounds.play(ModSounds.HELIOS_SWEEP, 1,
                    0.95f + k * 0.04f);
            }
            if (crossed(from, to, s + 2.5f))
            { // Crackle after each pass
                FilmSounds.play(ModSounds.HELIOS_CRACKLE, 0.7f, 1);
            }
        }
        if (crossed(from, to, SWEEP_END))
        {
            FilmSounds.play(ModSounds.HELIOS_LIFT, 1, 1);
        }
        // Plays at 43.5, during the final pull-back.
        if (crossed(from, to, REVEAL + 0.9f))
        {
            FilmSounds.play(ModSounds.HELIOS_AFTER, 0.8f, 1);
        }
    }

    @Override
    public float revealAt()
    {
        return RISE;
    }
}
