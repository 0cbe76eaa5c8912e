/*
 * Runs a beam strike. The constructor sets an angel high over the terrain near the target, aims a
 * unit beam from it to the target and builds the gouge geometry from that beam. start queues timed
 * per-chunk terrain edits, each group starting at a fixed offset plus distance over a front speed:
 * a shockwave with gusts from beneath the angel, a glass-lined bore along the beam past the
 * target, the gouge carve with its rim, scorch and runback, then fires and gusts. onTick drives
 * the entity side from the same offsets: beam reaping, an expanding damage ring, one explode,
 * repeated evacuation of the gouge, and debris landings. explode throws pieces that are sent to
 * nearby players and handed to landings, which calls land to drop rock lumps; the strike seed
 * feeds the block rolls, and one seeded generator is shared by the gust edits and explode.
 */
package com.ralrania.strike;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.registry.ModBlocks;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.Basin;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.Gusts;
import com.ralrania.world.Landings;
import com.ralrania.world.Reaper;
import com.ralrania.world.TerrainEngine;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/** Ramiel: a glassing beam and shockwave that leave a wide seared gouge. */
public class RamielStrike extends Strike {

    /**
     * Shared empty state written wherever the strike clears a block: the shaft, the dig, the rim,
     * scorched cover and the shockwave.
     */
    private static final net.minecraft.class_2680 AIR = net.minecraft.class_2246.field_10124.method_9564();

    /** Outer edge of the raised rim, in footprint units. */
    public static final float RIM = 1.3f;
    /** Outer edge of the ejecta spatter, in footprint units. */
    public static final float EJECTA = 1.9f;
    /** Outer edge of the scorched ground, in footprint units. */
    public static final float SCORCH = 2.3f;
    /**
     * Footprint scale passed to gouge.footprint for the scorch zone, the chunk culling in start,
     * fire placement and setting entities alight; the rim and evacuation tests pass 1 instead, so
     * one column can read two different footprints.
     */
    public static final float AHEAD = 1.45f;

    /** Shock radius as a multiple of the strike radius. */
    public static final float SHOCK = 2.6f;

    /** Outward speed of the blast front. */
    public static final float BLAST_SPEED = 240f;

    public static final float SHAFT = 1.9f;

    /** Downbeam shockwave: radius as a multiple of placed radius (floor {@link #WAVE_MIN} m). */
    public static final float WAVE = 1.8f;

    /**
     * Floor for waveRadius, so small strikes still get a shockwave this wide.
     */
    public static final float WAVE_MIN = 160f;

    /** Outward speed of the shockwave ring. */
    public static final float WAVE_SPEED = 150f;

    /** Gravity applied to thrown debris. */
    public static final float GRAVITY = -14f;

    /**
     * Used both for the wave edits queued in start and for the entity ring in onTick. Radius 50
     * gives max(160, 90) = 160; radius 100 gives 180.
     */
    public static float waveRadius(float radius) {
        return Math.max(WAVE_MIN, radius * WAVE);
    }

    /** Beam shaft radius for a strike of the given radius. */
    public static float shaftRadius(float radius) {
        // Six percent of the strike radius but never under 2.5: radius 30 gives 2.5, radius 100
        // gives 6.
        return Math.max(2.5f, radius * 0.06f);
    }

    /**
     * The target as given; the bore runs on past it along the beam, and the blast timing, runback
     * and debris are measured from it.
     */
    private final class_243 point;
    /** The angel's position: horizontal placement and terrain-derived altitude. */
    private final class_243 angel;
    /** Unit direction of the beam, from the angel to the point. */
    private final class_243 beam;
    /**
     * Built from the target, beam and radius; its footprint, floor, heading, width and reach drive
     * every carve, sear, fire and evacuation test.
     */
    private final RamielSite.Gouge gouge;
    private final float radius;
    /**
     * Strike size normalised into 0..1 across the skill's size range; in this class it only raises
     * how hot the seared lining runs.
     */
    private final float power;
    /**
     * Ceiled altitude of the angel, also reported as clientSurfaceY and used as the evacuation
     * height.
     */
    private final int angelY;
    /**
     * Seeded from the strike seed; the same instance is passed to Gusts.blow in queued edits and
     * drawn from by explode.
     */
    private final class_5819 random;
    /**
     * Tracks thrown debris; ticked in onTick with land as the callback for pieces coming down.
     */
    private final Landings landings;

    /**
     * Order matters here: the angel's height needs the ground probe, the beam needs the angel, and
     * the gouge needs the beam.
     */
    public RamielStrike(int id, class_3218 level, class_3222 caster,
                      class_243 target, float yaw, StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.RAMIEL, level, caster, target, yaw, params, seed, undo);
        this.point = target;
        this.radius = params.size();
        // Linear in radius and clamped, so minSize gives 0, maxSize gives 1, and sizes outside
        // that range pin to the ends.
        this.power = class_3532.method_15363(
                (radius - Skill.RAMIEL.minSize) / (Skill.RAMIEL.maxSize - Skill.RAMIEL.minSize), 0f, 1f);
        this.random = class_5819.method_43049(seed);
        this.landings = new Landings(level);

