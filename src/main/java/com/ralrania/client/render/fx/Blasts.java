/*
 * Client-side blast effects. receive turns each network payload into entries in three static
 * lists: detonations, flung block pieces and toppling trees. It also queues whistles. All of these
 * are timed in seconds on the now() clock. Each frame, draw plays due whistles and walks every
 * list, removing entries past their lifetime and rendering the rest. shake and flash read only the
 * detonation list to drive camera effects. clear empties all four lists at once.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.film.MoonfallImpacts;
import com.ralrania.client.film.SunRayImpacts;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.network.Net;
import com.ralrania.registry.ModSounds;
import com.ralrania.world.Topple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The blast effect — flash, fire ball, smoke column, expanding ring —
 * plus the flung debris: block-textured cubes that tumble on parabolic
 * arcs, and toppled trees that rotate down about a ground pivot.
 */
public final class Blasts {

    private Blasts() {}

    /**
     * Dark and lit ends of the smoke color, passed to the sky shading for the top and bottom of
     * every smoke puff.
     */
    private static final int SMOKE_SHADOW = 0x1F1A17;
    private static final int SMOKE_LIT = 0x8E8074;

    /**
     * kind selects the lifetime, the palette and whether shake and flash react. seed reseeds the
     * generator on every frame, so the puff layout is identical from frame to frame. start is on
     * the now() clock.
     */
    private record Blast(int kind, class_243 pos, float size, long seed, float start) {}

    /**
     * Active detonations; draw removes each one once its age passes the lifetime for its kind.
     */
    private static final List<Blast> BLASTS = new ArrayList<>();

    /** One flung block riding a parabolic arc (seconds, blocks). */
    private static final class Piece {
        /**
         * Block whose particle sprite textures every face of the cube.
         */
        final class_2680 state;
        final class_243 origin;    // explosion center + the piece's launch offset
        final class_243 velocity;  // initial velocity, blocks/s
        final float gravity;       // vertical acceleration, blocks/s²
        /**
         * Full edge length in blocks; draw halves it for the cube's half-extent and also scales
         * glow radii by it.
         */
        final float scale;
        final float start;         // seconds — payload receipt
        /**
         * Seconds after start at which the piece is removed; upward pieces fade over their last 2
         * s and shrinking ones over their last 1.2 s.
         */
        final float life;
        final Vector3f axis;       // tumble axis (normalized)
        final float spin;          // rad/s
        /**
         * Set only for gust pieces (kind 4), which then shrink away over their last 1.2 s.
         */
        boolean shrink;
        /** RGB emissive trail for the exotics; 0 = none. */
        int trail;

        /** Face tint, sampled once at launch (biome foliage). */
        int tint = 0xFFFFFF;
        Piece(class_2680 state, class_243 origin, class_243 velocity, float gravity, float scale,
              float start, float life, Vector3f axis, float spin) {
            this.state = state;
            this.origin = origin;
            this.velocity = velocity;
            this.gravity = gravity;
            this.scale = scale;
            this.start = start;
            this.life = life;
            this.axis = axis;
            this.spin = spin;
        }

        /** Position at time t: parabolic arc along the Y axis. */
        class_243 at(float t) {
            // Straight-line motion plus the 0.5*gravity*t*t term; with gravity -14 at t = 1 that
            // term is -7 blocks.
            return origin.method_1019(velocity.method_1021(t)).method_1031(0, 0.5 * gravity * t * t, 0);
        }
    }

    /**
     * Pieces in flight; draw removes each once its age exceeds life.
     */
    private static final List<Piece> PIECES = new ArrayList<>();

    /**
     * One toppled tree: a log stack the client animates as a rigid rotation
     * about a ground pivot, then lays to rest on the terrain.
     */
    private static final class Fall {
        /**
         * Trunk column, ground height, fall direction steps, length, stump and log state, all
         * decoded from the payload by topple.
         */
        final Topple.Fallen tree;
        /**
         * Receipt time on the now() clock; bounds the 1.4 s wait for the standing log to
         * disappear.
         */
        final float received;
        float start = -1f;         // -1 until the fall begins
        /**
         * Rest height per log, filled once when the fall starts; Integer.MIN_VALUE marks a log
         * with no rest spot, which sinks and shrinks instead.
         */
        int[] heights = new int[0];
        /**
         * Ensures the landing sound plays at most once per tree.
         */
        boolean landed;

        Fall(Topple.Fallen tree, float received) {
            this.tree = tree;
            this.received = received;
        }
    }

