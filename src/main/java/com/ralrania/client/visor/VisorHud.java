/*
 * Draws the visor overlay each frame in one of two modes: a full-screen targeting display while
 * TargetingMode is active, or text labels over VisorMenu's panel wall while the menu is open.
 * Neither mode draws while FilmPlayer is playing. The menu labels project world points to screen
 * fractions with ImpactDirector.screen, scale them by the screen size, and skip any point whose z
 * is below 0.5. Every string goes through left, right or text, which push the pose, translate and
 * scale it, draw, then pop, so the scaling stays inside that one string.
 */
package com.ralrania.client.visor;

import com.ralrania.client.ClientConfig;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.film.ImpactDirector;
import com.ralrania.skill.Skill;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_1304;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_746;

import org.joml.Vector3f;

public final class VisorHud {
	private static final int GREEN = 0x9cff7a;
	private static final int AMBER = 0xffb347;

	private VisorHud() {}

	/**
	 * Targeting takes priority, so while it is active the menu labels are not drawn even if the
	 * wall is open.
	 */
	public static void draw(class_332 g, float partialTick) {
		class_310 mc = class_310.method_1551();
		if (TargetingMode.active() && !FilmPlayer.isPlaying()) {
			targeting(g, partialTick);
			return;
		}
		if (VisorMenu.isOpen() && !FilmPlayer.isPlaying() && !mc.field_1690.field_1842) {
			class_327 font = mc.field_1772;
			float open = VisorMenu.unfold();
			// VisorMenu.unfold runs from 0 to 1 over a quarter second, so labels appear about 0.15
			// s after the wall opens.
			if (open < 0.6f) return;
			List<VisorMenu.Panel> panels = VisorMenu.panels();
			int hovered = VisorMenu.hovered();
			Skill chosen = ClientConfig.get().selectedSkill();
			int sw = g.method_51421(), sh = g.method_51443();
			class_243 controlsBottom = null;

			// Label scale follows the widest skill panel as it appears on screen.
			float k = 0;
			for (VisorMenu.Panel p : panels) {
				if (p.isControl()) continue;
				// Panel w is half the width, so stepping w along the right vector from the centre
				// gives each side edge.
				Vector3f l = ImpactDirector.screen(p.centre().method_1020(p.right().method_1021(p.w())));
				Vector3f r = ImpactDirector.screen(p.centre().method_1019(p.right().method_1021(p.w())));
				if (l.z >= 0.5f && r.z >= 0.5f) k = Math.max(k, (float) Math.hypot((r.x - l.x) * sw, (r.y - l.y) * sh));
			}
			// Dividing by 132 makes k the label scale: a skill panel 264 pixels across on screen
			// gives k = 2, and one 66 pixels across gives k = 0.5.
			k /= 132;
			// If no skill panel is visible, k stays 0 and nothing is drawn; panels smaller than
			// about 33 pixels also get no labels.
			if (k < 0.25f) return;

			for (int i = 0; i < panels.size(); i++) {
				VisorMenu.Panel p = panels.get(i);
				boolean on = i == hovered;
				if (!p.isControl()) {
					// Moving against up by h plus a margin puts the skill name just under the
					// panel's bottom edge.
					Vector3f at = ImpactDirector.screen(p.centre().method_1020(p.up().method_1021(p.h() + 0.035)));
					if (at.z < 0.5f) continue;
					String name = p.skill().code + "  " + class_2561.method_43471(p.skill().nameKey()).getString();
					boolean picked = p.skill() == chosen;
					// The name is pale grey unless its panel is hovered or holds the selected
					// skill; then it uses the skill colour with the alpha bits stripped.
					int col = !on && !picked ? 0xD8E8F0 : p.skill().color & 0xFFFFFF;
					text(g, font, name, at.x * sw, at.y * sh + 1, 0.65f * k, col);
				} else {
					Vector3f at = ImpactDirector.screen(p.centre());
					if (at.z < 0.5f) continue;
					String label = switch (p.control()) {
						case "size-" -> "SIZE  -";
						case "size+" -> "SIZE  +";
						case "damage-" -> "DMG  -";
						case "damage+" -> "DMG  +";
						case "speed-" -> "SPEED  -";
						case "speed+" -> "SPEED  +";
						default -> "MORE";
					};
					text(g, font, label, at.x * sw, at.y * sh - 3 * k, 0.62f * k, on ? 0xFFFFFF : 0xC8D8E0);
					// All controls share one height, so this point, taken from the last control,
					// marks the line under the whole control row.
					controlsBottom = p.centre().method_1020(p.up().method_1021(p.h() + 0.06));
				}
			}

			// Readout of the selected skill's settings, under the middle of the controls.
			if (controlsBottom != null) {
				// Seven controls end the panel list, so size minus 4 is the fourth control, the
				// middle one.
				VisorMenu.Panel mid = panels.get(panels.size() - 4);
				Vector3f at = ImpactDirector.screen(new class_243(mid.centre().field_1352, controlsBottom.field_1351,
						mid.centre().field_1350));
				if (at.z >= 0.5f) {
					var s = ClientConfig.get().settings(chosen);
					Skill look = VisorMenu.hoveredSkill();
					if (look != null && look != chosen) {
						text(g, font, look.code + "  " + class_2561.method_43471(look.nameKey()).getString(), at.x * sw,
								at.y * sh + 12 * k, 0.8f * k, look.color & 0xFFFFFF);
					}
					// A negative damage is shown as the infinity sign, which matches the -1 top
					// step of VisorMenu's damage ladder.
					String line = chosen.code + " " + class_2561.method_43471(chosen.nameKey()).getString() + "   "
							+ class_2561.method_43471("gui.downfall." + chosen.sizeKind).getString() + " "
							+ String.format(Locale.ROOT, "%.0f", s.size) + "   "
							+ class_2561.method_43471("gui.downfall.damage").getString() + " "
							+ (s.damage < 0 ? "\u221e" : String.format(Locale.ROOT, "%.0f", s.damage))
							+ "   " + String.format(Locale.ROOT, "x%.1f", s.speed);
					text(g, font, line, at.x * sw, at.y * sh + 2 * k, 0.8f * k, chosen.color & 0xFFFFFF);
				}
			}
		}
	}

