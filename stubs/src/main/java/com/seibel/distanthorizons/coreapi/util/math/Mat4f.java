// Stand-in for Distant Horizons' Mat4f: a 4x4 float matrix, as DH hands its projection to API users.
package com.seibel.distanthorizons.coreapi.util.math;

public class Mat4f {
    private final float[] values;

    /** A matrix of the sixteen values given row by row (m00, m01, m02, m03, m10, ...). */
    public Mat4f(float[] values) {
        this.values = values.clone();
    }

    /** The sixteen values, row by row; a copy. */
    public float[] getValuesAsArray() {
        return values.clone();
    }
}
