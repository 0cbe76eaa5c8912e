package com.ralrania.strike.clarke;

import com.ralrania.registry.ModBlocks;
import com.ralrania.world.Basin;
import com.ralrania.world.ChunkEdit;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3532;

/**
 * Crater body: a bowl lowered below the terrain, a raised rim ramp out to
 * RIM radii, and scattered ejecta beyond that out to EJECTA radii, with a
 * slight downrange elongation. The rim is irregular, not a circle: blocks
 * are ranked against a smoothed polar radius that wobbles, and ejecta
 * concentrates along angular rays. Complex craters get a central uplift
 * and staircased walls; simple ones are pure bowls. A hot crater picks up
 * molten floor near the centre and faint radial slag veins.
 */
public final class ClarkeCrater {
    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    /** Rim ramp ends here (in crater radii), ejecta extends to EJECTA. */
    public static final float RIM = 1.3F;
    public static final float EJECTA = 2.3F;

    public final double x;
    public final double z;
    public final float radius;
    public final float depth;
    public final boolean complex;
    /** Shard grade; 0 means no molten floor or slag veins. */
    public final float heat;
    public final long seed;

    /** Downrange direction (horizontal, unit). */
    private final double ux;
    private final double uz;
    /** Rim wobble harmonics and phases, decided once per crater. */
    private final float[] lobes = new float[4];
    private final float[] phases = new float[4];

    public ClarkeCrater(double x, double z, float radius, float depth,
            boolean complex, float heat, long seed, double travelX, double travelZ) {
        this.x = x;
        this.z = z;
        this.radius = radius;
        this.depth = depth;
        this.complex = complex;
        this.heat = heat;
        this.seed = seed;
        double l = Math.sqrt(travelX * travelX + travelZ * travelZ);
        // A zero travel vector would divide by zero; it falls back to downrange along +X instead.
        this.ux = l < 1.0E-6 ? 1.0 : travelX / l;
        this.uz = l < 1.0E-6 ? 0.0 : travelZ / l;
        for (int i = 0; i < 4; i++) {
            // Lobe amplitudes shrink with harmonic, base 0.09, 0.072, 0.054, 0.036, each scaled by
            // 0.6 plus 0.8 times a per-crater roll, so higher harmonics wobble the rim less.
            this.lobes[i] = (0.09F - 0.018F * i) * (0.6F + 0.8F * Basin.roll(seed, i, 7, 11));
            this.phases[i] = 6.2831855F * Basin.roll(seed, i, 13, 5);
        }
    }

    /** Whether a position lies within the rim ramp of the irregular mouth. */
    public boolean digs(double px, double pz) {
        double dx = px - x;
        double dz = pz - z;
        double d = Math.sqrt(dx * dx + dz * dz);
        // This ignores the extra bump term carve adds to the radius, so the two can disagree by up
        // to 4 blocks near the rim.
        return d < mouth((float) Math.atan2(dz, dx), dx, dz, d) * RIM;
    }

    /**
     * Smoothed polar crater radius at an angle, in block units: the base
     * radius times a low-harmonic lobe pattern plus a mild downrange
     * elongation.
     */
    public float mouth(float angle, double dx, double dz, double d) {
        float r = 1.0F;
        for (int i = 0; i < 4; i++) {
            r += lobes[i] * class_3532.method_15362((i + 2) * angle + phases[i]);
        }
        // At the centre the direction is undefined, so elongation is skipped there.
        if (d > 1.0E-6) {
            double along = (dx * ux + dz * uz) / d;
            r += 0.12F * (float) along;
        }
        return radius * r;
    }

    /** Terrain elevation offset at normalised distance k (0 centre .. 1 rim). */
    private float profile(float k, float rr, int x, int z) {
        float deep = rr * depth;
        float crest = rr * 0.1F;
        if (k < 1.0F) {
            // Bowl goes from -deep at the centre to 0 at the rim; at k 0.5 it is 0.75^0.7, about
            // 0.82 of deep.
            float h = -deep * (float) Math.pow(1.0F - k * k, 0.7);
            if (complex) {
                if (k > 0.55F) {
                    float step = Math.max(3.0F, deep * 0.12F);
                    float wall = h;
                    // Terraces the wall: with wall -10 and step 3, truncation gives -9, and the
                    // remainder -1 adds -0.25, giving -9.25. Java's % keeps the dividend's sign,
                    // so the residual slope stays downward.
                    h = (int) (wall / step) * step + (wall % step) * 0.25F;
                }
                float pk = 0.2F;
                if (k < pk) {
                    float m = k / pk;
                    // Central uplift reaches half the depth at the centre and falls to zero at k
                    // 0.2.
                    float peak = deep * 0.5F * (1.0F - m * m);
                    peak += Basin.bumps(seed ^ 0x9EAL, x, z, 7, peak * 0.35F);
                    h += peak;
                }
            }
            // The k^8 term brings the inner wall up to the crest height at k 1, matching the rim
            // ramp's start so there is no step at the rim.
            return h + crest * (float) Math.pow(k, 8) + Basin.bumps(seed, x, z, 11, Math.min(3.0F, deep * 0.06F));
        }
        // out runs 0 at the rim to 1 at RIM; nothing changes beyond that.
        float out = (k - 1.0F) / (RIM - 1.0F);
        if (out >= 1.0F) {
            return 0.0F;
        }
        float rim = crest * (float) Math.pow(1.0F - out, 1.4F);
        return rim + Basin.bumps(seed ^ 0x51DL, x, z, 6, crest * 0.45F);
    }

