package com.ralrania.client.solitude;

import com.ralrania.Downfall;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;
import com.ralrania.strike.solitude.SolitudeLand;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * DF-25: the ascent.
 *
 * At {@link #READ_AT} the player's ground is read from the loaded blocks: their
 * own piece and the nearby pieces, swept into lumps, each baked into a
 * {@link SolitudeMesher} mesh. While flying, the camera is lifted along a
 * precomputed curve, the player is held on the read ground, and the lumps are
 * drawn with the camera until each one is released and falls away.
 */
public final class SolitudeFlight {
    private SolitudeFlight() {}

    // ---- schedule — seconds into the strike -------------------------------------
    private static final float READ_AT = 88f;      // ground is read and baked
    private static final float RIDE_ON = 92f;      // the lift starts
    private static final float PEEL = 101.7f;      // the slow first lift ends
    private static final float MAKE_WAY = 106f;    // the strong lift
    private static final float IN = 108.8f;

    private static final float LUMP = 7f;          // ground shredded into lumps this wide
    private static final float MAX_LIFT = 900f;    // camera lift cap, in blocks
    private static final float STEP = 0.05f;

    // ---- the reading (rebuilt per strike) ----------------------------------------
    private static int strike = -1;
    private static boolean read;
    private static boolean failed;
    private static final List<Lump> LUMPS = new ArrayList<>();
    /** Column -> the ground top of the player's near ground (absolute y). */
    private static final Long2IntOpenHashMap TOPS = new Long2IntOpenHashMap();
    /** Where the player stood when the reading was taken. */
    private static final Vector3d ANCHOR = new Vector3d();

    private record Lump(SolitudeMesher.Mesh mesh, Vector3d pivot, float release, float hash,
                        Vector3f away) {}

    public static void clear() {
        for (var l : LUMPS) l.mesh().free();
        LUMPS.clear();
        TOPS.clear();
        read = false;
        strike = -1;
    }

    // ---- the curve — integrated once into altitudes per STEP seconds from RIDE_ON -
    private static float[] lifts = new float[0];

    private static float accel(float t) {
        return t < RIDE_ON ? 0f
                : t < PEEL ? 0.55f
                : t < MAKE_WAY ? 16f
                : t < IN ? 34f
                : 0f;
    }

    private static void table() {
        // 2362 samples at 0.05 s cover 118 s from RIDE_ON (t up to 210). That is past the end of
        // flying() at 174.
        lifts = new float[Math.round(2360f) + 2];
        float y = 0f;
        float v = 0f;
        for (int i = 0; i < lifts.length; i++) {
            lifts[i] = y;
            // Velocity is updated before position, and each sample is stored before both. So
            // lifts[0] is 0 at RIDE_ON.
            v += accel(RIDE_ON + i * STEP) * STEP;
            y += v * STEP;
        }
    }

    /** Height in blocks at {@code t} seconds into the strike. */
    public static float altitude(float t) {
        if (lifts.length == 0) table();
        if (t <= RIDE_ON) return 0f;
        float f = (t - RIDE_ON) / STEP;
        // Clamping keeps i + 1 in range. Past the table, f - i exceeds 1 and the lerp extrapolates
        // the last slope. That matches the constant speed after IN, where accel() is 0.
        int i = Math.min(lifts.length - 2, (int) f);
        return Mth.lerp(f - i, lifts[i], lifts[i + 1]);
    }

    private static @Nullable ClientStrike strike() {
        for (ClientStrike s : ClientStrikes.all()) if (s.skill == Skill.SOLITUDE) return s;
        return null;
    }

    public static boolean flying(float t) { return read && t >= RIDE_ON && t < 174f; }

    /** The current altitude as a camera offset (null outside the flight). */
    public static @Nullable Vec3 cameraOffset(float partialTick) {
        var s = strike();
        if (s == null) return null;
        float t = s.time(partialTick);
        if (!flying(t)) return null;
        float y = Math.min(MAX_LIFT, altitude(t));
        var hole = SolitudeLand.holeDirection(s.yaw);
        float flat = Mth.sqrt(hole.x * hole.x + hole.z * hole.z);
        double drift = y * 0.3; // drifts along the hole direction as it rises
        // The shudder amplitude is 0.12 at RIDE_ON and fades linearly to 0 three seconds later.
        float shudder = t < RIDE_ON + 3f ? 0.04f * (RIDE_ON + 3f - t) * Mth.sin(t * 41f) : 0f;
        return new Vec3(hole.x / flat * drift, y + shudder, hole.z / flat * drift);
    }

    /** Once per client tick while the strike runs. */
    public static void tick(ClientStrike s, float t) {
        if (failed) return;
        // A new strike id frees the previous strike's meshes and columns before anything is read.
        if (strike != s.id) { clear(); strike = s.id; }
        var mc = Minecraft.getInstance();
        var player = mc.player;
        var level = mc.level;
        if (player == null || level == null) return;
        try {
            // The ground is read once, only between READ_AT and one second after the lift starts.
            // If that window is missed, read stays false, flying() stays false and the whole
            // ascent is skipped.
            if (!read && t >= READ_AT && t < RIDE_ON + 1f) readGround(level, s, player);
            if (!flying(t)) return;

            var at = player.position();
            var v = player.getDeltaMovement();
            // Pinning lasts until 106.5, the same time the lumps nearest the anchor release.
            if (t < 106.5f) {
                // stand on the read ground top of the current column; horizontal
                // movement stays the player's, vertical movement is pinned. An unread
                // column falls back to the previous position's column, then to the
                // anchor height.
                long col = BlockPos.asLong(Mth.floor(at.x), 0, Mth.floor(at.z));
                double ax = at.x, az = at.z;
                if (!TOPS.containsKey(col)) {
                    ax = player.xo; az = player.zo;               // the previous position
                    col = BlockPos.asLong(Mth.floor(ax), 0, Mth.floor(az));
                }
                // +1 puts the feet on top of the ground block. A column missing from TOPS lies in
                // an unloaded chunk or outside the read pieces.
                double y = TOPS.containsKey(col) ? TOPS.get(col) + 1.0 : ANCHOR.y;
                player.setPos(ax, y, az);
                player.setDeltaMovement(v.x, 0, v.z);
                player.setOnGround(true);
            } else {
                // floating: held within 24 blocks of the anchor and a few blocks of
                // its height, with damped movement and a slow bob
                double dx = at.x - ANCHOR.x, dz = at.z - ANCHOR.z;
                double d = Math.sqrt(dx * dx + dz * dz);
                double x = at.x, z = at.z;
                if (d > 24.0) {
                    x = ANCHOR.x + dx / d * 24.0;
                    z = ANCHOR.z + dz / d * 24.0;
                }
                double y = Mth.clamp(at.y, ANCHOR.y - 3.0, ANCHOR.y + 6.0);
                player.setPos(x, y, z);
                player.setDeltaMovement(v.x * 0.35, v.y * 0.2 + 0.002 * Mth.sin(t * 0.7f), v.z * 0.35);
                player.setOnGround(false);
            }
            // Clears the fall distance built up while the player was moved by setPos, so it cannot
            // turn into fall damage.
            player.resetFallDistance();
        } catch (RuntimeException e) {
            // failed is never reset, not even by clear(). After one error the ascent stays off for
            // every later strike.
            failed = true;
            Downfall.LOGGER.error("DF-25's ascent failed; turning it off", e);
        }
    }

    /**
     * Reads the player's ground: their own piece plus the nearby pieces whose
     * centers lie within 15 blocks, from loaded chunks only. Columns are grouped
     * into lumps and each lump is baked into a mesh.
     */
    private static void readGround(ClientLevel level, ClientStrike s, LocalPlayer player) {
        // Set before any work is done, so a reading that throws is not retried every tick.
        read = true;
        ANCHOR.set(player.getX(), player.getY(), player.getZ());
        long own = SolitudeLand.cellAt(s.seed, Mth.floor(player.getX()), Mth.floor(player.getZ()));
        var cells = new LongOpenHashSet();
        int span = 3;
        // Pieces lie on a 24-block grid. span 3 checks 7 x 7 candidates, and 225 is 15 squared.
        int pi = Mth.floor(player.getX() / SolitudeLand.CELL);
        int pj = Mth.floor(player.getZ() / SolitudeLand.CELL);
        for (int i = pi - span; i <= pi + span; i++)
            for (int j = pj - span; j <= pj + span; j++) {
                var p = SolitudeLand.piece(s.seed, i, j);
                double dx = p.sx() - player.getX(), dz = p.sz() - player.getZ();
                if (p.key() == own || dx * dx + dz * dz < 225.0) cells.add(p.key());
            }

        // columns bucketed by their lump
        var lumps = new Long2ObjectOpenHashMap<Long2ObjectOpenHashMap<BlockState>>();
        var at = new BlockPos.MutableBlockPos();
        // 63 columns each way gives a 127 x 127 scan around the player.
        int reach = Mth.ceil(62.399998f);
        int px = Mth.floor(player.getX()), pz = Mth.floor(player.getZ());
        // each piece's floor: its ground at the piece center minus its depth
        var floors = new Long2IntOpenHashMap();
        for (var cellKey : cells) {
            var p = SolitudeLand.piece(s.seed, cellKey);
            int sx = Mth.floor(p.sx()), sz = Mth.floor(p.sz());
            int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, sx, sz);
            floors.put(cellKey, SolitudeLand.ground(level, sx, sz, top, level.getMinY()) - p.depth());
        }
        for (int x = px - reach; x <= px + reach; x++)
            for (int z = pz - reach; z <= pz + reach; z++) {
            if (!level.hasChunk(x >> 4, z >> 4)) continue;
            long cell = SolitudeLand.cellAt(s.seed, x, z);
            if (!cells.contains(cell)) continue;
            // WORLD_SURFACE returns one above the top block, so -1 gives the top block's y.
            int colTop = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
            int ground = SolitudeLand.ground(level, x, z, colTop, level.getMinY());
            TOPS.put(BlockPos.asLong(x, 0, z), ground);
            // lump grid cell, wobbled so its edges don't follow the block grid
            long lump = BlockPos.asLong(Mth.floor((x + 3.3 * Mth.sin(z * 0.21f)) / LUMP), 0,
                    Mth.floor((z + 3.3 * Mth.sin(x * 0.17f)) / LUMP));
            var blocks = lumps.computeIfAbsent(lump, k -> new Long2ObjectOpenHashMap<BlockState>());
            // Every cell in cells had its floor stored above, so this lookup always has an entry.
            for (int y = floors.get(cell); y <= colTop; y++) {
                at.set(x, y, z);
                var state = level.getBlockState(at);
                if (state.isAir() || state.getRenderShape() != RenderShape.MODEL) continue;
                // model blocks only
                blocks.put(at.asLong(), state);
            }
        }

        var hole = SolitudeLand.holeDirection(s.yaw);
        for (var e : lumps.long2ObjectEntrySet()) {
            var blocks = e.getValue();
            if (blocks.isEmpty()) continue;
            double cx = 0, cy = 0, cz = 0;
            for (long b : blocks.keySet()) { cx += BlockPos.getX(b); cy += BlockPos.getY(b); cz += BlockPos.getZ(b); }
            int n = blocks.size();
            // The pivot is the mean of the block centres, hence the +0.5.
            var pivot = new Vector3d(cx / n + 0.5, cy / n + 0.5, cz / n + 0.5);
            var mesh = SolitudeMesher.build(blocks, pivot, level, 40_000);
            // A lump with no mesh is dropped and never drawn.
            if (mesh == null) continue;
            // lumps at the anchor release last; farther ones earlier, jittered by a
            // hash of the lump key
            double d = Math.sqrt((pivot.x - ANCHOR.x) * (pivot.x - ANCHOR.x)
                    + (pivot.z - ANCHOR.z) * (pivot.z - ANCHOR.z));
            // Maps the lump key to h in [0, 1). The multiply wraps, the top 24 bits are kept, and
            // dividing by 2^24 scales them. The same lump always gets the same jitter.
            float h = (float) ((e.getLongKey() * -7046029254386353131L >>> 40) / 16777216.0);
            // Lumps within 6.3 blocks release at 106.5, the moment the player stops being pinned.
            // For farther lumps, d = 20 and h = 0.5 give 106.3 - 13 * 0.12 - 0.3 = 104.44. This is
            // clamped to 103–106.
            float release = d < 6.3 ? 106.5f : (float) Mth.clamp(106.3 - (d - 7.0) * 0.12 - h * 0.6, 103.0, 106.0);
            var away = new Vector3f((float) (pivot.x - ANCHOR.x), 0f, (float) (pivot.z - ANCHOR.z));
            // A pivot right on the anchor has no outward direction, so it falls back to the
            // reverse of the hole direction.
            if (away.lengthSquared() < 1e-4f) away.set(-hole.x, 0f, -hole.z);
            away.normalize();
            LUMPS.add(new Lump(mesh, pivot, release, h, away));
        }
        Downfall.LOGGER.info("DF-25: the player's ground read: {} pieces, {} lumps, {} columns",
                cells.size(), LUMPS.size(), TOPS.size());
    }

    // ---- rendering ----------------------------------------------------------------

    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        if (failed || !flying(t) || LUMPS.isEmpty()) return;
        var mc = Minecraft.getInstance();
        var cam = cameraOffset(mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
        if (cam == null) return;
        var hole = SolitudeLand.holeDirection(s.yaw);

        // sun from the hole direction; the ambient dims as the lift strengthens
        c.lighting.sun(hole, 0.75f, 0xFFD9A8).fill(new Vector3f(0, -1, 0), 0.12f, 0x805838);
        // The ambient falls from 0.62 at PEEL to 0.32 six seconds later. The clamp stops it there,
        // so the 0.25 floor is never reached.
        c.lighting.ambient = Math.max(0.25f, 0.62f - 0.3f * Mth.clamp((t - PEEL) / 6f, 0, 1));

        var turn = new Quaternionf();
        for (var l : LUMPS) {
            float tau = t - l.release();              // < 0 while still held
            // Adding the camera offset carries held lumps up with the camera.
            double x = l.pivot().x + cam.x, y = l.pivot().y + cam.y, z = l.pivot().z + cam.z;
            turn.identity();
            if (tau > 0) {
                float out = 0.8f + 1.6f * l.hash();   // outward speed, blocks/s
                x += l.away().x * out * tau; z += l.away().z * out * tau;
                // For example, h = 0 and tau = 4 s give a drop of 0.6 * 16 * 0.25 = 2.4 blocks.
                y -= (0.6 + 0.8 * l.hash()) * tau * tau * 0.25; // accelerating fall
                turn.rotateAxis((8f + 25f * l.hash()) * tau * Mth.DEG_TO_RAD, l.away().z, 0.3f, -l.away().x);
                if (tau > 40) continue;               // long-gone lumps are no longer drawn
            } else {
                // strain before the release: the lump shivers
                float strain = Mth.clamp((t - (l.release() - 2f)) / 2f, 0, 1);
                y += strain * 0.05 * Mth.sin(t * 37f + l.hash() * 20f);
            }
            var rel = c.rel(x, y, z);
            var m = new Matrix4f().translate(rel.x, rel.y, rel.z).rotate(turn);
            c.blockMesh(l.mesh().vertices(), l.mesh().indices(), l.mesh().indexCount(), m,
                    new Vector4f(1, 1, 1, 0));
        }
    }
}
