package com.ralrania.client.solitude;

import com.ralrania.Downfall;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;
import com.ralrania.strike.solitude.SolitudeLand;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.lwjgl.system.MemoryUtil;

/**
 * Bends the land around the player toward the Solitude strike's hole. The blocks near the player are
 * read into meshes a little at a time, then hidden from the world, and the meshes are drawn bent by
 * {@link #deform}'s deformation; {@link #restore} puts the blocks back.
 *
 * <p>{@code h} is the height above {@link #BASE}; the hole's distance {@code D}, its {@link #pull} and the
 * {@link #consumed} meter are all functions of the skill clock, so a camera can follow the same
 * deformation.
 */
public final class SolitudeDeform {
    private SolitudeDeform() {}

    // the height from which the deformation measures h
    private static final float BASE = -22.0F;

    /** Nanoseconds of chunk reading allowed per client tick. */
    private static final long CAPTURE_BUDGET = 5_000_000L;

    /** Nanoseconds of chunk hiding allowed per client tick. */
    private static final long CLEAR_BUDGET = 4_000_000L;
    private static int strike = -1;
    private static boolean failed;
    private static boolean anchored;
    private static final Vector3d ANCHOR = new Vector3d();
    private static final LongArrayList QUEUE = new LongArrayList();
    private static final List<SolitudeDeform.Chunk> CHUNKS = new ArrayList<>();
    private static int cleared;
    private static @Nullable class_638 readFrom;
    // one buffer for every frame of every blade, rather than a freed one a frame
    private static @Nullable ByteBuffer staging;

    public static boolean hidesFarLand() {
        return strike() != null || SolitudeRealmFx.inRealm();
    }

    /** Whether land has been read and at least one chunk of it hidden for bending. */
    public static boolean active() {
        return SolitudeDeform.anchored && SolitudeDeform.cleared > 0;
    }

    public static void tick(ClientStrike s, float t) {
        // Nothing in this class ever clears failed, so after one failure every later tick returns
        // here.
        if (SolitudeDeform.failed) return;
        // A new strike id puts back the land held for the previous strike before anything is read
        // for this one.
        if (SolitudeDeform.strike != s.id) {
            SolitudeDeform.restore();
            SolitudeDeform.strike = s.id;
        }

        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        class_638 level = mc.field_1687;
        // A read from a level that is no longer current is dropped without writing blocks, because
        // its chunks no longer belong to this world.
        if (level != SolitudeDeform.readFrom && SolitudeDeform.readFrom != null) SolitudeDeform.drop();
        if (player == null || level == null) return;

        // the land is only read and held during this span of the strike
        if (t < 22.1F || t >= 144.0F) return;

        SolitudeDeform.readFrom = level;
        try {
            if (!SolitudeDeform.anchored) SolitudeDeform.start(player);

            // read what the budget allows this tick
            long until = System.nanoTime() + CAPTURE_BUDGET;
            while (!SolitudeDeform.QUEUE.isEmpty() && System.nanoTime() < until) {
                // Taking from the front keeps the near-to-far order that start built.
                long packed = SolitudeDeform.QUEUE.removeLong(0);
                SolitudeDeform.read(level, s, class_2338.method_10061(packed), class_2338.method_10083(packed));
            }

            // hide once the deformation starts, from t = 38.2
            if (t >= 38.2F) SolitudeDeform.hide(level);

            // the ground under the player is gone, so keep the player within 8 blocks of the anchor, standing
            if (SolitudeDeform.cleared > 0) {
                var at = player.method_19538();
                double dx = at.field_1352 - SolitudeDeform.ANCHOR.x;
                double dz = at.field_1350 - SolitudeDeform.ANCHOR.z;
                double d = Math.sqrt(dx * dx + dz * dz);
                double x = (d > 8.0) ? SolitudeDeform.ANCHOR.x + dx / d * 8.0 : at.field_1352;
                double z = (d > 8.0) ? SolitudeDeform.ANCHOR.z + dz / d * 8.0 : at.field_1350;
                player.method_5814(x, SolitudeDeform.ANCHOR.y, z);
                player.method_18800(player.method_18798().field_1352, 0.0, player.method_18798().field_1350);
                player.method_24830(true);
                player.method_38785();
            }
        } catch (RuntimeException e) {
            // turn the feature off and put the land back rather than crash
            SolitudeDeform.failed = true;
            Downfall.LOGGER.error("DF-25's bending land failed; turning it off", e);
            SolitudeDeform.restore();
        }
    }

