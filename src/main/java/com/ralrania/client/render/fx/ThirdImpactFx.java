/*
 * Draws the third impact on the client: the giant rising at a far point and the effects placed on
 * her, the tears, pit and dust of the ruin, the crosses, blasts and souls spread over the land,
 * and, once the event has happened, the red sea, pillars, horizon glow, moon, head and mist. All
 * state is static and shared. Server payloads come in through setState and receive, and cues,
 * called as a strike's time advances, loads the strike's blasts and turns them into bursts, souls
 * and crosses. draw runs every frame over that shared state, while drawStrike draws one running
 * strike unless its film is playing. dropCrosses and clear empty the lists, and clear also
 * silences the song and forgets the loaded blasts.
 */
package com.ralrania.client.render.fx;

import com.ralrania.Downfall;
import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SkinnedMesh;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.network.Net;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Timings;
import com.ralrania.world.Fractures;
import com.ralrania.world.ThirdImpactBlasts;
import com.ralrania.world.ThirdImpactSite;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_638;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Client-side rendering of the third impact: the rising giant, the crosses and
 * blasts across the land, and the changed sky (red sea, pillars, glow, moon,
 * head and mist) once the event has happened.
 */
public final class ThirdImpactFx {

    /**
     * Everything here is static, and the private constructor is never called, so no instance is
     * made.
     */
    private ThirdImpactFx() {
    }

    /** The giant's body model. */
    public static final String MESH = "lilith_body";

    /** The head model shown in the sky after the event. */
    public static final String HEAD_MESH = "lilith_head";

    public static final float RISEN = 5.2F;
    public static final float SOULS = 8.0F;
    public static final float DEATH = 16.0F;
    public static final float END = 28.0F;

    /** How far below the ground the figure's pivot sits, in model units. */
    public static final float GROUND = 0.06F;
    /**
     * Model units to blocks for the body, so the pivot sits GROUND * SCALE = 0.06 * 360000 = 21600
     * blocks below the rise point.
     */
    public static final float SCALE = 360000.0f;
    /** Distance from the target to the point the giant rises at. */
    public static final double DISTANCE = 300_000.0;
    /**
     * Passed as the earth vector to every draw of the body; the head builds its own from
     * HEAD_EARTH, moved by its current sink.
     */
    public static final Vector4f EARTH = new Vector4f(0f, -1.94f, 0.11f, 2.0f);

    /**
     * low() packs this with the sky haze colour as the fourth component, and high() packs the
     * reciprocal of AIR_HEIGHT with the overhead colour.
     */
    private static final float AIR_THICKNESS = 2.2222222e-05f;
    private static final float AIR_HEIGHT = 8000f;

    // === the head in the sky ===
    public static final double HEAD_DISTANCE = 42_000.0;
    /**
     * With HEAD_SEA the head's origin sits 0.56 * 46000 = 25760 blocks below SEA_LEVEL, plus up to
     * HEAD_UNDER * 46000 = 23000 more while it is still rising.
     */
    public static final float HEAD_SCALE = 46_000f;
    /** The sea colour before the event has settled. */
    private static final int RED_SEA = 0x6E0C14;
    /** How deep the head sits below the sea, as a share of its scale. */
    public static final float HEAD_SEA = 0.56f;
    /**
     * head() adds the current sink to y before passing it on, so this is the value once the head
     * has fully risen.
     */
    private static final Vector4f HEAD_EARTH = new Vector4f(0f, -39.44f, 0f, 40.0f);
    /**
     * Height of the red sea plane and of the rise point; cues also uses it as the ground height
     * for blasts in chunks that are not loaded.
     */
    private static final double SEA_LEVEL = 62.9;

    // === the crosses ===
    private static final int CROSS_CORE = 0xEEFF84;
    /**
     * The green halo around each cross; CROSS_CORE is the bright stem and arms.
     */
    private static final int CROSS_GLOW = 0x74FF36;
    /**
     * Cross heights are CROSS_TALL + CROSS_TALLER * seed, so with a seed in [0, 1) they run from
     * 280 up to just under 520 blocks.
     */
    private static final float CROSS_TALL = 280f;
    private static final float CROSS_TALLER = 240f;
    /** Seconds a cross lasts before the event has happened. */
    private static final float CROSS_LIFE = 150f;

    /**
     * Once the list is longer than this, the oldest crosses, at the front, are removed first.
     */
    private static final int MAX_CROSSES = 400;
    /** At most about this many near crosses are drawn each frame. */
    private static final int MAX_DRAWN = 40;

    // === the blasts ===
    private static final float BLAST_CROSSES = 0.06f;
    /** Blasts closer to the camera than this plant no cross. */
    private static final double BLAST_CROSS_NEAR = 140.0;
    /** After the event, crosses stand this many seconds, then fade over FADE_AFTER. */
    private static final float STAND_AFTER = 120f;
    /**
     * Together with STAND_AFTER, crosses stay for 120 + 90 = 210 seconds after the event before
     * crosses() removes them.
     */
    private static final float FADE_AFTER = 90f;

    /**
     * Colours of the souls, the ball, the blood spray, the dust of the fall and of the ruin, and
     * the magma glow under the tears.
     */
    private static final int SOUL = 0xFF4A38;
    private static final int SOUL_CORE = 0xFFE4D8;
    private static final int BALL = 0xE0182A;
    private static final int BLOOD = 0x8E0610;
    private static final int BLOOD_DARK = 0x4A0206;
    private static final int FALL_DUST = 0x5E4A4E;
    private static final int RUIN_DUST = 0x4C403C;
    private static final int MAGMA = 0xFF6A20;

    /** When the falling body hits the ground. */
    private static final float LANDS = Timings.ThirdImpact.LAID - 2.6f;

    /** Speeds (blocks per second) the pit's ring and the tears spread at. */
    private static final float PIT_SPEED = 260f;
    /**
     * At 240 blocks a second the tears are 480 blocks long two seconds after they start at 0.4 s.
     */
    private static final float TEAR_SPEED = 240f;

    /**
     * Limit on the souls list; letGo drops the oldest when it is passed.
     */
    private static final int MAX_SOULS = 3000;
    /**
     * STREAM motes fly from the sea to the ball, and FAR_CROSSES crosses are spread beyond the
     * land, each log-spread in distance out to FAR_OUT.
     */
    private static final int STREAM = 700;
    private static final int FAR_CROSSES = 650;
    /**
     * FAR_IN is the least inner radius of the far cross field; the loaded land radius can push it
     * out further.
     */
    private static final double FAR_IN = 2500.0, FAR_OUT = 40_000.0;

    /**
     * A giant drawn apart from any strike: yaw is in degrees, startTick the world tick it starts
     * at, and a heldTime of zero or more freezes it at that many seconds.
     */
    public record Show(class_243 site, float scale, float yaw, long startTick,
                       float heldTime) {
    }

    /**
     * A planted cross: born is the client tick it appeared, and seed in [0, 1) sets its height and
     * the rate and phase of its flicker.
     */
    private record Cross(double x, double y, double z, float height,
                         long born, float seed) {
    }

    /**
     * One blast's flash, fire, ground ring and smoke, timed from the client tick it was added.
     */
    private record Burst(double x, double y, double z, float radius, long born) {
    }

    /**
     * Filled by cues and emptied by bursts() nine seconds after each was added.
     */
    private static final List<Burst> BURSTS = new ArrayList<>();
    /** The strike whose blasts are loaded. */
    private static int blastsFor = -1;

    /**
     * Every blast for the loaded strike, sorted by time; nextBlast is the index of the first one
     * cues has not fired yet.
     */
    private static final List<ThirdImpactBlasts.Blast> BLASTS = new ArrayList<>();
    private static int nextBlast;
    /**
     * Null when no standalone giant is shown.
     */
    @Nullable
    private static Show show;
    /**
     * Oldest first, since new crosses are appended, so trimming from the front removes the oldest.
     */
    private static final List<Cross> CROSSES = new ArrayList<>();

    /**
     * A soul set free at a blast or a cross, rising from one block above it; seed in [0, 1) varies
     * its sway, speed and the moment it is pulled in.
     */
    private record Soul(double x, double y, double z, long born, float seed) {
    }

    private static final List<Soul> SOULS_LET_GO = new ArrayList<>();
    /**
     * fieldStart is the back-dated world tick the far field began, or -1 while no blasts are
     * loaded; farCrosses and crowded both read it.
     */
    private static long fieldSeed, fieldStart = -1;
    /**
     * The camera position when the blasts were loaded; the far crosses are placed around it, not
     * around the moving camera.
     */
    private static class_243 fieldOrigin = class_243.field_1353;
    private static boolean happened;
    private static class_243 site = class_243.field_1353;
    private static float facing;
    /**
     * The client tick at which happened last changed from false to true with a level present; -1
     * until then.
     */
    private static long endedAt = -1;
    /**
     * The server tick the event ended at, from the payload; sinceEnd counts from it.
     */
    private static long since;
    /** Whether the event was watched as a film. */
    private static boolean filmed;

    /**
     * SEA_NEAR is seen looking down at the sea, SEA_FAR at grazing angles toward the horizon.
     */
    private static final int SEA_NEAR = 0x8E2028, SEA_FAR = 0xD8707A;
    private static final int SKY_VIOLET = 0x4A30A0;
    private static final int SKY_PINK = 0xC0508A;
    private static final int MIST = 0xF2C4DC;
    private static final int PILLAR = 0x34384A;

    /**
     * The texture drawn by glowBand, stretched between the horizon and the band's top.
     */
    private static final class_2960 SKY_GLOW = Downfall.id("textures/space/sky_glow.png");
    private static final class_2960 BLOOD_MOON =
            Downfall.id("textures/fx/blood_moon.png");

    /** Per pillar: bearing, distance, width, depth, height, lean toward, lean across, slant of the top. */
    private static final float[][] PILLARS = {
            {-27f, 9000f, 380f, 300f, 1500f, +6f, -12f, 0.25f},
            {-19f, 16000f, 520f, 420f, 2600f, -4f, 8f, 0.40f},
            {-11f, 6500f, 260f, 220f, 700f, 10f, 18f, 0.60f},
            {13f, 7500f, 300f, 260f, 900f, -8f, -15f, 0.35f},
            {21f, 12000f, 460f, 380f, 2100f, 5f, 6f, 0.20f},
            {30f, 20000f, 600f, 500f, 3000f, -3f, -9f, 0.50f},
            {37f, 8800f, 240f, 200f, 500f, 14f, 22f, 0.70f},
            {-36f, 14000f, 420f, 350f, 1100f, -10f, 14f, 0.45f},
    };

    /**
     * Seconds the head takes to rise through its extra sink HEAD_UNDER, given as a share of
     * HEAD_SCALE.
     */
    private static final float HEAD_RISE = 10.0f;
    private static final float HEAD_UNDER = 0.5f;

    /**
     * Passing null stops the standalone giant; the next draw reads the new value.
     */
    public static void show(final @Nullable Show next) {
        show = next;
    }