    /**
     * Trees waiting to fall or falling; drawFalls removes each 2.5 s after it lies flat.
     */
    private static final List<Fall> FALLS = new ArrayList<>();

    /** Seconds for a tree to rotate down flat. */
    private static final float FALL_TIME = 0.95f;

    /**
     * Fireball color ramp, white through red over the first 2.3 s; kind 9 swaps it for blues, and
     * orange also lights large falling pieces.
     */
    private static final int FIRE_WHITE = 0xFFF4D8;
    private static final int FIRE_YELLOW = 0xFFC040;
    private static final int FIRE_ORANGE = 0xFF6A10;
    private static final int FIRE_RED = 0xC02808;

    /** Seconds before landing at which a dive's whistle plays. */
    private static final float RAIN_WHISTLE = 1.6f;

    /**
     * at is the now() time at which to play; landing is the dive's burst point.
     */
    private record Whistle(float at, class_243 landing) {}
    /** Pending dive whistles. */
    private static final List<Whistle> WHISTLES = new ArrayList<>();

    /** Plays due whistles 30 blocks above where each dive lands. */
    private static void whistles(float now) {
        // Each whistle is removed as it plays, so it sounds once. Pitch varies with the low three
        // hash bits, from 0.9 up to 0.9 + 7*0.03 = 1.11.
        var iter = WHISTLES.iterator();
        while (iter.hasNext()) {
            Whistle w = iter.next();
            if (now >= w.at) {
                iter.remove();
                FilmSounds.speed(1f);
                FilmSounds.world(
                        ModSounds.MOONFALL_RAIN,
                        w.landing.method_1031(0, 30, 0), 1.2f,
                        0.9f + (w.landing.hashCode() & 7) * 0.03f, 180);
            }
        }
    }

    /**
     * Converts client ticks at 20 per second to seconds: tick 100 with partialTick 0.5 gives
     * 5.025. Every start time uses this clock.
     */
    public static float now(float partialTick) {
        return (ClientStrikes.clientTick() + partialTick) / 20f;
    }