    /** Faint slag vein stripes: angular bands, wider in hot craters and toward the centre. */
    private boolean vein(float angle, float k, int x, int z) {
        float wobble = Basin.bumps(seed ^ 0x7E1L, x, z, 9, 0.5F);
        float s = class_3532.method_15374(13.0F * angle + 2.5F * k + wobble * 2.0F);
        // At the centre of a heat 1 crater the bands are 0.12 wide; with 13 times the angle there
        // are 26 stripes around.
        float width = 0.05F + 0.07F * heat * (1.0F - k);
        return Math.abs(s) < width;
    }

    /** Rewrite this crater's footprint onto a chunk. */
    public void carve(ChunkEdit edit) {
        // Must match reach(), or chunk selection and carving disagree on the footprint.
        double reach = radius * 1.25 * EJECTA;
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - this.x;
                double dz = z + 0.5 - this.z;
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d >= reach) {
                    continue;
                }
                float angle = (float) Math.atan2(dz, dx);
                float rr = mouth(angle, dx, dz, d);
                rr += Basin.bumps(seed ^ 0xED6EL, x, z, 5, Math.min(4.0F, rr * 0.04F));
                // k is measured against the bumped radius, so every zone boundary follows the
                // irregular rim.
                float k = (float) (d / rr);
                int surface = Basin.surface(edit, x, z);
                if (surface <= edit.minY) {
                    continue;
                }
                if (k < RIM) {
                    column(edit, x, z, surface, k, rr, angle);
                } else if (k < EJECTA) {
                    ejecta(edit, x, z, surface, k, angle);
                }
            }
        }
    }

    private void column(ChunkEdit edit, int x, int z, int surface, float k, float rr, float angle) {
        // Target is kept at least 6 above the chunk's minimum, so the 4 floor layers below it
        // never reach minY.
        int target = Math.max(edit.minY + 6, surface + Math.round(profile(k, rr, x, z)));
        boolean inside = k < 1.0F;
        int top = Math.max(edit.top(x, z), surface);
        if (inside) {
            // Clear to the top of the column so no original material floats
            // above the lowered bowl.
            for (int y = top; y > target; y--) {
                class_2680 state = edit.get(x, y, z);
                if (!state.method_26215() && Basin.breakable(state)) {
                    edit.set(x, y, z, AIR);
                }
            }
        }
        if (target > surface) {
            // Rim/uplift: fill over terrain, stopping at unbreakable blocks
            // and, outside the bowl, at fluids.
            for (int y = surface + 1; y <= target; y++) {
                class_2680 at = edit.get(x, y, z);
                // The first unbreakable block, or outside the bowl any fluid, ends the column,
                // including the floor layers.
                if (!Basin.breakable(at) || (at.method_26227().method_15769() == false && !inside)) {
                    return;
                }
                // depth is 0 for the top filled block and grows downward.
                edit.set(x, y, z, inside ? peak(target - y, x, y, z) : rim(target - y, x, y, z));
            }
            return;
        }
        if (!inside) {
            return;
        }
        for (int depth = 0; depth < 4; depth++) {
            int y = target - depth;
            if (y <= edit.minY) {
                return;
            }
            class_2680 at = edit.get(x, y, z);
            // Below the top layer, air means a cave; stopping there keeps floor material from
            // being laid into open space.
            if (!Basin.breakable(at) || (depth > 0 && at.method_26215())) {
                return;
            }
            edit.set(x, y, z, floor(k, depth, angle, x, y, z));
        }
        // Near the wall, wake fluids from the floor up so surrounding water
        // flows into the bowl.
        if (k > 0.9F) {
            for (int y = target; y <= Math.min(top, target + 24); y++) {
                edit.wakeFluid(x, y, z);
            }
        }
    }

    /** Excavated floor block, mixing brecciated rock, glass shards and slag. */
    private class_2680 floor(float k, int depth, float angle, int x, int y, int z) {
        float roll = Basin.roll(seed, x, y, z);
        // The molten core covers k below 0.12 plus 0.18 times heat, so k below 0.3 at heat 1.
        boolean molten = heat > 0.0F && (k < 0.12F + 0.18F * heat || vein(angle, k, x, z));
        if (depth == 0) {
            if (molten) {
                return roll < 0.75F ? ModBlocks.MOLTEN_IMPACT_STONE.method_9564() : ModBlocks.COOLING_IMPACT_STONE.method_9564();
            }
            if (k < 0.6F) {
                return roll < 0.45F ? ModBlocks.FUSED_CRATER_GLASS.method_9564()
                        : roll < 0.8F ? ModBlocks.IMPACT_STONE.method_9564()
                        : roll < 0.92F ? ModBlocks.VOLCANIC_GLASS.method_9564()
                        : ModBlocks.METEORITE_ROCK.method_9564();
            }
            return roll < 0.35F ? ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564()
                    : roll < 0.65F ? ModBlocks.IMPACT_STONE.method_9564()
                    : roll < 0.85F ? ModBlocks.TEPHRA.method_9564()
                    : ModBlocks.SCORCHED_STONE.method_9564();
        }
        if (molten && depth == 1) {
            return ModBlocks.COOLING_IMPACT_STONE.method_9564();
        }
        return roll < 0.5F ? ModBlocks.IMPACT_STONE.method_9564()
                : roll < 0.8F ? ModBlocks.FUSED_CRATER_GLASS.method_9564()
                : ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564();
    }

    /** Central uplift block: compressed rock, occasional shard-rich surface. */
    private class_2680 peak(int depth, int x, int y, int z) {
        float roll = Basin.roll(seed ^ 3, x, y, z);
        if (depth == 0 && roll < 0.2F * heat) {
            return ModBlocks.COOLING_IMPACT_STONE.method_9564();
        }
        return roll < 0.45F ? ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564()
                : roll < 0.75F ? ModBlocks.IMPACT_STONE.method_9564()
                : roll < 0.9F ? ModBlocks.METEORITE_ROCK.method_9564()
                : ModBlocks.COMPRESSED_STONE.method_9564();
    }

    /** Rim-ramp material: mostly broken fall from the crater wall. */
    private class_2680 rim(int depth, int x, int y, int z) {
        float roll = Basin.roll(seed ^ 5, x, y, z);
        if (depth == 0) {
            return roll < 0.3F ? ModBlocks.RUBBLE.method_9564()
                    : roll < 0.55F ? ModBlocks.TEPHRA.method_9564()
                    : roll < 0.8F ? ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564()
                    : ModBlocks.ASH_BLOCK.method_9564();
        }
        return roll < 0.5F ? ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564()
                : roll < 0.8F ? ModBlocks.RUBBLE.method_9564()
                : ModBlocks.IMPACT_STONE.method_9564();
    }

    /** Ejecta in the blanket zone beyond the rim. */
    private void ejecta(ChunkEdit edit, int x, int z, int surface, float k, float angle) {
        // Radial rays: ejecta concentrates along wobbling angular spokes.
        float ray = (float) Math.pow(Math.abs(class_3532.method_15362(4.5F * angle
                + Basin.bumps(seed ^ 0xA7L, x, z, 40, 1.2F))), 10.0);
        // The ray term is |cos|^10, giving narrow spokes. Chance fades linearly to 0 at EJECTA; at
        // RIM it is 0.53 on a ray and 0.08 between rays.
        float chance = (0.08F + 0.45F * ray) * (1.0F - (k - RIM) / (EJECTA - RIM));
        float roll = Basin.roll(seed ^ 9, x, surface + 1, z);
        class_2680 ground = edit.get(x, surface, z);
        // One roll drives both the ground and the block above. Ground changes below half the
        // chance and becomes tephra below a quarter, so those columns also get debris on top.
        if (roll < chance * 0.5F && ground.method_26227().method_15769() && Basin.breakable(ground)) {
            edit.set(x, surface, z, roll < chance * 0.25F ? ModBlocks.TEPHRA.method_9564()
                    : ModBlocks.DUSTED_GROUND.method_9564());
        }
        if (roll >= chance) {
            return;
        }
        class_2680 at = edit.get(x, surface + 1, z);
        if ((at.method_26215() || at.method_45474()) && at.method_26227().method_15769()) {
            // This rescales roll to 0 to 1 within the chance. The tephra limit 0.9 plus 0.1 times
            // (1 minus heat) reaches 1 at heat 0, so cold craters never scatter cooling stone.
            float pick = roll / Math.max(1.0E-4F, chance);
            edit.set(x, surface + 1, z, pick < 0.35F ? ModBlocks.RUBBLE.method_9564()
                    : pick < 0.6F ? ModBlocks.METEORITE_ROCK.method_9564()
                    : pick < 0.8F ? ModBlocks.DEBRIS_FIELD.method_9564()
                    : pick < 0.9F + 0.1F * (1.0F - heat) ? ModBlocks.TEPHRA.method_9564()
                    : ModBlocks.COOLING_IMPACT_STONE.method_9564());
        }
    }

    /** Farthest distance from the centre at which the crater changes terrain. */
    public double reach() {
        return radius * 1.25 * EJECTA;
    }
}