    /** Seconds into the shown animation, or its held time. */
    public static float time(final Show s, final float partialTick) {
        // A held time wins over the world clock, so the shown pose stays fixed.
        if (s.heldTime() >= 0f) return s.heldTime();
        final class_638 level = class_310.method_1551().field_1687;
        // With no level the clock reads as startTick, so the time comes out as partialTick / 20.
        final long now = level != null ? level.method_8510() : s.startTick();
        // Ticks to seconds: with startTick 100, now 160 and partialTick 0.5 the time is 60.5 / 20
        // = 3.025 seconds.
        return (now - s.startTick() + partialTick) / 20f;
    }

    /**
     * Each position in the payload becomes a cross born at the current tick, together with five
     * souls let go from the same spot.
     */
    public static void receive(final Net.CrossesPayload payload) {
        final class_638 level = class_310.method_1551().field_1687;
        final long now = level != null ? level.method_8510() : 0;
        for (int i = 0; i < payload.xs().length; i++) {
            // Mixing the bits of x and z with the index gives each cross a seed that is the same
            // whenever the same payload arrives.
            final float seed = hash(Float.floatToIntBits(payload.xs()[i]) * 31
                    + Float.floatToIntBits(payload.zs()[i]) * 17 + i);
            CROSSES.add(new Cross(payload.xs()[i], payload.ys()[i], payload.zs()[i],
                    CROSS_TALL + CROSS_TALLER * seed, now, seed));
            letGo(payload.xs()[i], payload.ys()[i], payload.zs()[i], now, 5);
        }
        while (CROSSES.size() > MAX_CROSSES) CROSSES.remove(0);
    }

    /**
     * Appends count souls at one point, each with its own seed from the position and k, so souls
     * at the same place still differ.
     */
    private static void letGo(final double x, final double y, final double z,
                              final long now, final int count) {
        for (int k = 0; k < count; k++) {
            // Born one block above the point they are let go from.
            SOULS_LET_GO.add(new Soul(x, y + 1.0, z, now,
                    hash(Float.floatToIntBits((float) x) * 7
                            + Float.floatToIntBits((float) z) * 13 + k * 7919)));
        }
        // Keeps only the newest MAX_SOULS: with 3005 souls the first 5 are cleared.
        if (SOULS_LET_GO.size() > MAX_SOULS)
            SOULS_LET_GO.subList(0, SOULS_LET_GO.size() - MAX_SOULS).clear();
    }

    /**
     * Takes the server's state; endedAt is only written on the change to happened, so later
     * payloads with happened still true keep the first tick.
     */
    public static void setState(final Net.ThirdImpactPayload payload) {
        final class_638 level = class_310.method_1551().field_1687;
        if (payload.happened() && !happened && level != null)
            endedAt = level.method_8510();
        happened = payload.happened();
        site = payload.site();
        facing = payload.yaw();
        // since is a server tick, compared with the client's world tick in sinceEnd.
        since = payload.since();
    }

    /** Seconds since the event ended, or -1 if it has not happened. */
    public static float sinceEnd() {
        // Returns -1 when the event has not happened or there is no level.
        final class_638 level = class_310.method_1551().field_1687;
        if (!happened || level == null) return -1f;
        // A since later than the client's clock gives 0 rather than a negative time.
        return Math.max(0f, (level.method_8510() - since) / 20f);
    }

    /** 0..1: how far the changed sky has settled in. */
    public static float settled() {
        // A negative value from sinceEnd means nothing has happened, so the sky has not started to
        // change.
        final float s = sinceEnd();
        if (s < 0f) return 0f;
        // When the event was watched as a film, the changed sky is shown fully settled at once.
        if (filmed) return 1f;
        // Ramps from 2 to 30 seconds after the end: at 16 seconds the input is (16 - 2) / 28 = 0.5
        // before smoothing.
        return Ease.smooth(class_3532.method_15363((s - 2f) / 28f, 0f, 1f));
    }

    public static boolean happened() {
        return happened;
    }

    /**
     * Empties the crosses, bursts and souls and turns off the far field, but keeps the loaded
     * blasts and blastsFor, so cues does not reload them for the same strike and the far field
     * stays off until another strike id is loaded.
     */
    public static void dropCrosses() {
        CROSSES.clear();
        BURSTS.clear();
        SOULS_LET_GO.clear();
        fieldStart = -1;
    }

    /**
     * A full reset: also silences the song, forgets the loaded blasts and the shown giant, and
     * marks the event as not happened; site, facing, since, endedAt and filmed keep their values.
     */
    public static void clear() {
        ThirdImpactSong.silence();
        CROSSES.clear();
        BURSTS.clear();
        SOULS_LET_GO.clear();
        fieldStart = -1;
        BLASTS.clear();
        blastsFor = -1;
        happened = false;
        show = null;
    }

