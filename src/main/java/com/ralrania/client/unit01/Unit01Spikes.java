package com.ralrania.client.unit01;

import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4588;

import org.joml.Vector3f;

/**
 * The spikes growing out of the angel's forearms: a hexagonal blade in bone
 * colour from beside the elbow to a tip ahead of the palm, with a glowing beam
 * along it and a glow at the tip.
 * <p>
 * They are placed from the arm's sockets: the tip lies ahead of the palm along
 * the arm's direction, and the base is moved off the elbow, away from the
 * line between shoulder and wrist.
 */
final class Unit01Spikes {
	/**
	 * Plain RGB values: Geo.argb adds the alpha.
	 */
	private static final int BONE = 0xE9E0C8;
	private static final int GLOW = 0xFFF0CC;
	private static final int SIDES = 6;
	private static final float RADIUS = 2.6F;

	private static final Vector3f KEY = new Vector3f(0.35F, 0.85F, 0.40F).normalize();

	private Unit01Spikes() {}

	static void draw(WorldCanvas c, Unit01Scene sc) {
		Unit01Scene.Pose p = sc.angel();
		if (p == null) return;

		float night = Unit01Sky.night();
		for (String side : new String[]{ "L", "R" }) {
			// A curve value below 0.5 after scaling draws nothing on that side.
			float len = sc.curve("angel.spike" + side, 0.0F) * sc.frame.scale();
			if (len < 0.5F) continue;
			if (p.mesh.socket("palm" + side) == null || p.mesh.socket("shoulder" + side) == null
				|| p.mesh.socket("elbow" + side) == null || p.mesh.socket("wrist" + side) == null) continue;

			class_243 shoulder = p.socket("shoulder" + side);
			class_243 elbow = p.socket("elbow" + side);
			class_243 wrist = p.socket("wrist" + side);
			class_243 palm = p.socket("palm" + side);

			// The direction follows the arm's line rather than the hand.
			class_243 dir = wrist.method_1020(shoulder).method_1029().method_1021(0.7)
				.method_1019(wrist.method_1020(elbow).method_1029().method_1021(0.3)).method_1029();
			class_243 tip = palm.method_1019(dir.method_1021(len));
			// Offset of the elbow from the middle of shoulder and wrist.
			class_243 base = elbow.method_1020(shoulder.method_1019(wrist).method_1021(0.5));
			class_243 fore = wrist.method_1020(elbow).method_1029();
			// Keep that offset square to the forearm.
			base = base.method_1020(fore.method_1021(base.method_1026(fore)));
			// A straight arm leaves almost no offset, so the side is taken from forearm × up
			// instead.
			if (base.method_1027() < 1.0E-3) base = fore.method_1036(new class_243(0.0, 1.0, 0.0));
			// The width grows with the length until len 20 * 0.7 = 14. For example, len 4 gives
			// half of 3.9 * scale.
			float r = 3.8999999F * sc.frame.scale() * Math.min(1.0F, 0.30F + len / 20.0F);
			// The base sits 1.3 radii out from the elbow.
			base = elbow.method_1019(base.method_1029().method_1021(r * 1.3F));
			class_243 along = tip.method_1020(base).method_1029();

			blade(c, base, tip, along, r, night);

			// A soft beam along the blade and a glow at the tip, stronger at night.
			c.beam(base, tip, r * 4.0F, r * 1.2F,
				Geo.argb(0.16F + 0.20F * night, GLOW), Geo.argb(0.06F + 0.10F * night, GLOW));
			c.glow(tip, r * 3.0F, Geo.argb(0.20F + 0.25F * night, GLOW));
		}
	}

	/**
	 * A hexagonal pyramid, {@code base} ring to {@code tip} point, each face
	 * shaded by its normal against a fixed key light, lit flatter at night.
	 */
	private static void blade(WorldCanvas c, class_243 base, class_243 tip, class_243 dir, float r, float night) {
		Vector3f d = new Vector3f((float) dir.field_1352, (float) dir.field_1351, (float) dir.field_1350);
		// The helper axis is chosen so it is never nearly parallel to d, keeping the cross product
		// well defined.
		Vector3f a = Math.abs(d.y) < 0.9F
			? new Vector3f(0.0F, 1.0F, 0.0F).cross(d).normalize()
			: new Vector3f(1.0F, 0.0F, 0.0F).cross(d).normalize();
		Vector3f b = new Vector3f(d).cross(a).normalize();

		Vector3f pb = c.rel(base);
		Vector3f pt = c.rel(tip);
		class_4588 vc = c.solid();

		// The shade range shrinks from 0.38–1 by day to 0.55–0.78 at night.
		float floor = class_3532.method_16439(night, 0.38F, 0.55F);
		float lit = class_3532.method_16439(night, 1.0F, 0.78F);

		for (int i = 0; i < SIDES; i++) {
			float a0 = i * 6.2831855F / SIDES;
			float a1 = (i + 1) * 6.2831855F / SIDES;
			float am = (a0 + a1) * 0.5F;

			Vector3f rim0 = new Vector3f(a).mul(class_3532.method_15362(a0) * r).add(new Vector3f(b).mul(class_3532.method_15374(a0) * r)).add(pb);
			Vector3f rim1 = new Vector3f(a).mul(class_3532.method_15362(a1) * r).add(new Vector3f(b).mul(class_3532.method_15374(a1) * r)).add(pb);

			// The normal points sideways at the face's middle angle and ignores the slope toward
			// the tip.
			Vector3f n = new Vector3f(a).mul(class_3532.method_15362(am)).add(new Vector3f(b).mul(class_3532.method_15374(am))).normalize();
			// Faces turned away from KEY get exactly floor.
			float shade = floor + (lit - floor) * Math.max(0.0F, n.dot(KEY));
			int col = Geo.argb(1.0F, Geo.scale(BONE, shade));

			// Eight vertices per face: rim0, rim1, tip, tip, then tip, tip, rim1, rim0.
			Geo.vertex(vc, rim0.x, rim0.y, rim0.z, col);
			Geo.vertex(vc, rim1.x, rim1.y, rim1.z, col);
			Geo.vertex(vc, pt.x, pt.y, pt.z, col);

			// The face is a quad collapsed at the tip, sent again with the
			// opposite winding so it shows from both sides.
			Geo.vertex(vc, pt.x, pt.y, pt.z, col);
			Geo.vertex(vc, pt.x, pt.y, pt.z, col);
			Geo.vertex(vc, pt.x, pt.y, pt.z, col);
			Geo.vertex(vc, rim1.x, rim1.y, rim1.z, col);
			Geo.vertex(vc, rim0.x, rim0.y, rim0.z, col);
		}
	}
}
