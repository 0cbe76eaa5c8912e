/*
 * Controls the camera perspective and an overlay drawn after the post effects during a Solitude
 * strike. tick and check set or clear the shared held flag that firstPersonOnly reports, and hold
 * switches the options to class_5498.field_26664. apply runs on each frame: it reads the strike
 * clock and the SolitudeBody and SolitudeBlink values. pull then sends a zoom toward the hole's
 * place on the screen, together with the blur, to ImpactFrames through the reused FRAME. eyes
 * draws a dark ring and two eyelid bands as clip-space quads with the colour shader.
 */
package com.ralrania.client.solitude;

import com.ralrania.Downfall;
import com.ralrania.client.film.Frame;
import com.ralrania.client.render.FxShaders;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.ImpactFrames;
import com.ralrania.client.render.Projection;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;
import com.ralrania.strike.solitude.SolitudeLand;
import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5498;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * DF-25's hold on the view. From the stretch at t=112 until the strike is gone, and while in the
 * realm, the camera stays in first person, where the player's own stretched or held body is drawn.
 * After the post effects the picture is pulled toward the hole as the body stretches, and the eyes
 * close over it: {@link SolitudeBlink}'s blur, tunnel and eyelids.
 */
public final class SolitudeStretch {
	/** When the body starts to stretch, and the view is held in first person. */
	private static final float STRETCH = 112.0F;
	/** The eyes are shut and the realm takes over; the picture is no longer pulled. */
	private static final float GONE = 144.0F;
	/** The soft rim of an eyelid, in clip units. */
	private static final float SOFT = 0.18F;
	/** Segments around the tunnel's ring. */
	private static final int SEGMENTS = 48;

	/** The pass's own frame, handed to the impact-frame pass. */
	private static final Frame FRAME = new Frame();

	/** Id of the strike whose stretch has taken the view to first person, or -1. */
	private static int strike = -1;
	/** Whether Solitude holds the view in first person. */
	private static boolean held;
	/** Set once the pass has thrown, so a broken pass turns itself off instead of failing every frame. */
	private static boolean failed;

	private SolitudeStretch() {}

	private static @Nullable ClientStrike solitude() {
		// Returns the first Solitude strike found, by the same rule SolitudeSky uses for its
		// clock.
		for (ClientStrike s : ClientStrikes.all()) {
			if (s.skill == Skill.SOLITUDE) return s;
		}
		return null;
	}

	/** Whether the camera must stay in first person. */
	public static boolean firstPersonOnly() {
		return held;
	}

	/** Per tick of a Solitude strike: once its stretch begins, the view goes to first person and stays. */
	public static void tick(ClientStrike s, float now) {
		// Taken once per strike, so a later tick does not fight the player's own choice again.
		if (now < STRETCH || strike == s.id) return;
		// Example: a tick at 111.9 does nothing, and the first tick at 112 or later takes the
		// view; a strike with a new id takes it again.
		strike = s.id;
		hold();
	}

	/** Every tick: the realm holds the view too; the hold ends once the strike is gone and the realm is left. */
	public static void check() {
		boolean realm = SolitudeRealmFx.inRealm();
		// hold runs only while held is false, so the realm sets the perspective once per entry,
		// not on every tick.
		if (realm && !held) hold();
		// Both conditions are needed. Leaving the realm while the strike is live keeps the hold,
		// and a finished strike keeps it while the player is still in the realm. Releasing only
		// clears the flag and does not switch the perspective back.
		if (held && !realm && ClientStrikes.get(strike) == null) {
			held = false;
			strike = -1;
		}
	}

	private static void hold() {
		held = true;
		// A switch to first person is the one the options mixin lets through.
		class_310.method_1551().field_1690.method_31043(class_5498.field_26664);
	}

