/*
 * Holds a film camera as position, yaw, pitch, roll and field of view, with methods that change it
 * in place and return it so calls can be chained. at() places the camera and aims it, lerp()
 * blends it toward another pose by a fraction, and copyFrom() copies all seven values.
 */
package com.ralrania.client.film;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * A cinematic camera: position, yaw, pitch, roll and FOV, so film code can set, aim and blend
 * whole shots.
 */
public final class CameraPose {
    public double x, y, z;
    public float yaw, pitch, roll;
    public float fov = 70f;

    public CameraPose set(class_243 pos) {
        x = pos.field_1352;
        y = pos.field_1351;
        z = pos.field_1350;
        return this;
    }

    public class_243 pos() {
        return new class_243(x, y, z);
    }

    /** Minecraft's angle convention: pitch +90 looks down. */
    public CameraPose lookAt(class_243 target) {
        // Yaw comes from the horizontal offset, and pitch from the height difference against the
        // horizontal distance; the result is converted from radians to degrees and negated.
        // Example: a target 10 below and 10 ahead gives a pitch of 45. Roll and fov are left
        // unchanged.
        double dx = target.field_1352 - x, dy = target.field_1351 - y, dz = target.field_1350 - z;
        double h = Math.sqrt(dx * dx + dz * dz);
        yaw = (float) (class_3532.method_15349(-dx, dz) * 57.2957763671875);
        pitch = (float) (-class_3532.method_15349(dy, h) * 57.2957763671875);
        return this;
    }

    public CameraPose at(class_243 pos, class_243 lookAt) {
        return set(pos).lookAt(lookAt);
    }

    /** Crosshair direction for this pose (world-space). */
    public class_243 forward() {
        return class_243.method_1030(pitch, yaw);
    }

    public CameraPose lerp(CameraPose to, float f) {
        x = class_3532.method_16436(f, x, to.x);
        y = class_3532.method_16436(f, y, to.y);
        z = class_3532.method_16436(f, z, to.z);
        // Yaw moves by method_15393 of the difference between the two yaws, not by a plain blend
        // like pitch does, and f = 1 lands every value on the target pose.
        yaw += class_3532.method_15393(to.yaw - yaw) * f;
        pitch = class_3532.method_16439(f, pitch, to.pitch);
        roll = class_3532.method_16439(f, roll, to.roll);
        fov = class_3532.method_16439(f, fov, to.fov);
        return this;
    }

    public CameraPose copyFrom(CameraPose other) {
        x = other.x;
        y = other.y;
        z = other.z;
        yaw = other.yaw;
        pitch = other.pitch;
        roll = other.roll;
        fov = other.fov;
        return this;
    }
}
