package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.CloudVolume;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Timings;
import com.ralrania.strike.TsarBombaStrike;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

/**
 * Geometry, timing, drawing and sound cues of the Tsar Bomba strike, all in one
 * place so the models, the sky and the camera share the same coordinates.
 */
public final class TsarBombaFx {

    private TsarBombaFx() {}

    // --- Palette -------------------------------------------------------------

    /** Hot shell: orange. */
    public static final int FIRE  = 0xFFB048;
    /** Core: white. */
    public static final int WHITE = 0xFFF8EC;
    /** Dust colour. */
    public static final int DUST  = 0xA08C72;
    /** Smoke colour. */
    public static final int SMOKE = 0x463F39;

    // --- Flight --------------------------------------------------------------

    /** Bomber speed, blocks per second. */
    public static final float SPEED = 110f;

    /** Bomber altitude above the burst point. */
    public static final float OVER_BURST = 300f;

    /** Fall time before the drogue opens. */
    private static final float FREE = 2.1000004f;

    /** Time constant of the bomb's forward slowdown once the drogue opens. */
    private static final float TAU = 1.2f;

    /** Gravity used in free fall. */
    private static final float GRAVITY = 30f;

    /** Horizontal run from the release point to ground zero, before the bomb's hang offset. */
    public static final double DRIFT = 363.00006103515625;

    /** Bomb hang point in the bomber's frame. */
    public static final Vector3f BOMB_AT   = new Vector3f(0f, -1.05f, -9.55f);
    /** Chute attachment in the bomb's frame. */
    public static final Vector3f TAIL_EYE  = new Vector3f(0f, 0f, -4.07f);

    /** Start time, rate and limit of the bomber's turn away after the release. */
    private static final float TURN_FROM  = 16.3f;
    /**
     * With SPEED 110 this gives a turn radius of 500 blocks.
     */
    private static final float TURN_RATE  = 0.22f;
    /**
     * 2.8 rad is about 160°. At 0.22 rad/s the turn takes 12.73 s and ends at 29.027 s.
     */
    private static final float TURN_MAX   = 2.8f;

    // --- Frame --------------------------------------------------------------

    public static float     radius(ClientStrike s)      { return s.params.size(); }
    /**
     * Built on surfaceY, not on the target's own height.
     */
    public static class_243 groundZero(ClientStrike s)  { return new class_243(s.target.field_1352, s.surfaceY, s.target.field_1350); }

    /** The burst point: half a radius above ground zero. */
    public static class_243 burstPoint(ClientStrike s) {
        // The burst sits 0.5R above the surface height. capHeight starts from the same 0.5R.
        return groundZero(s).method_1031(0.0, radius(s) * 0.5f, 0.0);
    }

    // --- Attitude -----------------------------------------------------------

    /** Absolute bomber altitude: {@link #OVER_BURST} above the burst point. */
    public static double bomberAltitude(ClientStrike s) { return burstPoint(s).field_1351 + OVER_BURST; }

    /** Direction toward the far point. */
    public static class_243 far(ClientStrike s) {
        return TsarBombaStrike.farDirection(s.yaw);
    }

    /** Ground-track heading: the far direction turned by 100°. */
    public static class_243 heading(ClientStrike s) {
        // 1.7453293 rad is 100°. The far direction is rotated in the horizontal plane, then
        // renormalised.
        class_243 f = far(s); float a = 1.7453293f;
        return new class_243(f.field_1352 * class_3532.method_15362(a) - f.field_1350 * class_3532.method_15374(a), 0.0,
                             f.field_1352 * class_3532.method_15374(a) + f.field_1350 * class_3532.method_15362(a)).method_1029();
    }

    /** Horizontal unit vector square to the heading: the side the bomber turns to. */
    public static class_243 turnSide(ClientStrike s) {
        // The heading turned by 90° in the horizontal plane. It is unit length because the heading
        // is.
        class_243 h = heading(s); return new class_243(-h.field_1350, 0.0, h.field_1352);
    }

    /**
     * The release point: behind ground zero along the heading by {@link #DRIFT}
     * less the bomb's hang offset, at bomber altitude.
     */
    public static class_243 releasePoint(ClientStrike s) {
        class_243 h = heading(s);
        class_243 g = groundZero(s);
        // The bomb hangs 9.55 blocks behind the bomber, so the bomber releases 363 - 9.55 = 353.45
        // blocks before ground zero, and the bomb starts about the full DRIFT out.
        return new class_243(g.field_1352 - h.field_1352 * (DRIFT - BOMB_AT.z * -1.0), bomberAltitude(s),
                             g.field_1350 - h.field_1350 * (DRIFT - BOMB_AT.z * -1.0));
    }