	/** The screen pass, run after the post effects. A failure turns it off for good. */
	public static void apply() {
		if (failed) return;
		ClientStrike s = solitude();
		// With no strike, t is 0 and stretch is forced to 0 below; t then only reaches the
		// ImpactFrames call.
		float t = s == null ? 0.0F : s.time(class_310.method_1551().method_60646().method_60637(false));
		// From GONE on, the pull stops even while the strike is live, leaving only the
		// SolitudeBlink parts.
		float stretch = s != null && t < GONE ? SolitudeBody.stretch(t) : 0.0F;
		float blur = SolitudeBlink.blur();
		float tunnel = SolitudeBlink.tunnel();
		float lid = SolitudeBlink.lid();
		// Outside Solitude every part is 0 and nothing is drawn.
		if (stretch <= 0.001F && blur <= 0.001F && tunnel <= 0.001F && lid <= 0.001F) return;
		try {
			// eyes draws after pull, so its black quads land on top of whatever pull produced.
			pull(s, t, stretch, blur);
			eyes(tunnel, lid);
		} catch (RuntimeException e) {
			// failed is only ever set to true, so the overlay stays off for as long as this class
			// stays loaded.
			failed = true;
			Downfall.LOGGER.error("DF-25's view failed to draw; turning it off", e);
		}
	}

	/** The picture pulled toward the hole's place on the screen, and blurred. */
	private static void pull(@Nullable ClientStrike s, float t, float stretch, float blur) {
		// FRAME is reused from frame to frame, so it is reset first; with no strike or no stretch
		// it carries only the blur.
		FRAME.reset();
		if (s != null && stretch > 0.001F) {
			Vector3f hole = SolitudeLand.holeDirection(s.yaw);
			class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
			// The point 1000 units from the eye along the hole's direction is projected, which
			// gives the hole's place on the screen at any distance.
			class_243 at = Projection.toScreen(eye.method_1031(hole.x * 1000.0, hole.y * 1000.0, hole.z * 1000.0));
			// Behind the camera (z = 2) the pull goes to the middle of the screen; otherwise to the
			// hole, or the edge nearest it. impactY counts from the top.
			boolean seen = at.field_1350 <= 1.0;
			// Clip x from -1 to 1 maps to 0..1: x 0.4 gives 0.7, and anything past the edges is
			// clamped to them.
			FRAME.impactX = seen ? class_3532.method_15363(0.5F + 0.5F * (float) at.field_1352, 0.0F, 1.0F) : 0.5F;
			// Clip y is flipped: y 0.4 gives 0.3, nearer the top.
			FRAME.impactY = seen ? class_3532.method_15363(0.5F - 0.5F * (float) at.field_1351, 0.0F, 1.0F) : 0.5F;
			// Example: stretch 0.5 gives a zoom of 0.3.
			FRAME.impactZoom = 0.6F * stretch;
		}
		FRAME.defocus = blur;
		// Called even with no strike, so the blur alone still reaches the screen; t is 0 then.
		ImpactFrames.apply(FRAME, t);
	}

	/** The tunnel's dark ring and the eyelids, black over the picture. */
	private static void eyes(float tunnel, float lid) {
		if (tunnel <= 0.001F && lid <= 0.001F) return;
		class_5944 shader = FxShaders.color();
		// Until the shader is loaded the eyes are not drawn.
		if (shader == null) return;
		class_276 main = class_310.method_1551().method_1522();
		// A divisor of 0 is raised to 1. ring divides x by this ratio, so the ring's x and y
		// extents differ by it.
		float aspect = (float) main.field_1482 / Math.max(1, main.field_1481);
		// Quads straight in clip space, counter-clockwise.
		class_287 b = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
		if (tunnel > 0.001F) ring(b, tunnel, aspect);
		if (lid > 0.001F) lids(b, lid);

		main.method_1235(true);
		// Identity matrices let the clip-space vertices pass through unchanged.
		Matrix4f identity = new Matrix4f();
		if (shader.field_29470 != null) shader.field_29470.method_1250(identity);
		if (shader.field_29471 != null) shader.field_29471.method_1250(identity);
		if (shader.field_29474 != null) shader.field_29474.method_1254(1, 1, 1, 1);
		shader.method_35785("AlphaCutout").method_1251(0f);
		shader.method_35785("LogDepthFar").method_1251(0f);
		shader.method_34586();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// Depth testing and depth writes are off, so the overlay covers everything and leaves
		// depth untouched; both are restored after the draw, and blending is turned off again.
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		class_286.method_43437(b.method_60800());
		shader.method_34585();
		RenderSystem.depthMask(true);
		RenderSystem.enableDepthTest();
		RenderSystem.disableBlend();
	}

