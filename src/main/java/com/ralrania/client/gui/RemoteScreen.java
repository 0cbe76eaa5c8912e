/*
 * Shows a scaled panel with a grid of castable skills, a detail pane for the hovered or focused
 * skill, three sliders that tune the focused skill's settings in ClientConfig, and clickable
 * footer toggles. Init computes the panel from PanelFit, and render and every mouse handler map
 * raw mouse coordinates through fit.x and fit.y, so hit tests and drawing use the same space.
 * Three fields hold the interaction state: focused is the skill the sliders edit, rebinding is a
 * skill waiting for a key, and dragging is the active slider. Config is written when a toggle
 * changes, when a drag ends and when the screen closes.
 */
package com.ralrania.client.gui;

import com.ralrania.client.Casting;
import com.ralrania.client.ClientConfig;
import com.ralrania.client.Keys;
import com.ralrania.client.film.FilmOverlay;
import com.ralrania.client.hud.SkillHud;
import com.ralrania.registry.ModItems;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Skill;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.class_1109;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** The Remote: skill grid, rebind on right-click, tuning sliders. */
public class RemoteScreen extends class_437 {

    private static final int RED = 0xFFE0283C, RED_DIM = 0xFF6A1A26, BG = 0xF2100A12;
    private static final int TEXT = 0xFFE8E2EA, MUTED = 0xFF9A929E, GREEN = 0xFF7BE08A;
    /**
     * Tiles are 56 by 35 with an 8-pixel gap each way, four per row. A skill's slot comes from its
     * ordinal, so it keeps its place even when earlier non-castable skills are skipped and leave a
     * gap.
     */
    private static final int ICON_W = 56, ICON_H = 35, COLUMNS = 4;

    /**
     * These are in fit's scaled space and are set in init. Every layout helper reads them, so they
     * are only meaningful after init has run.
     */
    private int left, top, panelW, panelH;
    private PanelFit fit = PanelFit.NONE;
    /**
     * Starts as the configured selected skill and changes on a click, a right-click or a skill
     * key.
     */
    private Skill focused;
    /**
     * While this is non-null, the next key press goes to the rebind path.
     */
    @Nullable
    private Skill rebinding;
    /**
     * Slider index (0 size, 1 damage, 2 speed), or -1 when no drag is active.
     */
    private int dragging = -1;
    /**
     * Increments once per tick call and, together with partialTick, drives the tagline scroll.
     */
    private float opened;

    public RemoteScreen() {
        super(class_2561.method_43471("gui.downfall.remote"));
        this.focused = ClientConfig.get().selectedSkill();
    }

    /**
     * Caps the panel at 440 by 300 with an 8-pixel margin per side and centres it. For example, a
     * fit width of 400 gives panelW 384 and left 8.
     */
    @Override
    protected void method_25426() {
        fit = PanelFit.of(field_22787, field_22789, field_22790, 440, 300);
        panelW = Math.min(440, fit.width - 16);
        panelH = Math.min(300, fit.height - 16);
        left = (fit.width - panelW) / 2;
        top = (fit.height - panelH) / 2;
    }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25393() { opened++; }

    // Layout helpers
    private int gridX() { return left + 10; }
    private int gridY() { return top + 40; }
    /**
     * The 24 covers the three 8-pixel gaps between four tiles, so the divider sits 10 pixels past
     * the last column, at left + 268.
     */
    private int dividerX() { return left + 10 + COLUMNS * ICON_W + 24 + 10; } // after 4 tiles + gap
    private int detailX() { return dividerX() + 10; }
    /**
     * Whatever the grid leaves: panelW - 288, which is 152 at the full 440 width.
     */
    private int detailW() { return left + panelW - 10 - detailX(); }
    private int iconX(int i) { return gridX() + (i % COLUMNS) * (ICON_W + 8); }
    /**
     * For example, ordinal 5 is column 1 and row 1, so its tile sits at left + 74, top + 83.
     */
    private int iconY(int i) { return gridY() + (i / COLUMNS) * (ICON_H + 8); }

