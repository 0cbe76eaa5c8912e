package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.fx.AbsoluteZeroFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Absolute Zero: the cryo engine out by Neptune charges and fires, the beam comes down on the target,
 * the cold dome rises and shatters, and the camera pulls back over what is left.
 */
public final class AbsoluteZeroFilm extends Film {

    // Palette: cold blue, pale ice, white.
    private static final int HUD = 0x9ED8FF, ICE = 0x9ED8FF, PALE = 0xE2F6FF, WHITE = 0xFFFFFF;

    private static final float PRESS = 1.6F, RISE = 3.6F, JUMP = 5.2F;
    /** Push in on the engine, then circle it until it fires. */
    private static final float ENGINE = 8.11F, FIRE = 11.078F;
    /** Ride the nozzle through the firing, then fall back to the target. */
    private static final float PULL = 11.001F, RIDE = 13.043F, ARRIVE = 16.099F;
    /** The dome, the shatter, and the pull-back reveal. */
    private static final float DOME = 20.059F, SHATTER = 21.096F, REVEAL = 24.099F;
    private static final double TAIL_SPEED = 900.0;
    private static final float END = 30F;

    private static final float NEPTUNE_R = 900F;
    /**
     * Puts the engine on Neptune's side away from the Sun, 1530 units from its centre before the
     * small offset. Neptune's radius is 900.
     */
    private static final Vector3d ENGINE_POS = new Vector3d(FilmKit.TO_SUN).normalize().mul(-1530.0).add(220.0, 90.0, 0.0);
    /** The engine fires toward the Sun; side and over complete its frame. */
    private static final Vector3f FIRE_DIR = new Vector3f(FilmKit.TO_SUN).normalize();
    /**
     * Needs FilmKit.TO_SUN not to be vertical: crossing with straight up would give a zero vector,
     * and normalising that gives NaN.
     */
    private static final Vector3f ENGINE_SIDE = FIRE_DIR.cross(0, 1, 0, new Vector3f()).normalize();
    /**
     * Completes a right-handed frame with FIRE_DIR and ENGINE_SIDE. Every camera path and the
     * plume spiral are built in this frame.
     */
    private static final Vector3f ENGINE_OVER = ENGINE_SIDE.cross(FIRE_DIR, new Vector3f()).normalize();

    private final class_243 base, toward, side;
    private final float radius;

    public AbsoluteZeroFilm(ClientStrike strike) {
        super(strike);
        this.base = AbsoluteZeroFx.base(strike);
        this.radius = strike.params.size();
        this.toward = FilmKit.flatDirection(caster, base, casterYaw);
        this.side = new class_243(-toward.field_1350, 0, toward.field_1352);
    }

    @Override public float length() { return END; }

    static Vector3d nozzle() {
        // The mouth sits 58 units forward of the engine centre, because engineOrientation() turns
        // the model's +Z onto FIRE_DIR.
        return new Vector3d(ENGINE_POS).add(FIRE_DIR.x * 58F, FIRE_DIR.y * 58F, FIRE_DIR.z * 58F);
    }

    private void drawEngine(SpaceCanvas c, float charge, float t) {
        c.lighting.sun(FilmKit.TO_SUN, 1.4F, 0xFFF0E0)
                .fill(new Vector3f((float) -ENGINE_POS.x, (float) -ENGINE_POS.y, (float) -ENGINE_POS.z),
                        0.7F, 0x4A6CFF);
        c.lighting.ambient = 0.02F;
        // the engine, by its group, glowing with the charge
        float beat = class_3532.method_15374((t - ENGINE) * (5F + 9F * charge));
        // Brightness is about 0.175 with no charge at a pulse trough and 1.0 at full charge on a
        // peak. The Ease.span term adds up to 0.6 more by FIRE, for 1.6 in all.
        float lit = (0.25F + 0.75F * charge) * (0.7F + 0.3F * beat * beat) + 0.6F * Ease.span(t, PULL, FIRE);

        c.model(SpaceMesh.get("cryo_engine"), ENGINE_POS.x, ENGINE_POS.y, ENGINE_POS.z,
                engineOrientation(), 1.0F, (part, p) -> {
                    // Groups not listed here keep the default lighting.
                    switch (part.group()) {
                        case "seams" -> p.lights(0.25F * lit * (0.8F + 0.2F * class_3532.method_15374(t * 1.7F)) * 2.2F);
                        case "throat" -> p.lights(0.6F * lit * (0.8F + 0.2F * class_3532.method_15374(t * 1.7F)) * 1.8F);
                        case "mouth" -> p.lights(0.9F * lit * 1.6F);
                        case "vanelight" -> p.lights(0.3F * lit * 1.6F);
                        // blinking beacon
                        case "beacon" -> p.lights(class_3532.method_15374(t * 4F) > 0 ? 1.2F : 0.15F);
                    }
                });
    }