	private static void targeting(class_332 g, float partialTick) {
		class_310 mc = class_310.method_1551();
		class_327 font = mc.field_1772;
		int w = g.method_51421(), h = g.method_51443();

		float up = TargetingMode.rise();
		// The value a is the full alpha for the rising display: 255 when rise is 1, and 128 when
		// rise is 0.5.
		int a = Math.round(255 * up);

		g.method_25294(0, 0, w, h, (Math.round(40 * up) << 24) | 0x0A2A12);

		// These are nested edge bands that fade inward at 80 minus 6 alpha per band. At full rise
		// all 12 are drawn, with the last at alpha 14. At lower rise, rounding can reach 0 sooner
		// and stop the loop.
		for (int i = 0; i < 12; i++) {
			int edge = (int) (i * Math.min(w, h) * 0.012f);
			int alpha = Math.round((80 - i * 6) * up);
			if (alpha <= 0) break;
			g.method_25294(0, edge, w, edge + 2, alpha << 24);
			g.method_25294(0, h - edge - 2, w, h - edge, alpha << 24);
			g.method_25294(edge, 0, edge + 2, h, alpha << 24);
			g.method_25294(w - edge - 2, 0, w - edge, h, alpha << 24);
		}

		// Draws a faint one-pixel scanline on every third row.
		for (int y = 0; y < h; y += 3) {
			g.method_25294(0, y, w, y + 1, Math.round(14 * up) << 24);
		}

		int cx = w / 2;
		int cy = h / 2;
		int line = (Math.round(150 * up) << 24) | GREEN;
		int faint = (Math.round(55 * up) << 24) | GREEN;

		// The crosshair arms leave a 14-pixel gap around the centre.
		g.method_25294(0, cy, cx - 14, cy + 1, faint);
		g.method_25294(cx + 14, cy, w, cy + 1, faint);
		g.method_25294(cx, 0, cx + 1, cy - 14, faint);
		g.method_25294(cx, cy + 14, cx + 1, h, faint);
		// Tick marks fall every 12 pixels along both axes, and every fifth one (each 60 pixels) is
		// longer.
		for (int k = 1; k < 40; k++) {
			int d = k * 12, len = k % 5 == 0 ? 5 : 2;
			if (cx + d < w) { g.method_25294(cx + d, cy - len, cx + d + 1, cy + len + 1, faint); g.method_25294(cx - d, cy - len, cx - d + 1, cy + len + 1, faint); }
			if (cy + d < h) { g.method_25294(cx - len, cy + d, cx + len + 1, cy + d + 1, faint); g.method_25294(cx - len, cy - d, cx + len + 1, cy - d + 1, faint); }
		}
		g.method_25294(cx - 6, cy - 6, cx + 7, cy - 5, line);
		g.method_25294(cx - 6, cy + 6, cx + 7, cy + 7, line);
		g.method_25294(cx - 6, cy - 6, cx - 5, cy + 7, line);
		g.method_25294(cx + 6, cy - 6, cx + 7, cy + 7, line);
		g.method_25294(cx, cy, cx + 1, cy + 1, (a << 24) | 0xFFFFFF);

		Skill skill = ClientConfig.get().selectedSkill();
		var s = ClientConfig.get().settings(skill);
		class_243 at = TargetingMode.target(partialTick);
		// The ring is drawn only for skills sized by radius. Its screen radius comes from
		// projecting a point s.size blocks along world x from the target.
		if (at != null && "radius".equals(skill.sizeKind)) {
			Vector3f edge = ImpactDirector.screen(at.method_1031(s.size, 0, 0));
			Vector3f mid = ImpactDirector.screen(at);
			float rr = (float) Math.hypot((edge.x - mid.x) * w, (edge.y - mid.y) * h);
			int ringCol = (Math.round(170 * up) << 24) | (skill.color & 0xFFFFFF);
			int n = 120;
			for (int i = 0; i < n; i++) {
				// Skipping every fifth of the 120 dots leaves 96, which draws the ring as dashes.
				if (i % 5 == 4) continue;
				double ang = i * Math.PI * 2 / n;
				int px = (int) (mid.x * w + Math.cos(ang) * rr);
				int py = (int) (mid.y * h + Math.sin(ang) * rr);
				g.method_25294(px - 1, py - 1, px + 1, py + 1, ringCol);
			}
		}

		// These are corner brackets: 26-pixel arms that are 2 pixels thick, inset 14 pixels from
		// each corner.
		int m = 14, b = 26;
		g.method_25294(m, m, m + b, m + 2, line);
		g.method_25294(m, m, m + 2, m + b, line);
		g.method_25294(w - m - b, m, w - m, m + 2, line);
		g.method_25294(w - m - 2, m, w - m, m + b, line);
		g.method_25294(m, h - m - 2, m + b, h - m, line);
		g.method_25294(m, h - m - b, m + 2, h - m, line);
		g.method_25294(w - m - b, h - m - 2, w - m, h - m, line);
		g.method_25294(w - m - 2, h - m - b, w - m, h - m, line);

		// Converts degrees to radians and places the N marker on a circle whose radius is 0.42 of
		// the screen height, around the centre.
		float north = (180 - TargetingMode.yaw()) * 0.017453292f;
		int nx = cx + (int) (Math.sin(north) * 0.42f * h);
		int ny = cy - (int) (Math.cos(north) * 0.42f * h);
		text(g, font, "N", nx, ny - 4, 0.9f, GREEN);

		class_746 player = mc.field_1724;
		double range = at == null || player == null ? 0
				: Math.hypot(at.field_1352 - player.method_23317(), at.field_1350 - player.method_23321());
		// Cooldown is the recharge fraction of the item in the head slot, or 0 with no player. The
		// label shows 1 minus it as a percent.
		float cooldown = player == null ? 0f : player.method_7357().method_7905(player.method_6118(class_1304.field_6169).method_7909(), 0);
		String name = skill.code + "  " + class_2561.method_43471(skill.nameKey()).getString().toUpperCase(Locale.ROOT);
		left(g, font, "DOWNFALL // ORBITAL FIRE CONTROL", m + 8, m + 8, 0.7f, GREEN);
		left(g, font, name, m + 8, m + 20, 0.9f, skill.color & 0xFFFFFF);
		// Recharging outranks a missing ground lock, and either one turns the status amber.
		left(g, font, cooldown > 0 ? "RECHARGING  " + Math.round((1 - cooldown) * 100) + "%" : at == null ? "NO GROUND LOCK" : "ARMED",
				m + 8, m + 33, 0.8f, cooldown > 0 || at == null ? AMBER : GREEN);
		String size = class_2561.method_43471("gui.downfall." + skill.sizeKind).getString().toUpperCase(Locale.ROOT)
				+ " " + String.format(Locale.ROOT, "%.0f", s.size)
				+ "   DMG " + (s.damage < 0 ? "MAX" : String.format(Locale.ROOT, "%.0f", s.damage))
				+ "   x" + String.format(Locale.ROOT, "%.1f", s.speed);
		left(g, font, size, m + 8, m + 44, 0.7f, GREEN);

		if (at != null) {
			// Grid and elevation appear only when a target point exists, floored to whole blocks.
			right(g, font, String.format(Locale.ROOT, "GRID  %d / %d", class_3532.method_15357(at.field_1352), class_3532.method_15357(at.field_1350)), w - m - 8, m + 8, 0.75f, GREEN);
			right(g, font, String.format(Locale.ROOT, "ELEV  %d", class_3532.method_15357(at.field_1351)), w - m - 8, m + 19, 0.75f, GREEN);
		}
		right(g, font, String.format(Locale.ROOT, "ALT  %d", Math.round(TargetingMode.altitude())), w - m - 8, m + 30, 0.75f, GREEN);
		right(g, font, String.format(Locale.ROOT, "RANGE  %d", Math.round(range)), w - m - 8, m + 41, 0.75f, GREEN);
		left(g, font, "[CLICK] FIRE    [RIGHT CLICK] STAND DOWN    [MOUSE / WASD] MOVE    [WHEEL] HEIGHT    [SPRINT] FAST",
				m + 8, h - m - 14, 0.65f, GREEN);
	}

	/**
	 * Draws text with its left edge at x, at full opacity and with no shadow.
	 */
	private static void left(class_332 g, class_327 font, String s, float x, float y, float scale, int rgb) {
		var pose = g.method_51448();
		pose.method_22903();
		pose.method_46416(x, y, 0);
		pose.method_22905(scale, scale, 1);
		g.method_51433(font, s, 0, 0, 0xFF000000 | rgb, false);
		pose.method_22909();
	}

	private static void right(class_332 g, class_327 font, String s, float x, float y, float scale, int rgb) {
		// Shifts left by the scaled text width so the string ends at x.
		left(g, font, s, x - font.method_1727(s) * scale, y, scale, rgb);
	}

	private static void text(class_332 g, class_327 font, String s, float cx, float y, float scale, int rgb) {
		var pose = g.method_51448();
		pose.method_22903();
		// Centres the string on cx using half its scaled width; unlike left, it draws a shadow.
		pose.method_46416(cx - font.method_1727(s) * scale * 0.5f, y, 0);
		pose.method_22905(scale, scale, 1);
		g.method_51433(font, s, 0, 0, 0xFF000000 | rgb, true);
		pose.method_22909();
	}
}