    /** Nose bearing at time {@code t}: held level, then swung along the arc. */
    public static class_243 bomberDir(ClientStrike s, float t) {
        float th = turn(t);
        class_243 h = heading(s), n = turnSide(s);
        return h.method_1021(class_3532.method_15362(th)).method_1019(n.method_1021(class_3532.method_15374(th)));
    }

    /** Turn angle in radians at time {@code t}. */
    private static float turn(float t) {
        // Zero up to TURN_FROM and clamped at TURN_MAX, so bomberDir stays fixed once the turn
        // ends.
        return class_3532.method_15363((t - TURN_FROM) * TURN_RATE, 0f, TURN_MAX);
    }

    /**
     * Where the bomber is at time {@code t}: level along the heading through the
     * release point, then turning on an arc and climbing 4 blocks a second.
     */
    public static class_243 bomberPos(ClientStrike s, float t) {
        class_243 r = releasePoint(s);
        class_243 h = heading(s);
        // 15.5 s is the release, when the bomber is at releasePoint. At t = 1 it is still 14.5 ×
        // 110 = 1595 blocks short of that point.
        if (t <= TURN_FROM) return r.method_1019(h.method_1021(SPEED * (t - 15.5f)));

        // At TURN_FROM the arc terms are zero, so both branches give the same point.
        class_243 base = r.method_1019(h.method_1021(SPEED * (TURN_FROM - 15.5f)));
        class_243 n = turnSide(s);
        // With an arc radius of 110 / 0.22 = 500 blocks, the arc length per second (rr ×
        // TURN_RATE) equals SPEED, so the bomber keeps its speed through the turn.
        float th = turn(t); double rr = SPEED / TURN_RATE;
        class_243 p = base.method_1019(h.method_1021(rr * class_3532.method_15374(th)))
                .method_1019(n.method_1021(rr * (1.0 - class_3532.method_15362(th))));
        // Once the turn is done the bomber flies straight on along its new bearing.
        float turnEnd = 29.027271f;
        // 29.027271 is TURN_FROM + TURN_MAX / TURN_RATE = 16.3 + 12.727, the time turn() reaches
        // its clamp. After it the arc terms stay fixed and only this straight leg adds distance.
        if (t > turnEnd) p = p.method_1019(bomberDir(s, t).method_1021(SPEED * (t - turnEnd)));
        return p.method_1031(0.0, 4.0 * Math.max(0f, t - TURN_FROM), 0.0);
    }

    /** Bank angle: rolls in to 40° as the turn starts and out again as it ends. */
    public static float bank(float t) {
        float in  = Ease.smooth(Ease.span(t, TURN_FROM, TURN_FROM + 2f));
        // Rolls out over the last 2 s of the turn, finishing as turn() stops at TURN_MAX.
        float out = Ease.smooth(Ease.span(t, 27.027271f, 29.027271f));
        return (float) Math.toRadians(40) * in * (1f - out);
    }

    /**
     * Attitude: yaw along the flight direction, a 2° nose-up trim plus up to 3°
     * more once the climb starts, then the bank.
     */
    public static Quaternionf bomberOrientation(ClientStrike s, float t) {
        class_243 d = bomberDir(s, t);
        // JOML's rotateY carries +z onto (sin yaw, 0, cos yaw), so this yaw points the model's +z
        // along d. BOMB_AT's negative z therefore lies behind the nose.
        float yaw = (float) Math.atan2(d.field_1352, d.field_1350);
        // 0.05235988 rad is 3°, ramped in over the first 2 s of the climb. The fixed trim below,
        // 0.034906585 rad, is 2°.
        float climb = t > TURN_FROM ? 0.05235988f * Ease.span(t, TURN_FROM, TURN_FROM + 2f) : 0f;
        return new Quaternionf()
            .rotateY(yaw)
            .rotateX(-(0.034906585f + climb))
            .rotateZ(bank(t));
    }

    /** Bomb-bay door angle: opens to 100° between 10.5 s and 13.5 s. */
    public static float doors(float t) {
        return (float) Math.toRadians(100) * Ease.smooth(Ease.span(t, 10.5f, 13.5f));
    }

    // --- Freefall -------------------------------------------------------------

    /** Steady descent rate under the main canopy, at least 5 blocks a second. */
    private static float descent(ClientStrike s) {
        double drop = bomberAltitude(s) + BOMB_AT.y - burstPoint(s).field_1351;
        // OVER_BURST is fixed, so the drop is always 300 - 1.05 = 298.95. 91.35 is the part drop()
        // covers at fixed rates: 66.15 in free fall plus 0.4 × 63 of the drogue fill. The rest is
        // 7.5 × vd (0.4 drogue, 6.1 main canopy, 1.0 at half rate up to dt = 11), so the bomb
        // reaches burst height at about 26.5 s, when the burst happens: (298.95 - 91.35) / 7.5 =
        // 27.68.
        return (float) Math.max(5.0, (drop - 91.35002861023167) / 7.5);
    }