    /** Turns the model's +Z onto the firing direction. */
    private static Quaternionf engineOrientation() {
        return new Quaternionf().rotationTo(new Vector3f(0, 0, 1), FIRE_DIR);
    }

    @Override
    public void frame(Frame f, float t) {
        f.impactPalette(0x0B1A26, ICE, WHITE);

        // Each shot returns early, so the time constants must stay in ascending order. FIRE
        // (11.078) falls just inside the launch shot, after PULL (11.001), so the firing flash and
        // shake land there.
        if (t < PRESS) { FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(t, 0, PRESS)); return; }

        if (t < RISE) {
            float u = FilmKit.shot(t, PRESS, RISE);
            class_243 from = base.method_1019(side.method_1021(-10)).method_1019(toward.method_1021(-12)).method_1031(0, 6, 0);
            FilmKit.riseShot(f, from, base.method_1031(0, 90, 0), 800, u, 10F);
            return;
        }

        // Leave the ground: climb straight up off the target into space.
        if (t < JUMP) {
            float u = FilmKit.shot(t, RISE, JUMP);
            f.space = true;
            Vector3d target = FilmKit.targetOnEarth();
            Vector3f n = FilmKit.targetNormal();
            // Climbs slowly at first, then fast. At u = 0.5, d ≈ 8 + 900 × 0.19 ≈ 178 units.
            double d = 8 + 900 * Math.pow(u, 2.4);
            f.spacePos.set(target.x + n.x * d, target.y + n.y * d, target.z + n.z * d);
            f.spaceLookAt(0, 0, 0, 8F * u);
            f.spaceFov = 66F;
            f.flash = 1F - Ease.span(t, RISE, RISE + 0.4F);
            f.speedLines = Ease.span(u, 0.4F, 1.0F);
            return;
        }

        /*
         * THE ENGINE. Push in from far off to the side of the engine until it fills the frame.
         */
        if (t < ENGINE) {
            float u = Ease.smooth(FilmKit.shot(t, JUMP, ENGINE));
            f.space = true;
            Vector3d from = new Vector3d(ENGINE_POS).add(
                    ENGINE_SIDE.x * 2600 + ENGINE_OVER.x * 400, ENGINE_SIDE.y * 2600 + ENGINE_OVER.y * 400, ENGINE_SIDE.z * 2600 + ENGINE_OVER.z * 400);
            Vector3d to = new Vector3d(ENGINE_POS).add(
                    ENGINE_SIDE.x * 130 + ENGINE_OVER.x * 40, ENGINE_SIDE.y * 130 + ENGINE_OVER.y * 40, ENGINE_SIDE.z * 130 + ENGINE_OVER.z * 40);
            f.spacePos.set(from.lerp(to, u));
            f.spaceLookAt(ENGINE_POS.x, ENGINE_POS.y, ENGINE_POS.z, 3F * (1F - u));
            f.spaceFov = 60F;
            f.flash = 1F - Ease.span(t, JUMP, JUMP + 0.3F);
            f.speedLines = 1F - u;
            return;
        }

        /*
         * LAP THE ENGINE. Circle it and tighten, drifting forward along the firing direction while the
         * shake builds.
         */
        if (t < PULL) {
            float u = FilmKit.shot(t, ENGINE, PULL);
            f.space = true;
            float angle = 0.4F + u * 1.1F;
            double r = 130 - 30 * u;
            Vector3d p = new Vector3d(ENGINE_POS).add(
                    ENGINE_SIDE.x * Math.cos(angle) * r + ENGINE_OVER.x * Math.sin(angle) * r + FIRE_DIR.x * 20 * u,
                    ENGINE_SIDE.y * Math.cos(angle) * r + ENGINE_OVER.y * Math.sin(angle) * r + FIRE_DIR.y * 20 * u,
                    ENGINE_SIDE.z * Math.cos(angle) * r + ENGINE_OVER.z * Math.sin(angle) * r + FIRE_DIR.z * 20 * u);
            f.spacePos.set(p);
            f.spaceLookAt(ENGINE_POS.x, ENGINE_POS.y, ENGINE_POS.z, 2F);
            f.spaceFov = 58F - 6F * u;
            f.shake = 0.5F * u * u;
            return;
        }

