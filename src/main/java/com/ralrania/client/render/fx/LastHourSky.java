package com.ralrania.client.render.fx;

import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Sky handling for the Last Hour: shifts the world clock near the strike
 * (days pass ever faster from t=9, the sky holds a still image from t=19.5,
 * it freezes at the next sunset from t=29 and catches up to a whole day from
 * t=38.5), and grades sky, fog, light, stars and clouds while the blur and
 * the amber tint are up.
 */
public final class LastHourSky {
    /**
     * Holds only static state and helpers; the private constructor keeps it from being created.
     */
    private LastHourSky() {}

    private static final double DAY = 24_000.0;

    /** Clock speed curve in days/second: from 0.08 up to 1.2 over 8 seconds. */
    private static final double RATE_START = 0.08, RATE_TOP = 1.2, RAMP = 8.0;

    /**
     * Time of day, in ticks, at which the sky freezes.
     */
    private static final double SUNSET = 12350.0;

    private static final float RELEASE = 38.5f;
    private static final float RELEASE_TIME = 4.5f;

    /** Amber tint. */
    private static final Vector3f AMBER = new Vector3f(0.86f, 0.68f, 0.42f);

    /** Flat tones the sky and fog fade toward under the blur. */
    private static final Vector3f BLUR_SKY = new Vector3f(0.44f, 0.45f, 0.50f);
    private static final Vector3f BLUR_FOG = new Vector3f(0.58f, 0.54f, 0.48f);
    /** Tone the sky light fades toward under the blur. */
    private static final Vector3f BLUR_LIGHT = new Vector3f(0.96f, 0.88f, 0.74f);
    /** Sky darkening factor under the blur. */
    private static final float BLUR_LIGHT_FACTOR = 0.70f;

    /** Star brightness under the blur. */
    private static final float BLUR_STARS = 0.18f;

    /** Blur weight 0..1 of the nearest Last Hour, faded by distance. */
    public static float blur(float partialTick) {
        ClientStrike s = nearest();
        if (s == null) return 0f;
        return (float) (blurAt(s.time(partialTick)) * weight(s));
    }

    /** Blur ramps in over t=17–19.5 and holds until t=29. */
    private static float blurAt(float t) {
        if (t < 17f || t >= 29f) return 0f;
        // Smoothstep: halfway through the ramp (t=18.25) the blur is 0.5.
        float u = class_3532.method_15363((t - 17f) / 2.5f, 0f, 1f);
        return u * u * (3f - 2f * u);
    }

    /** Blur and amber weights of the nearest strike, scaled by proximity;
     * null when there is nothing to grade. */
    @Nullable
    private static float[] grade() {
        ClientStrike s = nearest();
        if (s == null) return null;
        float t = s.time(partialTick());
        double w = weight(s);
        // A null result tells every grading hook to return its input unchanged.
        if (w <= 0 || t < 9f) return null;
        return new float[] { (float) (blurAt(t) * w), amber(t) * (float) w };
    }

    /** How far the sun and moon are hidden by the blur. */
    public static float celestialHidden() {
        float[] g = grade();
        // Sun and moon start hiding at blur 0.35 and are fully hidden at 0.65.
        return g == null ? 0f : class_3532.method_15363((g[0] - 0.35f) / 0.3f, 0f, 1f);
    }

    public static float skyDarken(float v) {
        float[] g = grade();
        if (g == null || g[0] <= 0) return v;
        // This blends v toward 0.70 by the blur weight.
        return class_3532.method_16439(g[0], v, BLUR_LIGHT_FACTOR);
    }

    public static float starBrightness(float v) {
        float[] g = grade();
        if (g == null || g[0] <= 0) return v;
        return class_3532.method_16439(g[0], v, BLUR_STARS);
    }

    public static float cloudHeight(float v) {
        float[] g = grade();
        if (g == null || g[0] <= 0) return v;
        // clouds lift away with the square of the blur
        return class_3532.method_16439(g[0] * g[0], v, 1400f);
    }

    /** The sky light fades toward BLUR_LIGHT with the blur. */
    public static Vector3f skyLight(Vector3f c) {
        float[] g = grade();
        if (g == null || g[0] <= 0) return c;
        return new Vector3f(c).lerp(BLUR_LIGHT, g[0]);
    }

    /** The sunrise band: fades with the blur and turns toward amber. */
    @Nullable
    public static float[] sunrise(@Nullable float[] base) {
        float[] g = grade();
        if (g == null || base == null || (g[0] <= 0 && g[1] <= 0)) return base;
        // Blur thins the band's alpha, then amber recolours up to 35% of it.
        Vector4f solid = new Vector4f(base[0], base[1], base[2], base[3] * (1f - g[0]));
        solid.lerp(new Vector4f(AMBER.x, AMBER.y, AMBER.z, solid.w), g[1] * 0.35f);
        return new float[] { solid.x, solid.y, solid.z, solid.w };
    }

    /** Sky/fog tinting: toward a flat tone with the blur, then toward amber. */
    public static Vector3f color(Vector3f rgb, boolean isFog) {
        float[] g = grade();
        if (g == null || (g[0] <= 0 && g[1] <= 0)) return rgb;
        Vector3f out = new Vector3f(rgb).lerp(isFog ? BLUR_FOG : BLUR_SKY, g[0]);
        // the amber keeps the brightness of the tinted colour
        float lum = Math.max(0.25f, (out.x + out.y + out.z) / 3f);
        return out.lerp(new Vector3f(AMBER).mul(lum * 1.5f), g[1] * 0.45f);
    }

