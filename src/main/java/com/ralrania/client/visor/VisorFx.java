package com.ralrania.client.visor;

import com.ralrania.client.Casting;
import com.ralrania.client.ClientConfig;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.hud.SkillHud;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.skill.Skill;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_746;

import org.joml.Vector3f;

/**
 * The visor's in-world effects: the menu's floating panels and the targeting mode's
 * ground marker.
 */
public final class VisorFx {

    private VisorFx() {
    }

    /**
     * RGB only; Geo.argb adds the alpha.
     */
    private static final int HOLO = 0x7FE8FF;    // the cool holo line

    /** Draws the visor menu or the targeting marker while the visor is worn outside a film. */
    public static void draw(WorldCanvas c, float partialTick) {
        class_746 player = class_310.method_1551().field_1724;
        // Nothing is drawn during a film or without the visor, even when the menu or mode is
        // active.
        if (player == null || FilmPlayer.isPlaying() || !Casting.wearsVisor(player)) {
            return;
        }
        // The menu takes precedence over the targeting marker.
        if (VisorMenu.isOpen()) {
            menu(c);
        } else if (TargetingMode.active()) {
            // The ground point under the hover.
            class_243 at = TargetingMode.target(partialTick);
            if (at != null) {
                zone(c, at);
            }
        }
    }

    /** The point the player looks at; on a miss, the ground at that column, or null where
     *  its chunk is not loaded. */
    @Nullable
    static class_243 target(class_746 player, float partialTick) {
        class_310 mc = class_310.method_1551();
        // Twelve chunks give 12 × 16 × 1.4 = 268.8 blocks; the result is bounded to 128..1024.
        double range = Math.min(1024.0, Math.max(128.0, mc.field_1690.method_38521() * 16.0 * 1.4));
        class_239 hit = player.method_5745(range, partialTick, false);
        class_243 at = hit.method_17784();
        // On a miss the ray's end point is dropped to the heightmap top of its column.
        if (hit.method_17783() == class_239.class_240.field_1333) {
            int bx = class_3532.method_15357(at.field_1352);
            int bz = class_3532.method_15357(at.field_1350);
            if (mc.field_1687 == null || !mc.field_1687.method_8393(bx >> 4, bz >> 4)) {
                return null;
            }
            at = new class_243(at.field_1352, mc.field_1687.method_8624(class_2902.class_2903.field_13203, bx, bz),
                    at.field_1350);
        }
        return at;
    }

    /** Marks the targeted ground point, with the skill's radius when it has one. */
    private static void zone(WorldCanvas c, class_243 at) {
        Skill skill = ClientConfig.get().selectedSkill();
        float size = ClientConfig.get().params(skill).size();
        boolean radius = "radius".equals(skill.sizeKind);
        // Strips any alpha from the skill colour before argb adds its own.
        int col = skill.color & 0xFFFFFF;
        // Seconds wrapped at 1000, so the float spin angle keeps its precision.
        float spin = (float) ((System.nanoTime() / 1e9) % 1000.0);
        // Widths grow with camera distance so the marker stays visible. At 100 blocks the line is
        // 0.6 and the inner ring is 3.
        double far = c.camera.method_1022(at);

        if (radius) {
            // The skill's area, in its own colour.
            float line = (float) Math.max(0.18, far * 0.006);
            c.groundCircle(at, size, line * 1.6f, Geo.argb(0.8f, col), 0.15, 24, 0.6f, spin * 0.05f);
        }

        // A holo reticle and a glow at the point itself.
        float inner = (float) Math.max(1.6, far * 0.03);
        float line = (float) Math.max(0.18, far * 0.006);
        c.groundCircle(at, inner, line * 0.8f, Geo.argb(0.85f, HOLO), 0.2, 0, 1f, 0f);
        c.groundCircle(at, inner * 2.2f, line * 0.6f, Geo.argb(0.5f, HOLO), 0.2, 4, 0.55f, -spin * 0.4f);
        c.glow(at.method_1031(0.0, 0.3, 0.0), inner * 0.7f, Geo.argb(0.7f, col));
    }