    @Nullable
    private Skill skillAt(double mx, double my) {
        // Tiles are half-open rectangles. Over a gap or outside the grid this returns null.
        for (Skill s : Skill.values()) {
            if (!s.castable()) continue;
            int x = iconX(s.ordinal()), y = iconY(s.ordinal());
            if (mx >= x && mx < x + ICON_W && my >= y && my < y + ICON_H) return s;
        }
        return null;
    }

    // ---- sliders (size / damage / speed) ----

    private int sliderY(int i) { return top + panelH - 84 + i * 19; }

    /**
     * Inverse of setSlider: turns the stored value into a 0..1 track fraction. Damage 10 gives
     * log100(10) * 0.95 = 0.475, and speed 1.0 gives 0.5 / 1.5 ≈ 0.33.
     */
    private float sliderValue(int i) {
        ClientConfig.SkillSettings s = ClientConfig.get().settings(focused);
        return switch (i) {
            case 0 -> (s.size - focused.minSize) / (focused.maxSize - focused.minSize);
            // log scale 1..100; finite values stay below 0.95, unlimited sits at the end
            case 1 -> s.damage < 0 ? 1f
                    : class_3532.method_15363((float) Math.log(s.damage) / (float) Math.log(100) * 0.95f, 0f, 0.95f);
            default -> (s.speed - 0.5f) / 1.5f; // 0.5x .. 2.0x
        };
    }

    /**
     * Mutates the focused skill's settings only in memory. Clamping first pins drags past either
     * end of the track to its limits.
     */
    private void setSlider(int i, float v) {
        v = class_3532.method_15363(v, 0f, 1f);
        ClientConfig.SkillSettings s = ClientConfig.get().settings(focused);
        // Size example with minSize 8, maxSize 64 and v 0.3: the value is 24.8, divided by 4 that
        // is 6.2, which rounds to 6, giving 24. Damage at v 0.475 gives 100^0.5 = 10.
        switch (i) {
            //   Per-skill size, snapped to steps of 4.
            case 0 -> s.size = Math.round(class_3532.method_16439(v, focused.minSize, focused.maxSize) / 4f) * 4f;
            //   Exponential 1..100 per skill; positions above 0.96 = unlimited (-1).
            case 1 -> s.damage = v > 0.96f ? -1f : Math.max(1f, Math.round((float) Math.pow(100, v / 0.95f)));
            // Speed snaps to tenths: v 0.35 gives 1.025, and 10.25 rounds to 10, so 1.0x.
            default -> s.speed = Math.round(class_3532.method_16439(v, 0.5f, 2.0f) * 10f) / 10f;
        }
        // Runs after every case, so size goes through clampSize even when only damage or speed
        // moved.
        s.size = focused.clampSize(s.size);
    }

    /**
     * Slider 0's key is built from sizeKind, so each sizeKind value needs its own gui.downfall
     * translation.
     */
    private String sliderLabel(int i) {
        ClientConfig.get().settings(focused);
        return switch (i) {
            //   The size label depends on the skill's size kind.
            case 0 -> class_2561.method_43471("gui.downfall." + focused.sizeKind).getString();
            case 1 -> class_2561.method_43471("gui.downfall.damage").getString();
            default -> class_2561.method_43471("gui.downfall.speed").getString();
        };
    }

    private String sliderText(int i) {
        ClientConfig.SkillSettings s = ClientConfig.get().settings(focused);
        return switch (i) {
            case 0 -> String.format(Locale.ROOT, "%.0f", s.size);
            // The -1 stored for unlimited damage is shown as ∞ rather than a number.
            case 1 -> s.damage < 0 ? "∞" : String.format(Locale.ROOT, "%.0f ❤", s.damage);
            default -> String.format(Locale.ROOT, "%.1fx", s.speed);
        };
    }

