package com.ralrania.client.visor;

import com.ralrania.client.Casting;
import com.ralrania.client.ClientConfig;
import com.ralrania.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.class_1109;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * The visor's targeting mode: a hover above the ground that casts the selected skill
 * at the point beneath it.
 */
public final class TargetingMode {
    /**
     * Bounds for the hover altitude, kept by scrolling and by the held altitude keys.
     */
    static final double LOW = 50.0;
    static final double HIGH = 480.0;

    private static boolean active;
    private static double x;
    private static double z;
    // Last tick's position for interpolated hover.
    private static double prevX;
    private static double prevZ;
    /** Camera height above whatever ground is under the hover point. */
    private static double altitude = 170.0;
    private static double prevAltitude;
    private static float yaw;
    private static float openedAt;

    private TargetingMode() {
    }

    /**
     * The hover camera's position at the last targeted cast; reported for eight seconds
     * after it.
     */
    @Nullable
    private static class_243 lastView;
    private static long lastViewAt;

    @Nullable
    public static class_243 lastView() {
        // An elapsed-time difference of nanoTime values; 8_000_000_000 ns is eight seconds.
        if (lastView == null || System.nanoTime() - lastViewAt >= 8_000_000_000L) {
            return null;
        }
        return lastView;
    }

    public static boolean active() {
        return active;
    }