    /**
     * Draws each menu panel at its unfolded size. The aimed panel is enlarged by 10% and moved
     * forward; the aimed panel and the selected skill glow.
     */
    private static void menu(WorldCanvas c) {
        float open = VisorMenu.unfold();
        // Halfway open gives 0.75.
        float ease = 1f - (1f - open) * (1f - open); // ease-out: deploy briskly, settle softly
        List<VisorMenu.Panel> panels = VisorMenu.panels();
        int hovered = VisorMenu.hovered();
        Skill selected = ClientConfig.get().selectedSkill();
        // Pulses between 0 and 1, at 3 radians per second.
        float pulse = 0.5f + 0.5f * class_3532.method_15374((float) (System.nanoTime() / 1e9) * 3.0f);

        for (int i = 0; i < panels.size(); i++) {
            VisorMenu.Panel p = panels.get(i);
            boolean on = i == hovered;
            // Control panels are never shown as the selected skill.
            boolean picked = !p.isControl() && p.skill() == selected;
            float scale = ease * (on ? 1.1f : 1f);
            float w = p.w() * scale;
            float h = p.h() * scale;
            class_243 centre = p.centre().method_1019(p.normal().method_1021(on ? 0.1 : 0.0)); // only the aimed card advances

            int col = p.skill().color & 0xFFFFFF;
            if (p.isControl()) {
                // A dark strip edged in its own colour, lit when aimed
                quad(c, c.solid(), centre, p.right(), p.up(), w, h,
                        Geo.argb(1f, on ? Geo.scale(col, 0.55f) : 0x14181C), false);
                // Drawn 0.01 behind and slightly larger, so it shows only as a border around the
                // face.
                quad(c, c.solid(), centre.method_1020(p.normal().method_1021(0.01)), p.right(), p.up(),
                        w + 0.02f, h + 0.02f, Geo.argb(1f, on ? col : Geo.scale(col, 0.6f)), false);
            } else {
                // The skill's icon, dimmed unless aimed or selected, over a rim in its colour
                float lit = on || picked ? 1.0f : 0.72f;
                quad(c, c.solidTex(SkillHud.icon(p.skill())), centre, p.right(), p.up(), w, h,
                        Geo.argb(1f, Geo.scale(0xFFFFFF, lit)), true);
                quad(c, c.solid(), centre.method_1020(p.normal().method_1021(0.01)), p.right(), p.up(),
                        w + 0.035f, h + 0.035f,
                        Geo.argb(1f, on || picked ? col : Geo.scale(col, 0.35f)), false);
            }
            if (on || picked) {
                // the aimed panel and the selected skill glow
                c.glow(centre.method_1020(p.normal().method_1021(0.08)), Math.max(w, h) * 2.4f,
                        Geo.argb((on ? 0.22f : 0.1f) + 0.08f * pulse, col));
            }
        }
    }

    /**
     * A quad spanning ±w along {@code right} and ±h along {@code up}; {@code textured}
     * quads carry UVs.
     */
    private static void quad(WorldCanvas c, class_4588 vc, class_243 centre, class_243 right, class_243 up,
                             float w, float h, int argb, boolean textured) {
        // Corners are built relative to the canvas's origin.
        Vector3f o = c.rel(centre);
        float rx = (float) right.field_1352, ry = (float) right.field_1351, rz = (float) right.field_1350;
        float ux = (float) up.field_1352, uy = (float) up.field_1351, uz = (float) up.field_1350;
        // Each corner is {sign along right, sign along up, u, v}; the lower corners get v = 1.
        float[][] corners = {{-1, -1, 0, 1}, {1, -1, 1, 1}, {1, 1, 1, 0}, {-1, 1, 0, 0}};
        for (float[] k : corners) {
            float x = o.x + rx * w * k[0] + ux * h * k[1];
            float y = o.y + ry * w * k[0] + uy * h * k[1];
            float z = o.z + rz * w * k[0] + uz * h * k[1];
            if (textured) {
                Geo.vertex(vc, x, y, z, k[2], k[3], argb);
            } else {
                Geo.vertex(vc, x, y, z, argb);
            }
        }
    }

    private static void edge(WorldCanvas c, class_243 centre, class_243 right, class_243 up, float w, float h,
                             float t, int argb) {
        class_243 r = right.method_1021(w);
        class_243 u = up.method_1021(h);
        class_243 a = centre.method_1020(r).method_1020(u);
        class_243 b = centre.method_1019(r).method_1020(u);
        class_243 cc = centre.method_1019(r).method_1019(u);
        class_243 d = centre.method_1020(r).method_1019(u);
        c.beam(a, b, t, argb);
        c.beam(b, cc, t, argb);
        c.beam(cc, d, t, argb);
        c.beam(d, a, t, argb);
    }
}
