package com.ralrania.client.film;

import com.ralrania.client.render.fx.VulcanFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Vector3d;

/**
 * The screen impact beats of the Vulcan strike ({@link ImpactDirector}): the
 * drop in space, the pierce and the breach, both in the film and in person.
 */
public final class VulcanImpacts implements ImpactDirector.ImpactScript {

	/**
	 * These colours match the impact palette VulcanFilm.frame() sets.
	 */
	private static final int DARK = 0x1A0A04;
	private static final int EMBER = 0xFF6A18;
	private static final int LIGHT = 0xFFE0A0;

	/** The rod leaving the rack. */
	static final ImpactDirector.Sequence DROP = new ImpactDirector.Sequence(
		DARK, EMBER, LIGHT,
		0.0f, 0.3f, 0.3f, 0.3f, 0.0f, 0.05f, 0.0f, 0.0f);

	/** The rod hitting the ground. */
	static final ImpactDirector.Sequence PIERCE = new ImpactDirector.Sequence(
		DARK, EMBER, LIGHT,
		0.0f,
		0.6f, 0.5f, 0.9f, 0.0f, 0.04f, 3.0f,
		0.0f, 0.04f, 0.15f, 4.0f, 0.0f,
		0.19f, 0.06f, 0.0f, 1.0f,
		0.25f, 0.06f, 1.0f, 0.0f, 0.31f, 0.05f, 2.0f, 0.0f);

	/** The lighter pierce, felt from far away. */
	static final ImpactDirector.Sequence PIERCE_FAR = new ImpactDirector.Sequence(
		DARK, EMBER, LIGHT,
		0.0f, 0.3f, 0.3f, 0.5f, 0.0f, 0.04f, 3.0f,
		0.0f, 0.04f, 0.06f, 0.0f, 0.0f);

	/** The breach of the cone. */
	static final ImpactDirector.Sequence BREACH = new ImpactDirector.Sequence(
		DARK, EMBER, LIGHT,
		0.0f, 0.5f, 0.5f, 0.7f, 0.0f, 0.05f, 2.0f,
		0.0f, 0.05f, 0.06f, 0.0f, 0.0f,
		0.11f, 0.05f, 1.0f, 1.0f);

	private VulcanImpacts() {
	}

	static void register() {
		ImpactDirector.register(Skill.VULCAN, new VulcanImpacts());
		ImpactDirector.name("vulcan_pierce", PIERCE);
	}

	@Override
	public void filmed(Frame f, ClientStrike s, float t) {
		// The low 10 bits give a seed from 0 to 1023, which a float holds exactly.
		float seed = s.seed & 0x3FF;
		float speed = s.params.speed();
		// Space shots only carry the drop. The pierce and breach belong to the ground shots.
		if (f.space) {
			Vector3d rack = VulcanFilm.rack();
			// These offsets repeat VulcanFilm's DROP, PIERCE and BREACH marks and must stay in
			// step with them. Dividing by speed turns film seconds into sequence time.
			ImpactDirector.start(DROP, (t - 8.042f) / speed,
				() -> ImpactDirector.space(f, rack.x, rack.y, rack.z), seed, 1.0f);
		} else {
			class_243 base = VulcanFx.base(s);
			ImpactDirector.start(PIERCE, (t - 14.006f) / speed,
				() -> ImpactDirector.screen(base.method_1031(0.0, 3.0, 0.0)), seed, 1.0f);
			ImpactDirector.start(BREACH, (t - 24.088f) / speed,
				() -> ImpactDirector.screen(base.method_1031(0.0, 12.0, 0.0)), seed + 1.0f, 1.0f);
		}
	}

	@Override
	public void inPerson(ClientStrike s, float t) {
		class_243 base = VulcanFx.base(s);
		float seed = s.seed & 0x3FF;
		float speed = s.params.speed();
		// Far from the impact only the lighter pierce plays, and no breach.
		class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
		// "Far" means more than the strike size plus 900 blocks between the camera and the base.
		boolean far = eye.method_1022(base) > s.params.size() + 900.0;
		ImpactDirector.start(far ? PIERCE_FAR : PIERCE, (t - 14.006f) / speed,
			() -> ImpactDirector.screen(base.method_1031(0.0, 3.0, 0.0)), seed, 1.0f);
		if (!far) {
			ImpactDirector.start(BREACH, (t - 24.088f) / speed,
				() -> ImpactDirector.screen(base.method_1031(0.0, 12.0, 0.0)), seed + 1.0f, 1.0f);
		}
	}
}