    public static void enter(class_746 player) {
        active = true;
        // Previous equals current, so the first frame does not interpolate from an old hover spot.
        x = prevX = player.method_23317();
        z = prevZ = player.method_23321();
        // Each entry starts at the same altitude, whatever the last session ended at.
        prevAltitude = 170.0;
        altitude = 170.0;
        yaw = player.method_36454();
        openedAt = (float) (System.nanoTime() / 1e9);
        VisorMenu.close(false); // the two modes never overlap
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4757(ModSounds.UI_OPEN.comp_349(), 0.7f, 0.7f));
    }

    public static void exit(boolean sound) {
        // Closing an inactive mode is silent, so a repeated exit plays no second sound.
        if (active && sound) {
            class_310.method_1551().method_1483()
                    .method_4873(class_1109.method_4757(ModSounds.UI_OPEN.comp_349(), 0.55f, 0.5f));
        }
        active = false;
    }

    /** Linear 0→1 over the half second since the mode was opened. */
    public static float rise() {
        // A quarter second after opening gives 0.5; the result is clamped to 0..1.
        float t = ((float) (System.nanoTime() / 1e9) - openedAt) / 0.5f;
        return class_3532.method_15363(t, 0f, 1f);
    }

    public static float yaw() {
        return yaw;
    }

    public static double altitude() {
        return altitude;
    }

    /**
     * Returns {forwardX, forwardZ, rightX, rightZ}, unit vectors on the ground plane.
     */
    private static double[] axes() {
        // Degrees to radians.
        float r = yaw * 0.017453292F;
        // Forward and right along the ground from the camera's yaw.
        return new double[]{-class_3532.method_15374(r), class_3532.method_15362(r), -class_3532.method_15362(r),
                -class_3532.method_15374(r)};
    }

    /** Mouse pan; speed scales with altitude. */
    public static void mouse(double dx, double dy) {
        // At altitude 170 one mouse unit moves the hover 0.272 blocks.
        double k = altitude * 0.0016;
        double[] a = axes();
        x += (a[2] * dx - a[0] * dy) * k;
        z += (a[3] * dx - a[1] * dy) * k;
        clamp();
    }

    public static void scroll(double dy) {
        // Scrolling with dy > 0 lowers the camera by 14% and otherwise raises it by 16%. For
        // example, 170 becomes 146.2 or 197.2, always within LOW..HIGH.
        altitude = class_3532.method_15350(altitude * (dy > 0 ? 0.86 : 1.16), LOW, HIGH);
    }

    public static void tick(class_746 player) {
        // Previous values are stored before the active check, so after exit the interpolation
        // settles instead of replaying the last step.
        prevX = x;
        prevZ = z;
        prevAltitude = altitude;
        if (!active) {
            return;
        }
        // An open screen or a removed visor ends the mode.
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 != null || !Casting.wearsVisor(player)) {
            exit(false);
            return;
        }
        // WASD moves the hover; its speed follows the altitude.
        double speed = altitude * (mc.field_1690.field_1867.method_1434() ? 0.07 : 0.035);
        double[] a = axes();
        double f = (mc.field_1690.field_1894.method_1434() ? 1 : 0) - (mc.field_1690.field_1881.method_1434() ? 1 : 0);
        double s = (mc.field_1690.field_1849.method_1434() ? 1 : 0) - (mc.field_1690.field_1913.method_1434() ? 1 : 0);
        x += (a[0] * f + a[2] * s) * speed;
        z += (a[1] * f + a[3] * s) * speed;
        // Two held keys change altitude by 4% per tick, bounded by HIGH and LOW.
        if (mc.field_1690.field_1903.method_1434()) { altitude = Math.min(HIGH, altitude * 1.04); }
        if (mc.field_1690.field_1832.method_1434()) { altitude = Math.max(LOW, altitude / 1.04); }
        clamp();
    }

    private static void clamp() {
        class_746 p = class_310.method_1551().field_1724;
        // With no player there is nothing to clamp against.
        if (p == null) {
            return;
        }
        // Keep the hover within render distance of the player.
        double reach = Math.max(64.0, class_310.method_1551().field_1690.method_38521() * 16.0 - 40.0);
        double dx = x - p.method_23317();
        double dz = z - p.method_23321();
        double d = Math.sqrt(dx * dx + dz * dz);
        // The hover is pulled back radially onto the circle. d > reach also means d is not zero
        // here.
        if (d > reach) {
            x = p.method_23317() + dx / d * reach;
            z = p.method_23321() + dz / d * reach;
        }
    }

    public static double viewX(float partial) {
        return class_3532.method_16436(partial, prevX, x);
    }

    public static double viewZ(float partial) {
        return class_3532.method_16436(partial, prevZ, z);
    }

    /** The ground point under the hover, or null where its chunk is not loaded. */
    @Nullable
    public static class_243 target(float partial) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            return null;
        }
        double tx = viewX(partial);
        double tz = viewZ(partial);
        int bx = class_3532.method_15357(tx);
        int bz = class_3532.method_15357(tz);
        // Floored block coordinates shifted by 4 give the chunk, which is correct for negative
        // coordinates too.
        if (!level.method_8393(bx >> 4, bz >> 4)) {
            return null;
        }
        // The top of the column from the heightmap, whatever lies under the hover.
        double y = level.method_8624(class_2902.class_2903.field_13203, bx, bz);
        return new class_243(tx, y, tz);
    }

    /** The hover camera's position: eased up from 4 blocks to the current altitude above
     *  the ground under the hover. */
    public static class_243 camera(float partial) {
        class_243 t = target(partial);
        // Without a loaded target, the player's height is used, or 64 when there is no player.
        double ground = t != null ? t.field_1351
                : class_310.method_1551().field_1724 != null
                        ? class_310.method_1551().field_1724.method_23318() : 64.0;
        float up = rise();
        // Smoothstep of rise(): halfway through the half second, the height is midway between 4
        // and the interpolated altitude.
        double h = class_3532.method_16436(up * up * (3f - 2f * up), 4.0,
                class_3532.method_16436(partial, prevAltitude, altitude));
        return new class_243(viewX(partial), ground + h, viewZ(partial));
    }

    /** Casts the selected skill at the ground point under the hover. */
    public static void fire(class_746 player) {
        // Partial 1 is this tick's hover point, not an interpolated one.
        class_243 t = target(1f);
        if (t == null) {
            // Nothing to target: deny.
            class_310.method_1551().method_1483()
                    .method_4873(class_1109.method_4757(ModSounds.REMOTE_DENY.comp_349(), 1f, 0.8f));
            return;
        }
        // Remember where the camera was at the click.
        lastView = camera(1f);
        lastViewAt = System.nanoTime();
        exit(false); // the click ends the mode
        Casting.castAt(player, ClientConfig.get().selectedSkill(), t);
    }
}