        /*
         * LAUNCH. Sit beside the nozzle looking down the beam; the camera kicks back as it fires and then
         * slides forward along the exhaust.
         */
        if (t < RIDE) {
            float u = FilmKit.shot(t, PULL, RIDE);
            f.space = true;
            Vector3d nozzle = nozzle();
            // Starts 40 behind the nozzle and kicks back up to 25 more over 0.377 s. It then
            // closes to 5 behind by the end of the shot (40 + 25 − 60).
            double back = 40 + 25 * Ease.out(Ease.span(t, PULL, PULL + 0.377F)) - 60 * u;
            Vector3d p = new Vector3d(nozzle).add(
                    ENGINE_SIDE.x * 26 - FIRE_DIR.x * back + ENGINE_OVER.x * 12,
                    ENGINE_SIDE.y * 26 - FIRE_DIR.y * back + ENGINE_OVER.y * 12,
                    ENGINE_SIDE.z * 26 - FIRE_DIR.z * back + ENGINE_OVER.z * 12);
            f.spacePos.set(p);
            f.spaceLookAt(nozzle.x + FIRE_DIR.x * 300, nozzle.y + FIRE_DIR.y * 300, nozzle.z + FIRE_DIR.z * 300, 0F);
            f.spaceFov = 64F;
            // flash on firing
            f.flash = t >= FIRE ? 1F - Ease.span(t, FIRE, FIRE + 0.35F) : 0F;
            f.flashColor = PALE;
            f.shake = 1.5F * Ease.pulse(t, FIRE, 0.02F, 0.6F) + 0.4F * Ease.window(t, FIRE, RIDE, 0.2F);
            f.speedLines = 0.5F * Ease.span(t, FIRE, RIDE);
            return;
        }

        /*
         * INBOUND. Fall from far out down onto the target.
         */
        if (t < ARRIVE) {
            float u = FilmKit.shot(t, RIDE, ARRIVE);
            f.space = true;
            Vector3d target = FilmKit.targetOnEarth();
            Vector3f n = FilmKit.targetNormal();
            // Falls from 6012 units out to 12, with most of the drop late in the shot. The
            // sideways offset shrinks to zero as it lands.
            double d = 12 + 6000 * Math.pow(1 - u, 2.6);
            // The camera drifts laterally as it comes down.
            f.spacePos.set(target.x + n.x * d + 14 * (1 - u), target.y + n.y * d + 6, target.z + n.z * d - 10 * (1 - u));
            f.spaceLookAt(target.x, target.y, target.z, -6F * u);
            f.spaceFov = 70F;
            f.flash = 1F - Ease.span(t, RIDE, RIDE + 0.3F);
            f.flashColor = WHITE;
            f.speedLines = 1F;
            return;
        }

        /*
         * THE DOME. Swing around the impact point in the world while the cold spreads.
         */
        if (t < DOME) {
            float u = Ease.span(t, ARRIVE, DOME);
            float angle = -0.5F + u * 0.5F;
            class_243 around = toward.method_1021(Math.cos(angle)).method_1019(side.method_1021(Math.sin(angle)));
            // With radius 50 the camera orbits 55 out and 23 up, swinging from −0.5 rad to 0.
            class_243 cam = base.method_1019(around.method_1021(-radius * 1.1)).method_1031(0, 14 + radius * 0.18, 0);
            f.camera.at(cam, base.method_1031(0, 6, 0));
            f.camera.fov = 66F;
            f.flash = 1F - Ease.span(t, ARRIVE, ARRIVE + 0.3F);
            f.flashColor = WHITE;
            f.shake = 0.9F * Ease.pulse(t, ARRIVE, 0.02F, 0.5F) + 0.25F * Ease.window(t, ARRIVE, DOME, 0.3F);
            return;
        }

        // Computed once for both the shatter and the reveal. With radius 40 the dome is 32, and
        // the low camera is 49.6 back and 8 to the side.
        float dome = radius * 0.8F;
        class_243 low = base.method_1019(toward.method_1021(-dome * 1.55)).method_1019(side.method_1021(dome * 0.25));
        // Keeps the horizontal position but sets the height to 2.5 above the ground found there.
        low = new class_243(low.field_1352, FilmKit.highestGround(low.field_1352, low.field_1350, 2, base.field_1351) + 2.5, low.field_1350);