    private static void start(class_746 player) {
        SolitudeDeform.anchored = true;
        SolitudeDeform.ANCHOR.set(player.method_23317(), player.method_23318(), player.method_23321());
        int view = class_3532.method_15340(class_310.method_1551().field_1690.method_38521(), 2, 12);
        // Flooring before the shift gives the chunk of negative coordinates too: x = -1.5 floors
        // to -2, and -2 >> 4 is -1.
        int pcx = class_3532.method_15357(player.method_23317()) >> 4;
        int pcz = class_3532.method_15357(player.method_23321()) >> 4;
        // near chunks first; chunk coordinates are packed into a BlockPos long
        List<long[]> order = new ArrayList<>();
        for (int dx = -view; dx <= view; dx++) {
            for (int dz = -view; dz <= view; dz++) {
                // Only chunks inside a circle of radius view are queued; with view 2 that is 13
                // chunks.
                if (dx * dx + dz * dz <= view * view) {
                    order.add(new long[] {
                        dx * dx + dz * dz, class_2338.method_10064(pcx + dx, 0, pcz + dz)
                    });
                }
            }
        }
        // The squared distance in slot 0 is the only sort key, so chunks at equal distance keep no
        // fixed order among themselves.
        order.sort((a, b) -> Long.compare(a[0], b[0]));
        for (var o : order) SolitudeDeform.QUEUE.add(o[1]);
        Downfall.LOGGER.info("DF-25: reading {} chunks of land to bend", SolitudeDeform.QUEUE.size());
    }

    /** Reads a chunk's blocks in the cells of the cut that stay, and meshes them. */
    private static void read(class_638 level, ClientStrike s, int cx, int cz) {
        SolitudeDeform.Chunk chunk = new SolitudeDeform.Chunk(cx, cz);
        SolitudeDeform.CHUNKS.add(chunk);
        // The chunk is still added to CHUNKS, with no positions and no mesh, so hide and restore
        // pass over it.
        if (!level.method_8393(cx, cz)) return; // an unloaded chunk stays empty

        // solid blocks to mesh, water surfaces to mesh, and every non-air block that is taken
        Long2ObjectOpenHashMap<class_2680> blocks = new Long2ObjectOpenHashMap<>();
        LongOpenHashSet water = new LongOpenHashSet();
        LongArrayList taken = new LongArrayList();
        class_2338.class_2339 at = new class_2338.class_2339();
        int minY = level.method_31607();
        for (int x = cx * 16; x < cx * 16 + 16; x++) {
            for (int z = cz * 16; z < cz * 16 + 16; z++) {
                SolitudeLand.Piece piece =
                    SolitudeLand.piece(s.seed, SolitudeLand.cellAt(s.seed, x, z));
                if (!piece.stays()) continue;

                // reach down to the lowest neighbouring surface, so the column's exposed sides are taken too
                int top = level.method_8624(class_2902.class_2903.field_13202, x, z) - 1;
                int low = top;
                for (int[] n : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
                    // Neighbours in unloaded chunks are skipped rather than read, and so do not
                    // lower the column's floor.
                    if (!level.method_8393((x + n[0]) >> 4, (z + n[1]) >> 4)) continue;
                    low = Math.min(low, level.method_8624(class_2902.class_2903.field_13202, x + n[0], z + n[1]) - 1);
                }
                low -= 3; // and a few blocks below that
                at.method_10103(x, top, z);
                // When the top block holds fluid, y walks down to the first block without fluid,
                // or to minY, and the read reaches two below it.
                if (!level.method_8320(at).method_26227().method_15769()) {
                    int y = top;
                    while (y > minY && !level.method_8320(at.method_33098(y)).method_26227().method_15769()) y--;
                    low = Math.min(low, y - 2); // the bottom under a body of water
                }
                // Clamping to minY keeps the read inside the world when the neighbours' surfaces
                // are near the bottom.
                for (int y = Math.max(minY, low); y <= top; y++) {
                    at.method_33098(y);
                    class_2680 state = level.method_8320(at);
                    if (state.method_26215()) continue;
                    taken.add(at.method_10063());
                    // only blocks drawn as models are meshed
                    if (state.method_26217() == class_2464.field_11458) blocks.put(at.method_10063(), state);
                    // of the fluid, only the surface is meshed: fluid with no fluid above it
                    if (state.method_26227().method_15769()) continue;
                    if (level.method_8320(at.method_10084()).method_26227().method_15769()) water.add(at.method_10063());
                }
            }
        }

        // every taken block is hidden, whether or not anything is drawn in its place
        chunk.positions = taken.toLongArray();
        if (blocks.isEmpty() && water.isEmpty()) return;

        // mesh positions are relative to the chunk's corner at the anchor height
        Vector3d pivot = new Vector3d(cx * 16, SolitudeDeform.ANCHOR.y, cz * 16);
        chunk.mesh = SolitudeMesher.build(blocks, water, pivot, level, 120_000);
    }