    /** Distance fallen {@code dt} seconds after release; `vd` is the canopy rate above. */
    private static double drop(ClientStrike s, float dt) {
        float vd = descent(s);
        // 63 is GRAVITY × FREE, so the fill starts from the free-fall rate without a jump.
        float vf = 63.00001f;                            // free-fall rate at drogue open
        if (dt <= FREE) return 0.5 * GRAVITY * dt * dt;
        // 0.5 × 30 × 2.1² = 66.15 blocks fallen when the drogue opens.
        double d = 0.5 * GRAVITY * FREE * FREE;
        // drogue fill: the rate relaxes toward the main-canopy rate over 0.8 s
        if (dt <= FREE + 0.8f) return d + vf * (dt - FREE)
                + (vd - vf) * (dt - FREE) * (dt - FREE) / 1.6;
        // The quadratic fill ends at dt = FREE + 0.8 with rate vd and distance 0.8 vf + 0.4 (vd -
        // vf) = 0.4 (vf + vd). Distance and rate therefore both join the next phase without a
        // jump.
        d += 0.4 * (vf + vd);                            // drogue phase at the mean rate
        // hold counts seconds after release, so the main canopy runs at vd from 2.9 s to 9 s (24.5
        // s strike time) and at half rate after that.
        float hold = 9f;
        if (dt <= hold) return d + vd * (dt - FREE - 0.8f);
        d += vd * (hold - FREE - 0.8f);                  // main phase at constant rate
        return d + 0.5 * vd * (dt - hold);               // then at half the rate
    }

    /** World position of the bomb at {@code t}. */
    public static class_243 bombPos(ClientStrike s, float t) {
        if (t < 15.5f) {
            // attached: hangs at BOMB_AT in the bomber's own frame.
            Vector3f off = bomberOrientation(s, t).transform(new Vector3f(BOMB_AT));
            return bomberPos(s, t).method_1031(off.x, off.y, off.z);
        }
        // released: starts from the hang point at release.
        Vector3f off = bomberOrientation(s, 15.5f).transform(new Vector3f(BOMB_AT));
        // The hang offset is taken from the attitude at 15.5 s, so the bomb leaves from where it
        // hung at that moment.
        class_243 start = releasePoint(s).method_1031(off.x, off.y, off.z);
        // Horizontal: forward motion at the release rate, settling once the
        // drogue opens.
        float dt = t - 15.5f;
        // The run levels off at SPEED × (FREE + TAU) = 231 + 132 = 363, which is DRIFT. By dt =
        // 11, the burst, it is within 0.1 block of that, so the bomb bursts over ground zero.
        double run = dt <= FREE ? SPEED * dt
                : SPEED * FREE + SPEED * TAU * (1.0 - Math.exp(-(dt - FREE) / TAU));
        class_243 h = heading(s);
        return start.method_1019(h.method_1021(run)).method_1031(0.0, -drop(s, dt), 0.0);
    }

    /**
     * Attached: the bomber's attitude. Released: tips nose-down over a few
     * seconds, swings briefly as the canopy fills and turns slowly about its axis.
     */
    public static Quaternionf bombOrientation(ClientStrike s, float t) {
        if (t < 15.5f) return bomberOrientation(s, t);
        class_243 h = heading(s);
        float yaw = (float) Math.atan2(h.field_1352, h.field_1350);
        // Tips to straight down (π/2) between 15.8 s and 18.2 s. The swing, at most 4°, starts as
        // the canopy fills at 17.6 s and dies away with a 5 s time constant.
        float tip = (float) (Math.PI / 2.0) * Ease.smooth(Ease.span(t, 15.80f, 18.20f));
        float swing = (float) Math.toRadians(4.0) * Ease.span(t, 17.60f, 18.60f)
                * class_3532.method_15374((t - 17.60f) * 1.40f)
                * (float) Math.exp(-Math.max(0f, t - 17.60f) / 5.0f);
        // Roll about the bomb's own axis at 0.05 rad per second since release.
        return new Quaternionf().rotateY(yaw).rotateX(tip + swing).rotateZ((t - 15.5f) * 0.05f);
    }

    /** Canopy fill, 0 to 1. */
    public static float canopy(float t) {
        return Ease.out(Ease.span(t, 17.6f, 18.5f));
    }

