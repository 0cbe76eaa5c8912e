package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.network.Net;
import com.ralrania.skill.Skill;
import com.ralrania.skill.Timings;

import javax.annotation.Nullable;

import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

/**
 * Tints the sky, fog, cloud and sky light while Clarke strikes run and while
 * the ash from the last received {@link Net.ClarkePayload} lasts.
 */
public final class ClarkeSky {

    private ClarkeSky() {}

    private static final Vector3f WHITE = new Vector3f(1.00f, 0.97f, 0.92f);
    private static final Vector3f ORANGE = new Vector3f(1.00f, 0.52f, 0.18f);
    private static final Vector3f HAZE = new Vector3f(0.62f, 0.44f, 0.30f);
    private static final Vector3f ASH_SKY = new Vector3f(0.20f, 0.07f, 0.04f);
    private static final Vector3f ASH_FOG = new Vector3f(0.28f, 0.12f, 0.07f);
    private static final Vector3f ASH_LIGHT = new Vector3f(0.80f, 0.42f, 0.26f);

    /**
     * Only the last received payload is kept; receive replaces it and clear drops it.
     */
    private static @Nullable Net.ClarkePayload state;

    public static void receive(Net.ClarkePayload payload) {
        state = payload;
    }

    /** Drops the last received state. */
    public static void clear() {
        state = null;
    }

    /**
     * The current tint, each ingredient 0..1: {@code haze} before the blast,
     * {@code orange} from the strike's heat, {@code flash} right after the
     * blast, and {@code ash} once the blast has arrived or while the server's
     * reported ash lasts.
     */
    private record Mood(float haze, float orange, float flash, float ash) {}

