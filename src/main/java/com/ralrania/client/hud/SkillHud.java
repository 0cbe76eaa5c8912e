package com.ralrania.client.hud;

import com.ralrania.Downfall;
import com.ralrania.client.Casting;
import com.ralrania.client.ClientConfig;
import com.ralrania.client.Keys;
import com.ralrania.client.film.FilmOverlay;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.render.Geo;
import com.ralrania.skill.Skill;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_746;

/**
 * The selected skill's icon to the right of the hotbar, with its code and name
 * above it and the head item's cooldown shaded over it.
 */
public final class SkillHud {

    /**
     * The 64x40 icon art is drawn at three quarters of its size: 64 * 0.75 = 48 and 40 * 0.75 =
     * 30.
     */
    public static final int ICON_W = 48, ICON_H = 30;

    public static class_2960 icon(Skill skill) {
        return Downfall.id("textures/gui/skill/" + skill.id + ".png");
    }

    public void extractRenderState(class_332 graphics, float partialTick) {
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (player == null || !Casting.wearsVisor(player)) return;
        if (mc.field_1690.field_1842) return;
        // Hidden while a film plays.
        if (FilmPlayer.isPlaying()) return;

        Skill selected = ClientConfig.get().selectedSkill();
        class_327 font = mc.field_1772;

        // Vanilla's hotbar is 182 wide, so its right edge is at half the width plus 91; 98 leaves
        // a 7 px gap. On a 480-wide screen, x = 240 + 98 = 338.
        int x = graphics.method_51421() / 2 + 98;
        // The icon's bottom edge sits 3 px above the bottom of the screen.
        int y = graphics.method_51443() - ICON_H - 3;

        drawIcon(graphics, font, selected, x, y, ICON_W, ICON_H, true);

        {
            String label = selected.code + " · " + class_2561.method_43471(selected.nameKey()).getString();
            graphics.method_51448().method_22903();
            // The label's top-left corner is 8 px above the icon, and the label is drawn at 0.75
            // scale. Push and pop keep the scale from reaching later draws.
            graphics.method_51448().method_46416(x, y - 8, 0.0f);
            graphics.method_51448().method_22905(0.75f, 0.75f, 1.0f);
            graphics.method_51433(font, label, 0, 0, FilmOverlay.color(selected.color, 1.0f), true);
            graphics.method_51448().method_22909();
        }

        // The head item's cooldown, as a shade rising from the icon's bottom.
        class_1799 head = player.method_6118(class_1304.field_6169);
        // This is the cooldown fraction of the head item, from 0 to 1, at this partial tick.
        float wind = player.method_7357().method_7905(head.method_7909(), partialTick);
        if (wind > 0f) {
            // The cast truncates toward zero, so half the cooldown covers 15 of 30 px, and a
            // nearly finished one covers nothing.
            int cover = (int) (ICON_H * wind);
            graphics.method_25294(x, y + ICON_H - cover, x + ICON_W, y + ICON_H, 0xA0000000);
        }
    }

    /** An icon with its key printed on it, the way the hotbar shows numbers. */
    public static void drawIcon(class_332 graphics, class_327 font, Skill skill, int x, int y, int w, int h, boolean selected) {
        // Only the selected icon takes the skill's colour; the others get a fixed dark frame.
        int border = selected ? FilmOverlay.color(skill.color, 1.0f) : 0xFF4A3038;
        // The frame is one pixel larger than the icon on every side, and the art is drawn over it.
        graphics.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, border);
        RenderSystem.enableBlend();
        // The whole 64x40 texture is scaled into w by h. Blending lets the art's transparent
        // pixels show the frame.
        graphics.method_25293(icon(skill), x, y, w, h, 0.0f, 0.0f, 64, 40, 64, 40);
        RenderSystem.disableBlend();

        String key = Keys.nameOf(Keys.of(skill));
        // The key box is at least 7 px wide; otherwise it is the text width plus 3. A 5 px key
        // gives 8.
        int kw = Math.max(7, font.method_1727(key) + 3);
        // Printed on the art, the way the hotbar prints numbers on its slots.
        graphics.method_25294(x + w - kw, y + h - 8, x + w + 1, y + h + 1, border);
        graphics.method_25294(x + w - kw + 1, y + h - 7, x + w, y + h, 0xFF180A10);
        graphics.method_51433(font, key, x + w - kw + 2, y + h - 7, Geo.argbInt(0xFF, 0xFFFFFF), false);
    }
}