    // --- Fireball ---------------------------------------------------------------

    /** The front's radius at strike time {@code ft}. */
    public static float front(ClientStrike s, float ft) {
        // The front starts 1 s after the burst at 26.5 s. The blast cues, kick and shake use the
        // same 27.5 s origin.
        return (float) Timings.TsarBomba.frontAt(ft - 27.5f, radius(s));
    }

    /**
     * Fireball heat: 0 before the burst, 1 at the burst, then decaying as
     * {@code e^(-t/9)}.
     */
    public static float heat(float t) {
        if (t < 26.5f) return 0f;
        // Falls to 1/e at 35.5 s. The 0.02 cut-offs in draw and lightModels are passed at about
        // 26.5 + 9 ln 50 ≈ 61.7 s.
        return (float) Math.exp(-(t - 26.5f) / 9f);
    }

    /**
     * Cap centre height above ground zero, in units of radius. It rises from
     * 0.5R toward 2R, with a slow linear creep.
     */
    public static float capHeight(float tb) {
        // At tb = 0 this is 0.5, the burst point's height, so the cap starts at the burst. At tb =
        // 22 it is 0.5 + 1.5 × 0.632 + 0.022 ≈ 1.47.
        return 0.5f + 1.5f * (1f - (float) Math.exp(-tb / 22f)) + 0.001f * tb;
    }

    /**
     * Cap radius, in units of radius: expands to 0.36R, then fades out between
     * 3.5 s and 10.5 s after the burst.
     */
    public static float fireRadius(float tb) {
        // 0.30R is reached at 1.1 s and the extra 0.06R by 3.1 s. The fade starts at 3.5 s, so the
        // full 0.36R holds for only 0.4 s.
        float grow = 0.30f * Ease.out(class_3532.method_15363(tb / 1.1f, 0f, 1f))
                + 0.06f * Ease.smooth(class_3532.method_15363((tb - 1.1f) / 2.0f, 0f, 1f));
        return grow * (1f - Ease.smooth(class_3532.method_15363((tb - 3.5f) / 7.0f, 0f, 1f)));
    }

    /**
     * Fire-cap centre: ground zero plus the capHeight curve scaled to the radius.
     */
    public static class_243 fireCentre(ClientStrike s, float t) {
        float tb = Math.max(0f, t - 26.5f);
        // For the first 3 s the rise above 0.5R is eased in, so the cap leaves the burst point
        // slowly rather than at the curve's full initial rate.
        float h = tb < 3f ? 0.5f + (capHeight(tb) - 0.5f) * Ease.smooth(tb / 3f)
                          : capHeight(tb);
        return groundZero(s).method_1031(0.0, h * radius(s), 0.0);
    }

    // --- Lighting -------------------------------------------------------------

    /**
     * Sun, moon, sky and fog colours for the cloud volume, taken from the live
     * world and render state.
     */
    private static void light(CloudVolume.Params p, ClientStrike s) {
        class_638 level = class_310.method_1551().field_1687;
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        // With no level the angle is 0, which puts the sun nearly overhead at full day.
        float ph = level == null ? 0f
                : level.method_8442(class_310.method_1551().method_60646().method_60637(true));

        Vector3f sun = new Vector3f(
                -class_3532.method_15374(ph), class_3532.method_15362(ph), 0.08f).normalize();
        // day is 0 once sun.y is -0.075 or lower and 1 from 0.175. At night the vector is flipped
        // so sunDir points at the moon for the moonlight term.
        float day = class_3532.method_15363(sun.y * 4f + 0.3f, 0f, 1f);
        if (day <= 0f) sun.negate();
        p.sunDir.set(sun);
        p.daylight = day;
        p.sunColor.set(1f, 0.93f - 0.25f * (1f - day), 0.84f - 0.4f * (1f - day));
        p.moonlight = day <= 0f ? 0.6f : 0f;

        Vector3f skyCol = color(level == null ? null
                : level.method_23777(eye, class_310.method_1551().method_60646().method_60637(true)).method_46409(),
                0.45f, 0.6f, 0.85f);
        Vector3f fogCol = color(
                level == null ? null : new Vector3f(RenderSystem.getShaderFogColor()[0],
                                                    RenderSystem.getShaderFogColor()[1],
                                                    RenderSystem.getShaderFogColor()[2]),
                0.70f, 0.80f, 0.95f);
        p.skyColor.set(skyCol).mul(0.55f + 0.25f * day).add(0.03f, 0.03f, 0.04f);
        p.fogColor.set(fogCol);
        p.exposure = 1.15f;
        p.hazeDistance = 1400f + 1600f * day;
    }