    /**
     * Rows sit 19 apart, starting 84 above the panel bottom (top + 216, 235 and 254 at height
     * 300). Each band spans the full detail width, from 2 above the label to 14 below it.
     */
    private int sliderAt(double mx, double my) {
        for (int i = 0; i < 3; i++) {
            int y = sliderY(i), x0 = detailX(), x1 = detailX() + detailW();
            if (mx >= x0 && mx <= x1 && my >= y - 2 && my <= y + 14) return i;
        }
        return -1;
    }

    private void dragTo(int i, double mx) {
        // The fraction runs across the track from detailX; setSlider clamps it.
        setSlider(i, (float) ((mx - detailX()) / detailW()));
    }
    // Footer toggles
    private boolean overCutscenes(double mx, double my) {
        int y = top + panelH - 13;
        // The cutscenes box runs from the left margin to 6 pixels short of where the impact-frames
        // label starts.
        return mx >= left + 10 && mx <= impactX() - 6 && my >= y - 2 && my <= y + 9;
    }

    private boolean overImpactFrames(double mx, double my) {
        int y = top + panelH - 13;
        int x = impactX();
        // Widths are scaled by 0.75 because footer text is drawn at that scale, and the box adds 4
        // pixels on each side.
        return mx >= x - 4 && mx <= x + field_22793.method_1727(impactText()) * 0.75f + 4
                && my >= y - 2 && my <= y + 9;
    }

    private String cutscenesText() {
        return class_2561.method_43469("gui.downfall.cutscenes",
                class_2561.method_43471(ClientConfig.get().cutscenes ? "options.on" : "options.off")).getString();
    }

    private String impactText() {
        return class_2561.method_43469("gui.downfall.impact_frames",
                class_2561.method_43471(ClientConfig.get().impactFrames ? "options.on" : "options.off")).getString();
    }

    /**
     * Each footer label starts 14 pixels after the previous label's scaled, rounded-up width.
     * Flipping an option's on/off text therefore shifts the labels after it.
     */
    private int impactX() { return left + 10 + (int) Math.ceil(field_22793.method_1727(cutscenesText()) * 0.75f) + 14; }

    private int skyX() { return impactX() + (int) Math.ceil(field_22793.method_1727(impactText()) * 0.75f) + 14; }

    private boolean overSky(double mx, double my) {
        int y = top + panelH - 13, x = skyX();
        return mx >= x - 4
                && mx <= x + field_22793.method_1727(class_2561.method_43471("gui.downfall.sky.open").getString()) * 0.75f + 4
                && my >= y - 2 && my <= y + 9;
    }

