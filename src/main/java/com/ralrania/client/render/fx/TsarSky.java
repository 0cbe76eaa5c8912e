package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

/**
 * Sky, fog, cloud and sky-light overrides around a Tsar Bomba strike: a white flash at the blast, a fiery
 * glow while the heat lasts, then a long grey dusk that slowly fades. The effect weakens with horizontal
 * distance from the target.
 */
public final class TsarSky {
    private static final Vector3f WHITE = new Vector3f(1f, 0.98f, 0.94f);
    private static final Vector3f FIRE = new Vector3f(1f, 0.55f, 0.2f);
    private static final Vector3f DEAD = new Vector3f(0.36f, 0.32f, 0.28f); // an overcast, ashen grey
    private static final Vector3f DEAD_FOG = new Vector3f(0.42f, 0.37f, 0.31f);

    private TsarSky() {
    }

    private record Light(float flash, float glow, float dusk) {
    }

    /**
     * The strongest combined flash, glow and dusk across every live Tsar Bomba strike past its blast,
     * or null when there is none.
     */
    @Nullable
    private static Light light() {
        class_310 mc = class_310.method_1551();
        class_243 eye = mc.field_1773.method_19418().method_19326();
        float partial = mc.method_60646().method_60637(true);

        Light best = null;
        for (ClientStrike strike : ClientStrikes.all()) {
            if (strike.skill != Skill.TSAR_BOMBA) {
                continue;
            }
            float t = strike.time(partial);
            // Strikes before 26.5 have not blasted yet; bt counts time from the blast.
            if (t < 26.5f) {
                continue;
            }
            float bt = t - 26.5f;
            float radius = strike.params.size();
            // Distance is horizontal only, so the eye's height never weakens the effect. With
            // radius 100 the flash is full within 400 and gone past 1000, the glow is full within
            // 150 and gone past 750, and the dusk is full within 120 and gone past 300.
            double d = Math.sqrt((eye.field_1352 - strike.target.field_1352) * (eye.field_1352 - strike.target.field_1352)
                    + (eye.field_1350 - strike.target.field_1350) * (eye.field_1350 - strike.target.field_1350));

            // the white-out fades over the first seconds after the blast
            float flash = (1f - Ease.span(bt, 0.15f, 2.4f))
                    * (float) class_3532.method_15350(1.0 - (d - radius * 4.0) / (radius * 6.0), 0.0, 1.0);
            // fire glow follows the bomb's heat curve
            float glow = TsarBombaFx.heat(t)
                    * (float) class_3532.method_15350(1.0 - (d - radius * 1.5) / (radius * 6.0), 0.0, 1.0);
            // the dusk sets in after the blast and lifts slowly, only close to the target
            float dusk = Ease.smooth(Ease.span(bt, 8f, 40f))
                    * (1f - Ease.smooth(Ease.span(bt, 120f, 300f)))
                    * (float) class_3532.method_15350(1.0 - (d - radius * 1.2) / (radius * 1.8), 0.0, 1.0);

            // The strike with the largest flash + glow + dusk wins outright, so all three values
            // always come from the same strike rather than from a per-channel maximum.
            if (best == null || flash + glow + dusk > best.flash + best.glow + best.dusk) {
                best = new Light(flash, glow, dusk);
            }
        }
        return best;
    }

    @Nullable
    public static Object override(Attr attribute, Object value) {
        boolean color = attribute == Attr.SKY_COLOR || attribute == Attr.FOG_COLOR || attribute == Attr.CLOUD_COLOR;
        boolean lighting = attribute == Attr.SKY_LIGHT_FACTOR || attribute == Attr.SKY_LIGHT_COLOR;
        if (!color && !lighting) {
            return null;
        }
        Light l = light();
        // A near-zero total returns null, the same as when no strike applies.
        if (l == null || l.flash + l.glow + l.dusk <= 0.001f) {
            return null;
        }

        if (attribute == Attr.SKY_LIGHT_FACTOR && value instanceof Float f) {
            // The flash weight is capped at 1 and saturates once flash reaches about 0.83.
            float out = class_3532.method_16439(Math.min(1f, l.flash * 1.2f), f, 1f);
            // Taking the maximum means glow can only raise the light factor, never lower it.
            out = Math.max(out, class_3532.method_16439(l.glow * 0.5f, out, 0.75f)); // a glowing world keeps its light
            return class_3532.method_16439(l.dusk * 0.55f, out, out * 0.45f);         // the dusk dims it
        }
        if (attribute == Attr.SKY_LIGHT_COLOR && value instanceof Vector3fc c) {
            // Copying c keeps the incoming colour untouched, since JOML lerp and mul write into
            // the receiver.
            Vector3f out = new Vector3f(c).lerp(WHITE, Math.min(1f, l.flash));
            out.lerp(FIRE, l.glow * 0.35f);
            // the dusk pulls the light toward a dimmed, warmer version of the original colour
            return out.lerp(new Vector3f(c).mul(0.7f, 0.62f, 0.55f), l.dusk * 0.6f);
        }

        boolean fog = attribute == Attr.FOG_COLOR;
        if (value instanceof Vector3fc c) {
            return blend(new Vector3f(c), l, fog);
        }
        if (value instanceof Vector4fc a) {
            Vector3f rgb = blend(new Vector3f(a.x(), a.y(), a.z()), l, fog);
            return new Vector4f(rgb.x, rgb.y, rgb.z, a.w());
        }
        return null;
    }

    private static Vector3f blend(Vector3f color, Light l, boolean fog) {
        // These are the Rec. 709 luma weights. night is at its full value for luma 0.06 or below
        // and at its lowest from 0.40 up.
        float luma = 0.2126f * color.x + 0.7152f * color.y + 0.0722f * color.z;
        // the darker the colour already is, the more fire tint it takes
        float night = 1f - Ease.smooth(class_3532.method_15363((luma - 0.06f) / 0.34f, 0f, 1f));
        // The tint can push channels past 1. A dark fog under full glow gains 0.684 × FIRE.
        color.add(new Vector3f(FIRE).mul(l.glow * (0.12f + 0.45f * night) * (fog ? 1.2f : 1f)));

        // The luma floor of 0.25 keeps the ash colour at no less than 0.61 of its base. Luma 0.5
        // scales it by 0.87, and colours above luma 0.625 scale it past 1.
        Vector3f dead = new Vector3f(fog ? DEAD_FOG : DEAD).mul(0.35f + 0.65f * Math.max(luma * 1.6f, 0.25f));
        color.lerp(dead, l.dusk * 0.7f);

        // the flash whites out everything painted before it
        return color.lerp(WHITE, Math.min(1f, l.flash));
    }
}