    private static float partialTick() {
        return class_310.method_1551().method_60646().method_60637(true);
    }

    // ---- Time shift ----

    /** World time as shown to the client: the real ticks plus the strike's offset. */
    public static long shift(long realTicks) {
        // offset reads real, so it must be stored first.
        real = realTicks;
        double ticks = offset(partialTick());
        return ticks == 0 ? realTicks : realTicks + Math.round(ticks);
    }

    private static double offset(float pt) {
        ClientStrike s = nearest();
        // With no strike left, all recorded states are dropped.
        if (s == null) { STATES.clear(); return 0; }
        float t = s.time(pt);
        if (t < 9f) {
            return 0; // before the days start passing: the real sky
        }
        double w = weight(s);
        if (w <= 0) return 0;
        // State is kept per strike id. NaN marks a value not yet recorded, so each is taken once
        // and then stays fixed.
        State st = STATES.computeIfAbsent(s.id, k -> new State());
        double ticks;
        if (t < 19.5f) {
            ticks = DAY * days(t);             // days pass ever faster
        } else if (t < 29f) {
            if (Double.isNaN(st.blurred)) st.blurred = real + DAY * days(19.5f);
            // blurred is an absolute world time, so the offset shrinks as real ticks advance and
            // the shown sky stands still.
            ticks = st.blurred - real;         // the sky holds still
        } else {
            if (Double.isNaN(st.frozen)) {
                // Freeze at the next sunset from where the sky stood.
                double held = Double.isNaN(st.blurred) ? real + DAY * days(19.5f) : st.blurred;
                // The freeze is the first sunset at or after held. Example: held=30000 (6000
                // into its day) moves to 36350.
                st.frozen = held + mod(SUNSET - held, DAY);
            }
            if (t < RELEASE) {
                ticks = st.frozen - real;
            } else {
                // On release, ease the offset up to the next whole day so the
                // sky runs on in step with real time.
                if (Double.isNaN(st.releaseFrom)) st.releaseFrom = st.frozen - real;
                double from = st.releaseFrom;
                // Rounding up to whole days makes the shown time of day match the real one again
                // after release. A value already on a whole day is kept as is.
                double to = Math.ceil(from / DAY) * DAY;
                float u = class_3532.method_15363((t - RELEASE) / RELEASE_TIME, 0f, 1f);
                ticks = from + (to - from) * u * u * (3 - 2 * u);
            }
        }
        // A viewer at partial weight sees only part of the shift.
        return ticks * w;
    }

    private static float amber(float t) {
        float up = class_3532.method_15363((t - 9f) / 4.0f, 0f, 1f);
        float down = class_3532.method_15363((t - 38f) / 4.0f, 0f, 1f);
        return up * (1f - down);
    }

    /** Elapsed sky days at t: exponential ramp over the first 8 seconds from
     * t=9, then a steady 1.2 days per second. */
    static double days(float t) {
        double u = Math.max(0, t - 9f);
        double r = 15.0;
        double k = 0.64 / Math.log(r);
        // k makes the slope 0.08 days/s at u=0 and 1.2 at u=8, so the ramp meets the straight part
        // smoothly. After the ramp about 3.31 days have passed; t=19.5 gives 6.31 and t=29 gives
        // 17.71.
        return u <= RAMP ? k * (Math.pow(r, u / RAMP) - 1) : k * (r - 1) + RATE_TOP * (u - RAMP);
    }

    /** Public alias for {@link #days}. */
    public static double daysAt(float t) {
        return days(t);
    }

    /** Instantaneous clock speed in days/s: 0 outside t=9–29, the
     * accelerating curve in between. */
    public static double rate(float t) {
        if (t < 9f || t >= 29f) return 0.0;
        double u = t - 9f;
        return u <= RAMP
            ? RATE_START * Math.pow(15.0, u / RAMP)
            : RATE_TOP;
    }

    private static final class State {
        double blurred = Double.NaN, frozen = Double.NaN, releaseFrom = Double.NaN;
    }

    private static long real;
    private static final Map<Integer, State> STATES = new HashMap<>();

    /** Proximity fade by horizontal distance from the strike edge. */
    private static double weight(ClientStrike s) {
        class_243 cam = class_310.method_1551().field_1773.method_19418().method_19326();
        double d = Math.sqrt((cam.field_1352 - s.target.field_1352) * (cam.field_1352 - s.target.field_1352)
                + (cam.field_1350 - s.target.field_1350) * (cam.field_1350 - s.target.field_1350));
        double R = s.params.size() * 1.15;
        // Full weight within 1.15R horizontally, 0 at 90 blocks past that. Size 180 gives full
        // weight to 207 and none from 297.
        return class_3532.method_15350(1.0 - (d - R) / 90.0, 0.0, 1.0);
    }

    /** Latest active Last Hour. */
    @Nullable
    private static ClientStrike nearest() {
        ClientStrike best = null;
        for (ClientStrike s : ClientStrikes.all()) {
            if (s.skill != Skill.LAST_HOUR) continue;
            // The highest id wins, whatever its distance from the camera.
            if (best == null || s.id > best.id) best = s;
        }
        return best;
    }

    private static double mod(double a, double m) {
        // The Java remainder keeps the sign of a, so negative results are shifted into [0,m).
        double r = a % m;
        return r < 0 ? r + m : r;
    }
}