    /**
     * The generator is seeded from the payload, so tumble axes, spins and sound pitches match for
     * a given seed. Draws happen in a fixed order, and reordering them changes every later value.
     */
    public static void receive(Net.BlastPayload payload) {
        float now = now(0);
        class_5819 rand = class_5819.method_43049(payload.seed());

        // ---- falling trees (kind 5): own render path, own lifecycle ----
        if (payload.kind() == 5) {
            // Kind 5 carries tree descriptions rather than debris, so it gets no pieces, no blast
            // and no blast sound.
            topple(payload, now, rand);
            return;
        }

        boolean gust = payload.kind() == 4;
        // Per-kind vertical acceleration; positive values arc upward.
        float gravity = switch (payload.kind()) {
            case 0 -> 3f;
            case 1 -> 1.2f;
            case 4 -> -3f;
            case 8 -> 0f;
            default -> -14f;
        };
        // Kind 7: queue a whistle for each dive landing near the camera.
        if (payload.kind() == 7) {
            class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
            for (Net.Piece pc : payload.pieces()) {
                // Horizontal landing point: launch offset plus horizontal velocity times life, at
                // the payload height. For example, x = 2, vx = 3 and life = 4 give 14 blocks out
                // along x.
                class_243 burst = payload.pos().method_1031(pc.x() + pc.vx() * pc.life(), 0,
                        pc.z() + pc.vz() * pc.life());
                // Only dives landing within 180 blocks and lasting longer than RAIN_WHISTLE
                // qualify; a 3 s dive whistles at now + 1.4.
                if (burst.method_1022(eye) < 180
                        && pc.life() > RAIN_WHISTLE) {
                    WHISTLES.add(new Whistle(now + pc.life() - RAIN_WHISTLE, burst));
                }
            }
        }
        for (Net.Piece pc : payload.pieces()) {
            class_2680 state = class_2248.method_9531(pc.state());
            class_243 origin = payload.pos().method_1031(pc.x(), pc.y(), pc.z());
            // Random tumble axis, drawn before spin for each piece in payload order.
            Vector3f axis = new Vector3f(
                    rand.method_43057() - 0.5f, rand.method_43057() - 0.5f,
                    rand.method_43057() - 0.5f).normalize();
            // Base spin is 0.6–3.6 rad/s; kind 1 scales it to 0.24–1.44 and gusts to 1.8–10.8.
            float spin = (0.6f + rand.method_43057() * 3f)
                    * (payload.kind() == 1 ? 0.4f
                    : gust ? 3f : 1f);
            Piece piece = new Piece(state, origin,
                    new class_243(pc.vx(), pc.vy(), pc.vz()), gravity,
                    pc.scale(), now, pc.life(), axis, spin);
            piece.shrink = gust;
            // Kinds 10, 9 and 11 get emissive trails in cyan, pale blue and orange; every other
            // kind gets none.
            piece.trail = payload.kind() == 10 ? 0x4DF0FF
                    : payload.kind() == 9 ? 0x9FE0FF
                    : payload.kind() == 11 ? 0xFF7A3A : 0;
            // Blocks in the checked tag take the foliage tint sampled at their launch origin; all
            // others stay white, so cube shading alone colors them.
            piece.tint = state.method_26164(class_3481.field_15503)
                    ? leafTint(state, origin) : 0xFFFFFF;
            PIECES.add(piece);
        }
        // Gusts return before any blast, impact or sound is added.
        if (gust) return; // no detonation — just the lift and the fling
        // Kinds 1, 7, 10 and 11 fling pieces but add no Blast, so they draw no fireball and never
        // feed shake or flash.
        if (payload.kind() != 1
                && payload.kind() != 7
                && payload.kind() != 10
                && payload.kind() != 11) {
            BLASTS.add(new Blast(payload.kind(), payload.pos(), payload.size(), payload.seed(), now));
        }
        if (payload.kind() == 0) {
            SunRayImpacts.rupture(payload.pos(), payload.size());
        }
        if (payload.kind() == 6) {
            MoonfallImpacts.crash(payload.pos(), payload.size());
        }

        // ---- blast audio ----
        FilmSounds.speed(1f);
        // One positional sound per kind, with the playback speed reset to 1 just before. Kinds
        // without a case stay silent here.
        switch (payload.kind()) {
            case 0 -> FilmSounds.world(
                    ModSounds.SUNRAY_RUPTURE, payload.pos(),
                    1.8f, 0.85f + rand.method_43057() * 0.3f, 420);
            case 6 -> FilmSounds.world(
                    ModSounds.MOONFALL_CRASH, payload.pos(),
                    1.6f, 0.85f + rand.method_43057() * 0.3f, 520);
            case 3 -> FilmSounds.world(
                    ModSounds.SUNRAY_DEBRIS, payload.pos(),
                    1.4f, 0.8f + rand.method_43057() * 0.4f, 320);
            case 1 -> {
                // The tear sounds at the first piece's horizontal offset, falling back to the
                // blast center when the payload has no pieces.
                class_243 tear = payload.pieces().isEmpty() ? payload.pos()
                        : payload.pos().method_1031(payload.pieces().get(0).x(), 0,
                                payload.pieces().get(0).z());
                FilmSounds.world(
                        ModSounds.SUNRAY_TEAR, tear, 0.7f,
                        0.8f + rand.method_43057() * 0.5f, 48);
            }
            default -> {}
        }
    }

    /**
     * Also drops whistles that have not yet played.
     */
    public static void clear() {
        BLASTS.clear();
        PIECES.clear();
        FALLS.clear();
        WHISTLES.clear();
    }

    /**
     * Side tint for a block face: darkened foliage color for tinted blocks,
     * otherwise the block's map color pulled toward a neutral gray-brown.
     */
    static int sideTint(class_638 level, class_2680 under, class_2338 at) {
        // A null or empty block gets a fixed dark brown.
        if (under == null || under.method_26215()) return 0x4A4038;
        // Samples the foliage color at the block's center.
        int leaf = leafTint(under, new class_243(at.method_10263() + 0.5, at.method_10264() + 0.5,
                at.method_10260() + 0.5));
        // Foliage is darkened to 70%: 0x48B518 becomes 0x327E10. Other blocks mix their map color
        // with 0x6A645C at weight 0.3.
        return leaf != 0xFFFFFF
                ? multiply(leaf, 0.7f)
                : Geo.mix(under.method_26205(level, at)
                        .field_16011, 0x6A645C, 0.3f);
    }

    /**
     * Returns 0xFFFFFF for untinted blocks, and callers test for that value, so a genuinely white
     * tint reads as untinted.
     */
    static int leafTint(class_2680 state, class_243 at) {
        class_310 mc = class_310.method_1551();
        // Without a client level, sample with no world context.
        int raw = mc.field_1687 != null
                ? mc.method_1505().method_1697(state, mc.field_1687,
                        class_2338.method_49638(at), 0)
                : mc.method_1505().method_1697(state, null, null, 0);
        // -1 means untinted; otherwise strip the alpha bits.
        if (raw == -1) return 0xFFFFFF;
        return raw & 0x00FFFFFF;
    }

