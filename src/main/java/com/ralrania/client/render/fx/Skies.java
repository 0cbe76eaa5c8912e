package com.ralrania.client.render.fx;

import com.ralrania.Downfall;
import com.ralrania.client.solitude.SolitudeSky;
import com.ralrania.client.unit01.Unit01Sky;

import javax.annotation.Nullable;

import net.minecraft.class_3532;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

/**
 * Runs sky attributes through each sky override in turn, so callers can ask
 * in plain terms. Every changed result is clamped into range.
 */
public final class Skies {
    private Skies() {}

    /**
     * This flag is static and never reset, so at most one warning is logged per run.
     */
    private static boolean warned;

    /**
     * Offer {@code value} for {@code attribute}; returns what survived, or
     * {@code null} when nobody changed it. A ClassCastException from an
     * override is logged once and treated as no change.
     */
    @Nullable
    public static Object apply(Attr attribute, Object value) {
        // The order matters. Each override sees the latest changed value, later ones win, and a
        // null return means unchanged.
        try {
            Object latest = null;
            Object next;
            if ((next = TsarSky.override(attribute, value)) != null) latest = next;
            if ((next = FirstImpactFx.override(attribute, latest != null ? latest : value)) != null) latest = next;
            if ((next = ClarkeSky.override(attribute, latest != null ? latest : value)) != null) latest = next;
            if ((next = Unit01Sky.override(attribute, latest != null ? latest : value)) != null) latest = next;
            if ((next = ThirdImpactSky.override(attribute, latest != null ? latest : value)) != null) latest = next;
            if ((next = SolitudeSky.override(attribute, latest != null ? latest : value)) != null) latest = next;
            // Clamping applies only to the final result; intermediate overrides may see values
            // outside 0..1.
            return latest == null ? null : inRange(latest);
        } catch (ClassCastException e) {
            if (!warned) {
                warned = true;
                Downfall.LOGGER.warn("Sky part {} could not be changed", attribute, e);
            }
            return null;
        }
    }

    /** An RGB colour part, offered with its current value; unchanged when nobody overrides it. */
    public static Vector3f color(Attr attribute, Vector3f rgb) {
        if (attribute == Attr.CLOUD_COLOR) {
            // The cloud colour is offered as RGBA.
            Object quad = apply(attribute, new Vector4f(rgb.x, rgb.y, rgb.z, 1f));
            // An override may return either an RGBA or an RGB vector; the alpha of a returned RGBA
            // is dropped.
            return quad instanceof Vector4fc v ? new Vector3f(v.x(), v.y(), v.z())
                : quad instanceof Vector3fc v3 ? new Vector3f(v3) : rgb;
        }
        Object overridden = apply(attribute, rgb);
        return overridden instanceof Vector3fc v ? new Vector3f(v) : rgb;
    }

    /** A float part (angles, intensity) offered with its current value. */
    public static float value(Attr attribute, float value) {
        Object overridden = apply(attribute, value);
        // A result that is not a Float is ignored.
        return overridden instanceof Float f ? f : value;
    }

    /** The dawn/dusk band, offered and read back by alpha (dark = absent). */
    @Nullable
    public static float[] sunrise(@Nullable float[] rgba) {
        // A missing band is offered as transparent black.
        Vector4f in = rgba == null ? new Vector4f(0, 0, 0, 0)
            : new Vector4f(rgba[0], rgba[1], rgba[2], rgba[3]);
        Object out = apply(Attr.SUNRISE_SUNSET_COLOR, in);
        if (out instanceof Vector4fc v) {
            // An alpha of 0.001 or less means the band has been removed, and the caller gets null.
            if (v.w() <= 0.001f) return null;
            return new float[] {v.x(), v.y(), v.z(), v.w()};
        }
        // When nothing overrides the band, the caller's array comes back unchanged, including
        // null.
        return rgba;
    }

    /** Whether background music is switched off or turned down low. */
    public static boolean silence() {
        return Boolean.FALSE.equals(apply(Attr.BACKGROUND_MUSIC, Boolean.TRUE))
            || value(Attr.MUSIC_VOLUME, 1f) < 0.25f;
    }

    /**
     * The day time matching an overridden moon or sun angle, within the same
     * day; the given time when neither is overridden. The angle-to-time
     * mapping is inverted numerically.
     */
    public static long dayTime(long serverTime) {
        float sun = angleOf(serverTime);
        Object moon = apply(Attr.MOON_ANGLE, class_3532.method_15393(sun + 180));
        float target;
        // A moon override takes precedence. The sun sits opposite, so the target is the moon angle
        // plus 180.
        if (moon instanceof Float m) {
            target = m + 180;
        } else {
            Object theSun = apply(Attr.SUN_ANGLE, sun);
            if (!(theSun instanceof Float s)) return serverTime;
            target = s;
        }
        // The floor division keeps the current day, negative times included. For example, 50000
        // keeps the base 48000.
        return Math.floorDiv(serverTime, 24000L) * 24000L + ticksOf(target);
    }

    /** The celestial angle derived from the time of day. */
    private static float angleOf(long serverTime) {
        return timeOfDay(class_3532.method_15385(serverTime / 24000.0 - 0.25)) * 360f;
    }

    /** Minecraft's time-of-day easing. */
    private static float timeOfDay(double raw) {
        // This curve gives 0 at 0, 0.5 at 0.5 and 1 at 1, which makes it invertible by bisection.
        double ease = 0.5 - Math.cos(raw * Math.PI) / 2.0;
        return (float) ((raw * 2.0 + ease) / 3.0);
    }

    /** The time of day whose celestial angle lands on the target. */
    private static long ticksOf(float target) {
        // Bisection on timeOfDay, which rises monotonically over [0, 1].
        double want = class_3532.method_15367(target / 360.0, 1.0);
        double lo = 0, hi = 1;
        // Thirty halvings narrow the interval to about 1e-9 of a day, far finer than one tick
        // (1/24000).
        for (int i = 0; i < 30; i++) {
            double mid = (lo + hi) / 2;
            if (timeOfDay(mid) < want) lo = mid;
            else hi = mid;
        }
        // Adding 0.25 undoes the shift in angleOf. A target of 0 gives 6000 ticks.
        return Math.floorMod(Math.round(((lo + hi) / 2 + 0.25) * 24000), 24000L);
    }

    /** Clamps colour components into [0, 1]; other values pass through. */
    private static Object inRange(Object value) {
        if (value instanceof Vector3fc v) {
            return new Vector3f(unit(v.x()), unit(v.y()), unit(v.z()));
        }
        if (value instanceof Vector4fc v) {
            return new Vector4f(unit(v.x()), unit(v.y()), unit(v.z()), unit(v.w()));
        }
        return value;
    }

    private static float unit(float value) {
        // NaN fails both comparisons, so it needs the explicit check to map to 0.
        return value > 1f ? 1f : (value < 0f || Float.isNaN(value)) ? 0f : class_3532.method_15363(value, 0f, 1f);
    }
}