	/**
	 * Dark outside a circle {@code width} half-heights across its radius: clear at the circle,
	 * black 1.4 times out, and black on past the corners.
	 */
	private static void ring(class_287 b, float width, float aspect) {
		// Example: width 0.5 gives inner 0.5, rim 0.7 and outer 4. outer is at least 4, so the
		// black reaches well past the screen's edges.
		float inner = width, rim = width * 1.4F, outer = Math.max(rim, 4.0F);
		for (int i = 0; i < SEGMENTS; i++) {
			// Each of the 48 segments spans 7.5 degrees.
			float a0 = (float) (Math.PI * 2.0) * i / SEGMENTS;
			float a1 = (float) (Math.PI * 2.0) * (i + 1) / SEGMENTS;
			float c0 = class_3532.method_15362(a0) / aspect, s0 = class_3532.method_15374(a0);
			float c1 = class_3532.method_15362(a1) / aspect, s1 = class_3532.method_15374(a1);
			// The first quad fades from clear at inner to black at rim; the second is solid black
			// from rim out to outer.
			Geo.vertex(b, c0 * inner, s0 * inner, 0, 0x00000000);
			Geo.vertex(b, c0 * rim, s0 * rim, 0, 0xFF000000);
			Geo.vertex(b, c1 * rim, s1 * rim, 0, 0xFF000000);
			Geo.vertex(b, c1 * inner, s1 * inner, 0, 0x00000000);
			Geo.vertex(b, c0 * rim, s0 * rim, 0, 0xFF000000);
			Geo.vertex(b, c0 * outer, s0 * outer, 0, 0xFF000000);
			Geo.vertex(b, c1 * outer, s1 * outer, 0, 0xFF000000);
			Geo.vertex(b, c1 * rim, s1 * rim, 0, 0xFF000000);
		}
	}

	/**
	 * The eyelids, {@code lid} 0 open and 1 shut. The upper lid does most of the closing; shut, the
	 * two meet a little below the middle.
	 */
	private static void lids(class_287 b, float lid) {
		// lid 1 puts top at -0.2 and bottom at -0.2, so the lids meet below the centre; the upper
		// lid moves 1.2 and the lower 0.8.
		float top = 1.0F - 1.2F * lid;
		float bottom = -1.0F + 0.8F * lid;
		// The soft edge grows with lid, so at lid 0 both soft bands have zero height.
		float soft = SOFT * lid;
		// The upper lid: black down to its rim, then its soft edge.
		quad(b, top, 1.0F, 0xFF000000, 0xFF000000);
		// The soft band sits below the upper rim: clear at top - soft, black at top.
		quad(b, top - soft, top, 0x00000000, 0xFF000000);
		// The lower lid: black up to its rim, then its soft edge.
		quad(b, -1.0F, bottom, 0xFF000000, 0xFF000000);
		// Mirror of the upper edge: black at the lower rim, clear at bottom + soft.
		quad(b, bottom, bottom + soft, 0xFF000000, 0x00000000);
	}

	/** A band across the whole screen from {@code y0} (colour {@code low}) up to {@code y1} ({@code high}). */
	private static void quad(class_287 b, float y0, float y1, int low, int high) {
		// Vertices run bottom-left, bottom-right, top-right, top-left, which is counter-clockwise
		// while y0 is below y1.
		Geo.vertex(b, -1.0F, y0, 0, low);
		Geo.vertex(b, 1.0F, y0, 0, low);
		Geo.vertex(b, 1.0F, y1, 0, high);
		Geo.vertex(b, -1.0F, y1, 0, high);
	}
}