    // ---------------- falling trees ----------------

    private static void topple(Net.BlastPayload payload, float now, class_5819 rand) {
        // Reuses the piece fields as tree data. x and z are offsets from the payload position,
        // while y is an absolute ground height. Velocity, life and scale are rounded into the
        // integer fields of the Fallen record.
        class_243 soundAt = null;
        for (Net.Piece pc : payload.pieces()) {
            int lx = class_3532.method_15357(payload.pos().field_1352 + pc.x());
            int ground = class_3532.method_15375(pc.y());
            int lz = class_3532.method_15357(payload.pos().field_1350 + pc.z());
            Topple.Fallen fallen = new Topple.Fallen(lx, ground, lz,
                    Math.round(pc.vx()), Math.round(pc.vz()), Math.round(pc.vy()),
                    Math.round(pc.life()), Math.round(pc.scale()),
                    class_2248.method_9531(pc.state()));
            FALLS.add(new Fall(fallen, now));
            // Only the first tree in the payload positions the sound, so each payload plays one
            // timber sound.
            if (soundAt == null) soundAt = new class_243(lx + 0.5, ground, lz + 0.5);
        }
        if (soundAt != null) {
            FilmSounds.speed(1f);
            FilmSounds.world(
                    ModSounds.SUNRAY_TIMBER, soundAt,
                    1.3f, 0.8f + rand.method_43057() * 0.35f, 180);
        }
    }

    /** Rotation from upright to flat over FALL_TIME, then a small settling
     *  dip over the following 0.35s. */
    private static float fallAngle(float t) {
        // The curve 0.18u + 0.82u² starts slow and accelerates: at u = 0.5 it gives 0.295, about
        // 0.46 rad. After FALL_TIME the angle dips below flat by up to 0.07*sin(vπ)*(1-v), about
        // 0.035 at v = 0.5, then holds at π/2.
        if (t < FALL_TIME) {
            float u = t / FALL_TIME;
            return (float) (Math.PI / 2) * Math.min(1f, 0.18f * u + 0.82f * u * u);
        }
        float v = Math.min(1f, (t - FALL_TIME) / 0.35f);
        return (float) (Math.PI / 2)
                - 0.07f * class_3532.method_15374(v * (float) Math.PI) * (1f - v);
    }