        if (t < SHATTER) {
            float u = Ease.span(t, DOME, SHATTER);
            f.camera.at(low, base.method_1031(0, dome * (0.35 + 0.05 * u), 0));
            f.camera.fov = 78F - 4F * u;
            // the shake builds toward the shatter
            f.shake = (0.3F + 0.9F * u) * 0.8F;
            return;
        }

        // The dome shatters: the camera is thrown back and up.
        if (t < REVEAL) {
            // The throw finishes 0.8 s after SHATTER, then holds for the rest of the shot.
            float e = Ease.out(Ease.span(t, SHATTER, SHATTER + 0.8F));
            class_243 cam = low.method_1019(toward.method_1021(-dome * 0.6 * e)).method_1031(0, 4 + dome * 0.15 * e, 0);
            f.camera.at(cam, base.method_1031(0, dome * 0.3, 0));
            f.camera.fov = 78F;
            f.shake = 2.6F * Ease.pulse(t, SHATTER, 0.02F, 1.6F);
            return;
        }

        // Start close on the impact point, then pull back and up to show the area, and fade out.
        float u = FilmKit.shot(t, REVEAL, END);
        // With radius 50 the camera pulls back from 70 to 50 while rising from 40 to 80 above the
        // base.
        class_243 cam = base.method_1019(toward.method_1021(-radius * (1.4 - 0.4 * u))).method_1031(0, 40 + radius * 0.8 * Ease.smooth(u), 0);
        f.camera.at(cam, base);
        f.camera.fov = 70F;
        // Reaches full black 0.15 s before END, so the last frames are fully faded.
        f.fade = Ease.span(t, END - 0.7F, END - 0.15F);
    }

    @Override
    public void drawSpace(SpaceCanvas c, Frame f, float t) {
        // Out by Neptune, from the jump until the ride ends: the engine, its charge and its beam.
        if (t >= JUMP && t < RIDE) {
            FilmKit.milkyWay(c, 0.8F);
            FilmKit.sun(c, FilmKit.TO_SUN.x * 60000, FilmKit.TO_SUN.y * 60000, FilmKit.TO_SUN.z * 60000, 500F, t);

            Quaternionf tilt = new Quaternionf().rotateZ(0.5F);
            c.planet(Textures.NEPTUNE, 0, 0, 0, NEPTUNE_R, FilmKit.TO_SUN, 0.02F, t * 0.003F, WHITE, tilt);
            c.atmosphere(0, 0, 0, NEPTUNE_R, 0x5A9CFF, 0.35F);

            float charge = Ease.span(t, ENGINE - 0.5F, FIRE);
            drawEngine(c, charge, t);

            // pale motes rising around the engine
            class_5819 random = class_5819.method_43049(909L);
            for (int i = 0; i < 60; i++) {
                // Each mote rises and fades over a 20-second cycle, from its own random start.
                float phase = (t * 0.05F + random.method_43057()) % 1F;
                Vector3d p = new Vector3d(ENGINE_POS).add(
                        (random.method_43057() - 0.5) * 120, (random.method_43057() - 0.5) * 120 + phase * 30, (random.method_43057() - 0.5) * 120);
                c.glow(p.x, p.y, p.z, 0.5F + random.method_43057(), Geo.argb(0.5F * (1F - phase), PALE));
            }

            if (t >= FIRE) {
                Vector3d nozzle = new Vector3d(nozzle());
                if (t > RIDE) nozzle.add(FIRE_DIR.x * (t - RIDE) * TAIL_SPEED, FIRE_DIR.y * (t - RIDE) * TAIL_SPEED, FIRE_DIR.z * (t - RIDE) * TAIL_SPEED);
                float on = Ease.span(t, FIRE, FIRE + 0.25F);
                // the beam, out along the firing direction
                c.beam(nozzle.x, nozzle.y, nozzle.z, nozzle.x + FIRE_DIR.x * 1e6, nozzle.y + FIRE_DIR.y * 1e6, nozzle.z + FIRE_DIR.z * 1e6,
                        5F, 30F, Geo.argb(on, WHITE), Geo.argb(0.8F * on, PALE));
                c.beam(nozzle.x, nozzle.y, nozzle.z, nozzle.x + FIRE_DIR.x * 1e6, nozzle.y + FIRE_DIR.y * 1e6, nozzle.z + FIRE_DIR.z * 1e6,
                        16F, 80F, Geo.argb(0.5F * on, ICE), Geo.argb(0.25F * on, ICE));
                c.glow(nozzle.x, nozzle.y, nozzle.z, 30F + 40F * on, Geo.argb(0.9F * on, PALE));
                c.flare(nozzle.x, nozzle.y, nozzle.z, 60F * on, t * 0.4F, Geo.argb(0.7F * on, WHITE));
                // plume particles spiralling out along the beam
                for (int i = 0; i < 36; i++) {
                    // Each particle runs from the nozzle to 600 units out in about 0.71 s. The i /
                    // 36F term staggers them evenly along the run.
                    float phase = (t * 1.4F + i / 36F) % 1F;
                    // The golden angle in radians spreads the 36 particles evenly around the beam.
                    float angle = i * 2.39996F + t * 3F;
                    double r = 6 + 10 * phase;
                    double d = phase * 600;
                    Vector3d p = new Vector3d(nozzle).add(
                            FIRE_DIR.x * d + ENGINE_SIDE.x * Math.cos(angle) * r + ENGINE_OVER.x * Math.sin(angle) * r,
                            FIRE_DIR.y * d + ENGINE_SIDE.y * Math.cos(angle) * r + ENGINE_OVER.y * Math.sin(angle) * r,
                            FIRE_DIR.z * d + ENGINE_SIDE.z * Math.cos(angle) * r + ENGINE_OVER.z * Math.sin(angle) * r);
                    c.glow(p.x, p.y, p.z, 1.5F + 2F * phase, Geo.argb(on * (1F - phase), PALE));
                }
            }
            return;
        }

        FilmKit.milkyWay(c, 0.9F);
        FilmKit.sun(c, FilmKit.TO_SUN.x * 60000, FilmKit.TO_SUN.y * 60000, FilmKit.TO_SUN.z * 60000, 900F, t);
        FilmKit.earth(c, 0, 0, 0, FilmKit.EARTH_RADIUS, 0.15F);
        FilmKit.moon(c, 260, 90, 380, 27F);

        if (t >= RIDE) {
            Vector3d target = FilmKit.targetOnEarth();
            Vector3f n = FilmKit.targetNormal();
            // the beam standing on the target, scaled so it stays visible from afar
            Vector3d far = new Vector3d(n.x, n.y, n.z).mul(2e6).add(target);
            // Widens the beam with camera distance so it stays visible, never below its base
            // width. At 1000 units away the core is 6.4 wide.
            double scale = Math.max(1, c.distance(target.x, target.y, target.z) * 0.004);
            c.beam(target.x, target.y, target.z, far.x, far.y, far.z, (float) (1.6 * scale), 3000F, Geo.argb(1F, WHITE), Geo.argb(0.5F, PALE));
            c.beam(target.x, target.y, target.z, far.x, far.y, far.z, (float) (5 * scale), 9000F, Geo.argb(0.6F, ICE), Geo.argb(0.2F, ICE));
        } else {
            FilmKit.shot(t, RISE, JUMP);
        }
    }

    @Override public float revealAt() { return JUMP; }

    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float t) {
        // The HUD appears from RISE onward.
        if (t < RISE) return;   // no HUD during the press and rise shots

        o.brackets(HUD, 0.8F);
        o.uplink("DF-09", "ABSOLUTE ZERO", t, HUD, 1F);
        // Counts down to DOME, then to SHATTER. For example, at t = 18 it shows about 2.06 s to
        // freeze.
        if (t < DOME) {
            o.topRight("FREEZE T-" + FilmOverlay.clock(DOME - t), HUD, 1F);
        } else if (t < SHATTER) {
            o.topRight("SHATTER T-" + FilmOverlay.clock(SHATTER - t), HUD, 1F);
        } else {
            o.topRight("SHATTER CONFIRMED", HUD, 1F);
        }
        o.bottomRight("LOCK " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9F);
    }

    private String coords() {
        // Locale.ROOT keeps the number format the same whatever the player's locale.
        return String.format(Locale.ROOT, "%d / %d / %d",
                class_3532.method_15357(base.field_1352), class_3532.method_15357(base.field_1351), class_3532.method_15357(base.field_1350));
    }

    /** Starts the score once, just after the film begins, from the current point in it. */
    @Override
    public void cues(float from, float to) {
        // Playback starts at the film's current point. If the film is entered past 0.05, the score
        // begins partway in; the offset is clamped at 0.
        if (crossed(from, to, 0.05F)) FilmSounds.piece(ModSounds.ZERO_FULL, 1F, Math.max(0F, to - 0.05F), false);
    }
}