    /** Hides the taken blocks of the read chunks, as many chunks as the time budget allows. */
    private static void hide(class_638 level) {
        long until = System.nanoTime() + CLEAR_BUDGET;
        for (SolitudeDeform.Chunk chunk : SolitudeDeform.CHUNKS) {
            if (chunk.hidden) continue;
            // The budget is checked before a chunk is marked, so a chunk cut off here is taken up
            // again on the next tick.
            if (System.nanoTime() > until) return;
            // Marking before the checks below means an empty or unloaded chunk is never tried
            // again and never counts toward cleared.
            chunk.hidden = true;
            if (chunk.positions.length == 0 || !level.method_8393(chunk.cx, chunk.cz)) continue;

            // write air straight into the sections, keeping the old states, then mark the touched
            // sections for a render rebuild
            class_2818 c = level.method_8497(chunk.cx, chunk.cz);
            chunk.states = new int[chunk.positions.length];
            int lowSection = Integer.MAX_VALUE;
            int highSection = Integer.MIN_VALUE;
            for (int i = 0; i < chunk.positions.length; i++) {
                long p = chunk.positions[i];
                int y = class_2338.method_10071(p);
                int index = c.method_31602(y);
                class_2826 section = c.method_38259(index);
                // Air is written straight into the section with the last argument false, and the
                // state it replaces is returned.
                class_2680 old = section.method_12256(
                    class_2338.method_10061(p) & 15, y & 15, class_2338.method_10083(p) & 15,
                    class_2246.field_10124.method_9564(), false);
                // Old states are kept as ids in the same order as positions, and restore relies on
                // that pairing.
                chunk.states[i] = class_2248.method_9507(old);
                lowSection = Math.min(lowSection, y >> 4);
                highSection = Math.max(highSection, y >> 4);
            }
            for (int sy = lowSection; sy <= highSection; sy++) level.method_18113(chunk.cx, sy, chunk.cz);
            // cleared counts only chunks whose blocks were actually written, and active() and draw
            // both depend on it.
            SolitudeDeform.cleared++;
        }
    }

    /**
     * Frees the meshes and puts the hidden blocks back where they were. If the level has changed since
     * the land was read, only drops the read.
     */
    public static void restore() {
        class_638 level = class_310.method_1551().field_1687;
        if (SolitudeDeform.readFrom != null && level != SolitudeDeform.readFrom) {
            // the read is from a level that is gone, so there are no blocks to put back
            SolitudeDeform.drop();
            // Resetting anchored means the next tick in a new level reads the land again around
            // the player.
            SolitudeDeform.anchored = false;
            SolitudeDeform.strike = -1;
            return;
        }
        for (SolitudeDeform.Chunk chunk : SolitudeDeform.CHUNKS) {
            if (chunk.mesh != null) {
                chunk.mesh.free();
                chunk.mesh = null;
            }
            // States are filled only when hide wrote the chunk, so a chunk marked hidden but never
            // written is skipped here.
            if (!chunk.hidden || chunk.states.length != chunk.positions.length) continue;
            if (level == null || !level.method_8393(chunk.cx, chunk.cz)) continue;
            class_2818 c = level.method_8497(chunk.cx, chunk.cz);
            int lowSection = Integer.MAX_VALUE;
            int highSection = Integer.MIN_VALUE;
            for (int i = 0; i < chunk.positions.length; i++) {
                long p = chunk.positions[i];
                int y = class_2338.method_10071(p);
                class_2826 section = c.method_38259(c.method_31602(y));
                section.method_12256(
                    class_2338.method_10061(p) & 15, y & 15, class_2338.method_10083(p) & 15,
                    class_2248.method_9531(chunk.states[i]), false);
                lowSection = Math.min(lowSection, y >> 4);
                highSection = Math.max(highSection, y >> 4);
            }
            for (int sy = lowSection; sy <= highSection; sy++) level.method_18113(chunk.cx, sy, chunk.cz);
        }
        SolitudeDeform.CHUNKS.clear();
        SolitudeDeform.QUEUE.clear();
        SolitudeDeform.cleared = 0;
        SolitudeDeform.anchored = false;
        SolitudeDeform.strike = -1;
    }

