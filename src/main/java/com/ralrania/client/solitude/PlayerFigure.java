package com.ralrania.client.solitude;

import net.minecraft.class_3532;
import net.minecraft.class_4588;

import org.joml.Vector3f;

/**
 * Draws a skinned player body (legs, torso, arms and head, each with its overlay layer) out of
 * cuboids, posed from a {@link Pose}.
 */
final class PlayerFigure
{
    private PlayerFigure() {}

    /** One Minecraft model pixel in world units. */
    private static final float PX = 1.0f / 16.0f;

    /** Where the figure stands, how it faces and moves, and its size. */
    record Pose(
        Vector3f feet,
        float bodyYaw, float headYaw, float headPitch,
        float walkPos, float walkSpeed, float attack,
        boolean crouch, boolean slim, float scale
    ) {}

    // -------------------- anchors of the last drawn figure --------------------
    // Written by draw() so other drawing can attach to the head and the hands.

    static final Vector3f HEAD_TOP = new Vector3f();
    static final Vector3f HEAD_FORWARD = new Vector3f();
    static final Vector3f HEAD_UP = new Vector3f();
    static final Vector3f HEAD_RIGHT = new Vector3f();
    static final Vector3f HAND_RIGHT = new Vector3f();
    static final Vector3f HAND_LEFT = new Vector3f();

    /** Arm angle overrides; NaN means the walk and attack swing drives that arm. */
    static float armRight = Float.NaN;
    static float armLeft = Float.NaN;

