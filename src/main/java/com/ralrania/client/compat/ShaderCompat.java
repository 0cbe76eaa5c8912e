/*
 * Queries the Iris shader API by reflection for whether a shader pack is active, whether depth is
 * reversed and the sun-path rotation. bind looks up the API instance and its methods once, with
 * the last two optional, and call invokes a method on that instance. The first failure sets
 * broken, so after it every query gets its default answer.
 */
package com.ralrania.client.compat;

import com.ralrania.Downfall;
import com.ralrania.platform.Platform;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

/**
 * Asks Iris whether a shader pack is drawing right now.
 */
public final class ShaderCompat {

    private static final boolean LOADED = Platform.INSTANCE.isModLoaded("iris")
            || Platform.INSTANCE.isModLoaded("oculus");

    private static boolean broken;
    @Nullable
    private static Object api;
    @Nullable
    private static Method inUse;
    @Nullable
    private static Method reverseZ;
    @Nullable
    private static Method sunPath;

    private ShaderCompat() {}

    /**
     * True while Iris reports a shader pack in use.
     */
    public static boolean shadersOn() {
        Object result = call(inUse);
        // Only a Boolean true counts; null from a missing mod or failure gives false.
        return result instanceof Boolean on && on;
    }

    /**
     * Whether depth is reversed; true without a shader pack or when Iris doesn't say.
     */
    public static boolean reversedDepth() {
        if (!shadersOn()) {
            return true;
        }
        Object result = call(reverseZ);
        // Only an explicit Boolean false gives false; a missing method or failure gives true.
        return !(result instanceof Boolean reversed) || reversed;
    }

    /**
     * The pack's configured sun-path rotation in degrees, or zero when unknown.
     */
    public static float sunPathRotation() {
        if (!shadersOn()) {
            return 0.0F;
        }
        Object result = call(sunPath);
        // The result has to come back as a boxed Float, otherwise zero.
        return result instanceof Float degrees ? degrees : 0.0F;
    }

    @Nullable
    private static Object call(@Nullable Method method) {
        if (!LOADED || broken || !bind()) {
            return null;
        }
        try {
            // A null method, meaning the optional lookup in bind failed, gives null without
            // touching broken.
            return method == null ? null : method.invoke(api);
        } catch (ReflectiveOperationException | RuntimeException e) {
            broken = true;
            Downfall.LOGGER.warn("Couldn't ask Iris about shaders; strike effects may not show with a shader pack", e);
            return null;
        }
    }

    private static boolean bind() {
        // A non-null api means bind has already succeeded.
        if (api != null) {
            return true;
        }
        try {
            Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            api = type.getMethod("getInstance").invoke(null);
            inUse = type.getMethod("isShaderPackInUse");
            try {
                // Both optional methods become null when missing, and callers fall back to their
                // defaults.
                reverseZ = type.getMethod("isReverseZDuringShaders");
            } catch (NoSuchMethodException e) {
                reverseZ = null;
            }
            try {
                sunPath = type.getMethod("getSunPathRotation");
            } catch (NoSuchMethodException e) {
                sunPath = null;
            }
            return true;
        } catch (ReflectiveOperationException | LinkageError e) {
            broken = true;
            Downfall.LOGGER.warn("Iris is installed but its API isn't the one expected; strike effects may not show with a shader pack", e);
            return false;
        }
    }
}
