package com.ralrania.client.visor;

import com.ralrania.client.Casting;
import com.ralrania.client.ClientConfig;
import com.ralrania.client.gui.RemoteScreen;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * The visor's menu wall.
 *
 * A row of skill panels hangs in the air in front of the player, set on a
 * circle around the eye so they curve away to the sides. The selected skill
 * starts dead centre. Click picks; hold the attack button and turn the head to
 * scroll the row. Setting controls sit under the row.
 *
 * The wall stays put in the world as the player turns, and closes if the
 * player walks off or takes the visor off.
 */
public final class VisorMenu {
	/** Metres from the player to the wall. */
	static final double RADIUS = 3.4;
	/** Skill panel size on the wall. */
	static final float WIDTH = 0.95f, HEIGHT = 0.59375f; //160x100
	static final int PER_ROW = 8;
	/** Angle between neighbouring skill panels, in radians (19 degrees). */
	static final float STEP = 0.33161256f;
	static final int SHOWN = PER_ROW - 3;
	/** Distance, in panels, over which skill panels shrink away at the ends of the row. */
	private static final float FADE = 0.9f;
	/** Settling rate toward the target offset when not held. */
	private static final float SPRING = 0.35f;
	static final double ROW = 0.79375;
	/** Setting keys. */
	static final String[] CONTROLS = {"size-", "size+", "damage-", "damage+", "speed-", "speed+", "more"};
	static final float CONTROL_W = 0.46f, CONTROL_H = 0.2f;

	private static boolean open;
	private static class_243 anchor = class_243.field_1353;
	private static class_243 facing = new class_243(0, 0, 1);
	/** Skills on this wall: the castable ones. */
	private static final List<Skill> ITEMS = new ArrayList<>();
	private static int hovered = -1;
	/** Row scroll position, in panels. */
	private static float offset;   //the offset actually rendered
	private static float target;   //the offset the drag or spring is moving toward
	private static boolean wasDown;
	/** True once the current press has turned the head far enough to count as a drag. */
	private static boolean dragged;
	/**
	 * The yaw and target captured when the press began; a drag is measured from these.
	 */
	private static float pressYaw, pressTarget;
	/** Wall-clock snapshot at open; drives the unfold animation. */
	private static float openedAt;

	/** Panel geometry in world space, resolved this frame only. */
	record Panel(Skill skill, String control, class_243 centre, class_243 normal,
			class_243 right, class_243 up, float w, float h) {
		boolean isControl() { return control != null; }
	}

	private VisorMenu() {}

	public static boolean isOpen() { return open; }

