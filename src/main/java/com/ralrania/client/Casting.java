package com.ralrania.client;

import com.ralrania.client.platform.ClientPlatform;
import com.ralrania.network.Net;
import com.ralrania.registry.ModItems;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Skill;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Shared casting and selection mechanics: the cast request to the server,
 * the selection sound and message, and the two-press confirm for the
 * skills that ask for it.
 */
public final class Casting {
	private Casting() {}

	/**
	 * Wall-clock time in milliseconds until which a second press of a confirming skill casts. 0
	 * means no confirm is pending. cast and castAt share it, so a first press on either path arms
	 * the other.
	 */
	private static long confirmEndUntil;

	/** Select a skill, save it, and optionally announce it on the action bar. */
	public static void select(Skill skill, boolean announce) {
		ClientConfig.get().selected = skill.ordinal();
		ClientConfig.save();
		class_310 mc = class_310.method_1551();
		mc.method_1483().method_4873(class_1109.method_4757(ModSounds.nextClick(), 1f, 0.95000005f));
		if (announce && mc.field_1724 != null) {
			mc.field_1724.method_7353(
					class_2561.method_43470(skill.code + " · ").method_10852(class_2561.method_43471(skill.nameKey()))
							.method_27694(style -> style.method_36139(skill.color & 0xFFFFFF)),
					true);
		}
	}

	public static boolean holdsRemote(class_1657 player) {
		return wearsVisor(player);
	}

	public static boolean wearsVisor(class_1657 player) {
		return player.method_6118(class_1304.field_6169).method_31574(ModItems.VISOR);
	}

	/** Visor worn, or anywhere in the inventory. */
	public static boolean hasRemote(class_1657 player) {
		if (holdsRemote(player) || wearsVisor(player)) return true;
		// Scans every inventory slot, so a visor that is carried but not worn still counts.
		for (int i = 0; i < player.method_31548().method_5439(); i++) {
			if (player.method_31548().method_5438(i).method_31574(ModItems.VISOR)) return true;
		}
		return false;
	}

	/** Cast a skill at an explicit target (the targeting mode's path). */
	public static void castAt(class_746 player, Skill skill, class_243 target) {
		class_310 mc = class_310.method_1551();
		// The first press only arms a 5000 ms window and warns. A press after the window has run
		// out arms it again instead of casting.
		if (skill.confirmsTwice() && System.currentTimeMillis() > confirmEndUntil) {
			confirmEndUntil = System.currentTimeMillis() + 5000;
			String confirm = skill.endsWorld() ? "message.downfall.confirm_end"
					: skill == Skill.SOLITUDE ? "message.downfall.confirm_solitude"
					: "message.downfall.confirm_first_impact";
			player.method_7353(class_2561.method_43471(confirm)
					.method_27692(class_124.field_1065), true);
			mc.method_1483().method_4873(class_1109
					.method_4757(ModSounds.REMOTE_DENY.comp_349(), 0.6f, 0.9f));
			return;
		}
		// Disarm after a cast so the next confirming skill has to ask twice again.
		confirmEndUntil = 0;
		ClientPlatform.INSTANCE.sendToServer(new Net.CastPayload(skill.ordinal(), target,
				player.method_36454(), ClientConfig.get().params(skill)));
	}

	/** Cast a skill at the crosshair; a miss lands on the ground below the aim point. */
	public static void cast(class_746 player, Skill skill) {
		class_310 mc = class_310.method_1551();

		// Skills that need confirming ask twice: the second press within
		// five seconds casts.
		if (skill.confirmsTwice() && System.currentTimeMillis() > confirmEndUntil) {
			confirmEndUntil = System.currentTimeMillis() + 5000;
			String confirm = skill.endsWorld() ? "message.downfall.confirm_end"
					: skill == Skill.SOLITUDE ? "message.downfall.confirm_solitude"
					: "message.downfall.confirm_first_impact";
			player.method_7353(class_2561.method_43471(confirm)
					.method_27692(class_124.field_1065), true);
			mc.method_1483().method_4873(class_1109
					.method_4757(ModSounds.REMOTE_DENY.comp_349(), 0.6f, 0.9f));
			return;
		}
		confirmEndUntil = 0;

		class_638 level = mc.field_1687;
		if (level == null) return;

		// The value is multiplied by 16 and by 1.4, then clamped to 128..1024. For example, 12
		// gives 268.8, 4 gives 89.6 which is raised to 128, and 48 gives 1075.2 which is cut to
		// 1024.
		double range = Math.min(1024, Math.max(128, mc.field_1690.method_38521() * 16 * 1.4));
		// The last argument is false, so fluids do not stop the ray.
		class_239 hit = player.method_5745(range, 1f, false);
		class_243 target = hit.method_17784();
		if (hit.method_17783() == class_239.class_240.field_1333) {
			// A miss has no surface point: refuse if the aim lies in an
			// unloaded chunk, otherwise drop the target to the ground there.
			int bx = class_3532.method_15357(target.field_1352);
			int bz = class_3532.method_15357(target.field_1350);
			// The shift turns block coordinates into chunk coordinates and also floors negatives:
			// -1 >> 4 is -1.
			if (!level.method_8393(bx >> 4, bz >> 4)) {
				player.method_7353(class_2561.method_43471("message.downfall.no_target")
						.method_27692(class_124.field_1061), true);
				mc.method_1483().method_4873(class_1109
						.method_4757(ModSounds.REMOTE_DENY.comp_349(), 1f, 0.8f));
				return;
			}
			// Only y changes. x and z stay at the exact aim point, and y becomes the heightmap top
			// of that column.
			int ground = level.method_8624(class_2902.class_2903.field_13203,
					bx, bz);
			target = new class_243(target.field_1352, ground, target.field_1350);
		}
		ClientPlatform.INSTANCE.sendToServer(new Net.CastPayload(skill.ordinal(), target,
				player.method_36454(), ClientConfig.get().params(skill)));
	}
}
