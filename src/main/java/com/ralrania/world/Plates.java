package com.ralrania.world;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * Column helpers for the plates of land torn out by the blast.
 */
public final class Plates {
    /** How far below the lowest surface the plate's floor may reach. */
    public static final int DEPTH = 24;
    /** Greatest thickness of a plate below its highest surface. */
    public static final int THICKNESS = 40;

    private Plates() {}

    /**
     * Block lookup by position; may return null where no block can be read.
     */
    public interface Reader {
        class_2680 get(int x, int y, int z);
    }

    /**
     * A reader over the given level.
     */
    public static Reader of(class_1922 level) {
        // One cursor is reused for every call, so a reader shouldn't be used from several threads
        // at once.
        class_2338.class_2339 cursor = new class_2338.class_2339();
        return (x, y, z) -> level.method_8320(cursor.method_10103(x, y, z));
    }

    /**
     * y of the topmost ground-like block in the column from top down, or minY if there is none or
     * the column can't be read.
     */
    public static int surface(Reader reader, int x, int z, int top, int minY) {
        // minY itself is never read, so returning minY also means "none".
        for (int y = top; y > minY; y--) {
            class_2680 state = reader.get(x, y, z);
            // An unreadable block ends the scan rather than being skipped.
            if (state == null) {
                return minY;
            }
            if (Basin.groundLike(state)) {
                return y;
            }
        }
        return minY;
    }

    /**
     * y of the topmost non-air block in the column from top down, or minY if there is none or the
     * column can't be read.
     */
    public static int top(Reader reader, int x, int z, int top, int minY) {
        for (int y = top; y > minY; y--) {
            class_2680 state = reader.get(x, y, z);
            if (state == null) {
                return minY;
            }
            if (!state.method_26215()) {
                return y;
            }
        }
        return minY;
    }

    /**
     * Floor of a plate over the given surfaces: DEPTH below the lowest, but no more than THICKNESS
     * below the highest.
     */
    public static int floor(int[] surfaces) {
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        for (int s : surfaces) {
            lowest = Math.min(lowest, s);
            highest = Math.max(highest, s);
        }
        // For surfaces 60 and 110 this gives max(36, 70) = 70. An empty array gives
        // Integer.MAX_VALUE - 24.
        return Math.max(lowest - DEPTH, highest - THICKNESS);
    }

    /**
     * Whether a block moves with the plate: not air, breakable and without fluid.
     */
    public static boolean carried(class_2680 state) {
        return !state.method_26215() && Basin.breakable(state) && state.method_26227()
                .method_15769();
    }
}
