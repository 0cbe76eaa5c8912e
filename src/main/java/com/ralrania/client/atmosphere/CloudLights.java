package com.ralrania.client.atmosphere;

import java.nio.ByteBuffer;

import net.minecraft.class_243;

import org.joml.Vector3f;

/**
 * The lights that shine into the clouds this frame: at most {@link #MAX} of
 * them, and when more arrive than fit, the weakest held is replaced by a
 * stronger newcomer.
 *
 * <p>Two kinds of shape, plus a cone. A point speaks to everything within its
 * reach. A line is a light along a stretch between two ends. A cone is a
 * point with an axis and the cosine of its half-angle.</p>
 */
public final class CloudLights {
    /** How many lights are written each frame. */
    public static final int MAX = 8;

    /** A light that speaks to everything within reach of it. */
    public static final int POINT = 0;

    /** A light spread along a stretch between two ends. */
    public static final int LINE = 1;

    /** A light that shines along an axis, within a cone around it. */
    public static final int CONE = 2;

    /**
     * Slots below count are live. After clear() old lights stay in the array but are never read,
     * and once count reaches MAX every slot is filled, which add() relies on when it scans all
     * MAX.
     */
    private static final Light[] LIGHTS = new Light[MAX];
    private static int count;
    private static int lastWritten;

    private CloudLights() {}

    private record Light(int kind, class_243 from, class_243 to, float reach, Vector3f color, float coneCos, float weight) {}

    /** A light that reaches everything near it. */
    public static void point(class_243 at, float reach, Vector3f color) {
        add(new Light(POINT, at, at, reach, color, 0.0F, color.length() * reach));
    }

    /**
     * A light along a stretch of sky. It weighs twice what a point of the same
     * brightness and reach does when lights compete for a place.
     */
    public static void line(class_243 from, class_243 to, float reach, Vector3f color) {
        add(new Light(LINE, from, to, reach, color, 0.0F, color.length() * reach * 2.0F));
    }

    /** A light shining along {@code toward}, within the cone given by {@code coneCos}. */
    public static void cone(class_243 at, class_243 toward, float reach, float coneCos, Vector3f color) {
        add(new Light(CONE, at, toward, reach, color, coneCos, color.length() * reach * 0.5F));
    }

    private static void add(Light light) {
        if (count < MAX) {
            LIGHTS[count++] = light;
            return;
        }

        // Only reached when full. A newcomer replaces the first of the lightest held, and only if
        // it is strictly heavier, so on a tie the light already held stays.
        int weakest = 0;
        for (int i = 1; i < MAX; i++) {
            if (LIGHTS[i].weight() < LIGHTS[weakest].weight()) {
                weakest = i;
            }
        }
        if (light.weight() > LIGHTS[weakest].weight()) {
            LIGHTS[weakest] = light;
        }
    }

    /** Forgets every light gathered so far. */
    static void clear() {
        count = 0;
    }

    static int count() {
        return count;
    }

    /** How many lights the last write carried. */
    public static int lastWritten() {
        return lastWritten;
    }

    /**
     * Always writes 3 × MAX entries of four floats, so the layout never depends on count. First
     * come positions relative to the camera with reach, then colours with kind, then second ends
     * or cone axes.
     */
    static void write(ByteBuffer data, class_243 camera) {
        lastWritten = count;
        for (int i = 0; i < MAX; i++) {
            if (i < count) {
                Light light = LIGHTS[i];
                AtmosFrame.put(data,
                        (float) (light.from().field_1352 - camera.field_1352),
                        (float) (light.from().field_1351 - camera.field_1351),
                        (float) (light.from().field_1350 - camera.field_1350),
                        light.reach());
            } else {
                // An empty slot's first entry has zero position and a reach of 1.0, not 0.
                AtmosFrame.put(data, 0.0F, 0.0F, 0.0F, 1.0F);
            }
        }
        for (int i = 0; i < MAX; i++) {
            if (i < count) {
                Light light = LIGHTS[i];
                AtmosFrame.put(data, light.color().x, light.color().y, light.color().z, light.kind());
            } else {
                AtmosFrame.put(data, 0.0F, 0.0F, 0.0F, 0.0F);
            }
        }
        for (int i = 0; i < MAX; i++) {
            if (i < count) {
                Light light = LIGHTS[i];
                if (light.kind() == CONE) {
                    // The direction, not relative to the camera.
                    AtmosFrame.put(data, (float) light.to().field_1352, (float) light.to().field_1351, (float) light.to().field_1350, light.coneCos());
                } else {
                    // Lines and points send their second end relative to the camera, like the
                    // first. For a point it equals the first end.
                    AtmosFrame.put(data,
                            (float) (light.to().field_1352 - camera.field_1352),
                            (float) (light.to().field_1351 - camera.field_1351),
                            (float) (light.to().field_1350 - camera.field_1350),
                            0.0F);
                }
            } else {
                AtmosFrame.put(data, 0.0F, 0.0F, 0.0F, 0.0F);
            }
        }
    }
}