    /**
     * Without a client level no tree can be sampled, so all pending falls are dropped.
     */
    private static void drawFalls(WorldCanvas c, float now, class_4588 blocks) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            FALLS.clear();
            return;
        }
        // Only read loaded chunks.
        Topple.Blocks3 reader = (x, y, z) -> level.method_8393(x >> 4, z >> 4)
                ? level.method_8320(new class_2338(x, y, z)) : null;
        // One mutable position reused for every block lookup in this pass.
        var pos = new class_2338.class_2339();

        Iterator<Fall> iter = FALLS.iterator();
        while (iter.hasNext()) {
            Fall fall = iter.next();
            Topple.Fallen tree = fall.tree;
            if (fall.start < 0) {
                // Wait up to 1.4s for the standing log to actually go
                // before animating the fall.
                boolean stillStanding = level.method_8320(
                        pos.method_10103(tree.x(), tree.y(), tree.z())).method_26164(class_3481.field_15475);
                if (stillStanding && now - fall.received < 1.4f) continue;
                fall.start = now;
                // Rest heights are read once, after the log has gone, so they reflect the terrain
                // the tree falls onto.
                fall.heights = Topple.heights(tree, reader);
            }
            float t = now - fall.start;
            // Total life is FALL_TIME + 2.5 = 3.45 s from the start of the fall.
            if (t > FALL_TIME + 2.5f) {
                iter.remove();
                continue;
            }
            // Timber sound as it lands, for roughly one tree in four.
            if (t >= FALL_TIME && !fall.landed
                    && Math.floorMod(tree.x() * 31 + tree.z(), 4) == 0) {
                fall.landed = true;
                FilmSounds.world(
                        ModSounds.SUNRAY_TIMBER_FALL,
                        new class_243(tree.x() + 0.5 + tree.stepX() * tree.length() * 0.5,
                                tree.y(), tree.z() + 0.5 + tree.stepZ()
                                * tree.length() * 0.5),
                        0.9f, 0.8f + (tree.x() & 7) * 0.04f, 90);
            }
            float alpha = fallAngle(t);
            float fall01 = Math.min(1f, t / FALL_TIME);
            float s = class_3532.method_15374(alpha);
            float co = class_3532.method_15362(alpha);
            // The axis (stepZ, 0, -stepX) is perpendicular to the fall direction. For stepX = 1 it
            // is -Z, and a positive angle tips up toward +X.
            Quaternionf rot = new Quaternionf()
                    .fromAxisAngleRad(tree.stepZ(), 0, -tree.stepX(), alpha);
            // Pivot on the ground at the trunk's edge in the fall direction.
            class_243 pivot = new class_243(tree.x() + 0.5 + tree.stepX() * 0.5, tree.y(),
                    tree.z() + 0.5 + tree.stepZ() * 0.5);
            for (int i = 0; i < tree.length(); i++) {
                // Log i's center in the rotated frame. Upright (alpha 0) gives along = -0.5 and
                // over = i + 0.5. Flat (π/2) gives along = i + 0.5 and over = 0.5, so log i then
                // lies in column i + 1.
                float along = (i + 0.5f) * s - 0.5f * co;
                float over = 0.5f * s + (i + 0.5f) * co;
                // Logs with a rest height settle onto the terrain; the
                // others sink and shrink away.
                boolean anchored = i < fall.heights.length
                        && fall.heights[i] != Integer.MIN_VALUE;
                float shrink = 1f;
                double drop;
                if (anchored) {
                    // Once down, skip logs whose rest spot already holds a
                    // log or has nothing beneath it.
                    if (t >= FALL_TIME) {
                        // The column log i lies in once flat, consistent with along = i + 0.5
                        // measured from the pivot.
                        int ax = tree.x() + tree.stepX() * (i + 1);
                        int az = tree.z() + tree.stepZ() * (i + 1);
                        if (level.method_8320(pos.method_10103(ax, fall.heights[i], az))
                                .method_26164(class_3481.field_15475)
                                || level.method_8320(pos.method_10103(ax, fall.heights[i] - 1, az))
                                .method_26215()) continue;
                    }
                    // Drop to rest height over the last part of the fall.
                    float u = Ease.span(fall01, 0.7f, 1f);
                    // Eases the log down to its rest height; a tree at y 64 resting at 62 ends 2
                    // blocks lower.
                    drop = (tree.y() - fall.heights[i]) * Ease.smooth(u);
                } else {
                    // Unanchored logs sink stump + 1 blocks over the last 30% of the fall. They
                    // shrink from 0.7125 s (0.75 × FALL_TIME) to 0.2 s past landing, and are
                    // skipped once the half-extent drops under 0.02.
                    drop = (tree.stump() + 1.0) * Ease.span(fall01, 0.7f, 1f);
                    shrink = 1f - Ease.span(t, 0.7125f, FALL_TIME + 0.2f);
                    if (0.49f * shrink < 0.02f) continue;
                }
                class_243 center = new class_243(pivot.field_1352 + tree.stepX() * along,
                        pivot.field_1351 + over - drop, pivot.field_1350 + tree.stepZ() * along);
                // A half-extent of 0.49 leaves slight gaps between neighboring logs.
                cube(c, blocks, tree.log(), center, 0.49f * shrink, rot, 0xFFFFFF);
            }
            // A dust puff as the top meets the ground.
            if (t < FALL_TIME + 0.3f && t > 0.8075f) {
                float puff = Ease.pulse(t, FALL_TIME, 0.1f, 0.3f);
                for (int k = 0; k < 3; k++) {
                    // Three puffs placed at 0.3, 0.6 and 0.9 of the tree length along the fall
                    // direction.
                    double up = tree.length() * (0.3 + 0.3 * k);
                    c.billows.smoke(c, tree.x() + 0.5 + tree.stepX() * up,
                            tree.y() - tree.stump() + 0.8,
                            tree.z() + 0.5 + tree.stepZ() * up,
                            1.6f + k * 0.4f, k * 1.7f,
                            (tree.x() + k) & 15,
                            Geo.argb(0.5f * puff, 0xB8A890),
                            Geo.argb(0.5f * puff, 0x6A5A48));
                }
            }
        }
    }

    // ---------------- effect ----------------

    public static void draw(WorldCanvas c) {
        // Order each frame: whistles, detonations, falls, then pieces.
        float now = now(c.partialTick);
        whistles(now);
        Iterator<Blast> iter = BLASTS.iterator();
        while (iter.hasNext()) {
            Blast b = iter.next();
            float t = now - b.start;
            // Kind 3 lives 6 s, kind 6 lives 7 s, all others 12 s. Kind 2 is still kept and
            // expired like the rest.
            float life = b.kind == 3 ? 6f
                    : b.kind == 6 ? 7f : 12f;
            if (t > life) {
                iter.remove();
                continue;
            }
            if (b.kind == 2) continue; // kind 2 draws no effect
            drawBlast(c, b, t);
        }

        // Debris and falls share one block consumer, fetched only when needed.
        class_4588 blocks = (PIECES.isEmpty() && FALLS.isEmpty())
                ? null : c.blocks();
        if (!FALLS.isEmpty()) drawFalls(c, now, blocks);

        // piece flight — parabolas under each piece's gravity.
        Iterator<Piece> piter = PIECES.iterator();
        while (piter.hasNext()) {
            Piece p = piter.next();
            float t = now - p.start;
            // A negative age leaves the piece in place but skips drawing it.
            if (t > p.life || t < 0) {
                if (t > p.life) piter.remove();
                continue;
            }
            class_243 pos = p.at(t);
            // Upward pieces fade over their last 2 s and gust pieces over their last 1.2 s. All
            // others, including zero-gravity ones, keep full size until removal.
            float fade = p.gravity > 0
                    ? 1f - Ease.span(t, p.life - 2f, p.life)
                    : p.shrink ? 1f - Ease.span(t, p.life - 1.2f, p.life) : 1f;
            // Scale 1 gives a 0.5 half-extent, a full block.
            float size = 0.5f * p.scale * fade; // half-extent in blocks
            if (size < 0.02f) continue;
            Quaternionf rot = new Quaternionf()
                    .fromAxisAngleRad(p.axis, p.spin * t);
            cube(c, blocks, p.state, pos, size, rot, p.tint);
            if (p.trail != 0) {
                // Exotic debris: a bright emissive trail.
                c.glow(pos, 1.5f * p.scale,
                        Geo.argb(0.5f * (1f - Ease.span(t, 0, p.life)), p.trail));
            } else if (p.gravity < 0 && p.scale > 1.5f) {
                // Large falling pieces glow orange.
                c.glow(pos, 1.6f * p.scale, Geo.argb(0.55f * (1f - Ease.span(t, 0, p.life)), FIRE_ORANGE));
            }
        }
    }

    /** One block-textured cube: the block's particle sprite on every face,
     *  with baked directional shading. */
    private static void cube(WorldCanvas c, class_4588 vc, class_2680 state,
                             class_243 center, float half, Quaternionf rot, int tint) {
        // The block's particle sprite; u0..u1 and v0..v1 bound its region of the atlas.
        var sprite = class_310.method_1551().method_1541()
                .method_3351().method_3339(state);
        float u0 = sprite.method_4594(), u1 = sprite.method_4577();
        float v0 = sprite.method_4593(), v1 = sprite.method_4575();

        Vector3f o = c.rel(center);
        // 8 corners of the rotated cube
        Vector3f[] corners = new Vector3f[8];
        // Bits 0, 1 and 2 of i choose the sign on x, y and z: i = 5 gives (+half, -half, +half).
        for (int i = 0; i < 8; i++) {
            Vector3f q = new Vector3f(
                    (i & 1) == 0 ? -half : half,
                    (i & 2) == 0 ? -half : half,
                    (i & 4) == 0 ? -half : half);
            corners[i] = rot.transform(q).add(o);
        }
        // faces: corner indices per face
        int[][] faces = {
                {0, 2, 3, 1}, {4, 5, 7, 6}, // -z / +z
                {0, 1, 5, 4}, {2, 6, 7, 3}, // -y / +y
                {0, 4, 6, 2}, {1, 3, 7, 5}  // -x / +x
        };
        Vector3f[] normals = {
                new Vector3f(0, 0, -1), new Vector3f(0, 0, 1),
                new Vector3f(0, -1, 0), new Vector3f(0, 1, 0),
                new Vector3f(-1, 0, 0), new Vector3f(1, 0, 0)};

        for (int f = 0; f < 6; f++) {
            // Shading uses the rotated normal, so light follows the tumble. An upright top face
            // gets 1.0, the bottom and -x faces 0.55, and +x about 0.73.
            Vector3f n = rot.transform(new Vector3f(normals[f]));
            float shade = 0.55f + 0.45f * Math.max(0, n.y * 0.8f + 0.2f + n.x * 0.2f);
            int light = Geo.argb(1f, multiply(tint, shade));
            int[] corner = faces[f];
            // Each face maps its four corners onto the full sprite rectangle.
            Geo.vertex(vc, corners[corner[0]].x, corners[corner[0]].y, corners[corner[0]].z, u0, v1, light);
            Geo.vertex(vc, corners[corner[1]].x, corners[corner[1]].y, corners[corner[1]].z, u0, v0, light);
            Geo.vertex(vc, corners[corner[2]].x, corners[corner[2]].y, corners[corner[2]].z, u1, v0, light);
            Geo.vertex(vc, corners[corner[3]].x, corners[corner[3]].y, corners[corner[3]].z, u1, v1, light);
        }
    }

    /**
     * Scales each channel and clamps to 0..255, so factors above 1 saturate; the result carries no
     * alpha.
     */
    private static int multiply(int color, float factor) {
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int g = (int) (((color >> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        return (class_3532.method_15340(r, 0, 255) << 16)
                | (class_3532.method_15340(g, 0, 255) << 8)
                | class_3532.method_15340(b, 0, 255);
    }

    private static void drawBlast(WorldCanvas c, Blast b, float t) {
        float size = b.size;
        class_243 p = b.pos;
        class_5819 rand = class_5819.method_43049(b.seed);
        // smokeRand is seeded from the first long of rand, before the fireball draws, so the smoke
        // layout does not depend on how many fireball puffs are drawn.
        class_5819 smokeRand = class_5819.method_43049(rand.method_43055());
        // Kind 9 re-dyes the palette icy blue.
        boolean ice = b.kind == 9;
        int white = ice ? 0xF4FEFF : FIRE_WHITE;
        int yellow = ice ? 0xBFF4FF : FIRE_YELLOW;
        int orange = ice ? 0x4FB8FF : FIRE_ORANGE;
        int red = ice ? 0x1E5FD8 : FIRE_RED;
        int shockIn = ice ? 0x8AB8D8 : 0x9A8A7A;
        int shockOut = ice ? 0xD8F0FF : 0xC8B8A0;

        // ---- flash ----
        float flash = Ease.pulse(t, 0, 0.02f, 0.5f);
        if (flash > 0) {
            c.glow(p.method_1031(0, size * 0.5, 0), size * 6f * flash + 4f, Geo.argb(0.9f * flash, white));
        }

        // ---- fireball ----
        float burn = 1f - Ease.span(t, 0.30f, 2.6f);
        if (burn > 0) {
            c.glow(p.method_1031(0, size * (0.4f + t), 0), size * (1.6f + 2.4f * Ease.out(Math.min(1f, t))),
                    Geo.argb(0.7f * burn, orange));
            // Puff count grows with size: size 4 gives 24 puffs.
            int puffs = 14 + (int) (size * 2.5f);
            for (int i = 0; i < puffs; i++) {
                Vector3f dir = new Vector3f(rand.method_43057() - 0.5f, rand.method_43057() * 0.8f,
                        rand.method_43057() - 0.5f).normalize();
                float reach = size * (0.2f + 1.0f * Ease.out(Math.min(1f, t * 1.4f)))
                        * (0.4f + rand.method_43057() * 0.6f);
                double x = p.field_1352 + dir.x * reach;
                double y = p.field_1351 + dir.y * reach + t * size * 0.5f;
                double z = p.field_1350 + dir.z * reach;
                float puff = size * (0.35f + rand.method_43057() * 0.3f)
                        * (0.7f + 0.5f * Ease.out(Math.min(1f, t * 2f)));
                // White before 0.25 s, yellow to orange until 0.8 s, then orange to red, reaching
                // red at 2.3 s.
                int color = t < 0.25f ? white
                        : t < 0.8f ? Geo.mix(yellow, orange, (t - 0.25f) / 0.55f)
                        : Geo.mix(orange, red, Math.min(1f, (t - 0.8f) / 1.5f));
                c.billows.fire(c, x, y, z, puff, rand.method_43057() * 6.2831855f + t * 0.8f,
                        rand.method_43048(16), Geo.argb(0.8f * burn, color));
            }
        }

        // ---- smoke column ----
        Billows.Sky sky = c.billows.sky;
        // Size 4 gives 14 smoke puffs.
        int smokePuffs = 8 + (int) (size * 1.6f);
        for (int i = 0; i < smokePuffs; i++) {
            // Each smoke puff gets its own generator, seeded with one long from the smoke one.
            // Draws added inside a puff change only that puff.
            class_5819 puffRand = class_5819.method_43049(smokeRand.method_43055());
            float delay = puffRand.method_43057() * 0.6f;
            float life = 8f + puffRand.method_43057() * 5f;
            float local = t - delay;
            // Puffs outside their window are skipped only after their seed has been taken, so
            // later puffs keep their layout.
            if (local < 0 || local > life) continue;
            float u = local / life;
            Vector3f dir = new Vector3f(puffRand.method_43057() - 0.5f, 0.25f + puffRand.method_43057() * 0.75f,
                    puffRand.method_43057() - 0.5f).normalize();
            // Rises with the square root of the puff's progress plus a steady climb over time.
            float rise = size * (0.6f + 2.6f * (float) Math.sqrt(u)) + local * (1.6f + size * 0.16f);
            float spread = size * 1.3f * Ease.out(Math.min(1f, u * 3f));
            // Every puff drifts toward +x at 0.8 blocks per second.
            double x = p.field_1352 + dir.x * spread + local * 0.8f;
            double y = p.field_1351 + rise * dir.y + size * 0.3f;
            double z = p.field_1350 + dir.z * spread;
            float puff = size * (0.45f + 0.75f * Ease.out(Math.min(1f, u * 2f)))
                    * (0.8f + 0.4f * puffRand.method_43057());
            // Fades in over the first 0.25 s and fades out from 55% of the puff's life.
            float alpha = 0.85f * Ease.span(local, 0, 0.25f) * (1f - Ease.span(u, 0.55f, 1f));
            float heat = 1f - Ease.span(local, 0.1f, 2.2f);
            double distance = c.camera.method_1022(new class_243(x, y, z));
            // Top and bottom colors come from the sky shading with upward and downward facing;
            // heat mixes in orange, half strength on top.
            int top = sky.smoke(dir.x, 0.8f, dir.z, SMOKE_SHADOW, SMOKE_LIT, heat * 0.5f, orange, distance);
            int bottom = sky.smoke(dir.x, -0.4f, dir.z, SMOKE_SHADOW, SMOKE_LIT, heat, orange, distance);
            c.billows.smoke(c, x, y, z, puff, puffRand.method_43057() * 0.6f - 0.3f, puffRand.method_43048(16),
                    Geo.argb(alpha, top), Geo.argb(alpha, Geo.scale(bottom, 0.85f)));
        }

        // ---- embers ----
        float embers = 1f - Ease.span(t, 1f, 2.6f);
        if (embers > 0) {
            class_4588 hot = c.glow();
            for (int i = 0; i < 24; i++) {
                Vector3f v = new Vector3f(rand.method_43057() - 0.5f, 0.4f + rand.method_43057(),
                        rand.method_43057() - 0.5f).normalize().mul(size * 2.2f);
                Vector3f r = c.rel(p.field_1352 + v.x * t, p.field_1351 + v.y * t - 6f * t * t,
                        p.field_1350 + v.z * t);
                float half = 0.25f;
                Geo.box(hot, r.x - half, r.y - half, r.z - half, r.x + half, r.y + half, r.z + half,
                        yellow, embers);
            }
        }

        // ---- shock ring ----
        float ringT = Ease.span(t, 0, 1.2f);
        if (ringT < 1f) {
            float radius = size * (1f + 4f * Ease.out(ringT));
            c.flatRing(Textures.RING, p.method_1031(0, 0.6, 0), radius * 0.85f, radius, 64,
                    Geo.argb(0f, shockIn), Geo.argb(0.5f * (1f - ringT), shockOut), 0, 1f, 0f);
        }
    }

    /** Screen shake the blasts demand of a camera at {@code cam}.
     *  The instant concussion strikes hardest; rumble decays after. */
    public static float shake(float partialTick, class_243 cam) {
        float now = now(partialTick);
        float total = 0;
        for (Blast b : BLASTS) {
            // kind 2 causes no screen shake
            if (b.kind == 2) continue;
            float t = now - b.start;
            double d = cam.method_1022(b.pos);
            float falloff = (float) class_3532.method_15350(
                    1.0 - d / (b.size * 18.0 + 40.0), 0.0, 1.0);
            total += falloff * falloff * Ease.pulse(t, 0, 0.02f, 1.2f)
                    * (0.6f + b.size * 0.15f);
        }
        return total;
    }

    /** White screen flash from a kind-0 detonation near {@code cam} (0..1). */
    public static float flash(float partialTick, class_243 cam) {
        float now = now(partialTick);
        float total = 0;
        for (Blast b : BLASTS) {
            if (b.kind != 0) continue;
            float t = now - b.start;
            double d = cam.method_1022(b.pos);
            float falloff = (float) class_3532.method_15350(
                    1.0 - d / (b.size * 10.0 + 20.0), 0.0, 1.0);
            total += falloff * 0.45f * Ease.pulse(t, 0, 0.01f, 0.35f);
        }
        return Math.min(1f, total);
    }
}
