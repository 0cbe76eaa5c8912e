package com.ralrania.world;

import com.ralrania.registry.ModBlocks;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3532;
import net.minecraft.class_6089;

/**
 * The black moon: a hollow sphere carved into the terrain. Its crust is a shell broken open along a
 * tilted break direction; inside is a sea with a walkway across it and a dark sphere of shell, and a
 * rubble ramp climbs from the ground up to the break.
 */
public final class BlackMoon {

    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 WATER = class_2246.field_10382.method_9564();

    public record Shape(double x, double y, double z, float radius, float yaw) {
        /** Radius of the cavity inside the shell. */
        public float inner() { return radius - SHELL; }
        /**
         * With y = 100 and r = 40 this is floor(95.2) = 95.
         */
        public int sea() { return class_3532.method_15357(y - radius * 0.12f); }
        /** Y of the walkway deck. */
        public double crossY() { return sea() + 1.0; }
        /** Horizontal direction of the walkway, from the yaw. */
        public float walkX() { return class_3532.method_15362(yaw); }
        public float walkZ() { return class_3532.method_15374(yaw); }
        /** Unit direction of the break in the shell: tilted BREAK_TILT from vertical, sideways to the walkway. */
        public double[] breakDir() {
            // (−walkZ, walkX) lies horizontally across the walkway. Scaled by sin and paired with
            // cos vertically, the result has length 1.
            double side = Math.sin(BREAK_TILT);
            return new double[] { -walkZ() * side, Math.cos(BREAK_TILT), walkX() * side };
        }

        /** The dark sphere: center x, y, z and radius, set back from the center against the walkway. */
        public double[] darkSphere() {
            float off = inner() * 0.46f;
            // The sphere is set back along −walk, opposite the lane (ux > 0), and its center is 4
            // blocks above the sea.
            return new double[] { x - walkX() * off, sea() + 4.0, z - walkZ() * off, radius * 0.2f };
        }
    }

    private BlackMoon() {}

    /** Shell thickness in blocks. */
    public static final int SHELL = 5;

    /** Tilt of the break direction away from vertical, in radians. */
    private static final float BREAK_TILT = 0.48f;
    /** Angular half-width of the break, in radians. */
    private static final float BREAK_WIDTH = 0.3f;

    public static void carve(ChunkEdit edit, Shape s, long seed) {
        float r = s.radius(), inner = s.inner();
        int sea = s.sea();
        double[] brk = s.breakDir();
        class_3532.method_15362(BREAK_WIDTH);
        double[] dark = s.darkSphere();
        float wx = s.walkX(), wz = s.walkZ();
        class_2680 shell = ModBlocks.BLACK_MOON_SHELL.method_9564();
        class_2680 plank = ModBlocks.LCL_WALKWAY.method_9564();

        for (int x = edit.minX; x < edit.minX + 16; x++)
        for (int z = edit.minZ; z < edit.minZ + 16; z++) {
            double dx = x + 0.5 - s.x(), dz = z + 0.5 - s.z();
            double ground = Math.sqrt(dx * dx + dz * dz);
            // The ramp reaches outside the sphere, so it runs before the distance cut.
            ramp(edit, s, seed, x, z, dx, dz);
            if (ground > r + 1.0) continue;
            // These are coordinates in the walkway frame: ux along the walk, uz across it.
            double ux = dx * wx + dz * wz, uz = -dx * wz + dz * wx;

            int minY = Math.max(edit.minY + 2, class_3532.method_15357(s.y() - r));
            int maxY = Math.min(edit.maxY - 1, class_3532.method_15384(s.y() + r));
            for (int y = minY; y <= maxY; y++) {
                double dy = y + 0.5 - s.y();
                double d = Math.sqrt(ground * ground + dy * dy);
                if (d > r) continue;

                class_2680 cur = edit.get(x, y, z);
                // Unbreakable blocks stay where they are, even inside the shell or the cavity.
                if (!Basin.breakable(cur)) continue;

                if (d > inner) {
                    // Shell: open where the normal lies within a ragged cone around the break
                    // direction, and along noise cracks in a wider cone around it.
                    double dot = (dx * brk[0] + dy * brk[1] + dz * brk[2]) / d;
                    // ragged spans 0.65..1.35 (coarse 4-block term ±0.225, per-block term ±0.125),
                    // so the break's half-angle varies over 0.195..0.405 rad.
                    float ragged = 1f + 0.45f * (Basin.roll(seed, x >> 2, y >> 2, z >> 2) - 0.5f)
                        + 0.25f * (Basin.roll(seed ^ 0x5eL, x, y, z) - 0.5f);
                    // brk is a unit vector and dividing by d normalizes the position, so dot is
                    // the cosine of the angle to the break.
                    boolean broken = dot > class_3532.method_15362(BREAK_WIDTH * ragged);
                    // Cracks appear only within 0.72 rad of the break, which is wider than any
                    // ragged break.
                    boolean crack = dot > class_3532.method_15362(0.72f) && crack(seed, x, y, z);
                    edit.set(x, y, z, broken || crack ? AIR : shell);
                } else {
                    // Interior: water up to the sea line, air above.
                    class_2680 fill = y <= sea ? WATER : AIR;
                    // A waterlogged block on a 7-block grid at sea level.
                    if (y == sea && Math.floorMod(x, 7) == 0 && Math.floorMod(z, 7) == 0)
                        fill = class_2246.field_31037.method_9564()
                            .method_11657(class_6089.field_31187, 9)
                            .method_11657(class_6089.field_31188, true);
                    // The dark sphere is solid shell.
                    double ex = x + 0.5 - dark[0], ey = y + 0.5 - dark[1], ez = z + 0.5 - dark[2];
                    // This overrides water and the sea-grid block. The walkway test after it wins
                    // at deck height.
                    if (ex * ex + ey * ey + ez * ez <= dark[3] * dark[3]) fill = shell;
                    // The walkway: a 5-wide lane from the center along the walk direction, plus a
                    // small round platform at the center.
                    if (y == sea + 1 && (ux > 0 && Math.abs(uz) <= 2 || ground <= 4.5)) {
                        fill = plank;
                    }
                    // Every interior cell is overwritten, so nothing that was there before
                    // survives except unbreakable blocks.
                    edit.set(x, y, z, fill);
                }
            }
        }
    }