    // Render

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Scales the pose by fit.scale and maps the mouse into that space before drawing, then
        // pops so the scale does not persist.
        method_52752(g);
        g.method_51448().method_22903();
        g.method_51448().method_22905(fit.scale, fit.scale, 1.0f);
        draw(g, (int) fit.x(mouseX), (int) fit.y(mouseY), partialTick);
        g.method_51448().method_22909();
    }

    private void draw(class_332 g, int mouseX, int mouseY, float partialTick) {
        Skill hovered = skillAt(mouseX, mouseY);
        // While a tile is hovered, the pane previews that skill instead of the focused one.
        Skill shown = hovered != null ? hovered : focused;
        int l = left, t = top, r = l + panelW, b = t + panelH;

        // Frame + title bar (device logo)
        g.method_25294(l, t, r, b, BG);
        g.method_49601(l, t, panelW, panelH, RED);
        // Puts a 3-by-3 square centred on each corner pixel.
        for (int[] c : new int[][]{{l, t}, {r - 1, t}, {l, b - 1}, {r - 1, b - 1}}) {
            g.method_25294(c[0] - 1, c[1] - 1, c[0] + 2, c[1] + 2, RED);
        }
        g.method_25294(l + 8, t + 7, l + 26, t + 25, RED_DIM);
        g.method_25294(l + 9, t + 8, l + 25, t + 24, 0xFF180A10);
        g.method_51427(new class_1799(ModItems.VISOR), l + 9, t + 8);
        text(g, FilmOverlay.spaced(class_2561.method_43471("gui.downfall.remote").getString().toUpperCase(Locale.ROOT)),
                l + 32, t + 8, 0.85f, RED);
        //   Tagline scrolls when too long to fit the title bar.
        String tagline = class_2561.method_43471("gui.downfall.tagline").getString();
        int taglineW = (int) (field_22793.method_1727(tagline) * 0.75f), room = panelW - 32 - 10;
        // With a 500-wide tagline the cycle is 540, so at opened 100 the offset is 60. A second
        // copy trails by taglineW + 40 so the text wraps around without a gap, and the scissor
        // keeps both copies inside the title bar.
        float scroll = taglineW > room ? ((opened + partialTick) * 0.6f) % (taglineW + 40) : 0f;
        g.method_44379(l + 32, t + 17, r - 8, t + 27);
        text(g, tagline, l + 32 - scroll, t + 18, 0.75f, TEXT);
        if (taglineW > room) text(g, tagline, l + 32 - scroll + taglineW + 40, t + 18, 0.75f, TEXT);
        g.method_44380();
        g.method_25294(l + 8, t + 30, r - 8, t + 31, RED_DIM);
        g.method_25294(l + panelW / 2 - 1, t + 29, l + panelW / 2 + 2, t + 32, RED); // centered notch

        // Skill grid.
        for (Skill s : Skill.values()) {
            if (!s.castable()) continue;
            int x = iconX(s.ordinal()), y = iconY(s.ordinal());
            // The highlight follows the configured selected skill, which can differ from focused
            // after a right-click.
            boolean selected = s == ClientConfig.get().selectedSkill();
            SkillHud.drawIcon(g, field_22793, s, x, y, ICON_W, ICON_H, selected || s == hovered);
            if (s == rebinding) {
                g.method_25294(x, y, x + ICON_W, y + ICON_H, 0xB0000000);
                textCenter(g, "?", x + ICON_W / 2f, y + ICON_H / 2f - 4, 1f, RED);
            }
        }

        // Divider + detail panel
        g.method_25294(dividerX(), t + 36, dividerX() + 1, b - 22, RED_DIM);
        int dx = detailX(), dy = t + 38;
        SkillHud.drawIcon(g, field_22793, shown, dx, dy, 48, 30, true);
        text(g, class_2561.method_43471("gui.downfall.series").getString().toUpperCase(Locale.ROOT),
                dx + 54, dy + 2, 0.75f, RED);
        text(g, shown.code + " · " + class_2561.method_43471(shown.nameKey()).getString(),
                dx + 54, dy + 11, 0.75f, RED);
        //   Description wraps and shrinks to fill the detail panel.
        int lineY = dy + 36;
        // At height 300 the space is 216 - 23 - 74 = 119 pixels.
        float textRoom = sliderY(0) - 23 - lineY, textScale = 0.66f;
        List<class_5481> lines =
                field_22793.method_1728(class_2561.method_43471(shown.descriptionKey()), (int) (detailW() / textScale));
        // Shrinks the text until the lines fit at 9 pixels each or the scale reaches 0.5. maxLines
        // then cuts any overflow but always keeps at least one line.
        while (textScale > 0.5f && lines.size() * 9 * textScale > textRoom) {
            textScale -= 0.02f;
            lines = field_22793.method_1728(class_2561.method_43471(shown.descriptionKey()), (int) (detailW() / textScale));
        }
        int maxLines = Math.max(1, (int) (textRoom / (9 * textScale)));
        for (int i = 0; i < Math.min(lines.size(), maxLines); i++) {
            g.method_51448().method_22903();
            g.method_51448().method_46416(dx, lineY + i * 9 * textScale, 0.0f);
            g.method_51448().method_22905(textScale, textScale, 1.0f);
            g.method_51430(field_22793, lines.get(i), 0, 0, TEXT, false);
            g.method_51448().method_22909();
        }

        // Binding keycap + cooldown
        int infoY = sliderY(0) - 17;
        g.method_25294(dx, infoY - 4, dx + detailW(), infoY - 3, RED_DIM);
        text(g, class_2561.method_43469("gui.downfall.selected_by",
                Keys.label(Keys.of(shown))).getString(), dx,
                infoY, 0.75f, MUTED);
        // The progress is shown as a rounded percentage: 0.427 shows as 43.
        float cd = cooldown();
        if (cd > 0) {
            textRight(g, class_2561.method_43469("gui.downfall.recharging",
                    Math.round(cd * 100)).getString(), dx + detailW(), infoY, 0.75f, 0xFFE0A050);
        } else {
            textRight(g, class_2561.method_43471("gui.downfall.ready").getString(), dx + detailW(), infoY, 0.75f, GREEN);
        }

        // Sliders (shown once the skill is selected — hover only previews)
        if (hovered != null && hovered != focused) {
            // The sliders always edit focused, so while another skill is previewed they are
            // replaced by this prompt.
            text(g, class_2561.method_43471("gui.downfall.click_to_tune").getString(), dx, sliderY(1), 0.7f, MUTED);
        } else for (int i = 0; i < 3; i++) {
            int y = sliderY(i);
            text(g, sliderLabel(i), dx, y, 0.75f, TEXT);
            textRight(g, sliderText(i), dx + detailW(), y, 0.75f, RED);
            int trackY = y + 9;
            g.method_25294(dx, trackY, dx + detailW(), trackY + 2, 0xFF2A1E26);
            // The 3-pixel knob is centred on the end of the fill.
            int fill = (int) (detailW() * sliderValue(i));
            g.method_25294(dx, trackY, dx + fill, trackY + 2, i == dragging ? 0xFFFF5A6E : RED);
            g.method_25294(dx + fill - 1, trackY - 2, dx + fill + 2, trackY + 4, 0xFFF0E0E4);
        }

        // Footer
        g.method_25294(l + 8, b - 20, r - 8, b - 19, RED_DIM);
        boolean cs = ClientConfig.get().cutscenes;
        // A label turns white under the cursor, and otherwise shows green when its option is on
        // and muted when it is off.
        text(g, cutscenesText(), l + 10, b - 13, 0.75f,
                overCutscenes(mouseX, mouseY) ? 0xFFFFFFFF : (cs ? GREEN : MUTED));
        boolean ifrm = ClientConfig.get().impactFrames;
        text(g, impactText(), impactX(), b - 13, 0.75f,
                overImpactFrames(mouseX, mouseY) ? 0xFFFFFFFF : (ifrm ? GREEN : MUTED));
        text(g, class_2561.method_43471("gui.downfall.sky.open").getString(), skyX(), b - 13, 0.75f,
                overSky(mouseX, mouseY) ? 0xFFFFFFFF : RED);
        String hint = rebinding != null
                ? class_2561.method_43469("gui.downfall.press_key", rebinding.code).getString()
                : class_2561.method_43469("gui.downfall.hint", Keys.label(Keys.menu)).getString();
        // While a rebind waits, the hint names the skill's code and turns red.
        textRight(g, hint, r - 10, b - 13, 0.7f, rebinding != null ? RED : MUTED);
    }

    /**
     * Returns 0 when there is no player or when the stack read as head is not the visor item, so
     * the pane then shows ready.
     */
    private float cooldown() {
        if (field_22787.field_1724 == null) return 0;
        class_1799 head = field_22787.field_1724.method_6118(class_1304.field_6169);
        return head.method_31574(ModItems.VISOR)
                ? field_22787.field_1724.method_7357().method_7905(head.method_7909(), 0) : 0;
    }

    /**
     * The push and pop around the pose keep the translate and scale from affecting later draws.
     */
    private void text(class_332 g, String s, float x, float y, float scale, int color) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0.0f);
        g.method_51448().method_22905(scale, scale, 1.0f);
        g.method_51433(field_22793, s, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    private void textRight(class_332 g, String s, float x, float y, float scale, int color) {
        // Subtracts the scaled width so the text ends at x.
        text(g, s, x - field_22793.method_1727(s) * scale, y, scale, color);
    }

    private void textCenter(class_332 g, String s, float x, float y, float scale, int color) {
        text(g, s, x - field_22793.method_1727(s) * scale / 2f, y, scale, color);
    }

    // Input

    @Override
    public boolean method_25402(double rawX, double rawY, int button) {
        // Checks run in this order: grid, sliders, then the footer labels. The first hit consumes
        // the click.
        double mx = fit.x(rawX), my = fit.y(rawY);
        Skill hit = skillAt(mx, my);
        if (hit != null) {
            // Right button (1) focuses the tile and arms a rebind without selecting the skill. Any
            // other button focuses it, cancels a pending rebind and selects it through Casting.
            if (button == 1) { rebinding = hit; focused = hit; blip(0.8f); }
            else { focused = hit; rebinding = null; Casting.select(hit, false); }
            return true;
        }
        int slider = sliderAt(mx, my);
        if (slider >= 0) {
            dragging = slider;
            // Applying the press position right away lets a single click set a value.
            dragTo(slider, mx);
            blip(1.2f);
            return true;
        }
        if (overCutscenes(mx, my)) {
            ClientConfig.get().cutscenes = !ClientConfig.get().cutscenes;
            // The blip pitch rises when the option turns on and falls when it turns off.
            ClientConfig.save();
            blip(ClientConfig.get().cutscenes ? 1.3f : 0.9f);
            return true;
        }
        if (overImpactFrames(mx, my)) {
            ClientConfig.get().impactFrames = !ClientConfig.get().impactFrames;
            ClientConfig.save();
            blip(ClientConfig.get().impactFrames ? 1.3f : 0.9f);
            return true;
        }
        if (overSky(mx, my)) {
            blip(1.1f);
            field_22787.method_1507(new AtmosphereScreen(this));
            return true;
        }
        return super.method_25402(rawX, rawY, button);
    }

    @Override
    public boolean method_25403(double rawX, double rawY, int button, double dx, double dy) {
        // Only x is used, so the pointer may leave the slider row without ending the drag.
        if (dragging >= 0) { dragTo(dragging, fit.x(rawX)); return true; }
        return super.method_25403(rawX, rawY, button, dx, dy);
    }

    @Override
    public boolean method_25406(double rawX, double rawY, int button) {
        // Slider changes made during a drag are written once, here, on release.
        if (dragging >= 0) { dragging = -1; ClientConfig.save(); return true; }
        return super.method_25406(rawX, rawY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While rebinding, Escape cancels the rebind.
        if (rebinding != null) {
            // 256 is the GLFW Escape code. Any other key is stored on the binding, the key table
            // is refreshed and game options are written so the binding persists.
            if (keyCode != 256) {
                class_304 key = Keys.of(rebinding);
                key.method_1422(class_3675.method_15985(keyCode, scanCode));
                class_304.method_1426();
                field_22787.field_1690.method_1640();
                blip(1.4f);
            }
            // Every key press ends rebind mode and is consumed, so it never reaches the menu or
            // skill checks below.
            rebinding = null;
            return true;
        }
        // The menu key closes the remote; skill keys select a skill.
        if (Keys.menu.method_1417(keyCode, scanCode)) {
            method_25419();
            return true;
        }
        // The menu key is checked before this loop, so a skill sharing it never fires here. Among
        // skills, the first castable one in ordinal order wins.
        for (Skill s : Skill.values()) {
            if (s.castable() && Keys.of(s).method_1417(keyCode, scanCode)) {
                focused = s;
                Casting.select(s, false);
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Saves config before the close sound and the parent close.
        ClientConfig.save();
        field_22787.method_1483().method_4873(class_1109
                .method_4757(ModSounds.UI_CLOSE.comp_349(), 1.0f, 0.6f));
        super.method_25419();
    }

    /**
     * Pitches in use: 0.8 when a rebind is armed, 1.2 when a slider is grabbed, 1.4 when a key is
     * bound, and 1.3 or 0.9 when a toggle turns on or off.
     */
    private void blip(float pitch) {
        field_22787.method_1483().method_4873(
                class_1109.method_4757(ModSounds.UI_HOVER.comp_349(), pitch, 0.5f));
    }
}