    /**
     * Draw the whole body into {@code vc}, each part followed by its slightly larger overlay.
     */
    static void draw(class_4588 vc, Pose p)
    {
        float s = p.scale();

        // Degrees to radians: 0.017453292 is π/180, so a yaw of 90 becomes about 1.5708.
        float bodyYaw = p.bodyYaw() * 0.017453292f;
        Vector3f up = new Vector3f(0, 1, 0);
        // At yaw 0 the body faces +Z; at yaw 90 it faces (-1, 0, 0).
        Vector3f front = new Vector3f(-class_3532.method_15374(bodyYaw), 0, class_3532.method_15362(bodyYaw));
        // front × up, so at yaw 0 right comes out as (-1, 0, 0).
        Vector3f right = new Vector3f(front).cross(up).normalize();

        // Sneaking costs the body a sliver of height before anything else moves.
        float crouch = p.crouch() ? 1.0f : 0.0f;
        // The hip sits 12 pixels (0.75) above the feet; crouching lowers it by 0.12 × scale.
        Vector3f hip = new Vector3f(p.feet()).add(0, 0.75f * s - crouch * 0.12f * s, 0);

        // Legs swing opposite ways by up to 1.4 radians; a walkSpeed of 1 or more gives the full
        // swing.
        float swing = class_3532.method_15362(p.walkPos() * 0.6662f) * 1.4f * Math.min(1, p.walkSpeed());
        float limbR = +1.0f * swing;
        float limbL = -1.0f * swing;

        // Sneaking leans the torso and the head with it; the arms get the same lean added below.
        float lean = crouch * 0.5f;
        // bodyDown points down the torso from the hip, tilted forward by the lean.
        Vector3f bodyDown = rot(new Vector3f(up).negate(), right, lean);
        Vector3f bodyForward = rot(new Vector3f(front), right, lean);
        // Subtracting bodyDown puts the neck 12 pixels above the hip, along the leaned
        // torso.
        Vector3f neck = new Vector3f(hip).sub(new Vector3f(bodyDown).mul(12 * PX * s));

        // -------- legs: 4×12×4, pivot at the hip, each with its 4×12×4 overlay --------
        Vector3f legPivotR = new Vector3f(hip).add(new Vector3f(right).mul(+2 * PX * s));
        limb(vc, legPivotR, up, right, front, limbR, 4, 12, 4, 0, 16, 0, 32, s);

        Vector3f legPivotL = new Vector3f(hip).add(new Vector3f(right).mul(-2 * PX * s));
        limb(vc, legPivotL, up, right, front, limbL, 4, 12, 4, 16, 48, 0, 48, s);

        // -------- torso: 8×12×4, and its 8×12×4 jacket overlay --------
        SolitudeBody.cube(vc, neck, new Vector3f(bodyDown).negate(), right, bodyForward,
            4 * PX * s, 12 * PX * s, 2 * PX * s, 0.0f, 16, 16, 8, 12, 4);
        SolitudeBody.cube(vc, neck, new Vector3f(bodyDown).negate(), right, bodyForward,
            4 * PX * s, 12 * PX * s, 2 * PX * s, 0.25f * PX * s, 16, 32, 8, 12, 4);

        // -------- arms: slim is 3 wide, classic is 4 wide. Each carries its sleeve. --------
        float wide = p.slim() ? 3.0f : 4.0f;
        // Zero at attack 0 and 1. At 0.25 it is sin(0.5π)·1.2 + sin(0.25π)·0.4 ≈ 1.48.
        float swingArm = class_3532.method_15374(class_3532.method_15355(p.attack()) * 3.1415927f) * 1.2f
            + class_3532.method_15374(p.attack() * 3.1415927f) * 0.4f;
        // Only the right arm takes the attack swing. An override replaces the walk and attack
        // swing, but the lean is still added.
        float armSwingR = Float.isNaN(armRight) ? (-swing * 0.6f + swingArm + lean) : (armRight + lean);
        float armSwingL = Float.isNaN(armLeft) ? (+swing * 0.6f + lean) : (armLeft + lean);
        // bodyDown points down, so the shoulder sits half a pixel below the neck.
        Vector3f shoulder = new Vector3f(neck).add(new Vector3f(bodyDown).mul(0.5f * PX * s));

        // Half the 8-pixel torso plus half the arm: 6 pixels out for classic arms, 5.5 for slim.
        Vector3f armPivotR = new Vector3f(shoulder)
            .add(new Vector3f(right).mul((4 + wide / 2.0f) * PX * s));
        limb(vc, armPivotR, up, right, front, armSwingR, wide, 12, 4, 40, 16, 40, 32, s);

        Vector3f armPivotL = new Vector3f(shoulder)
            .add(new Vector3f(right).mul(-(4 + wide / 2.0f) * PX * s));
        limb(vc, armPivotL, up, right, front, armSwingL, wide, 12, 4, 32, 48, 48, 48, s);

        // Hand positions, 11 pixels down each swung arm.
        HAND_RIGHT.set(armPivotR).add(rot(new Vector3f(up).negate(), right, armSwingR).mul(11.0f * PX * s));
        HAND_LEFT.set(armPivotL).add(rot(new Vector3f(up).negate(), right, armSwingL).mul(11.0f * PX * s));

        // -------- head: a cube turned to the head's own yaw and pitch --------
        float headYawR = p.headYaw() * 0.017453292f;
        Vector3f headFront = new Vector3f(-class_3532.method_15374(headYawR), 0, class_3532.method_15362(headYawR));
        Vector3f headRight = new Vector3f(headFront).cross(up).normalize();
        // Pitch is clamped to ±90 degrees so the head never flips over.
        float pitch = class_3532.method_15363(p.headPitch(), -90.0f, 90.0f) * 0.017453292f;
        Vector3f headUp = rot(new Vector3f(up), headRight, -pitch);
        // rotateAxis changes headFront in place; headRight was taken from the unpitched front
        // first.
        headFront = rot(headFront, headRight, -pitch);

        Vector3f eyeTop = new Vector3f(neck).add(new Vector3f(headUp).mul(8 * PX * s));
        // 8×8×8 at texture (0,0); its 8×8×8 hat at (32,0) pokes out all round.
        SolitudeBody.cube(vc, eyeTop, headUp, headRight, headFront, 4 * PX * s, 8 * PX * s, 4 * PX * s,
            0.0f, 0, 0, 8, 8, 8);
        // The hat grows by half a pixel, against a quarter pixel for the body overlays.
        SolitudeBody.cube(vc, eyeTop, headUp, headRight, headFront, 4 * PX * s, 8 * PX * s, 4 * PX * s,
            0.5f * PX * s, 32, 0, 8, 8, 8);

        // Shared static anchors: each draw overwrites them, so they describe only the most recent
        // figure.
        HEAD_TOP.set(eyeTop);
        HEAD_FORWARD.set(headFront);
        HEAD_UP.set(headUp);
        HEAD_RIGHT.set(headRight);
    }

    /**
     * One limb: the body cube plus its cuboid overlay, swung about its own top joint —
     * which is what keeps a leg or an arm attached to the same shoulder as it bends.
     */
    private static void limb(class_4588 vc, Vector3f pivot, Vector3f up, Vector3f right, Vector3f front,
                             float swing, float w, float h, float d,
                             int u0, int v0, int u1, int v1, float s)
    {
        // The swing carries the limb's own down vector and front with it.
        Vector3f down = rot(new Vector3f(up).negate(), right, swing);
        Vector3f swungFront = rot(new Vector3f(front), right, swing);
        Vector3f swungUp = new Vector3f(down).negate();
        // Width and depth go in as half sizes and height as full length from the pivot, as for the
        // torso and head.
        SolitudeBody.cube(vc, pivot, swungUp, right, swungFront, w * 0.5f * PX * s, h * PX * s, d * 0.5f * PX * s,
            0.0f, u0, v0, w, h, d);
        SolitudeBody.cube(vc, pivot, swungUp, right, swungFront, w * 0.5f * PX * s, h * PX * s, d * 0.5f * PX * s,
            0.25f * PX * s, u1, v1, w, h, d);
    }

    private static Vector3f rot(Vector3f v, Vector3f axis, float a)
    {
        // rotateAxis mutates v and returns it. Callers pass fresh copies when the input must stay
        // unchanged.
        return v.rotateAxis(a, axis.x, axis.y, axis.z);
    }
}