    /** Frees the meshes of a read that no longer belongs to this world, without touching its blocks. */
    private static void drop() {
        for (SolitudeDeform.Chunk chunk : SolitudeDeform.CHUNKS) {
            if (chunk.mesh != null) chunk.mesh.free();
        }
        SolitudeDeform.CHUNKS.clear();
        SolitudeDeform.QUEUE.clear();
        SolitudeDeform.cleared = 0;
        SolitudeDeform.readFrom = null;
    }

    /** Restores the land once no Solitude strike remains. */
    public static void check() {
        if (SolitudeDeform.anchored && strike() == null) SolitudeDeform.restore();
    }

    // ---- the capture: the meshed land, one chunk at a time ----------------------------------

    private static final class Chunk {
        final int cx, cz;
        @Nullable SolitudeMesher.Mesh mesh;
        // the taken positions and their old state ids, for putting them back
        long[] positions = new long[0];
        int[] states = new int[0];
        boolean hidden;

        Chunk(int cx, int cz) {
            this.cx = cx;
            this.cz = cz;
        }
    }

    // ---- the deformation ----------------------------------------------------------------------

    private static float ease(float x) {
        x = class_3532.method_15363(x, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * The pull of the hole over the skill clock: a series of eased beats from t = 38.2, the final
     * collapse from t = 112, and the {@link #surge} on top.
     */
    public static float pull(float t) {
        // The beats chain end to start: 38.2 + 16.8 = 55, 101.7 + 4.3 = 106, 111.15 + 0.85 = 112.
        // Their weights add to 2.2 by t = 112, and the collapse brings the total to 4.4 by t =
        // 125, before the surge.
        float a = 0.08F * ease((t - 38.2F) / 16.8F);
        a += 0.17F * ease((t - 55.0F) / 20.0F);
        a += 0.35F * ease((t - 75.0F) / 17.0F);
        a += 0.3F * ease((t - 92.0F) / 9.699997F);
        a += 0.4F * ease((t - 101.7F) / 4.300003F);
        a += 0.3F * ease((t - 106.0F) / 2.800003F);
        a += 0.6F * ease((t - 111.15F) / 0.8499985F);
        // the final collapse
        a += 2.2F * ease((t - 112.0F) / 13.0F);
        a += 0.035F * surge(t);
        return a;
    }

    /**
     * Stepped thumps from t = 112: the number of 0.4-long steps passed, each eased in over its first
     * quarter, held from t = 126.4.
     */
    public static float surge(float t) {
        if (t < 112.0F) return 0.0F;
        // The steps stop at (126.4 - 112) / 0.4 = 36, so surge never exceeds 36.
        float b = (Math.min(t, 126.4F) - 112.0F) / 0.4F;
        int n = class_3532.method_15375(b);
        // Each step eases in over its first quarter: at t = 112.1, b = 0.25, and surge is already
        // 1.
        return n + ease(Math.min(1.0F, (b - n) * 4.0F));
    }

    /** 0..1, eased in from t = 111.4 over 4.5. */
    public static float swirl(float t) {
        return ease((t - 111.4F) / 4.5F);
    }

    /** Spin about the hole's axis from t = 112, with the surge's thumps added. */
    public static float spin(float t) {
        if (t < 112.0F) return 0.0F;
        return 0.22F * (t - 112.0F) + 0.09F * SolitudeDeform.surge(t);
    }

    /** How far toward the hole the view is carried from t = 112, in blocks along the hole's direction. */
    public static float approach(float t) {
        if (t < 112.0F) return 0.0F;
        float D = SolitudeDeform.holeDistance();
        // run is about 0.63 at t = 118 and nears 1 after that.
        float run = 1.0F - (float) Math.exp(-(t - 112.0F) / 6.0F);
        // By t = 144 the sum is about 0.856 + 0.144 + 0.1, so the view is carried about 1.1 D.
        return D * (0.86F * run + 0.004F * surge(t) + 0.1F * ease((t - 128.0F) / 16.0F));
    }

    /** How much of the land has been consumed, 0..1, eased in from t = 114 over 14. */
    public static float consumed(float t) {
        return ease((t - 114.0F) / 14.0F);
    }

    /** Hole distance D: 3.4 times the view distance in blocks, capped at 900 blocks. */
    private static float holeDistance() {
        class_310 mc = class_310.method_1551();
        // A view distance of 12 chunks gives 12 * 16 * 3.4 = 652.8 blocks; 17 or more chunks reach
        // the 900 cap.
        return Math.min(900.0F, mc.field_1690.method_38521() * 16.0F * 3.4F);
    }

    // smooth 0..1 noise over x and z
    private static float field(float x, float z) {
        return 0.5F + 0.5F * class_3532.method_15374(x * 0.045F + class_3532.method_15374(z * 0.031F) * 2.1F)
            * class_3532.method_15362(z * 0.052F + class_3532.method_15374(x * 0.027F) * 1.7F);
    }

    /**
     * Moves point p toward the hole, which lies at distance D along direction hole, by an amount that
     * grows with the pull and with the point's height above {@link #BASE}; the point is wound around
     * the hole's axis and squeezed toward it, and as the land is consumed it is taken nearly into the hole.
     */
    public static Vector3f deform(Vector3f p, Vector3f hole, float D, float pull, float consumed) {
        // Points below BASE move as if they were at BASE.
        float h = Math.max(p.y - BASE, 0.0F);
        float wob = 0.65F + 0.7F * SolitudeDeform.field(p.x, p.z);
        Vector3f to = new Vector3f(hole).mul(D).sub(p);
        // The floor keeps the division below finite when p lies on the hole itself.
        float dist = Math.max(to.length(), 0.001F);
        to.div(dist);

        float region = 0.7F + 0.6F * (0.5F + 0.5F
            * class_3532.method_15374(p.x * 0.013F + p.z * 0.017F + class_3532.method_15374(p.z * 0.009F) * 1.5F));
        float L = pull * (4.0F + 1.3F * h + 0.012F * h * h) * wob * region;
        float order = class_3532.method_15363(0.25F + h / 90.0F + 0.25F * (wob - 0.65F), 0.0F, 1.0F);
        // With consumed at 0, k is always 0. Higher points, with larger order, are taken first: at
        // order 1, k reaches 1 at consumed of about 0.41, and at order 0 it reaches 1 only at
        // consumed 1.
        float k = SolitudeDeform.ease((consumed * 1.7F - (1.0F - order)) / 0.7F);
        // Both ends stay short of dist, so a point is never carried onto or past the hole.
        L = class_3532.method_16439(k, Math.min(L, dist * 0.985F), dist * 0.995F);

        Vector3f q = new Vector3f(p).add(to.mul(L));
        // The lift equals L * 0.3 * 220 / (L + 220), which levels off toward 66: at L = 220 it is
        // 33.
        q.y += L * 0.3F * (1.0F - L / (L + 220.0F));

        // wind the point around the hole's axis
        float wind = L * 0.0035F * (0.5F + wob);
        // This turn keeps lengths only if hole has unit length, because off is perpendicular to
        // it.
        Vector3f onAxis = new Vector3f(hole).mul(q.dot(hole));
        Vector3f off = new Vector3f(q).sub(onAxis);
        Vector3f turned = new Vector3f(off).mul(class_3532.method_15362(wind))
            .add(new Vector3f(hole).cross(off).mul(class_3532.method_15374(wind)));
        q.set(onAxis).add(turned);

        // squeeze toward the axis, more the farther along it the point is
        float along = q.dot(hole);
        Vector3f lat = new Vector3f(q).sub(new Vector3f(hole).mul(along));
        // L / (L + 150) stays below 1, so the width across the axis shrinks by less than 85%, and
        // by nothing where along is at or below 0.
        float squeeze = L / (L + 150.0F) * SolitudeDeform.ease(along / D);
        return new Vector3f(hole).mul(along).add(lat.mul(1.0F - 0.85F * squeeze));
    }

    // ---- drawing ------------------------------------------------------------------------------

    private static @Nullable ClientStrike strike() {
        for (ClientStrike s : ClientStrikes.all()) {
            if (s.skill == Skill.SOLITUDE) return s;
        }
        return null;
    }

    /** Where the player's feet are carried by the deformation, relative to the anchor, or null when inactive. */
    public static @Nullable class_243 cameraOffset(float partialTick) {
        ClientStrike s = strike();
        if (s == null || !active()) return null;

        float t = s.time(partialTick);
        Vector3f hole = SolitudeLand.holeDirection(s.yaw);
        Vector3f feet = new Vector3f(0.0F, 0.0F, 0.0F);
        // the view follows the pull only up to the collapse, then is carried along by the approach
        Vector3f moved = deform(feet, hole, holeDistance(), Math.min(pull(t), pull(112.0F)), 0.0F);
        moved.add(new Vector3f(hole).mul(approach(t)));
        return new class_243(moved.x, moved.y, moved.z);
    }

    /**
     * Uploads the deformation's uniforms for skill time {@code t} and draws the mesh of every hidden
     * chunk, placed at its corner relative to the camera.
     */
    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        // Nothing is drawn until at least one chunk has actually been hidden.
        if (failed || !anchored || cleared == 0) return;

        Vector3f hole = SolitudeLand.holeDirection(s.yaw);
        if (SolitudeDeform.staging == null) {
            // The buffer holds 64 bytes, four rows of four floats, in native order, and is reused
            // by every draw.
            SolitudeDeform.staging = MemoryUtil.memAlloc(64).order(ByteOrder.nativeOrder());
        }
        ByteBuffer data = SolitudeDeform.staging;
        data.clear();
        data.putFloat(hole.x).putFloat(hole.y).putFloat(hole.z).putFloat(SolitudeDeform.holeDistance());
        // pull, consumed, the base height and the clock
        data.putFloat(SolitudeDeform.pull(t)).putFloat(SolitudeDeform.consumed(t))
            .putFloat(BASE).putFloat(t);
        // the eye relative to the anchor, and how far the way is cleared
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        float clearWay = SolitudeDeform.ease((t - 75.0F) / 37.0F);
        data.putFloat((float) (eye.field_1352 - SolitudeDeform.ANCHOR.x))
            .putFloat((float) (eye.field_1351 - SolitudeDeform.ANCHOR.y))
            .putFloat((float) (eye.field_1350 - SolitudeDeform.ANCHOR.z))
            .putFloat(clearWay);
        // swirl and spin, padded to a full row
        data.putFloat(SolitudeDeform.swirl(t)).putFloat(SolitudeDeform.spin(t)).putFloat(0.0F).putFloat(0.0F);
        // Flipping sets the limit to the 64 bytes written, so the upload reads exactly the four
        // rows.
        data.flip();
        SolitudeGl.DEFORM.upload(data);

        // light from the hole's direction, a faint fill along -y, and ambient
        c.lighting.sun(hole, 0.8F, 0xFFD9A8).fill(new Vector3f(0, -1, 0), 0.15F, 0x906040);
        c.lighting.ambient = 0.6F;

        for (SolitudeDeform.Chunk chunk : SolitudeDeform.CHUNKS) {
            if (!chunk.hidden || chunk.mesh == null) continue;
            double px = chunk.cx * 16;
            double pz = chunk.cz * 16;
            Vector3f rel = c.rel(px, SolitudeDeform.ANCHOR.y, pz);
            // the chunk's corner relative to the anchor, the frame the deformation works in
            Vector3f origin =
                new Vector3f((float) (px - SolitudeDeform.ANCHOR.x), 0.0F, (float) (pz - SolitudeDeform.ANCHOR.z));
            c.deformMesh(chunk.mesh.gpu(), new Matrix4f().translate(rel), origin);
        }
    }
}
