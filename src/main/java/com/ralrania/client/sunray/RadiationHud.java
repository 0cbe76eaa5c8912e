package com.ralrania.client.sunray;

import com.ralrania.registry.ModSounds;

import java.util.Locale;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * The dosimeter readout and Geiger clicker, driven by the dose values the server sends.
 */
public final class RadiationHud {

    private static float dose;
    private static float shownDose;
    private static boolean exposed;
    private static boolean suit;
    /** Heat at the player; above 1 it speeds up the clicks. */
    private static float heat = 1f;
    /** Ticks since the last update; after 60 the HUD and the clicks stop. */
    private static int heardFrom;

    private static final class_5819 RANDOM = class_5819.method_43047();

    public static void receive(float doseGray, boolean exposed, boolean suit, float heat) {
        RadiationHud.dose = doseGray;
        RadiationHud.exposed = exposed;
        RadiationHud.suit = suit;
        RadiationHud.heat = heat;
        RadiationHud.heardFrom = 0;
    }

    public static void tick(class_310 mc) {
        // Counted before the pause check. 60 ticks without a packet hide the meter and silence the
        // clicks.
        heardFrom++;
        shownDose = class_3532.method_16439(0.15f, shownDose, dose);

        if (mc.field_1724 == null || heardFrom > 60 || mc.method_1493()) return;
        // Click rate per tick: low in a suit, high when exposed without one, a trickle after.
        float noise = exposed ? Math.max(0f, heat - 1f) : 0f;
        // Worked examples: unsuited at 40 Gy gives 0.55 + 0.2 = 0.75. Suited with heat 1.5 gives
        // 0.08 + 0.03 = 0.11. The unsuited rate caps at 0.95.
        float rate = exposed ? (suit ? 0.08f + 0.06f * noise : 0.55f + Math.min(0.4f, dose / 200f))
                       : (dose > 1f ? 0.02f : 0f);
        // The whole part always plays and the fraction is a chance. For example, a rate of 0.75
        // gives one click 75% of the time.
        int clicks = (int) rate + (RANDOM.method_43057() < rate - (int) rate ? 1 : 0);
        // Unsuited heat adds extra clicks; at most four play per tick.
        if (exposed && !suit && noise > 0.3f) clicks += RANDOM.method_43048(1 + (int) noise);
        for (int i = 0, n = Math.min(clicks, 4); i < n; i++) {
            mc.method_1483().method_4873(class_1109.method_4757(ModSounds.GEIGER.comp_349(),
                    0.85f + RANDOM.method_43057() * 0.3f, 0.35f + RANDOM.method_43057() * 0.25f));
        }
    }

    /** Render the meter plate. */
    public void extractRenderState(class_332 gfx, float delta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.field_1842 || heardFrom > 60) return;
        // Nothing to show for a negligible dose, unless exposed or the world is dead.
        if (shownDose < 0.2f && !exposed && !DeadSky.isDead()) return;

        int w = gfx.method_51421(), h = gfx.method_51443();

        // Past 15 Gy the screen edges close in with a green tint and speckles, growing with
        // the dose.
        float sick = class_3532.method_15363((shownDose - 15f) / 60f, 0f, 1f);
        if (sick > 0f) {
            // The rim grows from 24 to 84 px, drawn in 2 px strips.
            int band = (int) (24 + sick * 60); // thicker with the dose
            for (int i = 0; i < band; i += 2) {
                // Alpha runs from sick * 120 at the edge down to 0 at the inner end of the rim.
                int a = (int) (sick * 120 * (1f - (float) i / band));
                int col = a << 24 | 0x2A5A10; // bruised green rim
                gfx.method_25294(0, i, w, i + 2, col);
                gfx.method_25294(0, h - i - 2, w, h - i, col);
            }
            // Up to 220 speckles, placed afresh every frame.
            int grains = (int) (sick * 220f);
            for (int i = 0; i < grains; i++) {
                int px = RANDOM.method_43048(w), py = RANDOM.method_43048(h);
                gfx.method_25294(px, py, px + 1, py + 1, 0x60C8FF90);
            }
        }

        int x = 8, y = h / 2 - 30;
        int pw = 92;
        // Dark body.
        gfx.method_25294(x - 3, y - 3, x + pw + 3, y + 33, 0xB0101208);
        // Bezel: yellow when exposed without a suit, dull green otherwise.
        gfx.method_49601(x - 3, y - 3, pw + 6, 36, exposed && !suit ? 0xFFE0D020 : 0xFF5A6A40);

        // Band gauge: 18 cells, full at 100 Gy.
        int cells = 18;
        // For example, 50 Gy lights 9 cells. The first 5 cells are green, the next 6 yellow and
        // the rest red.
        int lit = Math.round(cells * class_3532.method_15363(shownDose / 100f, 0f, 1f));
        for (int i = 0; i < cells; i++) {
            int col = i < lit ? (i < 5 ? 0xFF8AE04A : i < 11 ? 0xFFE0D020 : 0xFFE03A20) : 0xFF2A2E22;
            gfx.method_25294(x + i * 5, y + 12, x + i * 5 + 4, y + 20, col);
        }

        // Readout.
        long gt = mc.field_1687 != null ? mc.field_1687.method_8510() : 0;
        // Alternates every 10 world ticks. With no level the time reads 0, so blink stays on.
        boolean blink = gt % 20 < 10;
        class_2561 name = class_2561.method_43471("hud.downfall.radiation");
        gfx.method_51433(mc.field_1772, name.getString(), x, y, exposed && !suit && blink ? 0xFFFFE040 : 0xFFC8D0A0, true);
        gfx.method_51433(mc.field_1772, String.format(Locale.ROOT, "%.1f Gy",
                shownDose), x + pw - mc.field_1772.method_1727(String.format(Locale.ROOT, "%.1f Gy", shownDose)),
                y, 0xFFE8E8D0, true);
        // State line: the heat reading in hot zones, otherwise suit / exposed / safe.
         boolean incandescent = exposed && heat > 1.3f;
         // The hot reading overrides the suit, exposed and safe labels.
         class_2561 line2 = incandescent
                 ? class_2561.method_43469("hud.downfall.radiation.hot", String.format(Locale.ROOT, "%.1f", heat))
                 : class_2561.method_43471(suit ? "hud.downfall.radiation.suit"
                         : exposed ? "hud.downfall.radiation" : "hud.downfall.radiation.safe");
         int line2col = incandescent ? (blink ? 0xFFFF6A20 : 0xFFE03A20) : suit ? 0xFF8AE04A
                                : exposed ? 0xFFE03A20 : 0xFF9AA6C0;
         gfx.method_51433(mc.field_1772, (exposed && !suit || incandescent ? "☢ " : "") + line2.getString(),
                 x, y + 23, line2col, true);
    }
}