    /** Thin cracks along the zero lines of two diagonal noise fields. */
    private static boolean crack(long seed, int x, int y, int z) {
        // Shearing the inputs by y tilts the cracks diagonally. Cells within 0.06 or 0.045 of a
        // noise zero line crack.
        return Math.abs(Basin.bumps(seed ^ 0xc4a1L, x + y, z - y, 7, 1f)) < 0.06f
            || Math.abs(Basin.bumps(seed ^ 0x7b3L, x - y, z + y, 11, 1f)) < 0.045f;
    }

    // A rubble ramp along the break's horizontal direction, sloping down from the shell's lip
    // to the ground outside.
    private static void ramp(ChunkEdit edit, Shape s, long seed, int x, int z, double dx, double dz) {
        float r = s.radius();
        double[] brk = s.breakDir();
        double bx = brk[0], bz = brk[2];
        // With BREAK_TILT = 0.48 this is about 0.46. The guard only matters for a tilt near zero.
        double bh = Math.sqrt(bx * bx + bz * bz);
        if (bh < 1e-4) return;
        bx /= bh; bz /= bh;
        // u runs outward along the ramp, and l is the sideways distance from its center line.
        double u = dx * bx + dz * bz;
        double l = Math.abs(-dx * bz + dz * bx);
        // The lip: where the ramp meets the shell, at a fixed angle from vertical.
        float lipAngle = 0.735f;
        // For r = 40 the lip lies about 26.8 blocks out and 29.7 blocks above the center.
        double lipOut = r * Math.sin(lipAngle);
        double h = s.y() + r * Math.cos(lipAngle);
        // The half-width varies between 5 and 9 blocks.
        double width = 7 + 2 * Basin.bumps(seed ^ 0x2a4L, x, z, 9, 1f);
        // The ramp starts 2 blocks inside the lip. It has no outer cap and ends where its height
        // meets the ground.
        if (u < lipOut - 2 || l > width) return;
        int sf = Basin.surface(edit, x, z);
        // The top drops 1 block per block outward and 0.35 per block sideways, so the ramp is
        // crowned along its center.
        int top = class_3532.method_15357(h - (u - lipOut) - l * 0.35);
        if (top <= sf) return;
        class_2680 rock = ModBlocks.BLACK_REGOLITH.method_9564();
        for (int y = sf + 1; y <= Math.min(top, edit.maxY - 1); y++) {
            double dy = y + 0.5 - s.y();
            if (dx * dx + dy * dy + dz * dz <= (r - 0.5) * (r - 0.5)) continue; // leave the sphere itself alone
            // Only cells passing these two checks, empty ones included, are filled. About 12%
            // become rubble.
            class_2680 cur = edit.get(x, y, z);
            if (cur.method_26215() || cur.method_45474())
                edit.set(x, y, z, Basin.roll(seed, x, y, z) < 0.12f ? ModBlocks.RUBBLE.method_9564() : rock);
        }
    }
}