    /**
     * This returns null when no level is loaded or when every ingredient is negligible.
     */
    private static @Nullable Mood mood() {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return null;
        }
        float partial = mc.method_60646().method_60637(false);
        var eye = mc.field_1773.method_19418().method_19326();
        float haze = 0f;
        float orange = 0f;
        float flash = 0f;
        float ash = 0f;
        for (var s : ClientStrikes.all()) {
            if (s.skill != Skill.CLARKE) {
                continue;
            }
            float t = s.time(partial);
            var plan = ClarkeFx.plan(s);
            // Haze builds between ticks 42 and 110 and is gone from the blast on.
            haze = Math.max(haze, 0.55f * Ease.smooth(Ease.span(t, 42f, 110f))
                    * (t < 136f ? 1f : 0f));
            orange = Math.max(orange, Ease.smooth(ClarkeFx.heat(plan, t)));
            // The flash whites out the sky right after the blast, weaker with
            // horizontal distance from the target.
            double d = Math.sqrt((eye.field_1352 - s.target.field_1352) * (eye.field_1352 - s.target.field_1352)
                    + (eye.field_1350 - s.target.field_1350) * (eye.field_1350 - s.target.field_1350));
            // With size 1, the flash is at full strength within 18 blocks horizontally and drops
            // to its floor of 0.3 from 60 blocks out.
            float near = (float) class_3532.method_15350(
                    1.3 - d / (s.params.size() * 60.0), 0.3, 1.0);
            flash = Math.max(flash, near
                    * (1f - Ease.span(t, 136.3f, 141f)) * (t >= 136f ? 1f : 0f));
            // Ash settles once the blast reaches the viewer, no later than tick 184.
            if (t >= 136f) {
                // Ash ramps in over 25 ticks, starting at the blast's arrival.
                float arrive = 136.3f + Timings.Clarke.arrivalAt(d, s.params.size()) * 0.5f;
                ash = Math.max(ash, Ease.smooth(Ease.span(t, Math.min(arrive, 184f),
                        Math.min(arrive, 184f) + 25f)));
            }
        }
        var st = state;
        // A negative impact time is treated as no impact, and the elapsed time is counted in level
        // time.
        if (st != null && st.cast() && st.impact() >= 0) {
            long since = mc.field_1687.method_8510() - st.impact();
            if (since > 0) {
                // An ashTicks of 0 or less means the ash never fades. Otherwise the ash holds for
                // the first 35% of ashTicks and fades over the rest, so with 2000 ticks it is full
                // until tick 700 and gone at tick 2000.
                float lasting = st.ashTicks() <= 0 ? 1f
                        : 1f - Ease.smooth(class_3532.method_15363(
                                (since / (float) st.ashTicks() - 0.35f) / 0.65f, 0f, 1f));
                // With a Clarke strike running the lasting ash only caps the
                // strike's own; otherwise it fades in over a minute.
                boolean strikeRunning = false;
                for (var s : ClientStrikes.all()) {
                    strikeRunning |= s.skill == Skill.CLARKE;
                }
                ash = strikeRunning ? Math.min(ash, lasting)
                        : Math.max(ash, lasting * Ease.smooth(class_3532.method_15363(since / 1200f, 0f, 1f)));
            }
        }
        if (haze + orange + flash + ash <= 0.001f) {
            return null;
        }
        return new Mood(haze, orange, flash, ash);
    }

    /**
     * A null result means the value is left as it is. That happens for other attributes, when
     * there is no mood, or when the value type is not recognised.
     */
    public static @Nullable Object override(Attr attribute, Object value) {
        boolean colour = attribute == Attr.SKY_COLOR
                || attribute == Attr.FOG_COLOR
                || attribute == Attr.CLOUD_COLOR;
        boolean lightAttr = attribute == Attr.SKY_LIGHT_FACTOR
                || attribute == Attr.SKY_LIGHT_COLOR;
        if (!colour && !lightAttr) {
            return null;
        }
        Mood m = mood();
        if (m == null) {
            return null;
        }
        // The order matters here. Orange pulls the factor toward at least 0.9, flash pushes it to
        // 1, and ash then drags it toward 22% of itself. For example, f = 0.5 with ash = 1 and
        // nothing else gives about 0.21.
        if (attribute == Attr.SKY_LIGHT_FACTOR && value instanceof Float f) {
            float factor = class_3532.method_16439(m.orange * 0.4f, f,
                    Math.max(f, 0.9f));
            factor = class_3532.method_16439(Math.min(1f, m.flash), factor, 1f);
            return class_3532.method_16439(m.ash * 0.75f, factor, factor * 0.22f);
        }
        if (attribute == Attr.SKY_LIGHT_COLOR && value instanceof Vector3fc rgb) {
            // The incoming value is copied first because lerp mutates its receiver.
            Vector3f out = new Vector3f(rgb).lerp(HAZE, m.haze * 0.5f);
            out.lerp(ORANGE, m.orange * 0.6f);
            out.lerp(WHITE, Math.min(1f, m.flash));
            return out.lerp(ASH_LIGHT, m.ash * 0.7f);
        }
        boolean fog = attribute == Attr.FOG_COLOR;
        boolean cloud = attribute == Attr.CLOUD_COLOR;
        if (value instanceof Vector3fc rgb) {
            return blend(new Vector3f(rgb), m, fog, cloud);
        }
        if (value instanceof Vector4fc rgba) {
            Vector3f out = blend(new Vector3f(rgba.x(), rgba.y(), rgba.z()), m, fog, cloud);
            // The incoming alpha is carried through unchanged.
            return new Vector4f(out.x, out.y, out.z, rgba.w());
        }
        return null;
    }

    private static Vector3f blend(Vector3f c, Mood m, boolean fog, boolean cloud) {
        // Each later lerp overrides the earlier ones, so ash, applied last, wins over flash once
        // both are present.
        c.lerp(new Vector3f(HAZE).mul(fog ? 1.1f : 0.9f), m.haze * (fog ? 0.7f : 0.5f));
        c.lerp(new Vector3f(ORANGE).mul(cloud ? 1.0f : (fog ? 0.95f : 0.85f)),
                m.orange * (cloud ? 0.8f : 0.7f));
        c.lerp(WHITE, Math.min(1f, m.flash));
        return c.lerp(fog ? ASH_FOG : (cloud ? new Vector3f(ASH_SKY).mul(1.4f) : ASH_SKY),
                m.ash * 0.9f);
    }
}
