/*
 * Holds every per-frame value that a film or impact script writes: the normal camera pose, a
 * separate space camera, and screen-wide effects such as flash, fade, shake and the many impact
 * parameters. reset returns the fields to their declared defaults. impactPalette sets the three
 * impact colours together. Both spaceLookAt overloads build spaceRotation from spacePos and a
 * target point through the shared look helper.
 */
package com.ralrania.client.film;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * The whole frame in one struct.
 */
public final class Frame {
    public final CameraPose camera = new CameraPose();

    /**
     * When set, FirstImpactImpacts.filmed takes its REVEAL branch instead of IMPACT.
     */
    public boolean space;
    /**
     * Position of the space camera; spaceLookAt reads it, so set it before aiming.
     */
    public final Vector3d spacePos = new Vector3d();
    public final Quaternionf spaceRotation = new Quaternionf();
    public float spaceFov = 70f;

    /** Whole-screen flash and its color. */
    public float flash;
    public int flashColor = 0xFFFFFF;
    /** Black fade, 0 = none, 1 = full. */
    public float fade;
    public float impact;
    /** The impact's three-colour palette. */
    public int impactDark = 0x0A0612;
    public int impactMid = 0x7B4DE0;
    public int impactLight = 0xF4EEFF;
    public boolean impactInvert;
    /** Screen-space focus of the impact; defaults to screen centre. */
    public float impactX = 0.5f;
    public float impactY = 0.5f;
    public int impactStyle;
    public float impactRing;
    public float impactCracks;
    public float impactCrackAlpha = 1.0f;
    public float impactSeed;
    public float impactZoom;
    public float impactChroma;
    public float impactPunch;
    public float impactWarp;
    public float impactRipple;
    public float impactDarkRing;
    public float shimmer;
    public float defocus;
    public float glare;
    public boolean impactHold;
    public float speedLines;
    public float letterbox = 1.0f;
    public boolean liftCamera = true;

    /**
     * Restores the declared defaults, including shake, which is declared below. The three palette
     * colours are left alone, and of the camera only roll and fov are touched. A writer such as
     * GuillotineFilm.frame therefore sets the palette itself every frame.
     */
    public void reset() {
        space = false;
        flash = 0.0f;
        flashColor = 0xFFFFFF;
        fade = 0.0f;
        shake = 0.0f;
        impact = 0.0f;
        impactInvert = false;
        impactStyle = 0;
        impactRing = 0.0f;
        impactCracks = 0.0f;
        impactCrackAlpha = 1.0f;
        impactSeed = 0.0f;
        impactZoom = 0.0f;
        impactChroma = 0.0f;
        impactPunch = 0.0f;
        impactWarp = 0.0f;
        impactRipple = 0.0f;
        impactDarkRing = 0.0f;
        shimmer = 0.0f;
        defocus = 0.0f;
        glare = 0.0f;
        impactHold = false;
        impactX = 0.5f;
        impactY = 0.5f;
        speedLines = 0.0f;
        letterbox = 1.0f;
        liftCamera = true;
        camera.roll = 0.0f;
        camera.fov = 70f;
        spaceFov = 70f;
        spaceRotation.identity();
        spacePos.set(0, 0, 0);
    }

    /** Camera shake amplitude. */
    public float shake;

    public void impactPalette(int dark, int mid, int light) {
        impactDark = dark;
        impactMid = mid;
        impactLight = light;
    }

    /** Aim the space camera at a world point (position already set), with a
     * forward-axis roll. */
    public void spaceLookAt(double tx, double ty, double tz, float rollDeg) {
        Vector3f forward = new Vector3f((float) (tx - spacePos.x),
                (float) (ty - spacePos.y), (float) (tz - spacePos.z));
        // When the target sits at spacePos there is no direction, so spaceRotation keeps its
        // previous value.
        if (forward.lengthSquared() < 1e-12f) return;
        forward.normalize();
        // World up unless looking almost straight up or down.
        Vector3f worldUp = Math.abs(forward.y) > 0.999f
                ? new Vector3f(0, 0, 1) : new Vector3f(0, 1, 0);
        look(forward, worldUp);
        // Roll turns about the camera's own Z axis after the look-at, converted to radians: 90
        // degrees becomes about 1.5708.
        if (rollDeg != 0.0f) spaceRotation.rotateZ(rollDeg * (float) (Math.PI / 180.0));
    }

    /** Variant with a caller-supplied up; falls back to world up when the
     * vectors are degenerate or nearly parallel. */
    public void spaceLookAt(double tx, double ty, double tz,
            org.joml.Vector3fc worldUp, float rollDeg) {
        org.joml.Vector3f forward = new org.joml.Vector3f(
                (float) (tx - spacePos.x), (float) (ty - spacePos.y),
                (float) (tz - spacePos.z));
        org.joml.Vector3f up = new org.joml.Vector3f(worldUp);
        // Short-circuiting matters here. The two normalize calls run only after both length checks
        // pass, and they normalize forward and up in place, so look receives unit vectors. A dot
        // product above 0.999 means the two vectors lie within about 2.6 degrees of parallel or
        // antiparallel.
        if (forward.lengthSquared() < 1e-12f || up.lengthSquared() < 1e-12f
                || Math.abs(forward.normalize().dot(up.normalize())) > 0.999f) {
            // The fallback recomputes forward from spacePos and chooses world up itself.
            spaceLookAt(tx, ty, tz, rollDeg);
            return;
        }
        look(forward, up);
        if (rollDeg != 0.0f) spaceRotation.rotateZ(rollDeg * (float) (Math.PI / 180.0));
    }

    /**
     * Expects a unit forward that is not parallel to worldUp; otherwise the first cross product is
     * zero and normalizing it gives NaN.
     */
    private void look(org.joml.Vector3f forward, org.joml.Vector3f worldUp) {
        org.joml.Vector3f right = new org.joml.Vector3f(forward).cross(worldUp).normalize();
        // Recomputing up from right and forward makes the three axes orthonormal even when worldUp
        // is not perpendicular to forward.
        org.joml.Vector3f up = new org.joml.Vector3f(right).cross(forward).normalize();
        // Right-handed basis: screen-right = +x, up = +y,
        // into-the-scene = -forward (OpenGL's -Z).
        spaceRotation.setFromNormalized(new org.joml.Matrix3f(right, up, new org.joml.Vector3f(forward).negate()));
    }
}
