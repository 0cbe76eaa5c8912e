package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.RamielSite;
import com.ralrania.strike.RamielStrike;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * <b>Ramiel</b>: the client-side effects of the strike. The crystal itself
 * (posed from the shared mesh), the light and aura around it, the beam, the
 * shockwave, and the burning valley it leaves behind, all driven by the
 * strike's own clock {@code t} in seconds.
 */
public final class RamielFx {

    /** The crystal's palette. */
    public static final int BLUE = 0x3A5CFF;
    public static final int VIOLET = 0x7A4CFF;
    public static final int MAGENTA = 0xFF3AC8;
    public static final int PINK = 0xFF9AE8;
    public static final int WHITE = 0xFFF6FF;
    public static final int CORE = 0xFF1838;

    /** Fire on the ground. */
    public static final int FIRE = 0xFF6A1A;
    /** Molten rim / embers. */
    public static final int GOLD = 0xFFC060;

    /** The eruption smoke: dark on its shaded side, lighter where it is lit. */
    private static final int SMOKE_SHADOW = 0x141012;
    private static final int SMOKE_LIT = 0x463C3E;

    /** Radius of the mesh in model units. */
    public static final float MODEL_RADIUS = 10.0f;

    /** How far above its resting place the crystal starts its descent. */
    public static final double DESCENT = 420.0;

    /** Angle, in radians, through which the tip faces fold. */
    private static final float TIP_FOLD = 1.25f;

    private RamielFx() {
    }

    public static SpaceMesh mesh() {
        return SpaceMesh.get("ramiel");
    }

    public static float size(ClientStrike s) {
        return RamielSite.size(s.params.size());
    }

    public static class_243 place(ClientStrike s) {
        return RamielSite.place(s.target, s.yaw, s.params.size(), s.surfaceY);
    }

    /** Where the crystal's centre is at this instant of the reel. */
    public static class_243 centre(ClientStrike s, float t) {
        class_243 place = place(s);
        float size = size(s);
        /* Descends from DESCENT above its place, easing in to a stop. */
        float descent = 1f - (float) Math.pow(1f - Ease.span(t, 0.30f, 4.6f), 3);
        double y = place.field_1351 + DESCENT * (1 - descent);
        /* A slow hover once it has arrived. */
        y += Math.sin(t * 0.9f) * size * 0.05f * Ease.span(t, 3.1f, 5.1f);
        /* And it leaves upwards at the end. */
        y += Ease.in(Ease.span(t, 26.0f, 33.0f)) * DESCENT * 1.8;
        return new class_243(place.field_1352, y, place.field_1350);
    }

    /** The way it fires: from where it sits to the point it is aiming at. */
    public static class_243 beamDir(ClientStrike s) {
        class_243 d = s.target.method_1020(place(s));
        // When place and target all but coincide, the direction falls back to straight down, so
        // callers always get a usable heading.
        return d.method_1027() < 1e-6 ? new class_243(0, -1, 0) : d.method_1029();
    }

    /** The bite the beam takes out of the ground. */
    public static RamielSite.Gouge gouge(ClientStrike s) {
        return RamielSite.gouge(s.target, beamDir(s), s.params.size());
    }

    /** The way the cleave spreads: the gouge's heading. */
    public static class_243 fan(ClientStrike s) {
        return gouge(s).heading();
    }

    /* ------------------------------------------------------------------ */
    /* Attitude                                                            */
    /* ------------------------------------------------------------------ */

    /** A rotation taking +Z onto {@code dir}. */
    public static Quaternionf facing(class_243 dir) {
        // The columns x, y, z form an orthonormal frame with z along dir. setFromNormalized needs
        // that, hence the normalizing.
        Vector3f z = new Vector3f((float) dir.field_1352, (float) dir.field_1351, (float) dir.field_1350).normalize();
        Vector3f x = new Vector3f(0, 1, 0).cross(z);
        // For a vertical dir the cross product vanishes, so x falls back to +X.
        if (x.lengthSquared() < 1e-6f) {
            x.set(1, 0, 0);
        }
        x.normalize();
        Vector3f y = new Vector3f(z).cross(x).normalize();
        return new Quaternionf().setFromNormalized(new Matrix3f(x, y, z));
    }

    /**
     * The crystal's attitude: a slow spin about the vertical, turned to face
     * along the beam while it charges and fires, then eased back upright.
     */
    public static Quaternionf orientation(ClientStrike s, float t) {
        // The hash, scaled by a full turn, gives each strike its own starting heading for the
        // spin.
        Quaternionf idle = new Quaternionf().rotationY(t * 0.32f + s.hash(5) * (float) (Math.PI * 2));
        // Turning in runs from 8.0 to 9.1 and turning back from 17.4 to 19.6. Between those the
        // crystal faces straight down the beam.
        float turn = Ease.smoother(Ease.span(t, 8.0f, 9.10f))
                * (1 - Ease.smoother(Ease.span(t, 17.40f, 19.60f)));
        return idle.slerp(facing(beamDir(s)), turn);
    }

    /** How far the tip faces are folded along their hinges, 0 to 1. */
    public static float tipFold(float t) {
        // The fold is full at 6.3 and undone from 6.4, the moment the spikes take their first
        // step.
        return Ease.smoother(Ease.span(t, 4.70f, 6.2999997f))
                * (1 - Ease.smooth(Ease.span(t, 6.3999996f, 6.8499994f)));
    }

    /** The direction of the tip in model space. */
    public static final Vector3f TIP = new Vector3f(0, 0, 1);

    /**
     * The fire run's reach per unit of size and its duration in seconds, as used in fireRun and
     * eruption.
     */
    public static final float RUN = 2.4f;
    public static final float RUN_TIME = 2.6f;

    /* ------------------------------------------------------------------ */
    /* The body: hearth, stella, and the accessories                       */
    /* ------------------------------------------------------------------ */

    /** The spikes: two quick steps out, then a settle. */
    public static float spikes(float t) {
        // The two steps weigh 0.55 and 0.45, so a full rise is 1. The spikes are back to zero by
        // 9.0, as the arms come out from 8.3.
        float rise = 0.55f * Ease.out(Ease.span(t, 6.3999996f, 6.8999996f))
                + 0.45f * Ease.out(Ease.span(t, 7.38f, 7.60f));
        return rise * (1 - Ease.smooth(Ease.span(t, 8.20f, 9.00f)));
    }

    /** The arms, out from 8.3 to 8.8 and back in from 17 to 18.6. */
    public static float arms(float t) {
        float grow = Ease.out(Ease.span(t, 8.3f, 8.8f));
        float gone = 1 - Ease.smooth(Ease.span(t, 17.0f, 18.6f));
        return grow * gone;
    }