    /** The horizontal forward for a yaw in degrees. */
    public static class_243 forward(float yawDegrees) {
        // Degrees to radians.
        final float yaw = yawDegrees * 0.017453292f;
        // The result always has y zero, so callers can scale it by a distance on the ground plane.
        return new class_243(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
    }

    /**
     * The standalone giant is drawn in any level; everything after the level check is drawn only
     * when the level's key is class_1937.field_25179.
     */
    public static void draw(final WorldCanvas c) {
        final Show s = show;
        if (s != null)
            giant(c, s.site(), s.scale(), new Quaternionf().rotationY(s.yaw() * 0.017453292f),
                    time(s, c.partialTick));
        final class_638 level = class_310.method_1551().field_1687;
        if (level == null || level.method_27983() != class_1937.field_25179) return;
        // The crosses, far crosses and bursts get the world tick plus the frame's fraction, so
        // ages move smoothly between ticks.
        crosses(c, level.method_8510() + c.partialTick);
        farCrosses(c, level.method_8510() + c.partialTick);
        bursts(c, level.method_8510() + c.partialTick);
        if (happened) {
            // The sea goes first so the pillars, glow, moon, head and mist are drawn over it.
            sea(c); // under everything
            pillars(c);
            skyGlow(c);
            moon(c);
            head(c);
            mist(c);
        }
    }

    /**
     * Draws one strike at time t unless its film is playing; the ruin is drawn in both cases, the
     * figure, ball, stream and blood only before the event has happened, and the souls and the
     * fall always.
     */
    public static void drawStrike(final WorldCanvas c, final ClientStrike strike, final float t) {
        if (FilmPlayer.isPlaying(strike)) return;
        ruin(c, strike, t);
        final class_243 ground = risePoint(strike);
        // The pivot sits GROUND * SCALE, 21600 blocks, below the rise point on the sea.
        final class_243 pivot = ground.method_1023(0, GROUND * SCALE, 0);
        final Quaternionf turn = riseTurn(strike);
        // Timings.ThirdImpact.clip turns strike time into animation time; it is held to the mesh's
        // length so later times keep the last pose.
        final float clip = Timings.ThirdImpact.clip(t);
        final SkinnedMesh mesh = SkinnedMesh.get(MESH);
        final float held = class_3532.method_15363(clip, 0, mesh.duration());
        // The canvas returns the factor the figure is shrunk by when drawn, and the same factor is
        // handed to Her.
        final float shrink = c.figureShrink(mesh, pivot, turn, SCALE, held);
        final Vector3f rel = c.rel(ground);
        // effects placed on her are shrunk by the same factor as the drawn figure
        final Her her = new Her(c.rel(pivot), turn, clip, shrink, rel.y * shrink);

        // Before the event the giant, her light and the effects on her body are drawn; after it
        // only the souls and the fall remain.
        if (!happened) {
            eventLight(c, strike);
            final Billows.Sky sky = c.billows.sky;
            c.figure(mesh, pivot, turn, SCALE, held, EARTH,
                    low(sky.haze(), AIR_THICKNESS),
                    high(sky.overhead(), AIR_HEIGHT));
            ball(c, her, strike, t);
            stream(c, her, strike, t);
            blood(c, her, strike, t);
        }
        // Souls are drawn from the world positions they were let go at and pulled to the unshrunk
        // palms, not through Her.
        souls(c, strike, t);
        fall(c, her, strike, t);
    }

    /**
     * The giant rises DISTANCE blocks out along the strike's yaw from the target, at SEA_LEVEL
     * height.
     */
    public static class_243 risePoint(final ClientStrike strike) {
        final class_243 out = forward(strike.yaw);
        return new class_243(strike.target.field_1352 + out.field_1352 * DISTANCE, SEA_LEVEL,
                strike.target.field_1350 + out.field_1350 * DISTANCE);
    }

    public static Quaternionf riseTurn(final ClientStrike strike) {
        final class_243 out = forward(strike.yaw);
        // Turns the model about the vertical axis by the angle of atan2(-z, x) of the forward
        // vector.
        return new Quaternionf().rotationY((float) Math.atan2(-out.field_1350, out.field_1352));
    }

    /** A socket of the giant in world space, unshrunk. */
    public static class_243 giantSocket(final ClientStrike strike, final String name, final float clip) {
        final SkinnedMesh mesh = SkinnedMesh.get(MESH);
        final Vector3f p = mesh
                .socket(name, class_3532.method_15363(clip, 0, mesh.duration()), new Vector3f())
                .add(mesh.pivot())
                .mul(SCALE);
        riseTurn(strike).transform(p);
        final class_243 ground = risePoint(strike);
        // The same pivot depth, GROUND * SCALE, is taken off the rise point's height before the
        // turned socket offset is added.
        return new class_243(ground.field_1352 + p.x, ground.field_1351 - GROUND * SCALE + p.y,
                ground.field_1350 + p.z);
    }

    /** The giant's frame for one strike, with the shrink applied to the drawn figure. */
    private record Her(Vector3f pivot, Quaternionf turn, float clip, float shrink,
                       float ground) {

        /** A socket at the current clip, camera-relative and shrunk. */
        Vector3f at(final String socket) {
            return at(socket, clip);
        }

        /**
         * The socket is placed at pivot plus the turned offset, and the whole camera-relative
         * point is then multiplied by shrink, pulling it toward the camera like the drawn figure.
         */
        Vector3f at(final String socket, final float clip) {
            final SkinnedMesh mesh = SkinnedMesh.get(MESH);
            final Vector3f p = mesh.socket(socket, class_3532.method_15363(clip, 0, mesh.duration()),
                            new Vector3f())
                    .add(mesh.pivot())
                    .mul(SCALE);
            turn.transform(p);
            return p.add(pivot).mul(shrink);
        }

        /** A distance scaled with her. */
        float size(final float blocks) {
            // Sizes follow the figure: a 5000-block radius at shrink 0.01 is drawn 50 blocks wide.
            return blocks * shrink;
        }

        /** The point dropped to the ground below it. */
        Vector3f under(final Vector3f p) {
            // Only y changes, to the shrunk ground height; x and z stay as given.
            return new Vector3f(p.x, ground, p.z);
        }

        /** Where she faces. */
        Vector3f front() {
            // The model's local +z turned by her rotation; blood() sprays opposite to it.
            return turn.transform(new Vector3f(0, 0, 1));
        }
    }

    /**
     * A strong warm key light raised and coming mostly against the strike's facing, partly to one
     * side, a red fill from below and low ambient light, used only while the giant is drawn before
     * the event.
     */
    private static void eventLight(final WorldCanvas c, final ClientStrike strike) {
        final class_243 out = forward(strike.yaw);
        final Vector3f key = new Vector3f(
                (float) (-out.field_1352 * 0.55 - out.field_1350 * 0.45), 0.65f,
                (float) (-out.field_1350 * 0.55 + out.field_1352 * 0.45)).normalize();
        c.lighting.sun(key, 2.4f, 0xFFF2EA);
        c.lighting.fill(new Vector3f(0, -1, 0), 0.55f, 0xC8303A);
        c.lighting.ambient = 0.06f;
    }

    private static void ball(final WorldCanvas c, final Her her, final ClientStrike strike, final float t) {
        // grow runs from 0.6 s before SOULS to 2.5 s after it; on then falls back to nothing over
        // the 0.8 s after DEATH, which ends the early return below.
        final float grow = Ease.smooth(Ease.span(t,
                Timings.ThirdImpact.SOULS - 0.6f, Timings.ThirdImpact.SOULS + 2.5f));
        final float on = grow * (1f - Ease.span(t, Timings.ThirdImpact.DEATH, Timings.ThirdImpact.DEATH + 0.8f));
        if (on <= 0f) return;
        final Vector3f left = her.at("palm.L");
        final Vector3f right = her.at("palm.R");
        final Vector3f mid = new Vector3f(left).add(right).mul(0.5f);
        // The radius is the larger of 45% of the gap between the palms and a shrunk 5000 blocks,
        // and starts at half of that when grow is 0.
        final float r = Math.max(left.distance(right) * 0.45f, her.size(5000f)) * (0.5f + 0.5f * grow);
        // A pulse that stays between 0.9 and 1.0 of the ball's brightness.
        final float pulse = 0.90f + 0.10f * class_3532.method_15374(t * 7.0f);
        final Vector3f below = her.under(mid);
        // Two beams stand from the ground under the ball up to its centre, a wide faint red one
        // and a narrower brighter one.
        Geo.beam(c.glowTex(Textures.BEAM), below, mid,
                r * 7f, r * 1.6f, Geo.argb(0f, BALL), Geo.argb(0.35f * on, BALL),
                0f, 0f);
        Geo.beam(c.glowTex(Textures.BEAM), below, mid,
                r * 2.5f, r * 0.8f, Geo.argb(0.10f * on, SOUL), Geo.argb(0.50f * on, SOUL),
                0f, 0f);
        // Three layered glows: a wide faint halo, a pulsing middle and a small bright core.
        Geo.billboard(c.glowTex(Textures.GLOW), mid, c.right, c.up, r * 9f, 0f, Geo.argb(0.22f * on, BALL));
        Geo.billboard(c.glowTex(Textures.GLOW), mid, c.right, c.up, r * 3.2f, 0f,
                Geo.argb(0.75f * on * pulse, BALL));
        Geo.billboard(c.glowTex(Textures.GLOW), mid, c.right, c.up, r * 1.6f, 0f, Geo.argb(0.9f * on, 0xFF6A5A));
        // sparks swirling inside the ball
        final Random random = new Random(strike.seed ^ 0xba11L);
        for (int i = 0; i < 46; i++) {
            // Each spark turns at its own rate, from 0.6 to 1.6 radians per second, on top of a
            // random starting angle.
            final float a = random.nextFloat() * 6.2831855f + t * (0.6f + random.nextFloat());
            final float b = (random.nextFloat() - 0.5f) * 3.1415927f;
            // The square root spreads sparks evenly over the disc rather than bunching them at the
            // centre.
            final float d = r * 0.85f * (float) Math.sqrt(random.nextFloat());
            final Vector3f p = new Vector3f(mid).add(
                    class_3532.method_15362(a) * class_3532.method_15362(b) * d,
                    class_3532.method_15374(b) * d,
                    class_3532.method_15374(a) * class_3532.method_15362(b) * d);
            Geo.billboard(c.glowTex(Textures.GLOW), p, c.right, c.up, r * 0.35f, 0f,
                    Geo.argb(0.8f * on, 0xFFC0B0));
        }
    }

    private static void stream(final WorldCanvas c, final Her her, final ClientStrike strike, final float t) {
        // Fades in around SOULS and out over the 0.8 s centred on DEATH.
        final float on = Ease.smooth(Ease.span(t,
                Timings.ThirdImpact.SOULS - 0.8f, Timings.ThirdImpact.SOULS + 1.5f))
                * (1f - Ease.span(t, Timings.ThirdImpact.DEATH - 0.4f, Timings.ThirdImpact.DEATH + 0.4f));
        if (on <= 0f) return;
        // the ball between her palms, unshrunk
        final Vector3f ball = new Vector3f(her.at("palm.L")).add(her.at("palm.R")).mul(0.5f / her.shrink());
        final float herDistance = ball.length();
        final class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        // The sea height relative to the camera, where every mote starts.
        final float sea = (float) (SEA_LEVEL - eye.field_1351);
        // The option value counts chunks, as the chunk loop in cues shows, so multiplying by 16
        // gives the loaded land radius in blocks.
        final double land = class_310.method_1551().field_1690.method_38521() * 16.0;
        // Seeded per strike and rebuilt each frame, so each mote keeps its bearing, distance and
        // speed from frame to frame.
        final Random random = new Random(strike.seed ^ 0x5ea15L);
        final Vector3f a = new Vector3f(), p = new Vector3f(), q = new Vector3f();
        for (int i = 0; i < STREAM; i++) {
            final float bearing = random.nextFloat() * 6.2831855f;
            // log-spread from the edge of the loaded land out to FAR_OUT
            final float out = (float) (land * Math.pow(FAR_OUT / land, random.nextFloat()));
            final float phase = random.nextFloat();
            final float speed = 0.09f + 0.08f * random.nextFloat();
            final float lift = 0.25f + 0.5f * random.nextFloat();
            // u loops from 0 to 1 along the path: phase 0.9, speed 0.1 and 3 seconds after SOULS
            // give (0.9 + 0.3) % 1 = 0.2.
            float u = (phase + (t - Timings.ThirdImpact.SOULS) * speed) % 1f;
            // Before SOULS the remainder is negative and is wrapped back into 0..1.
            if (u < 0f) u += 1f;
            a.set(class_3532.method_15362(bearing) * out, sea,
                    class_3532.method_15374(bearing) * out);
            // p is the head and q a point 0.035 further back along the same path, so each mote is
            // drawn as a short streak.
            path(a, ball, lift, u, p);
            path(a, ball, lift, Math.max(0f, u - 0.035f), q);
            final float alpha = on * class_3532.method_15374(u * 3.1415927f) * 0.9f;
            // All random draws are taken above this skip, so skipping a faint mote does not shift
            // the values of the ones after it.
            if (alpha <= 0.01f) continue;
            // The lengths before toHer are kept so sp and sq can scale widths by how much each
            // point was pulled in.
            final float dp = p.length(), dq = q.length();
            toHer(p, herDistance, her.shrink(), land);
            toHer(q, herDistance, her.shrink(), land);
            final float sp = p.length() / Math.max(dp, 1f), sq = q.length() / Math.max(dq, 1f);
            // Width grows with true distance, 0.4% of it but never under 3 blocks.
            final float size = Math.max(3f, dp * 0.004f);
            Geo.beam(c.glowTex(Textures.BEAM), q, p,
                    size * 0.3f * sq, size * 0.6f * sp, Geo.argb(0f, SOUL), Geo.argb(alpha * 0.7f, SOUL), 0f, 0f);
            Geo.billboard(c.glowTex(Textures.GLOW), p, c.right, c.up, size * 1.4f * sp, 0f,
                    Geo.argb(alpha, SOUL_CORE));
        }
    }

    /** A point along a quadratic arc from a to b, lifted by {@code lift}. */
    private static void path(final Vector3f a, final Vector3f b, final float lift, final float u,
                             final Vector3f out) {
        // A target below the start is not given extra rise.
        final float rise = Math.max(b.y - a.y, 0f);
        // The control point is 15% of the way across, lifted by 0.6 to 1.35 times the climb, so
        // the arc leaves the sea steeply and bends toward the ball.
        final float cx = a.x + (b.x - a.x) * 0.15f, cy = a.y + rise * (0.6f + lift), cz = a.z + (b.z - a.z) * 0.15f;
        final float v = 1f - u;
        // A quadratic Bezier: u = 0 gives a, u = 1 gives b.
        out.set(v * v * a.x + 2f * v * u * cx + u * u * b.x,
                v * v * a.y + 2f * v * u * cy + u * u * b.y,
                v * v * a.z + 2f * v * u * cz + u * u * b.z);
    }

    /** Pulls a point beyond the loaded land in toward her shrunk distance, in place. */
    private static Vector3f toHer(final Vector3f rel, final float herDistance, final float shrink,
                                  final double land) {
        // Points inside 90% of the land radius are returned unchanged, and farther ones are
        // brought between the land edge and her drawn distance.
        final float d = rel.length();
        final float near = (float) (land * 0.9);
        if (d <= near) return rel;
        // Her drawn distance is never let fall within 5% beyond the near limit, so the log blend
        // below has room.
        final float drawnHer = Math.max(herDistance * shrink, near * 1.05f);
        final float drawn;
        // Beyond her true distance the remaining offset is simply shrunk, matching how she is
        // drawn.
        if (d >= herDistance) {
            drawn = drawnHer + (d - herDistance) * shrink;
        } else {
            // Between near and her true distance the drawn distance follows the log of d: with
            // near 180 and her at 18000, d = 1800 gives u = 0.5, halfway from near to her drawn
            // distance.
            final float u = (float) (Math.log(d / near) / Math.log(Math.max(herDistance / near, 1.0001f)));
            drawn = near + (drawnHer - near) * u;
        }
        // Only the length changes; the direction from the camera is kept, and the vector is
        // changed in place.
        return rel.mul(drawn / d);
    }

    private static void souls(final WorldCanvas c, final ClientStrike strike, final float t) {
        final class_638 level = class_310.method_1551().field_1687;
        if (level == null || SOULS_LET_GO.isEmpty()) return;
        // All souls fade out over the second after DEATH, and none are drawn after it.
        final float gone = 1f - Ease.span(t, Timings.ThirdImpact.DEATH, Timings.ThirdImpact.DEATH + 1f);
        if (gone <= 0f) return;
        final float now = level.method_8510() + c.partialTick;
        // Seconds since SOULS; before then the souls only rise and sway.
        final float pull = t - Timings.ThirdImpact.SOULS;
        // The unshrunk world midpoint of the palms, the same ball that ball() draws shrunk.
        final class_243 ball = giantSocket(strike, "palm.L", Timings.ThirdImpact.clip(t))
                .method_1019(giantSocket(strike, "palm.R", Timings.ThirdImpact.clip(t))).method_1021(0.5);
        final double land = class_310.method_1551().field_1690.method_38521() * 16.0;
        for (final Soul s : SOULS_LET_GO) {
            // Age in seconds from the soul's birth tick; souls with a later birth are skipped.
            final float age = (now - s.born()) / 20f;
            if (age < 0f) continue;
            final float sway = s.seed() * 6.2831855f;
            // Sways sideways in a loop whose size grows from 3 to 7 blocks with the seed.
            double x = s.x() + class_3532.method_15374(age * 0.7f + sway) * (3f + 4f * s.seed());
            // Rises 4 to 9 blocks a second, plus an eased 6-block jump over the first 1.2 seconds.
            double y = s.y() + (4f + 5f * s.seed()) * age + 6f * Ease.out(age / 1.2f);
            double z = s.z() + class_3532.method_15362(age * 0.6f + sway * 1.3f) * (3f + 4f * s.seed());
            // Before the pull the streak trails 3 blocks straight below the soul.
            double tx = x, ty = y - 3.0, tz = z;
            if (pull > 0f) {
                // drawn toward the ball between her palms
                final float go = Math.max(0f, pull - 0.4f * s.seed());
                // Travel grows with the square of time: go = 2 with seed 0 gives 30 * 4 = 120
                // blocks toward the ball.
                final double travelled = 30.0 * go * go * (1.0 + s.seed());
                final class_243 way = ball.method_1023(x, y, z).method_1029();
                // The streak's tail lags by 6 + 12 * go blocks: for go = 2 and 120 blocks
                // travelled the tail is at 90 blocks, a 30-block streak.
                final double behind = Math.max(0.0, travelled - 6.0 - 12.0 * go);
                tx = x + way.field_1352 * behind;
                ty = y + way.field_1351 * behind;
                tz = z + way.field_1350 * behind;
                x += way.field_1352 * travelled;
                y += way.field_1351 * travelled;
                z += way.field_1350 * travelled;
            }
            final Vector3f p = c.rel(x, y, z);
            final float d = p.length();
            // Souls beyond 95% of the land radius are not drawn.
            if (d > land * 0.95) continue;
            // Fades in over a third of a second and out between 70% and 95% of the land radius.
            final float fade = Math.min(1f, age * 3f) * gone
                    * (1f - class_3532.method_15363((float) ((d - land * 0.7) / (land * 0.25)), 0f, 1f));
            if (fade <= 0.01f) continue;
            final float twinkle = 0.75f + 0.25f * class_3532.method_15374(age * (5f + 3f * s.seed()) + sway);
            // Width grows with distance at 0.6% of it, at least 0.9 blocks.
            final float size = Math.max(0.9f, d * 0.006f);
            Geo.beam(c.glowTex(Textures.BEAM), c.rel(tx, ty, tz), p, size * 0.2f, size * 0.45f,
                    Geo.argb(0f, SOUL), Geo.argb(0.55f * fade, SOUL), 0f, 0f);
            Geo.billboard(c.glowTex(Textures.GLOW), p, c.right, c.up, size * 2.2f, 0f,
                    Geo.argb(0.35f * fade * twinkle, SOUL));
            Geo.billboard(c.glowTex(Textures.GLOW), p, c.right, c.up, size * 0.8f, 0f,
                    Geo.argb(0.9f * fade * twinkle, SOUL_CORE));
        }
    }

    private static void blood(final WorldCanvas c, final Her her, final ClientStrike strike, final float t) {
        // Only drawn from DEATH until four seconds after HEAD.
        if (t < Timings.ThirdImpact.DEATH || t > Timings.ThirdImpact.HEAD + 4f) return;
        final Random random = new Random(strike.seed ^ 0xb100dL);
        // One model unit in drawn blocks, so speeds and widths below are in model units scaled
        // like the figure.
        final float unit = her.size(SCALE);
        final Vector3f back = her.front().negate();
        final int count = 700;
        for (int i = 0; i < count; i++) {
            final float share = (float) i / count;
            // Drops leave over 2.8 seconds, bunched early: drop 350 of 700 has share 0.5 and
            // leaves 0.7 s after DEATH.
            final float emit = Timings.ThirdImpact.DEATH + 2.8f * share * share;
            // Later drops are up to 35% slower.
            final float speed = (0.09f + 0.13f * random.nextFloat()) * (1f - 0.35f * share);
            final float sx = (random.nextFloat() - 0.5f) * 0.5f;
            final float sy = (random.nextFloat() - 0.5f) * 0.5f;
            final float sz = (random.nextFloat() - 0.5f) * 0.5f;
            final float width = 0.0016f + 0.0035f * random.nextFloat();
            // The random draws above come before these skips, so each drop keeps its values at
            // every t.
            if (emit > t) continue;
            final float age = t - emit;
            final float life = 5f;
            if (age > life) continue;
            // sprayed from the neck, backward and up, then falling
            final Vector3f neck = her.at("neck", Timings.ThirdImpact.clip(emit));
            final Vector3f chest = her.at("chest", Timings.ThirdImpact.clip(emit));
            // The spray points along the chest-to-neck line, bent backward by three quarters of
            // her back direction, then jittered by up to a quarter unit on each axis.
            final Vector3f dir = new Vector3f(neck).sub(chest).normalize().add(new Vector3f(back).mul(0.75f))
                    .normalize().add(sx, sy, sz).normalize();
            final Vector3f v = dir.mul(speed * unit);
            final Vector3f p = new Vector3f(neck).add(new Vector3f(v).mul(age));
            // Falls with a constant pull proportional to the age squared, giving the arc.
            p.y -= 0.012f * unit * age * age;
            final Vector3f tail = new Vector3f(p).sub(new Vector3f(v).mul(0.12f));
            // Fades in over a twelfth of a second and out evenly over its 5-second life.
            final float a = (1f - age / life) * Math.min(1f, age * 12f);
            Geo.beam(c.glowTex(Textures.BEAM), tail, p, width * unit * 1.8f, width * unit,
                    Geo.argb(0.5f * a, BLOOD_DARK), Geo.argb(0.9f * a, BLOOD), 0f, 0f);
        }
        // A short flash at the neck just after DEATH.
        final float burst = Ease.pulse(t, Timings.ThirdImpact.DEATH + 0.05f, 0.05f, 0.8f);
        if (burst > 0f) {
            final Vector3f neck = her.at("neck");
            Geo.billboard(c.glowTex(Textures.GLOW), neck, c.right, c.up, 0.06f * unit * burst, 0f,
                    Geo.argb(0.6f * burst, 0xC0101C));
        }
    }

    private static void fall(final WorldCanvas c, final Her her, final ClientStrike strike, final float t) {
        final float landed = t - LANDS;
        if (landed <= 0f) return;
        final float unit = her.size(SCALE);
        // The sockets are taken at the laid pose, so the flash, ring and dust sit where the body
        // comes to rest.
        final float laid = Timings.ThirdImpact.clip(Timings.ThirdImpact.LAID);
        // A flash on the ground under the chest at the moment of landing.
        final float flash = Ease.pulse(t, LANDS, 0.04f, 1.2f);
        if (flash > 0f) {
            final Vector3f chest = her.under(her.at("chest", laid));
            Geo.billboard(c.glowTex(Textures.GLOW), chest, c.right, c.up, 0.5f * unit * flash, 0f,
                    Geo.argb(0.55f * flash, 0xFFE2D4));
        }
        // For six seconds a ring spreads from 10% to the full unit under the chest while fading.
        if (landed < 6f) {
            final Vector3f chest = her.under(her.at("chest", laid));
            final float out = unit * (0.1f + 0.9f * Ease.out(landed / 6f));
            final float a = 0.5f * (1f - landed / 6f);
            Geo.ring(c.glowTex(Textures.RING), chest, new Vector3f(1, 0, 0), new Vector3f(0, 0, 1),
                    out * 0.85f, out, 64, Geo.argb(0f, 0xFFD8C8), Geo.argb(a, 0xFFD8C8), 0, 1f, 0f);
        }
        // Nine puffs at each of these six sockets, 54 in all.
        final String[] along = {"pelvis", "chest", "neck", "crown", "palm.L", "palm.R"};
        final Random random = new Random(strike.seed ^ 0xfa11L);
        // The dust fades between 16 and 30 seconds after landing.
        final float fade = 1f - Ease.span(landed, 16f, 30f);
        if (fade <= 0f) return;
        // dust thrown up along the fallen body
        for (final String socket : along) {
            final Vector3f at = her.under(her.at(socket, laid));
            for (int k = 0; k < 9; k++) {
                // As in blood(), every random draw for a puff comes before the age check so puffs
                // keep their values.
                final float delay = random.nextFloat() * 0.8f;
                final float ox = (random.nextFloat() - 0.5f) * 0.25f;
                final float oz = (random.nextFloat() - 0.5f) * 0.25f;
                final float spin = random.nextFloat() * 6.2831855f;
                final float age = landed - delay;
                if (age <= 0f) continue;
                final float grow = Ease.out(Math.min(1f, age / 5f));
                final Vector3f p = new Vector3f(at).add(
                        ox * unit * (0.4f + grow), unit * (0.02f + 0.12f * grow + 0.004f * age),
                        oz * unit * (0.4f + grow));
                final float size = unit * (0.06f + 0.16f * grow);
                // Puffs start blended halfway toward a hot colour and cool to FALL_DUST over four
                // seconds.
                final float lit = Math.max(0f, 1f - age / 4f);
                final int color = Geo.mix(FALL_DUST, 0xB0503C, 0.5f * lit);
                Geo.billboard(c.smokeTex(Textures.SMOKE), p, c.right, c.up, size, spin + age * 0.03f,
                        Geo.argb(0.75f * Math.min(1f, age * 2.5f) * fade, color));
            }
        }
    }

    private static void ruin(final WorldCanvas c, final ClientStrike strike, final float t) {
        // The ground only starts breaking 0.4 seconds in.
        if (t < 0.4f) return;
        final ThirdImpactSite.Site site = site(strike);
        final double y = strike.surfaceY;
        final class_243 centre = new class_243(site.x(), y, site.z());
        final float pit = site.pit();
        final float slabs = site.slabs();
        // the tears open outward from the site
        final float run = (t - 0.4f) * TEAR_SPEED;
        int index = 0;
        for (final Fractures.Crack tear : ThirdImpactSite.tears(site)) {
            final float[] xs = tear.xs();
            final float[] zs = tear.zs();
            final float[] along = tear.along();
            index++;
            // Points are taken in order and the loop stops at the first one the tear has not
            // reached.
            for (int k = 0; k < xs.length && !(along[k] > run); k++) {
                // Seconds since the tear reached this point.
                final float age = (run - along[k]) / TEAR_SPEED;
                // Half-width tapers from 0.5 + width / 2 at the start of the tear to 0.5 at its
                // end, following a 0.7 power.
                final float half = 0.5f + 0.5f * tear.width()
                        * (float) Math.pow(Math.max(0f, 1f - (along[k] - along[0]) / tear.length()), 0.7);
                // A stable value per tear and point that sets the puffs' side, height and spin.
                final float h = hash(index * 977 + k * 31);
                // The ground is never taken more than 10 blocks below the strike's surface.
                final double ground = Math.max(c.ground(xs[k], zs[k], y), y - 10.0);
                final class_243 at = new class_243(xs[k], ground, zs[k]);
                // Each point throws dust for 14 seconds, rising as it grows.
                if (age < 14f) {
                    final float grow = Ease.out(Math.min(1f, age / 3f));
                    final float alpha = 0.6f * Math.min(1f, age * 4f) * (1f - age / 14f);
                    for (int j = 0; j < 2; j++) {
                        // One puff on each side of the tear, along an angle set by the point's
                        // hash.
                        final float side = (j == 0 ? -1f : 1f) * half * 0.6f;
                        final class_243 p = at.method_1031(class_3532.method_15362(h * 9f) * side,
                                (12f + 26f * h) * grow + 2f * age, class_3532.method_15374(h * 9f) * side);
                        c.smoke(p, half * (1.2f + 1.4f * grow) + 6f, h * 6.2831855f + age * 0.08f + j,
                                Geo.argb(alpha, Geo.mix(RUIN_DUST, 0x9A5A3A, 0.3f * (1f - age / 14f))));
                    }
                }
                // Every other point also glows from 4 blocks below the ground.
                if ((k & 1) == 0) {
                    final float glow = 0.3f * Math.min(1f, age * 2f);
                    c.glow(at.method_1031(0, -4, 0), half * 2.2f + 6f, Geo.argb(glow, MAGMA));
                }
            }
        }
        // The pit breaks open 2.85 seconds in, the same time shake() starts the heave.
        final float broke = t - 2.85f;
        if (broke <= 0f) return;
        // A flash that decays quickly: 0.4 seconds after the break it is e^-1, about 0.37 of full.
        final float flash = (float) Math.exp(-broke * 2.5f);
        if (flash > 0.01f) {
            c.glow(centre.method_1031(0, pit * 0.4, 0), pit * 4f * flash + 1f,
                    Geo.argb(0.75f * flash, 0xFFE6D0));
        }
        c.glow(centre.method_1031(0, 20, 0), pit * 2.4f, Geo.argb(0.3f * Math.min(1f, broke * 1.5f), MAGMA));
        // the column of smoke rising from the pit
        final Random random = new Random(strike.seed ^ 0x5e7eL);
        for (int i = 0; i < 70; i++) {
            final float a = random.nextFloat() * 6.2831855f;
            final float d = pit * 0.9f * (float) Math.sqrt(random.nextFloat());
            final float speed = 70f + 150f * random.nextFloat();
            final float delay = random.nextFloat() * 1.6f;
            final float base = 40f + 45f * random.nextFloat();
            final float spin = random.nextFloat() * 6.2831855f;
            final float age = broke - delay;
            if (age <= 0f) continue;
            // Each puff climbs fast and slows, approaching speed / 0.7 blocks, plus 4 blocks a
            // second: a puff with speed 70 tends to 100 + 4 * age.
            final float rise = speed * (1f - (float) Math.exp(-age * 0.7f)) / 0.7f + 4f * age;
            final float size = base * (1f + 0.12f * age);
            // Low puffs take on the hot colour and lose it as they climb past a share of the pit's
            // radius.
            final float lit = (float) Math.exp(-rise / (pit * 0.7f));
            final int color = Geo.mix(RUIN_DUST, 0xD0602E, 0.75f * lit);
            // Fades in over half a second and out over 90 seconds.
            final float alpha = Math.min(1f, age * 2f) * 0.6f
                    * (1f - class_3532.method_15363(age / 90f, 0f, 1f));
            c.smoke(centre.method_1031(class_3532.method_15362(a) * d, rise, class_3532.method_15374(a) * d), size,
                    spin + age * 0.04f, Geo.argb(alpha, color));
        }
        // the ring of dust spreading from the pit out to the slabs
        for (int i = 0; i < 56; i++) {
            // 56 directions around the pit, each nudged by a stable hash.
            final float a = i / 56f * 6.2831855f + hash(i * 31 + 7) * 0.1f;
            for (int ring = 0; ring < 4; ring++) {
                // Four radii per direction, spread from the pit's edge out to the slabs with a
                // stable jitter inside each quarter.
                final float r = pit + (slabs - pit) * (ring + hash(i * 17 + ring * 5)) / 4f;
                // Dust appears as the ring reaches its radius: at 520 blocks it arrives 520 / 260
                // = 2 seconds after the break.
                final float age = broke - r / PIT_SPEED;
                if (age <= 0f || age > 12f) continue;
                final double gx = site.x() + class_3532.method_15362(a) * r;
                final double gz = site.z() + class_3532.method_15374(a) * r;
                final float grow = Ease.out(Math.min(1f, age / 2.5f));
                final float alpha = 0.55f * Math.min(1f, age * 4f) * (1f - age / 12f);
                c.smoke(new class_243(gx, Math.max(c.ground(gx, gz, y), y - 10.0) + 10.0 + 30.0 * grow + 2.0 * age,
                        gz), 18f + 30f * grow, a * 3f + ring + age * 0.06f, Geo.argb(alpha, RUIN_DUST));
            }
        }
    }

    /**
     * The site is rebuilt from the strike each call, so the tears and radii come from the same
     * target, basin radius and seed every frame.
     */
    private static ThirdImpactSite.Site site(final ClientStrike strike) {
        return new ThirdImpactSite.Site(strike.target.field_1352, strike.target.field_1350,
                FirstImpactFx.basinRadius(strike.target), strike.seed);
    }

    /**
     * Draws the standalone giant under the current sky light; the pivot is found the same way as
     * in drawStrike.
     */
    private static void giant(final WorldCanvas c, final class_243 ground, final float scale,
                              final Quaternionf turn, final float clip) {
        final SkinnedMesh mesh = SkinnedMesh.get(MESH);
        final class_243 pivot = ground.method_1023(0, GROUND * scale, 0);
        light(c);
        final Billows.Sky sky = c.billows.sky;
        c.figure(mesh, pivot, turn, scale, class_3532.method_15363(clip, 0, mesh.duration()), EARTH,
                low(sky.haze(), AIR_THICKNESS), high(sky.overhead(), AIR_HEIGHT));
    }

    /**
     * With the sun above the threshold it lights from the sun at 0.5 to 3.1 strength; otherwise a
     * dim bluish light from the opposite direction takes its place.
     */
    private static void light(final WorldCanvas c) {
        final Billows.Sky sky = c.billows.sky;
        final float sun = sky.sunStrength();
        if (sun > 0.05f) {
            c.lighting.sun(sky.toSun(), 0.5f + 2.6f * sun, sky.sunColor());
        } else {
            c.lighting.sun(new Vector3f(sky.toSun()).negate(), 0.5f, 0x9AB0E0);
        }
        c.lighting.fill(new Vector3f(0, -1, 0), 0.25f + 0.3f * sun, 0x8A7A7A);
        c.lighting.ambient = 0.05f + 0.1f * sun;
    }

    /**
     * Unpacks 0xRRGGBB to 0..1 channels: 0xFF8000 gives 1, about 0.502 and 0, with the thickness
     * as the fourth value.
     */
    private static Vector4f low(final int rgb, final float thickness) {
        return new Vector4f((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f, thickness);
    }

    /**
     * The fourth value is the reciprocal of the height, 1 / 8000 = 0.000125 for AIR_HEIGHT.
     */
    private static Vector4f high(final int rgb, final float height) {
        return new Vector4f((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f,
                1f / height);
    }

    private static void crosses(final WorldCanvas c, final float now) {
        // After the event every cross stays until 210 seconds past endedAt whatever its age;
        // otherwise each cross is removed 150 seconds after it was born.
        CROSSES.removeIf(cross -> happened && endedAt >= 0
                ? (now - endedAt) / 20f > STAND_AFTER + FADE_AFTER
                : (now - cross.born()) / 20f > CROSS_LIFE);
        // draw only every nth cross so at most about MAX_DRAWN are drawn
        final int every = Math.max(1, CROSSES.size() / MAX_DRAWN);
        int index = 0;

        for (final Cross cross : CROSSES) {
            if (index++ % every != 0) continue;
            final float age = (now - cross.born()) / 20f;
            if (age < 0f) continue;
            // The stem grows over 0.6 s and the arms start 0.35 s later.
            final float up = Ease.out(age / 0.6f);
            final float arms = Ease.out((age - 0.35f) / 0.6f);
            // bright when it appears, then slowly dimming
            float burn = age < 0.4f ? 1.6f - 1.5f * age
                    : 1.0f - 0.25f * class_3532.method_15363((age - 0.4f) / 60f, 0, 1);
            // burn starts at 1.6, reaches 1.0 at 0.4 s, loses a quarter more over the next minute,
            // and flickers by up to 6% at a rate set by the seed.
            burn *= 0.94f + 0.06f * class_3532.method_15374(age * (4f + 2f * cross.seed()) + cross.seed() * 20f);
            burn *= afterFade(now) * crowded(now);
            // Before the event, crosses fade over the 30 seconds after STAND_AFTER, ending at 150
            // seconds, the age at which they are removed.
            if (!happened || endedAt < 0) burn *= 1f - Ease.smooth((age - STAND_AFTER) / 30f);
            if (burn <= 0.01f) continue;
            final float h = cross.height();
            final class_243 base = new class_243(cross.x(), cross.y() - 3.0, cross.z());
            // faint close to the camera
            final double near = Math.sqrt(c.rel(base).lengthSquared());
            // Crosses within 90 blocks are hidden and fade in out to 270 blocks.
            burn *= Ease.smooth(class_3532.method_15363((float) (near - 90.0) / 180f, 0, 1));
            if (burn <= 0.01f) continue;
            cross(c, base, h, up, arms, cross.seed(), burn);
        }
    }

    /**
     * Draws one cross from base up to h * up, with the stem built of a halo, a bright flare at the
     * foot, the shaft and a tapering tip.
     */
    private static void cross(final WorldCanvas c, final class_243 base, final float h, final float up,
                              final float arms, final float seed, final float burn) {
        final class_243 top = base.method_1031(0, h * up, 0);
        // Foot width is 5% of the height, the waist 2.8%.
        final float foot = h * 0.05f;
        final float waist = h * 0.028f;
        c.beam(base, top, foot * 2.6f, waist * 2.2f, Geo.argb(Math.min(1f, 0.09f * burn), CROSS_GLOW),
                Geo.argb(Math.min(1f, 0.05f * burn), CROSS_GLOW));
        // The flare reaches 9% of the height, the crossbar sits at 80%.
        final class_243 flare = base.method_1031(0, h * 0.09 * up, 0);
        c.beam(base, flare, foot * 2f, foot, Geo.argb(Math.min(1f, 0.7f * burn), CROSS_CORE),
                Geo.argb(Math.min(1f, 0.75f * burn), CROSS_CORE));
        final class_243 bar = base.method_1031(0, h * 0.8 * up, 0);
        c.beam(flare, bar, foot, waist, Geo.argb(Math.min(1f, 0.75f * burn), CROSS_CORE),
                Geo.argb(Math.min(1f, 0.75f * burn), CROSS_CORE));
        c.beam(bar, top, waist, waist * 0.15f, Geo.argb(Math.min(1f, 0.75f * burn), CROSS_CORE),
                Geo.argb(Math.min(1f, 0.4f * burn), CROSS_CORE));
        c.beam(base, bar, foot * 0.55f, waist * 0.45f, Geo.argb(Math.min(1f, 0.3f * burn), CROSS_GLOW),
                Geo.argb(Math.min(1f, 0.25f * burn), CROSS_GLOW));
        if (arms > 0f) {
            // the arms face the camera
            final Vector3f toward = c.rel(base);
            final float flat = (float) Math.sqrt(toward.x * toward.x + toward.z * toward.z);
            final double reach = h * 0.24 * arms;
            // The arms run level, across the line to the camera; straight overhead they fall back
            // to the x axis.
            final class_243 side = flat < 0.001f ? new class_243(reach, 0, 0)
                    : new class_243(-toward.z / flat * reach, 0, toward.x / flat * reach);
            final int core = Geo.argb(Math.min(1f, 0.9f * burn), CROSS_CORE);
            final int tip = Geo.argb(Math.min(1f, 0.45f * burn), CROSS_CORE);
            c.beam(bar, bar.method_1019(side), waist * 1.1f, waist * 0.12f, core, tip);
            c.beam(bar, bar.method_1020(side), waist * 1.1f, waist * 0.12f, core, tip);
            // A wide faint glow spans the whole crossbar.
            c.beam(bar.method_1020(side), bar.method_1019(side), waist * 2.2f, waist * 2.2f,
                    Geo.argb(Math.min(1f, 0.06f * burn), CROSS_GLOW), Geo.argb(Math.min(1f, 0.06f * burn), CROSS_GLOW));
            c.glow(bar, h * 0.08f, Geo.argb(Math.min(1f, 0.1f * burn), CROSS_CORE));
        }
        // A glow two blocks above the base lights the ground at its foot.
        c.glow(base.method_1031(0, 2, 0), h * 0.12f, Geo.argb(Math.min(1f, 0.12f * burn), CROSS_GLOW));
    }

    /**
     * Draws the sea as a flat disc of quads at sea level around the camera, out to r1, with each
     * ring's vertices passed through beyondLand.
     */
    private static void sea(final WorldCanvas c) {
        final class_310 minecraft = class_310.method_1551();
        final class_243 eye = minecraft.field_1773.method_19418().method_19326();
        // The disc starts at 60% of the land radius.
        final double r0 = minecraft.field_1690.method_38521() * 16.0 * 0.6;
        final double r1 = 126000.0;
        final int rings = 40;
        final int segments = 160;
        final float y = (float) (SEA_LEVEL - eye.field_1351);
        final int haze = c.billows.sky.haze();
        final class_4588 vc = c.solid();
        final float[] cos = new float[segments + 1];
        final float[] sin = new float[segments + 1];
        for (int j = 0; j <= segments; j++) {
            cos[j] = class_3532.method_15362(j * 6.2831855f / segments);
            sin[j] = class_3532.method_15374(j * 6.2831855f / segments);
        }
        // rings spaced logarithmically from near the camera out to r1
        for (int i = 0; i < rings; i++) {
            // Rings are spaced by a constant ratio: with r0 = 115.2 the ratio is (126000 /
            // 115.2)^(1/40), about 1.19 per ring.
            final float ra = (float) (r0 * Math.pow(r1 / r0, (double) i / rings));
            final float rb = (float) (r0 * Math.pow(r1 / r0, (double) (i + 1) / rings));
            // The camera's height above the sea is passed as -y, and each ring has one colour for
            // its inner and one for its outer edge.
            final int colorA = 0xFF000000 | seaColor(ra, -y, haze);
            final int colorB = 0xFF000000 | seaColor(rb, -y, haze);
            for (int j = 0; j < segments; j++) {
                seaVertex(c, vc, cos[j] * ra, y, sin[j] * ra, colorA);
                seaVertex(c, vc, cos[j] * rb, y, sin[j] * rb, colorB);
                seaVertex(c, vc, cos[j + 1] * rb, y, sin[j + 1] * rb, colorB);
                seaVertex(c, vc, cos[j + 1] * ra, y, sin[j + 1] * ra, colorA);
            }
        }
    }

    private static int seaColor(final float r, final float height, final int haze) {
        // graze is 0 looking straight down and approaches 1 toward the horizon; the floor of 1 on
        // the height keeps it defined when the camera is at or below the sea.
        final float graze = 1f - Math.max(height, 1f) / (float) Math.sqrt(height * height + r * r);
        // The sixth power keeps the near colour until the view is close to grazing.
        int sea = Geo.mix(SEA_NEAR, SEA_FAR, (float) Math.pow(class_3532.method_15363(graze, 0f, 1f), 6.0));
        sea = Geo.mix(RED_SEA, sea, settled());
        // Haze grows with distance from 15% toward 85%: at 90000 blocks it is 0.15 + 0.7 * (1 -
        // 1/e), about 0.59.
        return Geo.mix(sea, haze, 0.15f + 0.7f * (float) (1.0 - Math.exp(-r / 90000.0)));
    }

    /**
     * Eight dark blocks standing out of the sea around the facing, growing as the sky settles.
     */
    private static void pillars(final WorldCanvas c) {
        final float on = settled();
        if (on <= 0.01f) return;
        final class_243 out = forward(facing);
        final class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        final int haze = c.billows.sky.haze();
        final class_4588 vc = c.solid();
        for (final float[] p : PILLARS) {
            final float bearing = p[0] * 0.017453292f;
            // The facing turned by the pillar's bearing gives its direction from the camera.
            final float px = (float) (out.field_1352 * class_3532.method_15362(bearing)
                    - out.field_1350 * class_3532.method_15374(bearing));
            final float pz = (float) (out.field_1350 * class_3532.method_15362(bearing)
                    + out.field_1352 * class_3532.method_15374(bearing));
            // Pillars start at 30% of their full height and grow to 100% as settled reaches 1.
            final float distance = p[1], tall = p[4] * (0.30f + 0.70f * on);
            final Vector3f foot = new Vector3f(px * distance,
                    (float) (SEA_LEVEL - eye.field_1351) - 120f, pz * distance);
            final Vector3f toward = new Vector3f(-px, 0, -pz), across = new Vector3f(-pz, 0, px);
            // The up axis leans toward the camera and across by the pillar's two lean angles.
            final Vector3f up = new Vector3f(0, 1, 0)
                    .add(new Vector3f(toward).mul(class_3532.method_15374(p[5] * 0.017453292f)))
                    .add(new Vector3f(across).mul(class_3532.method_15374(p[6] * 0.017453292f))).normalize();
            final float hw = p[2] * 0.5f, hd = p[3] * 0.5f;
            // corners: base ring then top ring, the top slanted across the width
            final Vector3f[] corners = new Vector3f[8];
            for (int k = 0; k < 4; k++) {
                // Corners go around the base as (-hw, -hd), (hw, -hd), (hw, hd), (-hw, hd); the
                // top four repeat them in the same order.
                final float sx = (k == 1 || k == 2) ? hw : -hw;
                final float sz = k >= 2 ? hd : -hd;
                final Vector3f side = new Vector3f(across).mul(sx)
                        .add(new Vector3f(toward).mul(sz));
                corners[k] = new Vector3f(foot).add(side);
                // The top's height drops by slant * width from the -hw side to the +hw side,
                // giving the sloped top.
                final float top = tall + 120f - p[7] * p[2] * (sx / hw * 0.5f + 0.5f);
                corners[k + 4] = new Vector3f(foot).add(side).add(new Vector3f(up).mul(top));
            }
            // aerial perspective by distance
            final float clear = (float) Math.exp(-distance / 30000.0);
            final int front = Geo.mix(Geo.scale(PILLAR, 0.95f), haze, 0.75f * (1 - clear));
            final int dark = Geo.mix(Geo.scale(PILLAR, 0.70f), haze, 0.75f * (1 - clear));
            final int light = Geo.mix(Geo.scale(0x6A6A84, 1.00f), haze, 0.70f * (1 - clear));

            // The faces below use the corners after this call, so they are drawn as beyondLand
            // leaves them.
            for (final Vector3f v0 : corners) c.beyondLand(v0);
            // Four sides and the top are drawn, the side facing the camera lighter; there is no
            // bottom face.
            pillarFace(vc, corners[0], corners[1], corners[5], corners[4], front);
            pillarFace(vc, corners[1], corners[2], corners[6], corners[5], dark);
            pillarFace(vc, corners[3], corners[0], corners[4], corners[7], dark);
            pillarFace(vc, corners[2], corners[3], corners[7], corners[6], dark);
            pillarFace(vc, corners[4], corners[5], corners[6], corners[7], light); // top
        }
    }

    private static void pillarFace(final class_4588 vc, final Vector3f a, final Vector3f b,
                                   final Vector3f c, final Vector3f d, final int rgb) {
        final int argb = 0xFF000000 | rgb;
        Geo.vertex(vc, a.x, a.y, a.z, argb);
        Geo.vertex(vc, b.x, b.y, b.z, argb);
        Geo.vertex(vc, c.x, c.y, c.z, argb);
        Geo.vertex(vc, d.x, d.y, d.z, argb);
    }

    /** A glowing band around the horizon, strongest toward the facing. */
    private static void skyGlow(final WorldCanvas c) {
        final float on = settled();
        if (on <= 0.01f) return;
        final class_243 out = forward(facing);
        // The angle of the facing on the ground plane, against which each segment's weight is
        // measured.
        final float toward = (float) Math.atan2(out.field_1350, out.field_1352);
        final int segments = 64;
        final float far = 260000f;

        for (int i = 0; i < segments; i++) {
            final float a0 = i * 6.2831855f / segments, a1 = (i + 1) * 6.2831855f / segments;
            // Each segment keeps 35% strength behind and gains up to 65% more toward the facing,
            // by a squared term of the angle between them.
            final float w0 = 0.35f + 0.65f * (float) Math.pow(Math.max(0, class_3532.method_15362(a0 - toward)), 2.0);
            final float w1 = 0.35f + 0.65f * (float) Math.pow(Math.max(0, class_3532.method_15362(a1 - toward)), 2.0);
            // Two bands: a violet one up to 24 degrees and a pink one up to 8 degrees.
            glowBand(c, a0, a1, far, 24f, Geo.argb(0.85f * on * w0, SKY_VIOLET),
                    Geo.argb(0.85f * on * w1, SKY_VIOLET));
            glowBand(c, a0, a1, far, 8f, Geo.argb(0.70f * on * w0, SKY_PINK),
                    Geo.argb(0.70f * on * w1, SKY_PINK));
        }
    }

    private static void glowBand(final WorldCanvas c, final float a0, final float a1, final float far,
                                 final float height, final int argb0, final int argb1) {
        // from just below the horizon up to the given elevation in degrees
        final float e0 = -0.010471975f, e1 = height * 0.017453292f;
        final Vector3f p0 = c.beyondLand(new Vector3f(class_3532.method_15362(a0) * class_3532.method_15362(e0),
                class_3532.method_15374(e0), class_3532.method_15374(a0) * class_3532.method_15362(e0)).mul(far));
        final Vector3f p1 = c.beyondLand(new Vector3f(class_3532.method_15362(a1) * class_3532.method_15362(e0),
                class_3532.method_15374(e0), class_3532.method_15374(a1) * class_3532.method_15362(e0)).mul(far));
        final Vector3f p2 = c.beyondLand(new Vector3f(class_3532.method_15362(a1) * class_3532.method_15362(e1),
                class_3532.method_15374(e1), class_3532.method_15374(a1) * class_3532.method_15362(e1)).mul(far));
        final Vector3f p3 = c.beyondLand(new Vector3f(class_3532.method_15362(a0) * class_3532.method_15362(e1),
                class_3532.method_15374(e1), class_3532.method_15374(a0) * class_3532.method_15362(e1)).mul(far));
        // u stays at 0.5 and v runs from 1 at the bottom to 0 at the top of the texture.
        final class_4588 vc = c.glowTex(SKY_GLOW);
        Geo.vertex(vc, p0.x, p0.y, p0.z, 0.5f, 1, argb0);
        Geo.vertex(vc, p1.x, p1.y, p1.z, 0.5f, 1, argb1);
        Geo.vertex(vc, p2.x, p2.y, p2.z, 0.5f, 0, argb1);
        Geo.vertex(vc, p3.x, p3.y, p3.z, 0.5f, 0, argb0);
    }

    /** The blood moon, 34 degrees to the side and 36 degrees up from the facing. */
    private static void moon(final WorldCanvas c) {
        final float on = settled();
        if (on <= 0.01f) return;
        final class_243 out = forward(facing);
        final Vector3f right = new Vector3f((float) -out.field_1350, 0, (float) out.field_1352);
        // 34 and 36 degrees in radians.
        final float across = 0.5934119f, up = 0.62831855f;
        final Vector3f dir = new Vector3f((float) out.field_1352, 0, (float) out.field_1350)
                .mul(class_3532.method_15362(across)).add(right.mul(class_3532.method_15374(across)))
                .mul(class_3532.method_15362(up)).add(0, class_3532.method_15374(up), 0);
        // Placed 380000 blocks out along that direction, then passed through beyondLand.
        final Vector3f at = c.beyondLand(dir.mul(380000f));
        // a disc of 3.4 degrees
        final float size = at.length() * (float) Math.tan(3.4f * 0.017453292f);
        // A faint halo 2.8 times the disc's size behind it.
        Geo.billboard(c.glowTex(Textures.GLOW), at, c.right, c.up, size * 2.8f, 0f,
                Geo.argb(0.16f * on, 0xFFDCE6));
        Geo.billboard(c.smokeTex(BLOOD_MOON), at, c.right, c.up, size, 0f, Geo.argb(on, 0xFFFFFF));
    }

    /** Mist hanging over the sea in front of the head. */
    private static void mist(final WorldCanvas c) {
        final float on = settled();
        if (on <= 0.01f) return;
        final class_243 out = forward(facing);
        final class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        final Vector3f across = new Vector3f((float) -out.field_1350, 0, (float) out.field_1352);
        // A fixed seed, so the mist keeps the same layout every frame and in every world.
        final Random random = new Random(12631L);
        for (int i = 0; i < 26; i++) {
            final float side = (random.nextFloat() - 0.5f) * 2f;
            // Each patch sits between 34440 and 41160 blocks ahead, short of the head at
            // HEAD_DISTANCE.
            final float ahead = 42000f * (0.82f + 0.16f * random.nextFloat());
            final float lift = 600f + 1800f * random.nextFloat();
            final float big = 3500f + 4500f * random.nextFloat();
            // Patches drift sideways by up to 3% of the spread, slowly with time since the end.
            final float drift = class_3532.method_15374(sinceEnd() * 0.020f + i) * 0.03f;
            final Vector3f p = new Vector3f((float) out.field_1352, 0, (float) out.field_1350).mul(ahead)
                    .add(new Vector3f(across).mul((side + drift) * HEAD_SCALE * 0.32f))
                    .add(0, (float) (SEA_LEVEL - eye.field_1351) + lift, 0);
            // The length before beyondLand, so the patch's size can be scaled by how much it was
            // moved.
            final float d = p.length();
            c.beyondLand(p);
            final float s = p.length() / Math.max(d, 1f);
            Geo.billboard(c.glowTex(Textures.GLOW), p, c.right, c.up, big * s, 0f,
                    Geo.argb(0.09f * on, MIST));
        }
    }

    private static void seaVertex(final WorldCanvas c, final class_4588 vc, final float x, final float y,
                                  final float z, final int argb) {
        // Every sea vertex passes through beyondLand before it is written.
        final Vector3f p = c.beyondLand(new Vector3f(x, y, z));
        Geo.vertex(vc, p.x, p.y, p.z, argb);
    }

    private static void bursts(final WorldCanvas c, final float now) {
        // Bursts are removed nine seconds after they were added, when their smoke has faded.
        BURSTS.removeIf(burst -> (now - burst.born()) / 20f > 9f);
        for (final Burst b : BURSTS) {
            final float age = (now - b.born()) / 20f;
            if (age < 0f) continue;
            final float r = b.radius();
            final class_243 at = new class_243(b.x(), b.y(), b.z());
            final double near = Math.sqrt(c.rel(at).lengthSquared());
            // Near the camera a burst's glows are made smaller: at the burst's own radius away
            // they are cut to 15%, and from four radii away they are full size.
            final float close = class_3532.method_15363((float) (near - r) / (r * 3f), 0.15f, 1f);
            // A white flash that fades fast: after 0.2 s it is e^-1.4, about 0.25.
            final float flash = (float) Math.exp(-age * 7f);
            if (flash > 0.01f) {
                c.glow(at.method_1031(0, r * 0.5, 0), r * 7f * close, Geo.argb(0.85f * flash, 0xF4FFE8));
            }
            // The fire lasts 1.6 s; the outer glow fades with its square and the hot core with its
            // cube, so the core goes first.
            final float fire = Math.max(0f, 1f - age / 1.6f);
            if (fire > 0f) {
                final float grow = Ease.out(age / 0.5f);
                c.glow(at.method_1031(0, r * (0.4 + 0.8 * age), 0), r * (1.4f + 1.6f * grow) * close,
                        Geo.argb(0.7f * fire * fire, 0xFFB45A));
                c.glow(at.method_1031(0, r * (0.4 + 0.8 * age), 0), r * (0.7f + 0.8f * grow) * close,
                        Geo.argb(0.8f * fire * fire * fire, 0xFFF0C8));
            }
            final float ring = Math.max(0f, 1f - age / 1.3f);
            if (ring > 0f) {
                // A ground ring that spreads from 0.8 to 5.3 radii over 1.3 seconds.
                final float out = r * (0.8f + 4.5f * Ease.out(age / 1.3f));
                c.flatRing(Textures.RING, at.method_1031(0, 0.6, 0), out * 0.8f, out, 48, Geo.argb(0f, CROSS_GLOW),
                        Geo.argb(0.6f * ring * ring, 0xE8FFD8), 0, 1f, 0f);
            }
            final float smoke = Math.min(1f, age * 2f) * Math.max(0f, 1f - age / 9f);
            // Four smoke puffs rise once the burst is 0.2 s old and fade over nine seconds, placed
            // by the burst's position so each burst looks different.
            if (smoke > 0f && age > 0.2f) {
                for (int i = 0; i < 4; i++) {
                    final float rise = r * (0.6f + 1.4f * age * (0.6f + 0.15f * i));
                    c.smoke(at.method_1031(class_3532.method_15374(i * 2.1f + (float) b.x()) * r * 0.4, rise,
                                    class_3532.method_15362(i * 1.7f + (float) b.z()) * r * 0.4),
                            r * (1.2f + 0.5f * age) * (0.8f + 0.15f * i), i * 1.3f + age * 0.2f,
                            Geo.argb(0.35f * smoke, 0x4A423C));
                }
            }
        }
    }

    /** Dims the near crosses while the far field fills in. */
    private static float crowded(final float now) {
        // Until a field has started nothing is dimmed; then the near crosses drop to 45% between
        // 10.8 and 16.8 seconds after fieldStart.
        if (fieldStart < 0) return 1f;
        final float t = (now - fieldStart) / 20f;
        return 1f - 0.55f * Ease.smooth(Ease.span(t, 10.799999f, 16.8f));
    }

    /** Fades the crosses out after the event has stood for a while. */
    private static float afterFade(final float now) {
        // Stays at 1 before the event; after it, fades from STAND_AFTER seconds past endedAt over
        // FADE_AFTER seconds.
        if (happened && endedAt >= 0)
            return 1f - Ease.smooth(((now - endedAt) / 20f - STAND_AFTER) / FADE_AFTER);
        return 1f;
    }

    /** Crosses rising beyond the loaded land, drawn pushed out past it. */
    private static void farCrosses(final WorldCanvas c, final float now) {
        // Draws nothing until cues has loaded blasts, and only from 8.3 seconds into the field.
        if (fieldStart < 0) return;
        final float t = (now - fieldStart) / 20f;
        if (t < 8.299999f) return;
        final float fade = afterFade(now) * crowded(now);
        if (fade <= 0.01f) return;
        final double land = class_310.method_1551().field_1690.method_38521() * 16.0;
        // The far field starts at 2500 blocks or 5% beyond the land, whichever is farther.
        final double near = Math.max(land * 1.05, FAR_IN);
        // Rebuilt each frame from the same seed, with every random draw taken before the skips, so
        // each far cross keeps its place, height and seed.
        final Random random = new Random(fieldSeed ^ 0xfa4c055L);
        final int haze = c.billows.sky.haze();
        for (int k = 0; k < FAR_CROSSES; k++) {
            // Birth times are spread by Timings.ThirdImpact.deathAt over the far crosses' indices.
            final float born = Timings.ThirdImpact.deathAt(k, FAR_CROSSES);
            final float bearing = random.nextFloat() * 6.2831855f;
            final double out = near * Math.pow(FAR_OUT / near, random.nextFloat());
            final float h = CROSS_TALL + CROSS_TALLER * random.nextFloat();
            final float seed = random.nextFloat();
            final float age = t - born;
            if (age < 0f) continue;
            final double bx = fieldOrigin.field_1352 + class_3532.method_15362(bearing) * out;
            final double bz = fieldOrigin.field_1350 + class_3532.method_15374(bearing) * out;
            // Far crosses stand at a fixed height of 66.9 around fieldOrigin, not on the terrain.
            final Vector3f base = c.rel(bx, 66.9, bz);
            final double d = Math.sqrt(base.x * base.x + base.z * base.z);
            // Crosses that land inside the loaded land are left out, so they do not overlap the
            // near crosses.
            if (d < land * 0.95) continue;
            // Distant crosses are dimmed and tinted toward the haze: at 26000 blocks clear is
            // e^-1, about 0.37.
            final float clear = (float) Math.exp(-d / 26000.0);
            final float up = Ease.out(age / 0.6f);
            final float arms = Ease.out((age - 0.35f) / 0.6f);
            // A brief overshoot to 1.3 at birth, then times the fades, a distance term from 30% to
            // 100%, and 0.7 overall.
            float burn = (age < 0.4f ? 1.3f - 0.75f * age : 1f) * fade * (0.3f + 0.7f * clear) * 0.7f;
            burn *= 0.94f + 0.06f * class_3532.method_15374(age * (4f + 2f * seed) + seed * 20f);
            final Vector3f top = new Vector3f(base).add(0, h * up, 0);
            final Vector3f bar = new Vector3f(base).add(0, h * 0.8f * up, 0);
            final float dist = base.length();
            c.beyondLand(base);
            c.beyondLand(top);
            c.beyondLand(bar);
            // The ratio of the pushed-out distance to the true one, used to scale the widths and
            // reach.
            final float s = base.length() / Math.max(dist, 1f);
            final int core = Geo.mix(CROSS_CORE, haze, 0.5f * (1f - clear));
            final int green = Geo.mix(CROSS_GLOW, haze, 0.6f * (1f - clear));
            // keeps distant crosses at least about a pixel wide
            final float pixel = base.length() * 0.0012f;
            // Widths keep a floor of about a pixel so the farthest crosses do not vanish.
            final float foot = Math.max(h * 0.035f * s, pixel * 1.4f);
            final float waist = Math.max(h * 0.022f * s, pixel);
            Geo.beam(c.glowTex(Textures.BEAM), base, top, foot * 2.2f, waist * 1.8f,
                    Geo.argb(Math.min(1f, 0.05f * burn), green),
                    Geo.argb(Math.min(1f, 0.025f * burn), green), 0f, 0f);
            Geo.beam(c.glowTex(Textures.BEAM), base, bar, foot, waist,
                    Geo.argb(Math.min(1f, 0.85f * burn), core), Geo.argb(Math.min(1f, 0.85f * burn), core),
                    0f, 0f);
            Geo.beam(c.glowTex(Textures.BEAM), bar, top, waist, waist * 0.15f,
                    Geo.argb(Math.min(1f, 0.85f * burn), core), Geo.argb(Math.min(1f, 0.4f * burn), core),
                    0f, 0f);
            if (arms > 0f) {
                // The arms run level across the line to the camera, as in cross(), and fall back
                // to the x axis straight overhead.
                final float flat = (float) Math.sqrt(bar.x * bar.x + bar.z * bar.z);
                final float reach = h * 0.24f * arms * s;
                final Vector3f side = flat < 0.001f ? new Vector3f(reach, 0, 0)
                        : new Vector3f(-bar.z / flat * reach, 0, bar.x / flat * reach);
                Geo.beam(c.glowTex(Textures.BEAM), bar, new Vector3f(bar).add(side), waist * 1.3f,
                        waist * 0.15f, Geo.argb(Math.min(1f, 0.9f * burn), core),
                        Geo.argb(Math.min(1f, 0.45f * burn), core), 0f, 0f);
                Geo.beam(c.glowTex(Textures.BEAM), bar, new Vector3f(bar).sub(side), waist * 1.3f,
                        waist * 0.15f, Geo.argb(Math.min(1f, 0.9f * burn), core),
                        Geo.argb(Math.min(1f, 0.45f * burn), core), 0f, 0f);
            }
            // A flash at the foot at birth, gone after about half a second.
            final float flash = (float) Math.exp(-age * 6f) * fade;
            if (flash > 0.02f) {
                Geo.billboard(c.glowTex(Textures.GLOW), base, c.right, c.up,
                        Math.max(h * 0.25f * s, pixel * 4f), 0f,
                        Geo.argb(0.4f * flash * (0.4f + 0.6f * clear), 0xF4FFE8));
            }
        }
    }

    /** The head rising from the sea ahead, after the event. */
    private static void head(final WorldCanvas c) {
        final SkinnedMesh mesh = SkinnedMesh.get(HEAD_MESH);
        final class_243 out = forward(facing);
        final class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        // When the event was filmed the head is already up; otherwise it sinks an extra 0.5 of its
        // scale at the end and rises over HEAD_RISE seconds.
        final float under = filmed ? 0f
                : HEAD_UNDER * (1f - Ease.smooth(class_3532.method_15363(sinceEnd() / HEAD_RISE, 0f, 1f)));
        // Placed HEAD_DISTANCE ahead of the camera along the facing, so it keeps the same distance
        // wherever the camera goes.
        final class_243 at = new class_243(eye.field_1352 + out.field_1352 * HEAD_DISTANCE,
                SEA_LEVEL - (HEAD_SEA + under) * HEAD_SCALE,
                eye.field_1350 + out.field_1350 * HEAD_DISTANCE);
        // Turned to face back along the facing, toward the camera.
        final Quaternionf turn = new Quaternionf().rotationY((float) Math.atan2(-out.field_1352, -out.field_1350));
        final Vector3f front = new Vector3f((float) -out.field_1352, 0, (float) -out.field_1350);
        // Lit from above and in front of its face, with a pale fill from below and brighter
        // ambient light than the giant.
        c.lighting.sun(new Vector3f(front).mul(0.55f).add(0, 0.8f, 0).normalize(), 2.1f, 0xFFFFFF);
        c.lighting.fill(new Vector3f(0, -1, 0), 0.25f, 0xFFD6D6);
        c.lighting.ambient = 0.2f;
        final Billows.Sky sky = c.billows.sky;
        // The earth vector's y follows the current sink.
        final Vector4f earth = new Vector4f(HEAD_EARTH.x, HEAD_EARTH.y + under, HEAD_EARTH.z, HEAD_EARTH.w);
        // The head is drawn at clip 0 with a much thinner haze term than the body.
        c.figure(mesh, at, turn, HEAD_SCALE, 0f, earth, low(sky.haze(), 1.6666667e-06f),
                high(sky.overhead(), AIR_HEIGHT));
    }

    /** Sounds, blasts and crosses for the strike's time passing from {@code from} to {@code to}. */
    public static void cues(final ClientStrike strike, final float from, final float to, final boolean filming) {
        final class_310 minecraft = class_310.method_1551();
        final class_638 level = minecraft.field_1687;
        if (level == null || level.method_27983() != class_1937.field_25179) return;
        // While from is before FILM_END the song is started and filmed records whether this run is
        // being filmed.
        if (from < Timings.ThirdImpact.FILM_END) {
            ThirdImpactSong.start(strike);
            filmed = filming;
        }
        // The screams play once, when the time crosses 8.3 s, and not while filming.
        if (!filming && from < 8.299999f && to >= 8.299999f) {
            FilmSounds.play(ModSounds.THIRD_IMPACT_SCREAMS, 1f, 1f);
        }
        // Blasts are loaded once per strike id, when the time first reaches 7.3 s.
        if (blastsFor != strike.id && to >= 7.299999f) {
            // load the blasts of every chunk in view, in time order
            blastsFor = strike.id;
            fieldSeed = strike.seed;
            // fieldStart is set back by the strike time turned into ticks at the strike's speed:
            // to = 7.5 at speed 1 gives 150 ticks back.
            fieldStart = level.method_8510() - Math.round(to / strike.params.speed() * 20f);
            fieldOrigin = minecraft.field_1773.method_19418().method_19326();
            BLASTS.clear();
            nextBlast = 0;
            final class_243 eye = minecraft.field_1773.method_19418().method_19326();
            final int reach = minecraft.field_1690.method_38521();
            // The camera's chunk coordinates, from the floored position shifted right by four.
            final int cx = class_3532.method_15357(eye.field_1352) >> 4;
            final int cz = class_3532.method_15357(eye.field_1350) >> 4;
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    // Only chunks inside a disc of the option's radius are loaded, not the whole
                    // square.
                    if (dx * dx + dz * dz <= reach * reach)
                        BLASTS.addAll(ThirdImpactBlasts.in(strike.seed, cx + dx, cz + dz));
                }
            }
            // Sorted by time so the loop below can fire them with a single moving index.
            BLASTS.sort(Comparator.comparingDouble(ThirdImpactBlasts.Blast::time));
        }
        final long now = level.method_8510();
        while (nextBlast < BLASTS.size() && BLASTS.get(nextBlast).time() <= to) {
            final ThirdImpactBlasts.Blast b = BLASTS.get(nextBlast++);
            // blasts long past are skipped
            if (b.time() <= from - 2f) continue;
            final int x = b.x();
            final int z = b.z();
            // Uses the height map when the blast's chunk is loaded and SEA_LEVEL otherwise.
            final double y = level.method_8393(x >> 4, z >> 4)
                    ? level.method_8624(class_2902.class_2903.field_13203, x, z) : SEA_LEVEL;
            BURSTS.add(new Burst(x + 0.5, y, z + 0.5, b.radius(), now));
            letGo(x + 0.5, y, z + 0.5, now, 3);
            final float seed = hash(x * 31 + z * 17);
            final class_243 eye = minecraft.field_1773.method_19418().method_19326();
            final double flat = Math.sqrt((x + 0.5 - eye.field_1352) * (x + 0.5 - eye.field_1352)
                    + (z + 0.5 - eye.field_1350) * (z + 0.5 - eye.field_1350));
            // About 6% of blasts, chosen by a stable hash of the position, plant a cross, and only
            // when farther than 140 blocks on the ground from the camera.
            if (hash(x * 13 + z * 71 + 5) < BLAST_CROSSES && flat > BLAST_CROSS_NEAR) {
                CROSSES.add(new Cross(x + 0.5, y, z + 0.5, CROSS_TALL + CROSS_TALLER * seed, now, seed));
            }
        }
        while (CROSSES.size() > MAX_CROSSES) CROSSES.remove(0);
    }

    /**
     * Returns the shake strength for the camera at time t, or zero while the strike's film plays.
     */
    public static float shake(final ClientStrike strike, final float t, final class_243 camera) {
        if (FilmPlayer.isPlaying(strike)) return 0f;
        // A rumble that builds from 0.4 s to 6.8 s and dies away by 9.8 s.
        final float rise = Ease.span(t, 0.4f, 6.7999997f) * (1f - Ease.span(t, 6.7999997f, 9.799999f));
        // The heave comes when the pit's ring reaches the camera: at 520 blocks from the target it
        // comes at 2.85 + 520 / 260 = 4.85 s.
        final double d = Math.sqrt((camera.field_1352 - strike.target.field_1352)
                * (camera.field_1352 - strike.target.field_1352)
                + (camera.field_1350 - strike.target.field_1350) * (camera.field_1350 - strike.target.field_1350));
        // the heave reaches the camera as the pit's ring spreads
        final float heave = Ease.pulse(t, 2.85f + (float) (d / PIT_SPEED), 0.1f, 1.6f);
        final float fall = Ease.pulse(t, LANDS, 0.05f, 3f);
        // The three shakes add, weighted 0.55, 0.7 and 0.8.
        return 0.55f * rise + 0.7f * heave + 0.8f * fall;
    }

    /** A stable pseudo-random value in [0, 1) for an integer. */
    private static float hash(final int n) {
        // Multiplying and xor-shifting twice mixes the bits of n, so nearby inputs give unrelated
        // outputs.
        int h = n * 668265261;
        h ^= h >>> 15;
        h *= 739982445;
        h ^= h >>> 12;
        // The top 24 bits divided by 2^24 give a value in [0, 1), never reaching 1.
        return (h >>> 8) / 16777216f;
    }
}