    /** A colour from a vector or packed RGB value, or the given fallback. */
    static Vector3f color(Object value, float r, float g, float b) {
        // Null, as passed when there is no level, and any other type fall through to the fallback.
        if (value instanceof Vector3fc c) return new Vector3f(c.x(), c.y(), c.z());
        if (value instanceof Vector4fc c) return new Vector3f(c.x(), c.y(), c.z());
        if (value instanceof Integer argb)
            return new Vector3f(((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f);
        return new Vector3f(r, g, b);
    }

    // --- The deck -------------------------------------------------------------

    /** Cloud deck 60 blocks below the burst height around ground zero. */
    public static CloudVolume.Params deck(ClientStrike s, float t, CloudVolume.Params p) {
        p.mode = 1;
        p.origin = groundZero(s);
        p.radius = 400f;
        p.time = t;
        // The burst is 0.5R above the surface, so the deck sits at 0.5R - 60 blocks. With R below
        // 120 it lies beneath the surface.
        p.deckHeight = (float) (burstPoint(s).field_1351 - s.surfaceY) - 60f;
        p.coverage = 0.62f;
        p.halfSize = 9f;
        // In units of p.radius: 90 blocks above the deck height and 50 below, each divided by 400.
        p.top = (p.deckHeight + 90f) / p.radius;
        p.bottom = (p.deckHeight - 50f) / p.radius;
        p.density = 1f;
        // Wrap the seed into a small offset.
        p.seed = (s.seed & 0x3FFL) / 51f;
        light(p, s);
        // Replaces the daylight-based haze distance that light just set.
        p.hazeDistance = 2200f;
        return p;
    }

    /**
     * One Params reused every frame. deck refills it before each draw.
     */
    private static final CloudVolume.Params DECK = new CloudVolume.Params();

    // --- Assembly ------------------------------------------------------------

    /**
     * Draw the whole event for one frame: model lighting, the deck, the bomber,
     * the bomb and its chute, then the burst, the fireball and the cloud.
     */
    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        float R = radius(s);
        class_243 gz = groundZero(s);

        lightModels(c, s, t);

        // --- Cloud deck, only while the film plays -----------------------
        if (s.film && FilmPlayer.isPlaying() && t < 21.5f)
            CloudVolume.draw(c, deck(s, t, DECK));

        // --- Bomber ----------------------------------------------------------
        if (t >= 1f && t < 48.5f) {
            class_243 bp = bomberPos(s, t);
            Quaternionf q = bomberOrientation(s, t);
            // The front propellers turn 1.9 times a second. The rear set turns the other way and
            // 3% faster.
            float spin = t * 1.9f * (float) Math.PI * 2f;
            float open = doors(t);
            c.model(SpaceMesh.get("tu95"), bp, q, 1f, (part, pose) -> {
                String n = part.name();
                if (n.startsWith("prop_f_"))     pose.rotateZ(spin);
                else if (n.startsWith("prop_r_")) pose.rotateZ(-spin * 1.03f);
                else if (n.equals("door_l"))    pose.rotateZ(open);
                else if (n.equals("door_r"))    pose.rotateZ(-open);
                else if (n.equals("lights"))    pose.lights(1.5f);
            });
        }
        // --- Bomb and chute ----------------------------------------------------
        if (t >= 1f && t < 26.5f) {
            class_243 bomb = bombPos(s, t);
            Quaternionf q = bombOrientation(s, t);
            c.model(SpaceMesh.get("tsar_bomba"), bomb, q, 1f, (part, pose) -> {});
            if (t >= 17f) {
                // The chute hangs from the bomb's tail.
                Vector3f eye = q.transform(new Vector3f(TAIL_EYE));
                class_243 at = bomb.method_1031(eye.x, eye.y, eye.z);
                float sleeve = Ease.out(Ease.span(t, 17.0f, 17.6f));
                float open = canopy(t);
                c.model(SpaceMesh.get("tsar_chute"), at, q, 1f, (part, pose) -> {
                    switch (part.name()) {
                        case "canopy" -> {
                            // The canopy stays hidden until canopy(t) rises above zero at 17.6 s,
                            // then grows from 22% of full size.
                            if (open <= 0f) pose.hide();
                            else pose.scale(0.22f + 0.78f * open);
                        }
                        case "sleeve" -> {
                            // The sleeve gives way to the canopy once the canopy is more than 35%
                            // filled.
                            if (open > 0.35f) pose.hide();
                            else pose.scale(0.15f + 0.85f * sleeve);
                        }
                        case "pilot" -> {
                            pose.scale(0.12f + 0.88f * sleeve);
                            // As the canopy fills, the pilot chute moves up to 9 blocks further
                            // back along the bomb's axis.
                            if (open > 0f) pose.move(0f, 0f, -9f * open);
                        }
                        default -> {}
                    }
                });
            }
        }
        // Everything below belongs to the burst at 26.5 s, when the bomb and chute stop being
        // drawn.
        if (t < 26.5f) return;

        float tb = t - 26.5f;
        float heat = heat(t);

        // --- The burst flash ------------------------------------------------
        float flip = 1f - Ease.span(tb, 0.0f, 1.6f);
        if (flip > 0f) {
            // The flash grows from 1.2R to 3.6R over 0.4 s and fades out over 1.6 s.
            c.glow(burstPoint(s), R * (1.2f + 2.4f * Ease.out(Math.min(1f, tb / 0.4f))),
                   Geo.argb(flip, WHITE));
            c.groundGlow(gz, R * 1.6f, Geo.argb(0.85f * flip, WHITE), 0.6);
        }

        // --- The fireball glow --------------------------------------------------
        class_243 fc = fireCentre(s, t);
        // Cap radius, in blocks.
        float fr = Math.max(fireRadius(tb), 0.20f * heat) * R;
        // fr keeps at least 0.2R × heat, so the glow outlasts fireRadius, which is zero from 10.5
        // s.
        if (heat > 0.02f) {
            c.glow(fc, fr * (3.2f + 1.5f * heat), Geo.argb(0.55f * heat, FIRE));
            c.glow(fc, fr * 1.6f, Geo.argb(0.5f * heat * heat, WHITE));
            c.groundGlow(gz, R * (0.9f + 0.6f * heat), Geo.argb(0.5f * heat, 0xFF9A40), 0.6);
        }

        // --- The cloud ---------------------------------------------------------
        TsarCloud.draw(c, s, t);

        // --- The approaching front --------------------------------------
        TsarCloud.front(c, s, t);

        // --- The secondary fires ---------------------------------------------
        TsarCloud.fires(c, s, t);
    }

    /**
     * Sets the model lights: sun or moon from the world's sun angle, a warm fill
     * from the bomber toward the fireball while it burns, otherwise a soft light
     * from below, and an ambient term that follows daylight.
     */
    private static void lightModels(WorldCanvas c, ClientStrike s, float t) {
        class_638 level = class_310.method_1551().field_1687;
        float ph = level == null ? 0f : level.method_8442(c.partialTick);
        Vector3f sun = new Vector3f(-class_3532.method_15374(ph), class_3532.method_15362(ph), 0f);
        float day = class_3532.method_15363(sun.y * 4f + 0.3f, 0f, 1f);
        // Same day rule as light, but without the 0.08 tilt.
        if (day > 0f) c.lighting.sun(sun, 0.4f + 2.6f * day, day > 0.6f ? 0xFFF2DC : 0xFFB070);
        else          c.lighting.sun(new Vector3f(sun).negate(), 0.45f, 0x9AB0E0);

        float heat = heat(t);
        if (heat > 0.02f) {
            class_243 b = bomberPos(s, t), f = fireCentre(s, t);
            Vector3f toFire = new Vector3f((float) (f.field_1352 - b.field_1352), (float) (f.field_1351 - b.field_1351),
                    (float) (f.field_1350 - b.field_1350)).normalize();
            c.lighting.fill(toFire, 2.5f * heat, 0xFFB060);
        } else {
            c.lighting.fill(new Vector3f(0f, -1f, 0f), 0.25f + 0.35f * day, 0x8A9AAA);
        }
        c.lighting.ambient = 0.05f + 0.12f * day;
    }

    // --- Audio ---------------------------------------------------------------

    /** Crossed a cue time this frame? */
    static boolean crossed(float from, float to, float at) {
        // Each step covers (from, to], so consecutive steps fire each cue once. A step that stands
        // still or runs backwards fires nothing.
        return from < at && to >= at;
    }

    /** Sounds and particles for the step from {@code from} to {@code to}. */
    public static void cues(ClientStrike s, float from, float to, boolean filming) {
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        float R = radius(s);
        class_243 gz = groundZero(s);
        // Horizontal distance only, so the camera's height does not affect the blast cues.
        double d = Math.sqrt((eye.field_1352 - gz.field_1352) * (eye.field_1352 - gz.field_1352)
                           + (eye.field_1350 - gz.field_1350) * (eye.field_1350 - gz.field_1350));

        // Falling ash, also while filming.
        ash(s, to, eye, d);
        // Only ash runs while filming.
        if (filming) return;
        kick(s, to, eye, d);

        double range = R * 2.0 + 3200.0;

        // Bomber flying in.
        if (crossed(from, to, 1.6f))
            FilmSounds.world(ModSounds.TSAR_BOMBER, releasePoint(s), 2f, 1f, 1800.0);

        // The chute opens.
        if (crossed(from, to, 16.9f))
            FilmSounds.world(ModSounds.TSAR_CHUTE, bombPos(s, 17.0f), 2f, 1f,
                             1000.0);

        // The flash, heard only close to the burst.
        if (crossed(from, to, 26.5f) && d < R * 0.75)
            FilmSounds.world(ModSounds.TSAR_FLASH, burstPoint(s), 2f, 1f, R * 6.0 + 1200.0);

        // The blast, when the front reaches the camera.
        float arrives = 27.5f + Timings.TsarBomba.arrivalAt(d, R);
        if (crossed(from, to, arrives)) {
            if (d < R * 1.3) {
                FilmSounds.world(ModSounds.TSAR_BOOM, eye, 1f, 1f, range);
            } else {
                // Far away: quieter with distance, pitch lowered with the log of it.
                float far = (float) Math.max(0.14, Math.min(1.0,
                        1.7 / (1.0 + Math.max(0.0, d - R * 1.3) / (R * 2.5))));
                // The volume above stays 1 out to about 3.05R and never drops below 0.14. Pitch
                // falls from 1 at 1.3R to 0.75 once d reaches 10^2.3 ≈ 200 times 1.3R.
                float deep = (float) (1.0 - 0.25 * class_3532.method_15350(Math.log10(d / (R * 1.3)) / 2.3, 0.0, 1.0));
                FilmSounds.play(ModSounds.TSAR_FAR, far, deep);
                gust(s, eye, d);
            }
        }

        // The rising cloud rumbles, not before 39.5 s and after the blast.
        float rumble = Math.max(39.5f, arrives + 1.5f);
        // Waits for 39.5 s and for 1.5 s after the blast, so a far camera hears the rumble after
        // the boom.
        if (crossed(from, to, rumble) && d < R * 3.5)
            FilmSounds.world(ModSounds.TSAR_CLOUD, gz, 2.5f, 1f, R * 4.0 + 600.0);

        // The aftermath.
        if (crossed(from, to, 48.0f) && d < R * 1.4)
            FilmSounds.world(ModSounds.TSAR_AFTER, eye, 1f, 1f, R * 3.0);
    }

    /**
     * A gust of particles streaming past the camera, away from ground zero,
     * when the blast arrives far out.
     */
    private static void gust(ClientStrike s, class_243 eye, double d) {
        class_638 level = class_310.method_1551().field_1687;
        // A distance below 1 would blow up the unit vector below.
        if (level == null || d < 1.0) return;
        class_243 gz = groundZero(s);
        // (2R/d)^0.8 is capped at 1 within 2R and floored at 0.15, so a call spawns between 11 and
        // 70 particles.
        float str = (float) class_3532.method_15350(Math.pow(radius(s) * 2.0f / d, 0.8), 0.15, 1.0);
        // Away from ground zero.
        double ux = (eye.field_1352 - gz.field_1352) / d, uz = (eye.field_1350 - gz.field_1350) / d;
        class_5819 r = level.method_8409();
        int n = Math.round(70 * str);
        for (int i = 0; i < n; i++) {
            // Spawned 10 blocks on the ground-zero side of the camera and sent outward, so they
            // stream past it.
            double px = eye.field_1352 + (r.method_43058() - 0.5) * 30.0 - ux * 10.0;
            double py = eye.field_1351 - 2.0 + r.method_43058() * 8.0;
            double pz = eye.field_1350 + (r.method_43058() - 0.5) * 30.0 - uz * 10.0;
            double v = (0.5 + r.method_43058()) * 1.6 * str;
            level.method_8406(r.method_43048(4) == 0 ? class_2398.field_11204 : class_2398.field_11203,
                    px, py, pz, ux * v, 0.05 * r.method_43058(), uz * v);
        }
    }

    /**
     * Particles kicked up from the ground along the front while it passes close
     * to the camera.
     */
    private static void kick(ClientStrike s, float t, class_243 eye, double d) {
        if (t < 27.5f || d < 1.0) return;
        float R = radius(s);
        double ahead = d - front(s, t);
        // Only while the front is between 140 blocks short of the camera and 8 blocks past it.
        if (ahead < -8.0 || ahead > 140.0) return;
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return;
        class_243 gz = groundZero(s);
        // Outward from ground zero toward the camera.
        double ux = (eye.field_1352 - gz.field_1352) / d, uz = (eye.field_1350 - gz.field_1350) / d;
        double sf = front(s, t);
        // A strength of 0.25 to 1 gives 1 to 5 particles per call. They lie along a 90-block line
        // across the front at its current radius.
        float str = (float) class_3532.method_15350(Math.pow(R * 2.0f / Math.max(d, 1.0), 0.6), 0.25, 1.0);
        class_5819 r = level.method_8409();
        int n = Math.round(5f * str);
        for (int i = 0; i < n; i++) {
            double side = (r.method_43058() - 0.5) * 90.0;
            double px = gz.field_1352 + ux * sf - uz * side;
            double pz = gz.field_1350 + uz * sf + ux * side;
            // Particles start at the column's height-map top, up to 2 blocks above it.
            double py = level.method_8624(class_2902.class_2903.field_13203, class_3532.method_15357(px),
                    class_3532.method_15357(pz)) + r.method_43058() * 2.0;
            double v = (0.8 + r.method_43058()) * 1.4 * str;
            level.method_8406(r.method_43048(3) == 0 ? class_2398.field_11204 : class_2398.field_11203,
                    px, py, pz, ux * v, 0.08 + 0.15 * r.method_43058(), uz * v);
        }
    }

    /**
     * Ash falling around the camera within 1.5R of ground zero: fades in from
     * 35.5 s and out between 186.5 s and 246.5 s.
     */
    private static void ash(ClientStrike s, float t, class_243 eye, double d) {
        float R = radius(s);
        if (t < 35.5f || t > 246.5f || d > R * 1.5) return;
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return;

        // Denser the closer the camera is to ground zero.
        float near = (float) class_3532.method_15350(1.0 - d / (R * 1.5), 0.0, 1.0);

        // Eases in over 35.5 to 45.5 s and out over 186.5 to 246.5 s. Combined with near, this
        // gives up to 14 particles per call.
        float on = Ease.span(t, 35.5f, 45.5f) * (1f - Ease.span(t, 186.5f, 246.5f));

        int n = Math.round(14 * near * on);
        class_5819 r = level.method_8409();
        for (int i = 0; i < n; i++) {
            double px = eye.field_1352 + (r.method_43058() - 0.5) * 36.0;
            double py = eye.field_1351 + 4.0 + r.method_43058() * 14.0;
            double pz = eye.field_1350 + (r.method_43058() - 0.5) * 36.0;
            level.method_8406(r.method_43048(3) == 0 ? class_2398.field_23956
                                                     : class_2398.field_22247,
                    px, py, pz, 0.0, -0.02, 0.0);
        }
    }

    /** Camera shake: a hard pulse when the blast arrives, plus a rumble near the cloud. */
    public static float shake(ClientStrike s, float t, class_243 camera) {
        float R = radius(s);
        class_243 gz = groundZero(s);
        double d = Math.sqrt((camera.field_1352 - gz.field_1352) * (camera.field_1352 - gz.field_1352)
                           + (camera.field_1350 - gz.field_1350) * (camera.field_1350 - gz.field_1350));
        float k = (float) (d / R);
        float arrives = 27.5f + Timings.TsarBomba.arrivalAt(d, R);

        // Seismic: ground motion fading as (R/d)^0.8 past 2.6 R.
        float far = 1.3f * (float) Math.pow(2.6f / Math.max(k, 2.6f), 0.8);
        // Inside R the pulse is 3.4. From R to 2.6R it falls linearly toward 0 but never below the
        // seismic term, which is 1.3 there. At 26R the seismic term is 1.3 × 0.1^0.8 ≈ 0.21.
        float hard = k < 1.0f ? 3.4f : Math.max(far, 3.4f * (2.6f - k) / 1.6f);

        // Rumble while the cloud rises, fading out beyond the radius.
        float rumble = 0.35f * Ease.window(t, 26.5f,
                40.5f, 2f)
                * (float) class_3532.method_15350(1.0 - (d - R) / (R * 3.0), 0.0, 1.0);
        // The rumble is full within R and gone at 4R.
        return hard * Ease.pulse(t, arrives, 0.02f, 2.4f) + rumble;
    }

    /**
     * Screen flash at the camera: full within 3R of the burst point, fading out
     * by 8R, and dying away between 26.8 s and 28.7 s.
     */
    public static float flash(ClientStrike s, float t, class_243 camera) {
        if (t < 26.5f) return 0f;
        float R = radius(s);
        double d = camera.method_1022(burstPoint(s));
        // near is 1 within 3R of the burst point and 0 at 8R. Unlike the shake, this distance
        // includes height.
        float near = (float) class_3532.method_15350(1.0 - (d - R * 3.0) / (R * 5.0), 0.0, 1.0);
        return near * (1f - Ease.span(t, 26.8f,
                                         28.7f));
    }

}