    /** The charge: a small kick, then a quadratic build up to the strike, and a fade after the beam. */
    public static float charge(float t) {
        if (t < 10.1f) {
            return 0f;
        }
        if (t < 12.60f) {
            float u = Ease.span(t, 10.1f, 12.6f);
            // The kick adds 0.12 over 10.1 to 10.4 and the square adds 0.88, so the value reaches
            // 1 at 12.6 and joins the hold without a jump. At t = 11.35, u = 0.5 gives 0.12 + 0.22
            // = 0.34.
            return 0.12f * Ease.span(t, 10.1f, 10.400001f) + 0.88f * u * u;
        }
        // Holds at 1 until 16.2, then fades to 0 by 17.4, so after 17.4 the result is 0.
        return 1 - Ease.span(t, 16.199999f, 17.4f);
    }

    /** How strongly the aura tints the surroundings. */
    public static float tint(float t) {
        if (t < 10.1f) {
            return 0f;
        }
        if (t < 12.60f) {
            return Ease.inOut(Ease.span(t, 10.1f, 12.6f));
        }
        // The tint outlasts the charge, fading until 19.7 rather than 17.4.
        return 1 - Ease.smooth(Ease.span(t, 16.199999f, 19.699999f));
    }

    /** The flash from the hearth at the moment it fires. */
    public static float blowout(float t) {
        // Centred on 12.64, just after the beam starts at 12.6.
        return Ease.pulse(t, 12.64f, 0.08f, 0.5f);
    }