	public static void toggle(class_746 player) {
		if (open) { close(true); return; }
		ITEMS.clear();
		for (Skill skill : Skill.values()) if (skill.castable()) ITEMS.add(skill);
		anchor = player.method_33571();
		// Degrees to radians. facing is a horizontal unit vector; yaw 0 gives (0, 0, 1).
		float yaw = player.method_36454() * 0.017453292f;
		facing = new class_243(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
		hovered = -1;
		// The selected skill starts centred. If it is not castable, indexOf returns -1 and the row
		// starts at 0.
		offset = target = Math.max(0, ITEMS.indexOf(ClientConfig.get().selectedSkill()));
		wasDown = false;
		open = true;
		openedAt = (float) (System.nanoTime() / 1e9);
		class_310.method_1551().method_1483().method_4873(
				class_1109.method_4757(ModSounds.UI_OPEN.comp_349(), 1.15f, 0.6f));
	}

	public static void close(boolean sound) {
		if (open && sound) class_310.method_1551().method_1483().method_4873(
				class_1109.method_4757(ModSounds.UI_OPEN.comp_349(), 0.8f, 0.4f));
		open = false;
		hovered = -1;
	}

	/** Open progress, 0 to 1, over a quarter second. */
	static float unfold() {
		float t = (float) (System.nanoTime() / 1e9) - openedAt;
		return class_3532.method_15363(t / 0.25f, 0, 1);
	}

	/**
	 * Rotates facing about the vertical axis by a radians; a = 0 returns facing itself.
	 */
	private static class_243 dirAt(float a) {
		return new class_243(
				facing.field_1352 * class_3532.method_15362(a) - facing.field_1350 * class_3532.method_15374(a), 0,
				facing.field_1352 * class_3532.method_15374(a) + facing.field_1350 * class_3532.method_15362(a));
	}

	/**
	 * w and h are half extents. look() compares hit offsets against them directly.
	 */
	private static Panel at(Skill skill, String control, float a, double y, float w, float h) {
		var dir = dirAt(a);
		var up = new class_243(0, 1, 0);
		var normal = dir.method_1021(-1); //facing the player
		return new Panel(skill, control,
				anchor.method_1019(dir.method_1021(RADIUS)).method_1031(0, y, 0),
				normal, up.method_1036(normal).method_1029(), up, w, h);
	}

	/**
	 * Skill panels come first and controls last. Which skill panels appear depends on offset, so a
	 * hovered index only matches a list built at the same offset.
	 */
	static List<Panel> panels() {
		List<Panel> out = new ArrayList<>();
		double top = 0;
		for (int i = 0; i < ITEMS.size(); i++) {
			float rel = i - offset;
			// Panels fill full size up to 2.0 panels from the centre and reach zero at 2.9. For
			// example, rel 2.45 gives edge 0.5.
			if (Math.abs(rel) > 2.9f) continue; //beyond the horizon
			//Panels near the ends of the shown range shrink to nothing.
			float edge = class_3532.method_15363((2.9f - Math.abs(rel)) / FADE, 0, 1);
			out.add(at(ITEMS.get(i), null, rel * STEP, top, WIDTH * 0.5f * edge, HEIGHT * 0.5f * edge));
		}
		//One control per setting, all under the skill row.
		var chosen = ClientConfig.get().selectedSkill();
		// The controls sit 0.38 below the skill row's bottom edge.
		double y = top - HEIGHT * 0.5 - 0.38;
		for (int k = 0; k < CONTROLS.length; k++) {
			//8 degrees apart, with an extra gap between each pair of controls.
			float a = ((k - (CONTROLS.length - 1) * 0.5f) * 8 + (k / 2 - 1.5f) * 3.5f) * 0.017453292f;
			out.add(at(chosen, CONTROLS[k], a, y, CONTROL_W * 0.5f, CONTROL_H * 0.5f));
		}
		return out;
	}

	/** World centre of a control panel, or null. */
	public static class_243 controlCentre(String control) {
		// Returns null when no control matches. control must be non-null.
		for (Panel p : panels()) if (control.equals(p.control())) return p.centre();
		return null;
	}

	/** Skill of the hovered skill panel, or null. */
	static Skill hoveredSkill() {
		var list = panels();
		return hovered >= 0 && hovered < list.size() && !list.get(hovered).isControl() ? list.get(hovered).skill() : null;
	}

	static int hovered() { return hovered; }

	public static void tick(class_746 player) {
		if (!open) return;
		// Closes silently when the visor comes off or the eye moves over 2.5 from where the wall
		// opened.
		if (!Casting.wearsVisor(player) || player.method_33571().method_1022(anchor) > 2.5) { close(false); return; }

		boolean down = class_310.method_1551().field_1690.field_1886.method_1434();
		if (down && !wasDown) {
			//Remember where the press started; turning the head from here drags the row.
			pressYaw = player.method_36454();
			pressTarget = target;
			dragged = false;
		}
		if (down) {
			// Turns within 2.5 degrees of the press point are ignored, so a steady hold still
			// counts as a click.
			float turned = class_3532.method_15393(player.method_36454() - pressYaw);
			if (Math.abs(turned) > 2.5f) dragged = true; //a real drag, not a held jitter
			if (dragged) {
				//Turning by one panel's angle scrolls the row by 1.6 panels.
				target = class_3532.method_15363(pressTarget - turned / 18.999998f * 1.6f, 0, ITEMS.size() - 1);
			}
		} else if (wasDown) {
			if (dragged) {
				// A drag settles on a whole panel. A press without a drag acts as a click on
				// release.
				target = Math.round(target);
				class_310.method_1551().method_1483().method_4873(class_1109.method_4757(ModSounds.nextClick(), 1f, 0.6f));
			}
			else click();
		}
		wasDown = down;
		//Ease toward the target, grippier while held, and snap the last hair.
		offset += (target - offset) * (down ? 0.6f : SPRING);
		if (Math.abs(target - offset) < 0.002f) offset = target;

		if (!open) return; //the click may have closed the wall
		// Hover is recomputed after offset moves, so the index matches the current panels().
		int now = look(player.method_33571(), player.method_5828(1));
		if (now != hovered) {
			hovered = now;
			// The sound plays only on entering a panel, not on leaving one.
			if (now >= 0) class_310.method_1551().method_1483().method_4873(class_1109.method_4757(ModSounds.nextClick(), 1f, 0.53f));
		}
	}

	/** Index of the nearest panel the ray hits, or -1. */
	static int look(class_243 eye, class_243 dir) {
		List<Panel> list = panels();
		int best = -1; double nearest = Double.MAX_VALUE;
		for (int i = 0; i < list.size(); i++) {
			Panel p = list.get(i);
			double denom = dir.method_1026(p.normal());
			// Panels seen edge-on or from behind cannot be hit.
			if (denom >= -1e-4) continue;
			// t is the distance along dir; only nearer hits replace the best.
			double t = p.centre().method_1020(eye).method_1026(p.normal()) / denom;
			if (t <= 0 || t >= nearest) continue;
			var hit = eye.method_1019(dir.method_1021(t)).method_1020(p.centre());
			if (Math.abs(hit.method_1026(p.right())) <= p.w() && Math.abs(hit.method_1026(p.up())) <= p.h()) { best = i; nearest = t; }
		}
		return best;
	}

	/**
	 * Acts on the hovered panel.
	 *
	 * A skill panel selects that skill, a setting control changes the setting,
	 * and "more" closes the wall and opens the remote's screen. Clicking on
	 * nothing closes the wall.
	 */
	public static void click() {
		List<Panel> list = panels();
		if (hovered >= 0 && hovered < list.size()) {
			Panel p = list.get(hovered);
			// Selecting also scrolls that skill to the centre.
			if (!p.isControl()) { Casting.select(p.skill(), false); target = ITEMS.indexOf(p.skill()); return; }
			if ("more".equals(p.control())) {
				close(false);
				class_310.method_1551().method_1507(new RemoteScreen());
				return;
			}
			change(p.skill(), p.control());
			return;
		}
		close(true);
	}
	private static final float[] DAMAGE = {1, 2, 5, 10, 20, 50, 100, -1};

	/** Steps one setting of a skill up or down and saves. Damage walks a fixed
	 *  ladder whose top step, -1, means no limit. */
	private static void change(Skill skill, String control) {
		var s = ClientConfig.get().settings(skill);
		boolean up = control.endsWith("+");
		// Strips the trailing sign. "more" never reaches here, so default handles speed.
		switch (control.substring(0, control.length() - 1)) {
			case "size" -> {
				//The step scales with the skill's size range.
				float step = Math.max(1, Math.round((skill.maxSize - skill.minSize) / 16f));
				s.size = skill.clampSize(s.size + (up ? step : -step));
			}
			case "damage" -> {
				int i = 0;
				for (int k = 0; k < DAMAGE.length; k++)
					if (DAMAGE[k] == s.damage || (DAMAGE[k] > 0 && s.damage > 0 && DAMAGE[k] <= s.damage)) i = k;
				// Any negative damage counts as the top step, so - from no limit gives 100.
				if (s.damage < 0) i = DAMAGE.length - 1;
				s.damage = DAMAGE[class_3532.method_15340(i + (up ? 1 : -1), 0, DAMAGE.length - 1)];
			}
			// Speed is kept to one decimal place, between 0.5 and 2.
			default -> s.speed = class_3532.method_15363(Math.round((s.speed + (up ? 0.1f : -0.1f)) * 10f) / 10f, 0.5f, 2f);
		}
		// Every click saves, so the settings readout and targeting overlay pick up the new value.
		ClientConfig.save();
		class_310.method_1551().method_1483().method_4873(class_1109.method_4757(ModSounds.nextClick(), 1f, 0.79999995f));
	}
}
