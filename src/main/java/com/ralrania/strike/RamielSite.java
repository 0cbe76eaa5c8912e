package com.ralrania.strike;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Where Ramiel is placed relative to its target, and the shape of the gouge its beam cuts.
 */
public final class RamielSite {

    private RamielSite() {}

    /** Start of the gouge along its axis, in radii from the impact point. */
    public static final float GOUGE_START = -0.25f;
    /** End of the gouge along its axis, in radii from the impact point. */
    public static final float GOUGE_END = 2.1f;
    /** Half-width of the gouge, in radii. */
    public static final float GOUGE_WIDTH = 0.42f;
    /** Half-depth of the gouge, in radii. */
    public static final float GOUGE_DEPTH = 0.26f;
    /** Scale on the beam's vertical component, flattening the gouge's axis. */
    public static final float GOUGE_SLANT = 0.5f;
    public static final float RUN = 2.4f;

    /**
     * Clamped to 14..40: radius 100 gives 22. Below about 64 it is 14, above about 182 it is 40.
     */
    public static float size(float radius) { return class_3532.method_15363(radius * 0.22f, 14.0f, 40.0f); }
    /**
     * At least 170; radius 100 gives 210.
     */
    public static double distance(float radius) { return Math.max(170.0, radius * 2.1); }
    public static double height(float radius) { return 80.0 + radius * 0.55; }

    /** Stands off from the target, back along the yaw, at the given height. */
    public static class_243 place(class_243 target, float yaw, float radius, double height) {
        // Zero pitch gives a horizontal unit vector along the yaw. The site sits behind the
        // target, at an absolute height.
        class_243 toward = class_243.method_1030(0.0f, yaw);
        double dist = distance(radius);
        return new class_243(target.field_1352 - toward.field_1352 * dist, height, target.field_1350 - toward.field_1350 * dist);
    }

    /**
     * The gouge as an ellipsoid laid along the flattened beam direction, with its up axis pointing upward.
     */
    public static Gouge gouge(class_243 point, class_243 beam, float radius) {
        // Halving the vertical part gives a shallower gouge than the beam itself.
        class_243 slant = new class_243(beam.field_1352, beam.field_1351 * GOUGE_SLANT, beam.field_1350);
        // A zero beam falls back to straight down.
        class_243 axis = slant.method_1027() < 1e-6 ? new class_243(0.0, -1.0, 0.0) : slant.method_1029();
        class_243 flat = new class_243(axis.field_1352, 0.0, axis.field_1350);
        // A vertical axis has no horizontal heading, so side falls back to +z.
        class_243 side = flat.method_1027() < 1e-6 ? new class_243(0.0, 0.0, 1.0)
                : new class_243(-flat.field_1350, 0.0, flat.field_1352).method_1029();
        // Perpendicular to both side and axis, turned to point upward so the depth axis is
        // consistent.
        class_243 up = side.method_1036(axis).method_1029();
        if (up.field_1351 < 0.0) {
            up = up.method_1021(-1.0);
        }
        // Half-length is (2.1 + 0.25) / 2 = 1.175 radii, and the centre lies 0.925 radii along the
        // axis from the impact point.
        double half = (GOUGE_END - GOUGE_START) / 2.0 * radius;
        class_243 centre = point.method_1019(axis.method_1021((GOUGE_START + (GOUGE_END - GOUGE_START) / 2.0) * radius));
        return new Gouge(point, centre, axis, side, up, half, GOUGE_WIDTH * radius, GOUGE_DEPTH * radius);
    }

    public record Gouge(class_243 point, class_243 centre, class_243 axis, class_243 side, class_243 up, double half,
                        double width, double depth) {

        /** Horizontal direction of the gouge's axis. */
        public class_243 heading() {
            class_243 flat = new class_243(axis.field_1352, 0, axis.field_1350);
            return flat.method_1027() < 1e-6 ? new class_243(1, 0, 0) : flat.method_1029();
        }

        /** Lowest point of the ellipsoid in this column, or NaN where the column misses it. */
        public double floor(double x, double z) {
            double dx = x - centre.field_1352, dz = z - centre.field_1350;
            double e0 = dx * axis.field_1352 + dz * axis.field_1350;
            double e1 = dx * side.field_1352 + dz * side.field_1350;
            double e2 = dx * up.field_1352 + dz * up.field_1350;
            // The column is solved as a quadratic in height above the centre. side has no vertical
            // part, so e1 does not change with height.
            double a = axis.field_1351 * axis.field_1351 / (half * half) + up.field_1351 * up.field_1351 / (depth * depth);
            double b = 2 * (e0 * axis.field_1351 / (half * half) + e2 * up.field_1351 / (depth * depth));
            double c = e0 * e0 / (half * half) + e1 * e1 / (width * width) + e2 * e2 / (depth * depth) - 1;
            double d = b * b - 4 * a * c;
            // The smaller root is the lower surface. No real root means the column misses.
            if (!(d < 0) && !(a <= 0)) return centre.field_1351 + (-b - Math.sqrt(d)) / (2 * a);
            return Double.NaN;
        }

        /** Horizontal extent of the gouge along its heading. */
        public double reach() {
            // Horizontal projections of the axis and up half-extents, combined.
            double along = half * Math.sqrt(axis.field_1352 * axis.field_1352 + axis.field_1350 * axis.field_1350);
            double down = depth * Math.sqrt(up.field_1352 * up.field_1352 + up.field_1350 * up.field_1350);
            return Math.sqrt(along * along + down * down);
        }

        /** Distance from the centreline across the heading, as a fraction of the width. */
        public double offLine(double x, double z) {
            class_243 sight = heading();
            return Math.abs(-(x - centre.field_1352) * sight.field_1350 + (z - centre.field_1350) * sight.field_1352) / width;
        }

        /** Elliptical distance from the centre; the ahead half is stretched by {@code run}. Over one is outside. */
        public double footprint(double x, double z, double run) {
            class_243 sight = heading();
            double dx = x - centre.field_1352, dz = z - centre.field_1350;
            double along = dx * sight.field_1352 + dz * sight.field_1350;
            double across = -dx * sight.field_1350 + dz * sight.field_1352;
            // Points ahead of the centre are scaled by run, giving a longer footprint forward than
            // back.
            double reach = reach() * (along > 0 ? run : 1.0);
            double a = along / reach, c = across / width;
            return Math.sqrt(a * a + c * c);
        }
    }
}