    /* ------------------------------------------------------------------ */
    /* Frame                                                               */
    /* ------------------------------------------------------------------ */

    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        // This is the raw size parameter, not the crystal size from size(s). wave and ground scale
        // by it, while angel and beam use size(s).
        float size = s.params.size();
        /* At 33 the crystal has gone. */
        if (t < 33.0f) {
            angel(c, s, t);
        }
        beam(c, s, t);
        wave(c, s, t, size);
        ground(c, s, t, size);
    }

    /* ------------------------------------------------------------------ */
    /* The beam                                                            */
    /* ------------------------------------------------------------------ */

    /** The beam from the crystal to the target: four nested layers, extending out and then retracting. */
    private static void beam(WorldCanvas c, ClientStrike s, float t) {
        // The window ends at 16.65, where fade reaches zero.
        if (t < 12.6f || t > 16.65f) {
            return;
        }
        float size = size(s);
        class_243 mouth = centre(s, t);
        class_243 end = s.target;
        // The beam reaches the target at 14.1, when the contact glow in ground begins.
        float extend = (float) Math.pow(Ease.span(t, 12.700001f, 14.10f), 1.15);
        float retract = Ease.in(Ease.span(t, 16.199999f, 16.599998f));
        // During retraction the tail moves down the beam to the target, so the beam leaves the
        // crystal before it vanishes. mouth is recomputed each frame, so the beam follows the
        // hover.
        class_243 near = mouth.method_35590(end, retract);
        class_243 far = mouth.method_35590(end, extend);
        float fade = 1 - Ease.span(t, 16.449999f, 16.65f);
        float flicker = 0.85f + 0.15f * class_3532.method_15374(t * 53.0f) * class_3532.method_15374(t * 31.0f);
        float width = size * 0.20f;

        // The layers go from widest and faintest to narrowest and solid: 4.0, 1.8, 0.8 and 0.32 ×
        // width. With size 50 that is 40 out to 3.2 in. Only the magenta layer flickers.
        c.beam(near, far, width * 4.0f, Geo.argb(0.22f * fade, VIOLET));
        c.beam(near, far, width * 1.8f * flicker, Geo.argb(0.65f * fade, MAGENTA));
        c.beam(near, far, width * 0.8f, Geo.argb(0.95f * fade, PINK));
        c.beam(near, far, width * 0.32f, Geo.argb(fade, WHITE));

        /* A few motes travel down the beam. */
        for (int k = 0; k < 7; k++) {
            // t is past 12.6 here, so frac stays in 0..1. Seven motes evenly offset by 1/7 loop
            // 2.4 times a second. Motes beyond the beam's current front are skipped.
            float frac = (t * 2.4f + k / 7.0f) % 1.0f;
            if (frac > extend) {
                continue;
            }
            c.glow(mouth.method_35590(end, frac),
                    width * (2.0f + 1.2f * class_3532.method_15374(frac * (float) Math.PI)),
                    Geo.argb(0.45f * fade, PINK));
        }
    }

    /**
     * from and to bound the reel time covered since the last call, so each cue fires once as the
     * reel passes it. Near listeners hear the crystal at 4.6 and the strike at 12.6, far ones only
     * the distant sound at 15.3. With size 100 the cues reach 1200 blocks, the far one 3000.
     */
    public static void cues(ClientStrike s, float from, float to, boolean filming) {
        float size = s.params.size();
        double audible = size * 3.0 + 900.0;
        /* "Far" is judged from where the camera is. */
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        boolean far = eye.method_1022(s.target) > size * 2.5 + 520.0;

        if (filming) {
            return;
        }
        if (crossed(from, to, 4.6f) && !far) {
            FilmSounds.world(ModSounds.RAMIEL_ANGEL, place(s), 2.0f, 1.0f, audible);
        }
        if (!far && crossed(from, to, 12.6f)) {
            FilmSounds.world(ModSounds.RAMIEL_STRIKE, s.target, 2.0f, 1.0f, audible);
        }
        if (far && crossed(from, to, 15.299999f)) {
            FilmSounds.world(ModSounds.RAMIEL_FAR, s.target, 2.0f, 1.0f, audible * 2.5);
        }
    }

    static boolean crossed(float from, float to, float at) {
        // Fires for from < at <= to. A frame ending exactly on the mark fires, and the next one,
        // which starts there, does not. Time running backwards never fires.
        return from < at && to >= at;
    }

    /** Camera shake: the shockwave when it reaches the camera, plus the impact
     *  and its rumble, fading with distance from the target. */
    public static float shake(ClientStrike s, float t, class_243 camera) {
        double dist = camera.method_1022(s.target);
        // Full within one size of the target, zero beyond size + 800. With size 100, a camera 500
        // away gets 1 - 400/800 = 0.5.
        float nearness = (float) class_3532.method_15350(1.0 - (dist - s.params.size()) / 800.0, 0.0, 1.0);
        /* The shockwave reaches a camera when it does, and not a tick before. */
        class_243 centre = place(s);
        // Only the horizontal distance from the resting place counts, so the camera's height makes
        // no difference. The delay of flat / 150 matches the 150 blocks a second of the front in
        // wave. A camera 300 blocks out feels it at 14.6. Strength falls linearly to zero at reach
        // + 80.
        double flat = Math.sqrt((camera.field_1352 - centre.field_1352) * (camera.field_1352 - centre.field_1352)
                + (camera.field_1350 - centre.field_1350) * (camera.field_1350 - centre.field_1350));
        float reach = RamielStrike.waveRadius(s.params.size());
        float shock = flat < reach + 80.0
                ? 2.4f * (float) (1.0 - flat / (reach + 80.0))
                * Ease.pulse(t, 12.6f + (float) (flat / RamielStrike.WAVE_SPEED), 0.03f, 0.9f)
                : 0f;
        // Scaled by nearness: a build from beam contact at 14.1 to impact at 15.4, the impact jolt
        // at 15.4, and a rumble until 21.4.
        return shock + nearness * (2.8f * Ease.pulse(t, 15.4f, 0.02f, 1.8f)
                + 0.5f * Ease.window(t, 14.1f, 15.4f, 0.1f)
                + 0.35f * Ease.window(t, 15.4f, 21.4f, 1.5f));
    }

    /** The whiteout: near the impact, and near the crystal as it blows out. */
    public static float flash(ClientStrike s, float t, class_243 camera) {
        double dist = camera.method_1022(s.target);
        float size = s.params.size();
        // Full within one size of the target, zero past size + 1100.
        float near = (float) class_3532.method_15350(1.0 - (dist - size) / 1100.0, 0.0, 1.0);
        class_243 mouth = centre(s, t);
        double toCrystal = camera.method_1022(mouth);
        // Measured from the crystal's current centre: full within 40, zero past 740.
        float nearCrystal = (float) class_3532.method_15350(1.0 - (toCrystal - 40.0) / 700.0, 0.0, 1.0);
        // The larger of the two is used, so the flashes never add.
        return Math.max(near * 0.9f * Ease.pulse(t, 15.4f, 0.0f, 0.9f),
                nearCrystal * 0.45f * blowout(t));
    }

    /* ------------------------------------------------------------------ */
    /* The wave                                                            */
    /* ------------------------------------------------------------------ */

    /** The ground point under the crystal's resting place. */
    public static class_243 waveOrigin(WorldCanvas c, ClientStrike s) {
        class_243 place = place(s);
        return new class_243(place.field_1352, c.ground(place.field_1352, place.field_1350, s.target.field_1351),
                place.field_1350);
    }

    /**
     * The shockwave from under the crystal: a push of light down to the ground,
     * then a ring of smoke on the front travelling at 150 blocks a second, with
     * settling smoke behind it.
     */
    private static void wave(WorldCanvas c, ClientStrike s, float t, float size) {
        float since = t - 12.6f;
        float radius = RamielStrike.waveRadius(size);
        // The wave ends once the front passes radius + 60, where its fade also reaches zero. With
        // a radius of 600 that is 4.4 seconds after firing.
        if (since < 0 || since * RamielStrike.WAVE_SPEED > radius + 60f) {
            return;
        }

        class_243 base = waveOrigin(c, s);
        // The push of light from crystal to ground lasts 0.6 seconds.
        float out = 1 - Ease.span(since, 0.05f, 0.6f);
        if (out > 0) {
            class_243 mouth = centre(s, t);
            float body = size(s);
            float span = body * 1.6f;
            c.beam(mouth, base, span, body * 4.0f, Geo.argb(0f, WHITE), Geo.argb(0.35f * out, 0xE8EEFF));
            c.flatGlow(base.method_1031(0, 1, 0), 30 + 80 * Ease.out(Ease.span(since, 0.0f, 0.6f)),
                    Geo.argb(0.5f * out, 0xF4F0FF));
        }

        float front = since * RamielStrike.WAVE_SPEED;
        // The smoke fades over the last part of the travel, from 60% of the radius on. Fronts
        // under 2 blocks are skipped so the puffs don't pile up on the origin.
        float fade = 1 - Ease.span(front, radius * 0.6f, radius + 60f);
        if (fade <= 0 || front < 2) {
            return;
        }

        /* Smoke puffs along the front, more as it widens. */
        Billows.Sky sky = c.billows.sky;
        // 40 + 0.45 × front, held within 40..150. The cap is reached at a front of about 244, and
        // a front of 100 gives 85 puffs.
        int puffs = class_3532.method_15340(40 + (int) (front * 0.45f), 40, 150);
        for (int k = 0; k < puffs; k++) {
            // Each puff stays inside its own slot of the ring for hash values between 0 and 1,
            // jittered by up to 0.8 of a slot.
            float ang = (k + s.hash(8000 + k) * 0.8f) / puffs * (float) (Math.PI * 2);
            float rad = front * (0.96f + 0.06f * s.hash(8100 + k));
            double wx = base.field_1352 + class_3532.method_15362(ang) * rad;
            double wz = base.field_1350 + class_3532.method_15374(ang) * rad;
            double wy = c.ground(wx, wz, base.field_1351);
            float span = (5f + front * 0.06f) * (0.7f + 0.6f * s.hash(8200 + k));
            double range = c.camera.method_1022(new class_243(wx, wy, wz));
            int hi = sky.smoke(class_3532.method_15362(ang), 0.6f, class_3532.method_15374(ang), 0x403A32, 0x8A7E6C,
                    0, 0, range);
            int lo = sky.smoke(class_3532.method_15362(ang), -0.3f, class_3532.method_15374(ang), 0x403A32, 0x8A7E6C,
                    0, 0, range);
            c.billows.smoke(c, wx, wy + span * 0.45, wz, span, s.hash(8300 + k) * 0.6f - 0.3f,
                    k & 15, Geo.argb(0.75f * fade, hi),
                    Geo.argb(0.75f * fade, lo));
        }
        /* Filler smoke behind the front, settling. */
        int trail = class_3532.method_15340((int) (front * 0.25f), 0, 70);
        for (int k = 0; k < trail; k++) {
            float ang = s.hash(8400 + k) * (float) (Math.PI * 2);
            float rad = front * (0.30f + 0.60f * s.hash(8500 + k));
            double fx = base.field_1352 + class_3532.method_15362(ang) * rad;
            double fz = base.field_1350 + class_3532.method_15374(ang) * rad;
            double fy = c.ground(fx, fz, base.field_1351) + 3.0 + 6.0 * s.hash(8600 + k);
            float span = (6f + rad * 0.05f) * (0.8f + 0.5f * s.hash(8700 + k));
            float alive = (1 - Ease.span(since, 0.8f, 4.0f)) * fade;
            // The mask binds after the multiply, so this is (k * 3) & 15, an index from 0 to 15;
            // the factor 3 staggers the variants differently from the front's puffs.
            c.billows.smoke(c, fx, fy, fz, span, s.hash(8800 + k), k * 3 & 15,
                    Geo.argb(0.35f * alive, 0x7E7262), Geo.argb(0.35f * alive, 0x4E463C));
        }
    }

    /* ------------------------------------------------------------------ */
    /* The crystal                                                         */
    /* ------------------------------------------------------------------ */

    /**
     * The crystal itself: lit by the sky, with its aura and the rings behind
     * it, the glowing heart drawn as a model and the shell as a crystal that
     * mirrors the sky, then the charge, the blowout and the cross flare.
     */
    private static void angel(WorldCanvas c, ClientStrike s, float t) {
        // Fades in from 0.3 to 1.7 and out from 30.5 to 33.
        float alive = Ease.span(t, 0.3f, 1.7f) * (1 - Ease.span(t, 30.5f, 33f));
        if (alive <= 0) {
            return;
        }
        float size = size(s);
        class_243 place = centre(s, t);
        Quaternionf turn = orientation(s, t);
        // Scales model units to world units: a crystal of size 50 is drawn at 5×.
        float m = size / MODEL_RADIUS;

        /* Lit by the sun by day, and from below the horizon at night. */
        Billows.Sky sky = c.billows.sky;
        float sun = sky.sunStrength();
        // Below a faint sun the light comes from the opposite direction at a fixed 0.5 with a cool
        // colour.
        if (sun > 0.05f) {
            c.lighting.sun(sky.toSun(), 0.5f + 2.6f * sun, sky.sunColor());
        } else {
            c.lighting.sun(new Vector3f(sky.toSun()).negate(), 0.5f, 0x9AB0E0);
        }
        c.lighting.fill(new Vector3f(0, -1, 0), 0.25f + 0.3f * sun, 0x6A7A9A);
        c.lighting.ambient = 0.05f + 0.1f * sun;

        behind(c, s, t, place, size, alive);
        aura(c, s, t, place, size, alive, 1 - sun);
        // The heart's scale never drops below 5% while fading. The shell keeps full scale and
        // fades through the solid value passed to mirror.
        c.model(mesh(), place, turn, m * Math.max(0.05f, alive), (part, pose) -> poseHeart(part, pose, t));
        c.crystal(mesh(), place, turn, m, (part, pose) -> poseCrystal(part, pose, t), mirror(c, t, alive));

        /* A point just in front of the crystal, towards the camera. */
        class_243 toCamera = c.camera.method_1020(place);
        // When the camera sits at the centre, the point stays at the centre.
        class_243 front = toCamera.method_1027() < 0.0001 ? place
                : place.method_1019(toCamera.method_1029().method_1021(size * 1.15));
        float charge = charge(t);
        // The dark fleck shows only while spikes, arms and charge are all low, and any of them
        // rising hides it.
        float dot = alive * (1 - Math.max(spikes(t), arms(t))) * (1 - charge);
        if (dot > 0.02f) {
            c.disc(front, size * 0.022f, Geo.argb(0.7f * dot, 0x1A0208));
        }
        if (charge > 0) {
            int color = Geo.mix(MAGENTA, PINK, charge);
            c.glow(front, size * (0.4f + 1.2f * charge), Geo.argb(0.5f * charge * alive, color));
            c.flare(front, size * (0.8f + 2.2f * charge), t * 0.5f,
                    Geo.argb(0.3f * charge * charge * alive, PINK));
        }

        /* The blowout: rays out of the heart as it fires. */
        if (t >= 12.5f && t < 13.3f) {
            float u = Ease.span(t, 12.5f, 13.3f);
            for (int i = 0; i < 11; i++) {
                // Subtracting 0.45 instead of 0.5 tilts the rays slightly upwards. The hash seeds
                // are fixed per strike, so the rays hold still from frame to frame.
                Vector3f d = new Vector3f(s.hash(100 + i) - 0.5f, s.hash(200 + i) - 0.45f, s.hash(300 + i) - 0.5f)
                        .normalize();
                float length = size * (2.5f + 7.0f * Ease.out(u)) * (0.6f + 0.6f * s.hash(400 + i));
                class_243 end = place.method_1031(d.x * length, d.y * length, d.z * length);
                c.beam(place, end, size * (0.12f + 0.1f * s.hash(500 + i)), 0f,
                        Geo.argb(0.9f * (1 - u), WHITE), Geo.argb(0f, PINK));
            }
            float blow = blowout(t);
            c.glow(front, size * (2.0f + 6.0f * blow), Geo.argb(0.95f * blow, WHITE));
        }

        /* The flash after it: glow, a ring and a cross facing the camera. */
        if (t >= 12.8f && t < 14.400001f) {
            // Growth finishes at 14.1, before the fade ends at 14.4.
            float u = Ease.span(t, 12.8f, 14.1f);
            float on = 1 - Ease.smooth(Ease.span(t, 13.3f, 14.400001f));
            float r = size * (1.5f + 4.0f * Ease.out(u));
            c.glow(place, r * 1.1f, Geo.argb(0.8f * on, WHITE));
            c.glow(place, r * 1.7f, Geo.argb(0.4f * on, PINK));
            c.ring(Textures.RING, front, c.right, c.up, r * 0.86f, r, 96, Geo.argb(0f, WHITE),
                    Geo.argb(0.6f * on, WHITE));
            float cross = on * (1 - Ease.span(t, 13.0f, 14.200001f));
            float length = size * 9.0f;
            // Tilts of ±0.62 from c.right towards c.up form the two bars of the cross. Each half
            // tapers to nothing at its tip.
            for (float tilt : new float[]{0.62f, -0.62f}) {
                Vector3f d = new Vector3f(c.right).mul(class_3532.method_15362(tilt))
                        .add(new Vector3f(c.up).mul(class_3532.method_15374(tilt)));
                class_243 from = front.method_1031(-d.x * length, -d.y * length, -d.z * length);
                class_243 to = front.method_1031(d.x * length, d.y * length, d.z * length);
                c.beam(from, front, 0f, r * 0.16f, Geo.argb(0f, WHITE), Geo.argb(0.85f * cross, WHITE));
                c.beam(front, to, r * 0.16f, 0f, Geo.argb(0.85f * cross, WHITE), Geo.argb(0f, WHITE));
            }
        }
    }

    /** The coloured aura around the crystal while it charges, and its glow on the ground below. */
    private static void aura(WorldCanvas c, ClientStrike s, float t, class_243 at, float size, float solid,
                             float night) {
        float tint = tint(t);
        if (tint <= 0.01f) {
            return;
        }
        float k = tint * solid;
        // At night this reaches 1.55, which is why the alphas below are capped at 1.
        float dark = 0.55f + 1.0f * night;
        float pulse = 0.9f + 0.1f * class_3532.method_15374(t * 9.0f) * class_3532.method_15374(t * 3.7f);
        int violet = 0x9A3CFF;
        int pink = 0xFF4AC8;
        // The colour shifts from violet to pink once the tint passes 0.3.
        int color = Geo.mix(violet, pink, Ease.smooth(Ease.span(tint, 0.3f, 1.0f)));
        c.glow(at, size * (2.4f + 2.6f * k) * pulse, Geo.argb(Math.min(1.0f, 0.32f * k * dark), color));
        c.glow(at, size * (5.0f + 4.0f * k), Geo.argb(Math.min(1.0f, 0.16f * k * dark), violet));
        // The widest glow scales with night alone, so by full day it is gone.
        c.glow(at, size * 14.0f, Geo.argb(Math.min(1.0f, 0.12f * k * night), Geo.mix(violet, pink, 0.4f)));
        float lit = 0.2f + 1.3f * night;
        class_243 under = new class_243(at.field_1352, s.target.field_1351, at.field_1350);
        c.groundGlow(under, size * (4.0f + 4.0f * k), Geo.argb(Math.min(1.0f, 0.3f * k * lit), color), 0.3);
        c.groundGlow(under, size * 9.0f, Geo.argb(Math.min(1.0f, 0.16f * k * lit), violet), 0.4);
    }

    /**
     * What the crystal's shell reflects: the current sky colour overhead, the
     * fog colour at the horizon and a dim ground, all darker at night.
     */
    private static WorldCanvas.CrystalSky mirror(WorldCanvas c, float t, float solid) {
        Vector3f zenith = new Vector3f(0.47f, 0.65f, 1.00f);
        Vector3f horizon = new Vector3f(0.72f, 0.82f, 0.95f);
        float daylight = 1.0f;
        class_638 level = class_310.method_1551().field_1687;
        if (level != null) {
            class_243 up = level.method_23777(c.camera, c.partialTick);
            zenith.set((float) up.field_1352, (float) up.field_1351, (float) up.field_1350);
            float[] fog = RenderSystem.getShaderFogColor();
            horizon.set(fog[0], fog[1], fog[2]);
            // Maps 0.2..1.0 to 0..1, clamped. The fixed colours above stand when no level is
            // loaded.
            daylight = class_3532.method_15363((level.method_23783(c.partialTick) - 0.2f) / 0.8f, 0f, 1f);
        }

        Vector3f terrain = new Vector3f(0.06f, 0.08f, 0.04f).mul(0.25f + 0.75f * daylight);
        return new WorldCanvas.CrystalSky(mirrorSky(zenith), mirrorSky(horizon), terrain, daylight, t, solid, tint(t));
    }

    /** Gamma to linear, in place. */
    private static Vector3f mirrorSky(Vector3f c) {
        // Negative components are clamped first, since a negative base to the power 2.2 gives NaN.
        // The vector passed in is overwritten.
        return c.set((float) Math.pow(Math.max(0, c.x), 2.2),
                (float) Math.pow(Math.max(0, c.y), 2.2),
                (float) Math.pow(Math.max(0, c.z), 2.2));
    }

    /** Rings drawn behind the crystal along the beam axis while it charges, and a halo behind it. */
    private static void behind(WorldCanvas c, ClientStrike s, float t, class_243 place, float size, float alive) {
        class_243 dir = beamDir(s);
        Vector3f f = new Vector3f((float) dir.field_1352, (float) dir.field_1351, (float) dir.field_1350).normalize();
        Vector3f u = new Vector3f(0, 1, 0).cross(f);
        if (u.lengthSquared() < 1e-6f) {
            u.set(1, 0, 0);
        }
        u.normalize();
        Vector3f v = new Vector3f(f).cross(u).normalize();

        // alive here carries the crystal's fade factor from angel, so the rings vanish with the
        // crystal. The rings stand from 8.9 to 9.6 and drop away from 12.65 to 13.1, just after
        // the beam fires.
        float wall = Ease.span(t, 8.900001f, 9.60f)
                * (1 - Ease.span(t, 12.650001f, 13.10f)) * alive;
        if (wall > 0) {
            float charge = charge(t);
            // sweep is never negative while wall is above zero (t > 8.9), so the remainder below
            // stays in 0..1. Six rings evenly offset by 1/6 drift backwards from 1.2 to 2.4 sizes
            // behind the crystal, growing from 1.6 to 5.0 sizes. The alpha factor is zero at both
            // ends of o, so a ring's wrap from 1 back to 0 is never seen.
            float sweep = (t - 8.2f) * 0.55f + charge * 1.6f;
            for (int k = 0; k < 6; k++) {
                float o = (sweep + k / 6.0f) % 1.0f;
                float rr = size * (1.6f + 3.4f * o);
                class_243 ring = place.method_1020(dir.method_1021(size * (1.2f + 1.2f * o)));
                int band = Geo.mix(BLUE, VIOLET, charge);
                float a = 0.5f * wall * class_3532.method_15374(o * (float) Math.PI) * (0.6f + 0.4f * charge);
                c.ringBehind(Textures.RING, ring, u, v, rr * 0.9f, rr, 96,
                        Geo.argb(0f, band), Geo.argb(a, band));
                c.ringBehind(Textures.RING, ring, u, v, rr * 0.55f, rr * 0.62f, 72,
                        Geo.argb(0f, band), Geo.argb(a * 0.4f, PINK));
            }
        }
        float halo = charge(t) * (1 - Ease.span(t, 12.8f, 13.6f)) * alive;
        if (halo > 0) {
            c.glowBehind(place.method_1020(dir.method_1021(size * 1.4f)),
                    size * (2.6f + 2.0f * halo), Geo.argb(0.6f * halo * halo, 0xFF1C3C));
        }
    }

    /* ---- pose programs ---- */

    private static void poseHeart(SpaceMesh.Part part, SpaceMesh.Pose pose, float t) {
        float charge = charge(t);
        switch (part.group()) {
            case "core" -> {
                /* The hearth heats as it charges: red to magenta to white. */
                int hot = charge < 0.5f ? Geo.mix(CORE, MAGENTA, charge * 2)
                        : Geo.mix(MAGENTA, WHITE, (charge - 0.5f) * 2);
                float gather = Math.max(spikes(t), arms(t));
                // From 0.35 at rest to 1.1 with gather and charge full.
                pose.scale(0.35f + 0.35f * gather + 0.4f * charge)
                        .lights(hot, 0.45f + 0.50f * gather + 3.0f * charge + 5.0f * blowout(t));
            }
            case "stella" -> {
                float hang = Ease.span(t, 6.2999997f, 6.70f) * (1 - Ease.span(t, 8.2f, 8.6f));
                if (hang < 0.05f) {
                    pose.hide();
                } else {
                    pose.scale(0.5f + 0.9f * hang).lights(0xF2EAFF, 1.8f * hang);
                }
            }
            case "pent" -> {
                float growth = arms(t);
                // The pentagram appears at once at scale 0.675 when the arms pass 0.35.
                if (growth < 0.35f) {
                    pose.hide();
                } else {
                    pose.scale(0.5f + 0.5f * growth).lights(0xFFF4FF, 1.2f + 2.0f * charge);
                }
            }
            // Each part is drawn in one pass only. The heart pass shows core, stella and pent, and
            // hides everything else, including the shell groups posed by poseCrystal.
            default -> pose.hide();
        }
    }

    private static void poseCrystal(SpaceMesh.Part part, SpaceMesh.Pose pose, float t) {
        switch (part.group()) {
            case "face" -> poseFace(part.index(), pose, t);
            case "spike" -> poseSpike(part.index(), pose, t);
            case "arm" -> poseArm(pose, t);
            // Likewise the shell pass hides the heart's groups.
            default -> {
                pose.hide();
                return;
            }
        }
        // Parts hidden by their own pose program keep no light or heat.
        if (!pose.visible) {
            return;
        }
        /* The shell glows with the charge and the blowout. */
        float hot = charge(t);
        float blowout = blowout(t);
        if (hot > 0 || blowout > 0) {
            int heat = Geo.mix(0xFF3AB0, 0xFF80D8, hot);
            // Heat is capped at 1.25. With no charge and no blowout, light and heat are set to
            // zero.
            pose.lights(heat, 0.85f * hot + 5.0f * blowout).heat(Math.min(1.25f, 0.12f + 1.05f * hot + blowout));
        } else {
            pose.lights(0, 0f).heat(0f);
        }
    }

    /**
     * Folds the faces on the tip side about the hinge between their two
     * equator vertices, then pulls all faces back as the arms come out.
     * The face index's bits give the signs of its octant.
     */
    private static void poseFace(int face, SpaceMesh.Pose pose, float t) {
        // Bit 4 sets the sign of x, bit 2 of y and bit 1 of z, so face 0 is (+,+,+) and face 7 is
        // (-,-,-). Only the even faces, those with z > 0 on the tip side, fold.
        float x = (face & 4) == 0 ? 1 : -1;
        float y = (face & 2) == 0 ? 1 : -1;
        float z = (face & 1) == 0 ? 1 : -1;
        float fold = tipFold(t);
        if (fold > 0 && z > 0) {
            // The 10s equal MODEL_RADIUS. The hinge runs between the face's two equator vertices
            // at that distance.
            Vector3f a = new Vector3f(x * 10, 0, 0);
            Vector3f b = new Vector3f(0, y * 10, 0);
            Vector3f tip = new Vector3f(TIP).mul(10);
            Vector3f hinge = new Vector3f(a).add(b).mul(0.5f);
            Vector3f axis = new Vector3f(b).sub(a).normalize();
            Vector3f normal = new Vector3f(x, y, z).normalize();
            /* Fold direction chosen so the face turns outward. */
            Vector3f swing = new Vector3f(axis).cross(new Vector3f(tip).sub(hinge));
            float angle = -Math.signum(swing.dot(normal)) * TIP_FOLD * fold;
            pose.rotate(axis, angle);
            /* Keep the hinge where it was. */
            Vector3f held = pose.rotation.transform(new Vector3f(hinge));
            pose.move(hinge.sub(held));
        }
        float armsOut = arms(t);
        if (armsOut > 0) {
            // At full arms the faces sit 6 model units back from the tip and are scaled to 0.94.
            pose.move(0, 0, -6.0f * armsOut);
            pose.scale(1 - 0.06f * armsOut);
        }
    }

    private static void poseSpike(int spike, SpaceMesh.Pose pose, float t) {
        float grow = spikes(t);
        if (grow < 0.02f) {
            pose.hide();
            return;
        }
        pose.scale(0.3f + 0.7f * grow);
        // After the second step at 7.6, the spikes twist as they settle, alternate ones turning
        // opposite ways.
        if (t > 7.8f) {
            pose.rotateZ((1 - grow) * 1.1f * (spike % 2 == 0 ? 1 : -1));
        }
    }

    private static void poseArm(SpaceMesh.Pose pose, float t) {
        float grow = arms(t);
        if (grow < 0.02f) {
            pose.hide();
            return;
        }
        pose.scale(0.2f + 0.8f * Ease.out(grow));
        // The arms unfurl from a 1.2 turn to none at full growth.
        pose.rotateZ((1 - grow) * 1.2f);
    }

    /* ------------------------------------------------------------------ */
    /* The ground thread                                                   */
    /* ------------------------------------------------------------------ */

    private static void ground(WorldCanvas c, ClientStrike s, float t, float size) {
        class_243 target = s.target;

        /* Where the beam touches: glows, a flare and sparks thrown along the fan. */
        if (t >= 14.10f && t < 15.75f) {
            // The contact builds to the impact at 15.4, then fades by 15.75.
            float in = Ease.span(t, 14.1f, 15.4f);
            float out = 1 - Ease.span(t, 15.4f, 15.75f);
            c.glow(target, 5f + size * 0.14f * in, Geo.argb(0.95f * out, WHITE));
            c.glow(target, 10f + size * 0.38f * in, Geo.argb(0.60f * out, GOLD));
            c.flatGlow(target.method_1031(0, 0.6, 0), 8f + size * 0.6f * in, Geo.argb(0.45f * out, FIRE));
            c.flare(target, 16f + size * 0.5f * in, t * 0.8f, Geo.argb(0.5f * out, PINK));
            class_243 fan = fan(s);
            // The fan's angle in the x-z plane. The sparks spread ±1.8 around it.
            float along = (float) Math.atan2(fan.field_1350, fan.field_1352);
            for (int i = 0; i < 40; i++) {
                float fa = (t * (0.9f + 0.6f * s.hash(i * 3L)) + s.hash(i * 5L)) % 1.0f;
                float dir = along + (s.hash(i * 7L) - 0.5f) * 3.6f;
                double reach = 6.0 + 16.0 * s.hash(i * 11L) * (0.5 + in);
                // Height follows 24fa - 30fa² times a per-spark factor. It peaks at fa = 0.4 (4.8
                // before the factor), is back at the target's height at fa = 0.8 and ends 6 below
                // it at fa = 1. Sideways travel is 2 × reach × fa.
                class_243 fp = new class_243(target.field_1352 + Math.cos(dir) * reach * fa * 2.0,
                        target.field_1351 + (24.0 * fa - 30.0 * fa * fa) * (0.6 + 0.6 * s.hash(i * 13L)),
                        target.field_1350 + Math.sin(dir) * reach * fa * 2.0);
                c.glow(fp, 0.8f + 1.4f * (1 - fa),
                        Geo.argb(0.9f * out * (1 - 0.6f * fa), fa < 0.35f ? WHITE : GOLD));
            }
        }

        /* The impact: a flash carried out along the fan, a cross flare, and a ring on the ground. */
        if (t >= 15.40f && t < 17.199999f) {
            float u = Ease.span(t, 15.40f, 16.90f);
            float height = size * (0.20f + 1.0f * Ease.out(u));
            float wall = 1 - Ease.smooth(Ease.span(t, 15.70f, 16.50f));
            class_243 carried = fan(s).method_1021(size * 0.7 * Ease.out(u));
            class_243 mid = target.method_1031(carried.field_1352, height * 0.25, carried.field_1350);
            c.glow(mid, height * 1.15f, Geo.argb(0.9f * wall, WHITE));
            c.glow(mid, height * 1.7f, Geo.argb(0.45f * wall, GOLD));
            c.ring(Textures.RING, mid, c.right, c.up, height * 0.86f, height,
                    96, Geo.argb(0f, WHITE), Geo.argb(0.55f * wall, WHITE));
            float cross = wall * (1 - Ease.span(t, 15.70f, 16.80f));
            if (cross > 0) {
                float len = size * 2.6f;
                for (float a : new float[]{0.62f, -0.62f}) {
                    Vector3f along = new Vector3f(c.right).mul(class_3532.method_15362(a))
                            .add(new Vector3f(c.up).mul(class_3532.method_15374(a)));
                    class_243 a1 = mid.method_1031(-along.x * len, -along.y * len, -along.z * len);
                    class_243 a2 = mid.method_1031(along.x * len, along.y * len, along.z * len);
                    c.beam(a1, mid, 0f, height * 0.14f, Geo.argb(0f, WHITE), Geo.argb(0.85f * cross, WHITE));
                    c.beam(mid, a2, height * 0.14f, 0f, Geo.argb(0.85f * cross, WHITE), Geo.argb(0f, WHITE));
                }
            }
            float sweep = Ease.span(t, 15.40f, 16.90f);
            if (sweep < 1) {
                float reach = size * 2.6f * Ease.out(sweep);
                c.flatRing(Textures.RING, target.method_1031(0, 1.5, 0), reach * 0.90f, reach,
                        128, Geo.argb(0f, FIRE), Geo.argb(0.70f * (1 - sweep), WHITE), 0, 1f, 0f);
            }
        }

        eruption(c, s, t, size);
    }

    /** The eruption along the gouge: the fire run, a sheet of fire and hot
     *  points over it, the standing smoke, and the heat left in the valley. */
    private static void eruption(WorldCanvas c, ClientStrike s, float t, float size) {
        float since = t - 15.4f;
        // The eruption bounds itself: from impact to 45 seconds after it, t 15.4 to 60.4.
        if (since < 0 || since > 45.0f) {
            return;
        }
        RamielSite.Gouge gouge = gouge(s);
        class_243 target = s.target;
        class_243 heading = gouge.heading();
        double width = gouge.width();
        /* The far end of the run, advancing along the gouge and kept on the ground. */
        double roll = (size * RUN) * Ease.out(Ease.span(since, 0.0f, RUN_TIME)) + width * 0.3;
        class_243 front = new class_243(target.field_1352 + heading.field_1352 * roll, target.field_1351,
                target.field_1350 + heading.field_1350 * roll);
        front = new class_243(front.field_1352,
                Math.max(c.ground(front.field_1352, front.field_1350, target.field_1351),
                        target.field_1351 - size * 0.30),
                front.field_1350);
        // The heading turned a quarter turn in the horizontal plane, used for sideways spread.
        class_243 across = new class_243(-heading.field_1350, 0, heading.field_1352);

        fireRun(c, s, since, size, target, heading, across, gouge);

        /* ---- the sheet of fire over the run ---- */
        float out = Ease.span(since, 0.0f, 0.25f) * (1 - Ease.span(since, 4.0f, 11.0f));
        if (out > 0) {
            // The generator is reseeded from the strike's seed every frame, so each frame draws
            // the same sequence and the sheet stays put. Every call on r below consumes a value.
            // Adding or removing one shifts every later particle.
            class_5819 r = class_5819.method_43049(s.seed ^ 0xE5L);
            // 90 + 0.6 × size flames, held within 90..200.
            int sheet = class_3532.method_15340(90 + (int) (size * 0.6f), 90, 200);
            for (int i = 0; i < sheet; i++) {
                class_243 o = target.method_35590(front, r.method_43057());
                float age = (since * (0.3f + 0.3f * r.method_43057()) + r.method_43057()) % 1.0f;
                float side = (r.method_43057() - 0.5f) * 2.4f;
                float h = 0.45f + r.method_43057() * 1.1f;
                double a = size * (0.08 + 1.35 * Ease.out(age)) * (0.5 + 0.5 * r.method_43057());
                double x = o.field_1352 + (heading.field_1352 * 0.7 + across.field_1352 * side) * a * 0.8;
                double z = o.field_1350 + (heading.field_1350 * 0.7 + across.field_1350 * side) * a * 0.8;
                double y = Math.max(o.field_1351, target.field_1351 - size * 0.10) + 4.0 + a * h * 1.35
                        - size * 0.35 * age * age;
                float span = (4f + size * 0.13f) * (0.45f + 1.2f * age) * (0.7f + 0.5f * r.method_43057());

                int color = age < 0.16f ? 0xFFF4D0 : age < 0.48f
                        ? Geo.mix(0xFFD060, FIRE, (age - 0.16f) / 0.32f)
                        : Geo.mix(FIRE, 0x9A1C04, (age - 0.48f) / 0.52f);
                c.billows.fire(c, x, y, z, span, r.method_43057() * 6.2831855f + since * 0.7f, r.method_43048(16),
                        Geo.argb(0.9f * out * (1 - 0.45f * age), color));
            }

            /* hot points low over the run, dying as they go */
            for (int i = 0; i < 110; i++) {
                float fr = (since * (0.45f + 0.4f * s.hash(900 + i)) + s.hash(950 + i)) % 1.0f;
                class_243 o = target.method_35590(front, s.hash(970 + i));
                float a = (float) Math.atan2(heading.field_1350, heading.field_1352) + (s.hash(1000 + i) - 0.5f) * 3.4f;
                double reach = size * (0.3 + 0.9 * s.hash(1100 + i));
                class_243 p = new class_243(
                        o.field_1352 + Math.cos(a) * reach * fr,
                        Math.max(o.field_1351, target.field_1351 - size * 0.10)
                                + (size * 0.9 * fr - size * 0.8 * fr * fr) * (0.5 + 0.7 * s.hash(1200 + i)),
                        o.field_1350 + Math.sin(a) * reach * fr);
                c.glow(p, 0.7f + 1.6f * (1 - fr), Geo.argb(0.9f * out * (1 - 0.7f * fr),
                        fr < 0.3f ? 0xFFF0C0 : GOLD));
            }
        }

        /* ---- the standing smoke over the run ----
         * Each puff has its own delay and lifetime; some rise as tall columns,
         * the rest stay lower and spread. */
        Billows.Sky sky = c.billows.sky;
        class_5819 r = class_5819.method_43049(s.seed ^ 0x77L);
        int cloudCount = class_3532.method_15340(50 + (int) (size * 0.7f), 50, 170);
        // Columns rise at most 420, however large the strike.
        float bank = Math.min(420.0f, size * 3.0f);
        for (int i = 0; i < cloudCount; i++) {
            // Each puff gets its own generator seeded from the next value of r. Extra draws inside
            // one puff therefore leave every other puff unchanged, and only the calls on r itself
            // must keep their order.
            class_5819 rp = class_5819.method_43049(r.method_43055());
            float delay = rp.method_43057() * 2.0f;
            float life = 18.0f + rp.method_43057() * 16.0f;
            float age = since - delay;
            // Puffs start over the first 2 seconds and live 18 to 34 seconds.
            if (age < 0 || age > life) {
                continue;
            }
            float k = age / life;
            class_243 o = target.method_35590(front, rp.method_43057());
            Vector3f dir = new Vector3f(rp.method_43057() - 0.5f, 0.5f + rp.method_43057() * 0.5f,
                    rp.method_43057() - 0.5f).normalize();
            boolean chimney = rp.method_43057() < 0.55f;
            float rise = bank * (chimney ? 0.7f + 0.3f * rp.method_43057() : 0.10f + 0.6f * rp.method_43057())
                    * Ease.out(Math.min(1.0f, k * 1.5f));
            float ring = size * (chimney ? 0.30f + 1.8f * Ease.span(k, 0.20f, 0.90f)
                    : 0.25f + 0.70f * Ease.out(Math.min(1.0f, k * 2.0f)))
                    * (0.3f + 0.7f * rp.method_43057());
            /* Drifting along +x as it ages. */
            double x = o.field_1352 + dir.x * ring + heading.field_1352 * rise * 0.30 + age * 0.5;
            double y = Math.max(o.field_1351, target.field_1351 - size * 0.10) + rise + size * 0.10;
            double z = o.field_1350 + dir.z * ring + heading.field_1350 * rise * 0.30;
            float span = size * (chimney ? 0.4f + 0.8f * Ease.out(Math.min(1.0f, k * 2.0f))
                    : 0.30f + 0.35f * k) * (0.8f + 0.4f * rp.method_43057());
            // Fades in over 0.5 seconds and out over the last 40% of its life.
            float alpha = 0.85f * Ease.span(age, 0.0f, 0.5f) * (1 - Ease.span(k, 0.6f, 1.0f));
            /* Fresh smoke is lit by the fire under it. */
            float fresh = 1 - Ease.span(age, 0.4f, 5.0f);
            double distance = c.camera.method_1022(new class_243(x, y, z));
            int top = sky.smoke(dir.x, 0.8f, dir.z, SMOKE_SHADOW, SMOKE_LIT, fresh * 0.55f, FIRE, distance);
            int under = sky.smoke(dir.x, -0.4f, dir.z, SMOKE_SHADOW, SMOKE_LIT, fresh, FIRE, distance);
            c.billows.smoke(c, x, y, z, span, rp.method_43057() * 0.6f - 0.3f, rp.method_43048(16),
                    Geo.argb(alpha, top), Geo.argb(alpha, Geo.scale(under, 0.85f)));
        }

        /* ---- the heat left in the valley ---- */
        float heat = 1 - Ease.span(since, 8.0f, 45.0f);
        if (heat > 0) {
            for (int i = 0; i <= 4; i++) {
                class_243 o = target.method_35590(front, i / 4.0);
                double hy = gouge.floor(o.field_1352, o.field_1350);
                if (Double.isNaN(hy)) {
                    // Where the gouge's floor gives NaN, the sample's own height is used.
                    hy = o.field_1351;
                }
                c.flatGlow(new class_243(o.field_1352, hy + 1.0, o.field_1350), (float) width * 0.9f,
                        Geo.argb(0.32f * heat, FIRE));
            }
            c.glow(target.method_1031(0, 4, 0), size * 0.5f, Geo.argb(0.22f * heat, FIRE));
        }
    }

    /** Fire running out along the gouge: the newest part burns hottest, and
     *  the part behind cools as the run moves on. */
    private static void fireRun(WorldCanvas c, ClientStrike s, float since, float size,
                                class_243 target, class_243 heading, class_243 across, RamielSite.Gouge gouge) {
        float u = Ease.out(Ease.span(since, 0.0f, RUN_TIME));
        float cooling = 1 - Ease.span(since, RUN_TIME, 11.6f);
        // Nothing at the moment of impact, and nothing once cooled at 11.6.
        if (u <= 0 || cooling <= 0) {
            return;
        }
        double len = (size * RUN) * u;
        int segs = 26;
        int spread = 5;
        for (int i = 0; i <= segs; i++) {
            float w = i / (float) segs;
            double d = len * w;                       // distance from the beam strike
            // The head of the run (w = 1) is always 0 old. At the full run (u = 1) the strike
            // point is 2.6 old, giving heat exp(-0.91) ≈ 0.40 before cooling.
            float age = (1 - w) * u * RUN_TIME;       // how long ago the run passed here
            float heat = (float) Math.exp(-age * 0.35f) * cooling;
            /* Wider further along the run. */
            double half = gouge.width() * 0.5 + d * 0.4;
            for (int k = 0; k < spread; k++) {
                float jitter = s.hash(7000 + i * 31L + k) - 0.5f;
                // The five points span -half to +half in even steps, each jittered by up to ±0.2 ×
                // half. The double cast keeps k / 4 from truncating.
                double lateral = ((double) k / (spread - 1) - 0.5) * 2.0 * half + jitter * half * 0.4;
                double fx = target.field_1352 + heading.field_1352 * d + across.field_1352 * lateral;
                double fz = target.field_1350 + heading.field_1350 * d + across.field_1350 * lateral;
                double fy = c.ground(fx, fz, target.field_1351) + 2.0 + 3.0 * s.hash(7100 + i * 31L + k);
                /* The last segments are the head of the run, drawn larger. */
                float blossom = i >= segs - 2 ? 1f : 0f;
                float span = (3f + size * 0.07f + (float) d * 0.03f) * (1f + 0.8f * blossom)
                        * (0.75f + 0.5f * s.hash(7200 + i * 31L + k));
                int color = age < 0.25f ? 0xFFF2C8
                        : age < 1.0f ? Geo.mix(0xFFC860, FIRE, (age - 0.25f) / 0.75f)
                        : Geo.mix(FIRE, 0xA02408, Math.min(1.0f, (age - 1.0f) / 3.0f));
                c.billows.fire(c, fx, fy + span * 0.4, fz, span,
                        s.hash(7300 + i * 31L + k) * 6.2831855f + since * 0.6f, i * 7 + k & 15,
                        Geo.argb(0.85f * Math.max(heat, blossom * cooling), color));
            }
        }

        /* The head of the run: a glow and a cluster of fire. */
        double wx = target.field_1352 + heading.field_1352 * len;
        double wz = target.field_1350 + heading.field_1350 * len;
        double wy = c.ground(wx, wz, target.field_1351) + size * 0.15;
        // The head fades from 2.08 to 4.1, while the run behind it cools from 2.6.
        float live = cooling * (1 - Ease.span(since, 2.08f, 4.1f));
        if (live > 0) {
            class_243 headAt = new class_243(wx, wy, wz);
            c.glow(headAt, size * 0.45f, Geo.argb(0.7f * live, 0xFFE0A0));
            c.glow(headAt, size * 0.9f, Geo.argb(0.35f * live, FIRE));
            for (int i = 0; i < 10; i++) {
                double ox = (s.hash(7400 + i) - 0.5) * size * 0.4;
                double oz = (s.hash(7500 + i) - 0.5) * size * 0.4;
                double oy = s.hash(7600 + i) * size * 0.30;
                c.billows.fire(c, wx + ox, wy + oy, wz + oz, size * (0.16f + 0.10f * s.hash(7700 + i)),
                        s.hash(7800 + i) * 6.2831855f + since, i & 15,
                        Geo.argb(0.95f * live, i < 4 ? 0xFFF4D8 : 0xFFB848));
            }
        }
    }
}
