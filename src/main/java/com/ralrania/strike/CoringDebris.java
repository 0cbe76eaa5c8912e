package com.ralrania.strike;

import java.util.function.LongToDoubleFunction;

/**
 * The debris and cracks of the coring beam.
 *
 * <p>Everything is pure: the same hash and the same radius give the same pieces and cracks, so callers can
 * compute them without constructing a strike.
 */
public final class CoringDebris {

    /** Downward acceleration that sets a piece's flight time. */
    public static final double GRAVITY = 24.0;

    /** Radial cracks cut into the ground around the shaft. */
    public static final int CRACKS = 14;

    /** Straight segments per crack. */
    public static final int CRACK_SEGS = 7;

    private CoringDebris() {
    }

    /** How many pieces of debris the shaft throws, between 60 and 220. */
    public static int count(double radius) {
        // Radius below 37.5 gives 60, radius 100 gives 160, and radius above 137.5 gives 220.
        return (int) Math.max(60, Math.min(220, radius * 1.6));
    }

    /**
     * One piece of debris, thrown along a heading from a launch distance {@code from} to a landing distance
     * {@code land}, both measured from the centre.
     *
     * @param angle   heading, radians
     * @param from    distance out to launch point
     * @param depth   always zero
     * @param up      upward launch speed
     * @param flight  time in the air
     * @param land    distance out to where it comes down
     * @param size    edge length, blocks
     */
    public record Piece(double angle, double from, double depth, double up,
                        double flight, double land, double size) {

        public double x(double cx, double u) {
            // u runs from 0 at the launch point to 1 at the landing point, interpolating the
            // distance along a fixed heading.
            return cx + Math.cos(angle) * (from + (land - from) * u);
        }

        public double z(double cz, double u) {
            return cz + Math.sin(angle) * (from + (land - from) * u);
        }

        public double height(double s) {
            // 12 is half of GRAVITY, so the height returns to zero at s = up / 12 = flight.
            return up * s - 12.0 * s * s;
        }

        public double fromX(double cx) {
            return cx + Math.cos(angle) * from;
        }

        public double fromZ(double cz) {
            return cz + Math.sin(angle) * from;
        }

        public double crater() {
            // Size 5 gives 6.0, and size 20 gives 19.5.
            return 1.5 + size * 0.9;
        }
    }

    public static Piece piece(LongToDoubleFunction hash, int i, double radius) {
        // Six keys per piece with a stride of 7, so the keys of different pieces never coincide.
        double h1 = hash.applyAsDouble(9001 + i * 7L);
        double h2 = hash.applyAsDouble(9002 + i * 7L);
        double h3 = hash.applyAsDouble(9003 + i * 7L);
        double h4 = hash.applyAsDouble(9004 + i * 7L);
        double h5 = hash.applyAsDouble(9005 + i * 7L);
        double h6 = hash.applyAsDouble(9006 + i * 7L);
        // Biased small.
        double size = 5 + 15 * h5 * h5;
        // Smaller pieces are thrown faster; the flight time follows from the launch speed.
        double up = (26 + 36 * h4) * (1.0 - 0.35 * h5);
        // Example: h4 = h5 = 0.5 gives up = 44 × 0.825 = 36.3 and flight ≈ 3.03.
        double flight = 2 * up / GRAVITY;
        double from = radius * (1.02 + 0.55 * h2) + 2.0;
        // Smaller pieces also land farther out.
        double land = radius * (1.25 + 1.9 * h3) + 16.0 + 30.0 * (1.0 - h5);
        return new Piece(h1 * Math.PI * 2, from, 0 * h6, up, flight, land, size);
    }

    /**
     * A point on a crack, relative to the centre. Cracks start at the centre and run outwards in straight,
     * slightly wobbling segments.
     *
     * @param k crack index
     * @param j 0 for the point at the centre, up to {@link #CRACK_SEGS} at its tip
     */
    public static double[] crackPoint(LongToDoubleFunction hash, int k, int j, double radius) {
        if (j == 0) {
            // Every crack starts exactly at the centre.
            return new double[] {0, 0};
        }
        // Fourteen evenly spaced headings, each offset by (hash − 0.5) × 0.4 radians.
        double ang = k * Math.PI * 2 / CRACKS + (hash.applyAsDouble(k * 61L) - 0.5) * 0.4;
        double reach = radius * (1.1 + 0.6 * hash.applyAsDouble(k * 67L));
        // Distance grows linearly with j; the wobble turns only the heading. A tip at j = 7
        // therefore lies exactly reach out, at most 1.7 radii.
        double d = reach * j / CRACK_SEGS;
        // Adding j to the key gives each point its own wobble.
        double wob = (hash.applyAsDouble(k * 71L + j) - 0.5) * 0.5;
        return new double[] {Math.cos(ang + wob) * d, Math.sin(ang + wob) * d};
    }

    /** How wide a crack is at segment {@code j}: widest near the centre, narrowing towards the tip. */
    public static double crackWidth(int j, double radius) {
        // Radius 50: 1.8 × 7/8 ≈ 1.58 at j = 1, down to 0.225 at j = 7. Dividing by CRACK_SEGS + 1
        // keeps the tip width above zero.
        return (1.2 + radius * 0.012) * (1.0 - j / (double) (CRACK_SEGS + 1));
    }
}