        // the angel hangs well above the highest loaded ground in a 5x5 probe grid around it
        class_243 flat = RamielSite.place(target, yaw, radius, target.field_1351);
        // Probe spacing equals the site size, so the 5x5 grid spans four sizes along each axis
        // around the flat placement.
        float size = RamielSite.size(radius);
        // Baseline before probing; a probe only raises y when its ground plus 3.4 sizes plus 12 is
        // higher, e.g. size 10 over ground at 80 gives 126.
        double y = target.field_1351 + RamielSite.height(radius);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int x = class_3532.method_15357(flat.field_1352 + dx * size);
                int z = class_3532.method_15357(flat.field_1350 + dz * size);
                // Only probes whose chunk is loaded are read; unloaded ones leave y as it is.
                if (level.method_8393(x >> 4, z >> 4)) {
                    y = Math.max(y, level.method_8624(class_2902.class_2903.field_13197, x, z)
                            + size * 3.4 + 12.0);
                }
            }
        }
        // Rounded up, then capped at 200 above the level's highest block, so a tall probe cannot
        // lift the angel without bound.
        this.angelY = Math.min(level.method_31600() - 1 + 200, class_3532.method_15384(y));
        this.angel = new class_243(flat.field_1352, angelY, flat.field_1350);

        // a degenerate beam falls back to straight down rather than dividing by zero
        class_243 toward = target.method_1020(angel);
        this.beam = toward.method_1027() < 1.0e-6 ? new class_243(0, -1, 0) : toward.method_1029();
        this.gouge = RamielSite.gouge(target, beam, radius);
    }

    /**
     * Reports the angel's altitude rather than the target's ground height.
     */
    @Override protected int clientSurfaceY() { return angelY; }

    // the film centres midway between the angel and the point, at the point's height
    @Override public class_243 filmCentre() {
        return new class_243((target.field_1352 + angel.field_1352) * 0.5, target.field_1351,
                (target.field_1350 + angel.field_1350) * 0.5);
    }

    /**
     * The shock radius plus the site distance plus a fixed 640; explode sends the blast payload
     * only to players within this distance of the point.
     */
    @Override public double reach() {
        return radius * SHOCK + RamielSite.distance(radius) + 640;
    }

    /**
     * Queues every terrain edit up front; each group gets a start offset plus a distance term, so
     * edits ripple outward: the wave from 12.6, the bore from about 14.2, and the carve, fires and
     * gusts from 15.4.
     */
    @Override public void start() {
        float shaft = shaftRadius(radius);
        // The bore extends past the point along the beam for EJECTA radii, split into 12 equal
        // segments; segment i covers length*i/12 to length*(i+1)/12.
        double length = radius * EJECTA;
        int steps = 12;
        for (int i = 0; i < steps; i++) {
            class_243 a = point.method_1019(beam.method_1021(length * i / steps));
            class_243 b = point.method_1019(beam.method_1021(length * (i + 1) / steps));
            // Deeper segments start later, from about 14.2 for the first to about 15.3 for the
            // twelfth, just before the carve at 15.4.
            float when = 14.1f + 1.1999989f * (i + 1) / steps;
            // Chunk bounds use shaft + 2, wider than the shaft + 1.7 lining that bore writes, so
            // the lining stays inside the scheduled chunks.
            double pad = shaft + 2;
            int minCx = class_3532.method_15357(Math.min(a.field_1352, b.field_1352) - pad) >> 4;
            int maxCx = class_3532.method_15357(Math.max(a.field_1352, b.field_1352) + pad) >> 4;
            int minCz = class_3532.method_15357(Math.min(a.field_1350, b.field_1350) - pad) >> 4;
            int maxCz = class_3532.method_15357(Math.max(a.field_1350, b.field_1350) + pad) >> 4;
            for (int cx = minCx; cx <= maxCx; cx++) {
                for (int cz = minCz; cz <= maxCz; cz++) {
                    schedule(new class_1923(cx, cz), when, i, edit -> bore(edit, a, b, shaft));
                }
            }
        }

        // bound the carve to the gouge's scorch zone and runback
        double reach = Math.max(Math.max(gouge.reach() * AHEAD, gouge.width()) * SCORCH, radius * RamielSite.RUN) + 32;
        class_243 c = gouge.centre();
        int minCx = class_3532.method_15357(c.field_1352 - reach) >> 4;
        int maxCx = class_3532.method_15357(c.field_1352 + reach) >> 4;
        int minCz = class_3532.method_15357(c.field_1350 - reach) >> 4;
        int maxCz = class_3532.method_15357(c.field_1350 + reach) >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                class_1923 pos = new class_1923(cx, cz);
                // The chunk's point nearest the gouge centre, clamped into its block span from
                // start to end + 1; in the centre's own chunk this is the centre itself.
                double mx = class_3532.method_15350(c.field_1352, pos.method_8326(), pos.method_8327() + 1);
                double mz = class_3532.method_15350(c.field_1350, pos.method_8328(), pos.method_8329() + 1);
                // A chunk is dropped only if even its nearest point lies beyond SCORCH with a 0.2
                // margin and the runback is zero both at its middle block and at that nearest
                // point.
                if (gouge.footprint(mx, mz, AHEAD) > SCORCH + 0.2
                        && run(pos.method_8326() + 8, pos.method_8328() + 8) <= 0
                        && run(mx, mz) <= 0) {
                    continue;
                }
                // Distance from the point to the chunk's rectangle, 0 when the point lies inside;
                // a chunk 480 blocks off carves 480 / 240 = 2.0 after 15.4.
                double nearest = nearest(pos, point.field_1352, point.field_1350);
                float when = 15.4f + (float) (nearest / BLAST_SPEED);
                schedule(pos, when, nearest, this::carve);
                // fires start a little after the carve reaches the chunk
                schedule(pos, when + 1.2f + hash(key(cx, 7, cz)) * 1.6f, nearest + 1, this::ignite);
            }
        }

        // the pressure front spreads out from beneath the angel
        double wave = waveRadius(radius);
        int waveMinCx = class_3532.method_15357(angel.field_1352 - wave) >> 4;
        int waveMaxCx = class_3532.method_15357(angel.field_1352 + wave) >> 4;
        int waveMinCz = class_3532.method_15357(angel.field_1350 - wave) >> 4;
        int waveMaxCz = class_3532.method_15357(angel.field_1350 + wave) >> 4;
        for (int cx = waveMinCx; cx <= waveMaxCx; cx++) {
            for (int cz = waveMinCz; cz <= waveMaxCz; cz++) {
                class_1923 pos = new class_1923(cx, cz);
                double nearest = nearest(pos, angel.field_1352, angel.field_1350);
                if (nearest > wave) continue;
                // Push direction for the gusts, from beneath the angel to the chunk's middle
                // block; each wave edit blows gusts before stripping blocks.
                double awayX = pos.method_8326() + 8 - angel.field_1352;
                double awayZ = pos.method_8328() + 8 - angel.field_1350;
                // Starts at 12.6, the offset onTick uses for door; at WAVE_SPEED 150 a chunk 300
                // blocks off runs 2.0 later.
                float when = 12.6f + (float) (nearest / WAVE_SPEED);
                schedule(pos, when, nearest, edit -> { Gusts.blow(level, undo, random, edit, awayX, awayZ); wave(edit, wave); });
            }
        }

        // gusts ride the shockwave OUTWARD from the point — nearest the epicentre first.
        double rim = gouge.width() * RIM;
        // Gust chunks come from Gusts.loadedChunksAround about the gouge centre, given rim * 0.9
        // and 1.2 times the scorch extent; each target carries its own position, distance and push
        // direction.
        for (Gusts.Target t : Gusts.loadedChunksAround(level, c.field_1352, c.field_1350,
                rim * 0.9, Math.max(gouge.reach() * AHEAD, gouge.width()) * SCORCH * 1.2)) {
            // Timed from the point at BLAST_SPEED like the carve, plus 0.05, so a chunk's gust
            // follows its carve.
            float when = 15.4f
                    + (float) (nearest(t.pos(), point.field_1352, point.field_1350) / BLAST_SPEED) + 0.05f;
            schedule(t.pos(), when, t.distance() + 0.5,
                    edit -> Gusts.blow(level, undo, random, edit, t.awayX(), t.awayZ()));
        }
    }

    /**
     * Distance from (x, z) to a chunk's block rectangle, from start to end + 1 on each axis, and 0
     * inside it. For chunk (0, 0), spanning 0..16, x = 20 and z = 8 give dx = 4, dz = 0, distance
     * 4.
     */
    private static double nearest(class_1923 pos, double x, double z) {
        double dx = Math.max(Math.max(pos.method_8326() - x, 0), x - (pos.method_8327() + 1));
        double dz = Math.max(Math.max(pos.method_8328() - z, 0), z - (pos.method_8329() + 1));
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Bores one segment of the beam's shaft, lined with glass. */
    private void bore(ChunkEdit edit, class_243 a, class_243 b, float shaft) {
        // The lining shell reaches shaft + 1.7; the box is clipped to this chunk and to one block
        // inside the edit's vertical limits, so the bottom and top layers are never written.
        double lining = shaft + 1.7;
        int minX = Math.max(edit.minX, class_3532.method_15357(Math.min(a.field_1352, b.field_1352) - lining));
        int maxX = Math.min(edit.minX + 15, class_3532.method_15357(Math.max(a.field_1352, b.field_1352) + lining));
        int minZ = Math.max(edit.minZ, class_3532.method_15357(Math.min(a.field_1350, b.field_1350) - lining));
        int maxZ = Math.min(edit.minZ + 15, class_3532.method_15357(Math.max(a.field_1350, b.field_1350) + lining));
        int minY = Math.max(edit.minY + 1, class_3532.method_15357(Math.min(a.field_1351, b.field_1351) - lining));
        int maxY = Math.min(edit.maxY - 1, class_3532.method_15357(Math.max(a.field_1351, b.field_1351) + lining));
        class_243 ab = b.method_1020(a);
        // Floored at 1e-6 so the projection below never divides by zero on a zero-length segment.
        double length2 = Math.max(1.0e-6, ab.method_1027());
        net.minecraft.class_2680 glass = ModBlocks.BEAM_GLASS.method_9564();
        net.minecraft.class_2680 molten = ModBlocks.MOLTEN_SEARED_ROCK.method_9564();
        net.minecraft.class_2680 seared = ModBlocks.SEARED_ROCK.method_9564();

        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) for (int y = minY; y <= maxY; y++) {
            double px = x + 0.5 - a.field_1352, py = y + 0.5 - a.field_1351, pz = z + 0.5 - a.field_1350;
            // u is the block centre's projection onto a→b, clamped to 0..1, so d is the distance
            // to the segment and the shaft ends are rounded.
            double u = class_3532.method_15350((px * ab.field_1352 + py * ab.field_1351 + pz * ab.field_1350) / length2, 0, 1);
            double dx = px - ab.field_1352 * u, dy = py - ab.field_1351 * u, dz = pz - ab.field_1350 * u;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (d > lining) continue;

            net.minecraft.class_2680 at = edit.get(x, y, z);
            // Air and blocks Basin.breakable rejects are left alone in both the shaft and the
            // lining.
            if (at.method_26215() || !Basin.breakable(at)) continue;
            // Inside the shaft every breakable block is cleared, fluid or not; the lining replaces
            // only blocks holding no fluid.
            if (d <= shaft) {
                edit.set(x, y, z, AIR);
            } else if (at.method_26227().method_15769()) {
                // the lining: mostly glass, some molten and seared rock
                float roll = Basin.roll(seed ^ 0x5ea7L, x, y, z);
                // Roll below 0.5 gives glass, 0.5 up to 0.85 molten rock, the rest seared rock.
                edit.set(x, y, z, roll < 0.5f ? glass : roll < 0.85f ? molten : seared);
            }
        }
    }

    /** Carves the gouge, its rim and the scorched ground around it. */
    private void carve(ChunkEdit edit) {
        // Each of the chunk's 256 columns is classed by footprint: under the gouge floor it is
        // dug, up to RIM it becomes rim, and beyond that it is scorched.
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double cx = x + 0.5, cz = z + 0.5;
                double ahead = gouge.footprint(cx, cz, AHEAD);
                double run = run(cx, cz);
                // Columns beyond the scorch zone are still worked when they lie in the runback
                // fan.
                if (ahead >= SCORCH && run <= 0) continue;

                int top = edit.top(x, z);
                // Columns with nothing above the edit's lowest level are skipped.
                if (top <= edit.minY) continue;
                // NaN means the column is outside the gouge bowl; a number is the depth to dig
                // down to.
                double floor = gouge.floor(cx, cz);
                double k = gouge.footprint(cx, cz, 1);
                if (!Double.isNaN(floor)) {
                    // k is clamped to 1 here; dig uses it to soften the floor bumps and to gate
                    // glass and fluid waking.
                    dig(edit, x, z, top, floor, (float) Math.min(1.0, k));
                } else {
                    int surface = Basin.surface(edit, x, z);
                    if (k < RIM) {
                        // out runs from 0 at the bowl edge (k = 1) to 1 at RIM; k = 1.15 gives
                        // 0.5.
                        rim(edit, x, z, top, surface, (float) ((k - 1.0) / (RIM - 1.0)));
                    } else {
                        // beyond the rim the scorch fades out toward the edge of the zone
                        float near = ahead < SCORCH ? 1 - (float) ((ahead - RIM) / (SCORCH - RIM)) : 0;
                        // near falls linearly from 1 at RIM to 0 at SCORCH, e.g. ahead 1.8 gives
                        // 0.5; runback can raise the chance to run * 0.85, the only source outside
                        // the scorch zone.
                        scorch(edit, x, z, top, surface, Math.max(near, (float) run * 0.85f), (float) ahead);
                    }
                }
            }
        }
    }

    /** Runback strength ahead of the point along the gouge's heading; 0 outside the fan. */
    private double run(double x, double z) {
        // Projects the offset from the point onto the heading: d is the distance along it and w
        // the distance across it.
        class_243 f = gouge.heading();
        double dx = x - point.field_1352, dz = z - point.field_1350;
        double d = dx * f.field_1352 + dz * f.field_1350;
        double length = radius * RamielSite.RUN;
        // The fan runs only forward from the point, out to radius * RamielSite.RUN.
        if (d < 0 || d > length) return 0;
        double w = Math.abs(-dx * f.field_1350 + dz * f.field_1352);
        // Half the gouge width at the point, widening by 0.4 per block along the fan.
        double spread = gouge.width() * 0.5 + d * 0.4;
        if (w > spread) return 0;
        // Falls from 1 on the line at the point to 0.2 at the far corner; d = length/2 with w =
        // spread/2 gives 0.7 * 0.75 = 0.525.
        return (1 - 0.6 * d / length) * (1 - 0.5 * w / spread);
    }

    /**
     * Digs one column to the gouge floor, sears what lies under it, and wakes fluid in the deepest
     * part.
     */
    private void dig(ChunkEdit edit, int x, int z, int top, double floor, float k) {
        float bump = Basin.bumps(seed, x, z, 7, 1.4f) + Basin.bumps(seed ^ 0x77L, x, z, 17, 2.2f);
        // Two bump layers roughen the floor, halved at k = 1; the bottom never goes below minY +
        // 4.
        int bottom = Math.max(edit.minY + 4, class_3532.method_15357(floor + bump * (1 - 0.5f * k)));
        // Clears down to one above bottom, so the bottom block stays as the new floor.
        for (int y = top; y > bottom; y--) {
            net.minecraft.class_2680 at = edit.get(x, y, z);
            if (!at.method_26215() && Basin.breakable(at)) edit.set(x, y, z, AIR);
        }

        // sear the few blocks under the new floor
        float line = (float) class_3532.method_15350(gouge.offLine(x + 0.5, z + 0.5), 0, 1);
        // If the column already lies below the floor, searing starts at its own top.
        int from = Math.min(bottom, top);
        for (int i = 0; i < 4; i++) {
            int y = from - i;
            net.minecraft.class_2680 at = edit.get(x, y, z);
            // Searing stops at the first air, unbreakable or fluid-holding block, so at most 4
            // blocks change and never across a gap.
            if (at.method_26215() || !Basin.breakable(at) || !at.method_26227().method_15769()) break;
            edit.set(x, y, z, seared(line, k, i, Basin.roll(seed, x, y, z)));
        }

        // let nearby fluids flow into the deep part of the gouge
        if (k > 0.9f) {
            // Only where k exceeds 0.9, through at most 25 levels from bottom up, capped at the
            // old top.
            for (int y = bottom; y <= Math.min(top, bottom + 24); y++) {
                edit.wakeFluid(x, y, z);
            }
        }
    }

    /** Picks the lining block; hotter near the gouge's centre line and at the surface. */
    private net.minecraft.class_2680 seared(float line, float k, int depth, float roll) {
        float hot = class_3532.method_15363(1.1f - line * 1.3f, 0, 1) * (depth == 0 ? 1.0f : 0.55f)
                * (0.8f + 0.25f * power);
        if (roll < hot * 0.7f) return ModBlocks.MOLTEN_SEARED_ROCK.method_9564();
        if (roll < hot) return ModBlocks.COOLING_SEARED_ROCK.method_9564();
        // Cooler picks are seared rock, with glass only where k exceeds 0.55 and the roll is above
        // 0.86.
        return k > 0.55f && roll > 0.86f
                ? ModBlocks.BEAM_GLASS.method_9564()
                : ModBlocks.SEARED_ROCK.method_9564();
    }

    /**
     * Clears the column down to the surface, then stacks ejecta on it; the stack is tallest at the
     * bowl edge and shrinks to nothing at RIM.
     */
    private void rim(ChunkEdit edit, int x, int z, int top, int surface, float out) {
        for (int y = top; y > surface; y--) {
            net.minecraft.class_2680 at = edit.get(x, y, z);
            if (!at.method_26215() && Basin.breakable(at)) edit.set(x, y, z, AIR);
        }

        // the raised ring: ejecta stacked around the lip
        float crest = radius * 0.10f;
        // Crest is a tenth of the radius, shaped by (1 - out)^1.5 and a roll read per 4x4 block
        // cell (x >> 2, z >> 2). Radius 60 at out 0 with roll 0.5 gives 6 blocks; at out 0.5, 6 *
        // 0.354 rounds to 2.
        int raise = Math.round(crest * (float) Math.pow(Math.max(0, 1 - out), 1.5)
                * (0.75f + 0.5f * Basin.roll(seed ^ 3L, x >> 2, 0, z >> 2)));
        for (int y = surface + 1; y <= surface + raise; y++) {
            edit.set(x, y, z, thrown(Basin.roll(seed ^ 9L, x, y, z)));
        }

        // with no raised lip, the surface block itself becomes ejecta
        net.minecraft.class_2680 at = edit.get(x, surface, z);
        // The surface block changes only when it is non-air, breakable and holds no fluid.
        if (raise == 0 && !at.method_26215() && Basin.breakable(at) && at.method_26227().method_15769()) {
            edit.set(x, surface, z, thrown(Basin.roll(seed ^ 0x11L, x, surface, z)));
        }
    }

    /** Picks an ejecta block. */
    private net.minecraft.class_2680 thrown(float roll) {
        // Roll below 0.45 gives seared rock, up to 0.72 ash soil, up to 0.88 a stock block, the
        // rest cooling seared rock.
        if (roll < 0.45f) return ModBlocks.SEARED_ROCK.method_9564();
        if (roll < 0.72f) return ModBlocks.ASH_SOIL.method_9564();
        if (roll < 0.88f) return net.minecraft.class_2246.field_23869.method_9564();
        return ModBlocks.COOLING_SEARED_ROCK.method_9564();
    }

    /**
     * One roll per column decides all three steps: nothing happens unless it is below chance, ash
     * replaces cover only below chance * 0.6, and spatter needs it below 0.16 scaled down toward
     * EJECTA.
     */
    private void scorch(ChunkEdit edit, int x, int z, int top, int surface, float chance, float k) {
        float roll = Basin.roll(seed ^ 0x21L, x, 0, z);
        if (roll >= chance) return;

        // Above the surface, blocks in the field_15503 tag go with a second roll, and replaceable
        // blocks without fluid go always.
        for (int y = top; y > surface; y--) {
            net.minecraft.class_2680 at = edit.get(x, y, z);
            if (at.method_26215()) continue;
            if (at.method_26164(class_3481.field_15503)) {
                if (Basin.roll(seed ^ 0x31L, x, y, z) < chance * 0.8f) edit.set(x, y, z, AIR);
            } else if (at.method_45474() && at.method_26227().method_15769()) {
                edit.set(x, y, z, AIR);
            }
        }

        // burn the ground cover on the surface
        net.minecraft.class_2680 ground = edit.get(x, surface, z);
        // Cover in the field_29822 tag or either of the two named blocks is burnt; other surface
        // blocks are left.
        if (ground.method_26164(class_3481.field_29822) || ground.method_27852(net.minecraft.class_2246.field_10491)
                || ground.method_27852(net.minecraft.class_2246.field_28681)) {
            edit.set(x, surface, z, roll < chance * 0.6f
                    ? ModBlocks.ASH_SOIL.method_9564() : net.minecraft.class_2246.field_10253.method_9564());
        }

        // a little ejecta spattered inside the ejecta ring
        if (k < EJECTA && roll < 0.16f * (1 - (k - RIM) / (EJECTA - RIM))) {
            // Spatter chance is 0.16 at RIM, 0.08 at k = 1.6 and 0 at EJECTA; the block lands one
            // above the surface only where that cell is empty or replaceable without fluid.
            net.minecraft.class_2680 above = edit.get(x, surface + 1, z);
            if ((above.method_26215() || above.method_45474()) && above.method_26227().method_15769()) {
                edit.set(x, surface + 1, z, thrown(Basin.roll(seed ^ 0x41L, x, surface, z)));
            }
        }
    }

    /**
     * Sets sparse fires over the scorch ring and along the runback, on the chunk's top blocks.
     */
    private void ignite(ChunkEdit edit) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                float k = (float) gouge.footprint(x + 0.5, z + 0.5, AHEAD);
                // sparse fires across the scorched ring, thinning toward its edge
                float near = k >= 0.95f && k <= SCORCH ? 0.06f * (1 - (k - 0.95f) / 1.3499999f) : 0.0f;
                // and along the runback
                float chance = Math.max(near, 0.09f * (float) run(x + 0.5, z + 0.5));
                // Ring chance is 0.06 at k = 0.95, about 0.03 at k = 1.625, about 0 at SCORCH; the
                // runback gives up to 0.09 at the point. A non-positive chance skips without
                // rolling.
                if (chance <= 0 || Basin.roll(seed ^ 0x51L, x, 1, z) >= chance) continue;
                int top = edit.top(x, z);
                net.minecraft.class_2680 below = edit.get(x, top, z);
                net.minecraft.class_2680 above = edit.get(x, top + 1, z);
                if (above.method_26215() && !below.method_26215() && below.method_26227().method_15769()
                        && below.method_26206(level, net.minecraft.class_2338.method_49637(x, top, z),
                        net.minecraft.class_2350.field_11036)) {
                    // Fire goes only into an empty cell above a fluid-free block whose upward face
                    // passes the solidity check.
                    edit.set(x, top + 1, z, net.minecraft.class_2246.field_10036.method_9564());
                }
            }
        }
    }

    /** Shockwave damage to one chunk: strips loose blocks and leaves rubble. */
    private void wave(ChunkEdit edit, double outer) {
        // One shared state placed in columns that lost a solid block.
        net.minecraft.class_2680 rubble = ModBlocks.RUBBLE.method_9564();
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - angel.field_1352, dz = z + 0.5 - angel.field_1350;
                // Horizontal distance from beneath the angel; columns past outer are untouched, so
                // corner chunks of the square are only partly hit.
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > outer) continue;
                float strength = (float) (1 - d / outer);
                // tearing fades with distance from beneath the angel
                float tear = class_3532.method_15363(strength * 1.6f, 0, 1);

                int top = edit.top(x, z);
                int ground = Basin.surface(edit, x, z);
                boolean fell = false;
                for (int y = top; y > ground; y--) {
                    net.minecraft.class_2680 at = edit.get(x, y, z);
                    // Air, fluid-holding, unbreakable and block-entity blocks are never removed by
                    // the wave.
                    if (at.method_26215() || !at.method_26227().method_15769()
                            || !Basin.breakable(at) || at.method_31709()) continue;
                    float roll = Basin.roll(seed ^ 0x3a7eL, x, y, z);
                    // Blocks in the field_15490 tag, field_10285 and any class_2504 are always
                    // cleared.
                    if (at.method_26164(class_3481.field_15490) || at.method_27852(net.minecraft.class_2246.field_10285)
                            || at.method_26204() instanceof net.minecraft.class_2504) {
                        edit.set(x, y, z, AIR);     // swept away outright
                    } else if (at.method_45474() || at.method_26164(class_3481.field_20339)
                            || at.method_26164(class_3481.field_15462) || at.method_26164(class_3481.field_20341)) {
                        // Replaceable blocks and the three listed tags get an extra 0.2 on the
                        // tear chance.
                        if (roll < tear + 0.2f) edit.set(x, y, z, AIR);
                    } else if (!at.method_26164(class_3481.field_15503) && !at.method_26164(class_3481.field_15475)) {
                        // blocks just above the ground hold better than those higher up
                        boolean course = y <= ground + 2;
                        // Everything else except the field_15503 and field_15475 tags can fall;
                        // only these falls set fell and so can leave rubble.
                        if (roll < (course ? tear * 0.45f : tear)) {
                            edit.set(x, y, z, AIR);
                            fell = true;
                        }
                    }
                }
                // pile rubble where solid blocks fell
                if (fell && Basin.roll(seed ^ 0x3a7fL, x, 0, z) < 0.35f * strength + 0.1f) {
                    net.minecraft.class_2680 above = edit.get(x, ground + 1, z);
                    // The test groups as air, or replaceable with no fluid; the rubble chance runs
                    // from 0.1 at the edge to 0.45 beneath the angel.
                    if (above.method_26215() || above.method_45474() && above.method_26227().method_15769()) {
                        edit.set(x, ground + 1, z, rubble);
                    }
                }
            }
        }
    }

    /**
     * Runs every tick; door and fall come from at with the 12.6 and 15.4 offsets that start also
     * uses for the wave and carve edits.
     */
    @Override protected void onTick() {
        int door = at(12.6f);
        int close = at(16.199999f);
        int fall = at(15.4f);
        // From door to close, every third tick; w is 0.22 of the site size plus 2, e.g. size 40
        // gives 10.8, and only entities within w of the angel→point segment are taken.
        if (age >= door && age <= close && (age - door) % 3 == 0) {
            double w = RamielSite.size(radius) * 0.22 + 2;
            Reaper.reap(level, new class_238(angel, point).method_1014(w),
                    p -> fromBeam(p) <= w, params, casterPlayer(),
                    Reaper.Spare.STAY, p -> p);
        }

        // the shockwave: a ring sweeping outward along the ground from beneath the angel
        if (age >= door) {
            // front grows 7.5 * speed per tick, equal to thickness, so each tick's ring (inner,
            // front] starts where the last ended and a still entity is hit once. At speed 1, 10
            // ticks after door, the ring is 67.5 to 75.
            double front = (age - door) / 20.0 * WAVE_SPEED * params.speed();
            double thickness = 7.5 * params.speed();
            double reach = waveRadius(radius);
            double inner = front - thickness;
            // Hits stop once the inner edge passes the wave radius; with reach 160 at speed 1 the
            // last is 22 ticks after door.
            if (inner < reach)
                waveHit(new class_243(angel.field_1352, point.field_1351, angel.field_1350),
                        Math.max(0, inner), Math.min(front, reach), reach);
        }

        // The blast fires once, on the tick equal to fall.
        if (age == fall) explode();

        // for two seconds after the blast, evacuate anyone caught inside the gouge
        if (age >= fall && age <= fall + 40 && (age - fall) % 4 == 0) {
            // Runs 11 times, every fourth tick from fall to fall + 40, over a full-height box 1.1
            // times the larger gouge extent.
            double r = Math.max(gouge.reach(), gouge.width()) * 1.1;
            class_243 c = gouge.centre();
            Reaper.reap(level, new class_238(c.field_1352 - r, level.method_31607(), c.field_1350 - r,
                            c.field_1352 + r, level.method_31600() - 1 + 64, c.field_1350 + r),
                    p -> {
                        // Those within 1.05 of the footprint are taken when no more than 6 below
                        // its floor, or at any height where the column has no floor.
                        double floor = gouge.floor(p.field_1352, p.field_1350);
                        return gouge.footprint(p.field_1352, p.field_1350, 1) <= 1.05
                                && (Double.isNaN(floor) || p.field_1351 >= floor - 6);
                    }, params, casterPlayer(), Reaper.Spare.EVACUATE,
                    p -> new class_243(p.field_1352, angelY + 20,
                            p.field_1350).method_1019(beam.method_1021(-radius)));
        }

        // Hands due debris to land this tick.
        landings.tick(age, this::land);
    }

    /**
     * Hits living entities in the ground ring between {@code inner} and {@code outer} from
     * {@code under}; damage and push fade toward {@code reach}.
     */
    private void waveHit(class_243 under, double inner, double outer, double reach) {
        // Damage uses the Reaper.SHOCKWAVE source credited to the caster.
        net.minecraft.class_1282 source = Reaper.source(level, Reaper.SHOCKWAVE, casterPlayer());
        // Spans outer + 2 horizontally and 220 up and down, so height barely limits the ring.
        class_238 box = new class_238(under, under).method_1009(outer + 2, 220, outer + 2);
        for (class_1297 e : level.method_8333(null, box,
                e -> e instanceof class_1309 && !e.method_31481())) {
            class_243 offset = e.method_19538().method_1020(under);
            double d = Math.sqrt(offset.field_1352 * offset.field_1352 + offset.field_1350 * offset.field_1350);
            // Horizontal distance only; inner is never negative, so an entity exactly beneath the
            // angel (d = 0) is skipped and the push never normalises a zero vector.
            if (d <= inner || d > outer) continue;
            if (e instanceof class_1657 p && (p.method_7337() || p.method_7325())) continue;
            // Strength fades to 0 at reach and damage goes with its square: at half reach, 0.25 *
            // 28 = 7, with a push of 2.3 outward and 1.0 up.
            float strength = (float) Math.max(0, 1 - d / reach);
            e.method_5643(source, 28f * strength * strength);
            // horizontal out, a little lift only
            class_243 push = new class_243(offset.field_1352, 0, offset.field_1350)
                    .method_1029().method_1021(0.8 + 3.0 * strength)
                    .method_1031(0, 0.5 + 1.0 * strength, 0);
            e.method_5762(push.field_1352, push.field_1351, push.field_1350);
        }
    }

    /** Distance from a point to the beam line (the angel→point segment). */
    private double fromBeam(class_243 p) {
        // Projects p onto angel→point, clamps u to 0..1 and measures to that closest point, so
        // points past either end measure to the end itself.
        class_243 ab = point.method_1020(angel);
        double u = class_3532.method_15350(p.method_1020(angel).method_1026(ab) / Math.max(1.0e-6, ab.method_1027()), 0, 1);
        return p.method_1022(angel.method_1019(ab.method_1021(u)));
    }

    /**
     * Shocks around the point, sets the scorch zone alight, throws debris and sends the blast to
     * nearby players.
     */
    private void explode() {
        class_243 c = point;
        double outer = radius * SHOCK;
        Reaper.shock(level, new class_238(c, c).method_1009(outer, 200, outer),
                c, gouge.width(), outer, 20.0f, casterPlayer());

        // set alight everything inside the scorch zone
        double scorch = Math.max(gouge.reach() * AHEAD, gouge.width()) * SCORCH;
        class_243 g = gouge.centre();
        for (class_1297 e : level.method_8333(null, new class_238(g, g).method_1009(scorch, 160, scorch),
                e -> e instanceof class_1309 && e.method_5805())) {
            // The box is square; the footprint test narrows it to the scorch zone. Burn time is 6
            // plus 6 times a random float, rounded, so 6 to 12.
            if (gouge.footprint(e.method_23317(), e.method_23321(), AHEAD) <= SCORCH)
                e.method_5639(Math.round(6 + 6 * random.method_43057()));
        }

        class_243 along = gouge.heading();
        float heading = (float) class_3532.method_15349(along.field_1350, along.field_1352);
        // Grows with size: radius 60 gives 40 + 20 = 60 pieces.
        int count = 40 + Math.round(radius / 3.0f);
        net.minecraft.class_2680 molten = ModBlocks.MOLTEN_SEARED_ROCK.method_9564();
        net.minecraft.class_2680 seared = ModBlocks.SEARED_ROCK.method_9564();
        int moltenId = net.minecraft.class_2248.method_9507(molten);
        int searedId = net.minecraft.class_2248.method_9507(seared);
        List<Net.Piece> pieces = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // most of it flies along the gouge's heading, the rest in any direction
            float azimuth = random.method_43057() < 0.75f
                    ? heading + (random.method_43057() - 0.5f) * 1.6f
                    : random.method_43057() * (float) Math.PI * 2;
            // steep throws, 35 to 70 degrees
            float elevation = (35 + random.method_43057() * 35) * (float) (Math.PI / 180.0);
            // launch speed for a ballistic range beyond the strike radius, capped
            float range = radius * (1f + random.method_43057() * 1.4699998f);
            // Range spans the radius to about 2.47 times it; inverts R = v^2 sin(2θ) / g with
            // sin(2θ) floored at 0.2 and speed capped at 170. Range 60 at 45 degrees gives sqrt(60
            // * 14) ≈ 29.
            float speed = Math.min(170f, (float) Math.sqrt(range * -GRAVITY / Math.max(0.2, Math.sin(2 * elevation))));
            // heading came from atan2(z, x), so cos goes to x and sin to z to match.
            float vx = class_3532.method_15362(azimuth) * class_3532.method_15362(elevation) * speed;
            float vy = class_3532.method_15374(elevation) * speed;
            float vz = class_3532.method_15374(azimuth) * class_3532.method_15362(elevation) * speed;

            // launch points spread from the point toward the gouge's centre
            float s = random.method_43057();
            // Origins lie at fraction s on the line from the point to beam * half * 0.5 past the
            // gouge centre; horizontal jitter is up to a quarter of the width either side and the
            // vertical offset is halved.
            class_243 from = c.method_35590(gouge.centre().method_1019(beam.method_1021(gouge.half() * 0.5)), s);
            float ox = (float) (from.field_1352 - c.field_1352) + (random.method_43057() - 0.5f) * (float) gouge.width() * 0.5f;
            float oz = (float) (from.field_1350 - c.field_1350) + (random.method_43057() - 0.5f) * (float) gouge.width() * 0.5f;
            float oy = (float) (from.field_1351 - c.field_1351) * 0.5f;

            float scale = 1.2f + random.method_43057() * 2.2f;
            // Flight time is worked out from 2 blocks above the launch point with the same GRAVITY
            // that set the speed.
            float seconds = Landings.flight(level, c.field_1352 + ox, c.field_1351 + oy + 2, c.field_1350 + oz,
                    vx, vy, vz, GRAVITY);
            // About 62% molten, the rest seared, sent as raw block-state ids.
            pieces.add(new Net.Piece(random.method_43057() < 0.62f ? moltenId : searedId,
                    ox, oy, oz, vx, vy, vz, scale, seconds));
        }
        // Registered at the current age so landings.tick in onTick can call land for them.
        landings.addFlights(age, c, pieces);

        Net.BlastPayload payload = new Net.BlastPayload(11, c, radius, seed, pieces);
        // Only players within reach() of the point receive the payload.
        for (class_3222 p : level.method_18456())
            if (p.method_19538().method_1022(c) <= reach())
                Platform.INSTANCE.send(p, payload);
    }

    /**
     * Drops a lump where a piece lands: size grows with scale, 1.2 giving 1.44 and 3.4 giving
     * 2.43, and each chunk the lump's square touches gets its own edit at the current game time.
     */
    private void land(Landings.Landing r) {
        int x = class_3532.method_15357(r.x()), z = class_3532.method_15357(r.z());
        float size = 0.9f + r.scale() * 0.45f;
        // Mixes the strike seed with key of the landing column, so each landing spot has its own
        // lump seed.
        long seed = this.seed ^ key(x, 0, z);
        net.minecraft.class_2680 molten = ModBlocks.MOLTEN_SEARED_ROCK.method_9564();
        net.minecraft.class_2680 cooling = ModBlocks.COOLING_SEARED_ROCK.method_9564();
        net.minecraft.class_2680 seared = ModBlocks.SEARED_ROCK.method_9564();
        long now = level.method_8510();
        int minCx = class_3532.method_15357(r.x() - size) >> 4;
        int maxCx = class_3532.method_15357(r.x() + size) >> 4;
        int minCz = class_3532.method_15357(r.z() - size) >> 4;
        int maxCz = class_3532.method_15357(r.z() + size) >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                // Roll below 0.4 gives molten, up to 0.75 cooling, the rest seared rock.
                TerrainEngine.schedule(level, new class_1923(cx, cz), now, 0, undo,
                        e -> Basin.lump(e, r.x(), r.z(), size, seed,
                                roll -> roll < 0.4f ? molten : roll < 0.75f ? cooling : seared));
            }
        }
    }
}
