/*
 * Plays a 25-second strike cutscene on a fixed timeline built from the constants below: a space
 * phase around an orbital station and a glowing pea, then a world phase over the strike point. The
 * time t drives every call. frame() picks the camera for each stretch, drawSpace() renders the
 * station, Earth and pea, drawOverlay() draws the HUD, and cues() starts the music once. station()
 * and peaSpace() are static and rebuild their vectors from FilmKit on every call, so the space
 * scene and the camera path always agree. The fields set in the constructor are used only by the
 * world-side camera shots and by the overlay coordinates.
 */
package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.fx.NeutronPulseFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Ролик удара DF-06 «Neutron Pulse»: орбитальная станция, выстрел горошком,
 * вход в атмосферу и отъезд камеры от места удара.
 */
public final class NeutronPulseFilm extends Film
{
	private static final int HUD = 0x6AC8FF;
	private static final int BLUE = 0x3AB4FF;
	private static final int ICE = 0xCFEFFF;
	private static final int WHITE = 0xF0FAFF;

	/** С этого момента виден оверлей. */
	private static final float OPEN = 0.9F;
	/** Станция начинает заряжаться. */
	private static final float STATION = 1.091F;
	/** Станция раскрывается. */
	private static final float CAGE_OPEN = 10.046F;
	/** Горошек уходит со станции. */
	private static final float RELEASE = 11.066F;
	/** Вход в атмосферу. */
	private static final float ENTRY = 14.042F;
	/** Встреча с целью. */
	private static final float CONTACT = 15.067F;
	/** Конец басовой части, камера начинает отъезд. */
	private static final float BASS_END = 16.084F;
	/** Общий план места удара. */
	private static final float REVEAL = 20.584F;
	/**
	 * Total running time returned by length(); the final fade in frame() ends 0.15 before it.
	 */
	private static final float END = 25.0F;

	/** Отступ камеры ожидания под станцией. */
	private static final double WAIT = 9.0;
	/** Высота станции над целью. */
	private static final double ORBIT = 260.0;

	/**
	 * World-side anchor taken from NeutronPulseFx.base(strike); the camera shots from ENTRY on and
	 * the LOCK coordinates are measured from it.
	 */
	private final class_243 base;
	/**
	 * Strike size from the strike params; it scales the camera offsets in the last three shots, so
	 * a bigger strike pulls the camera further out.
	 */
	private final float radius;
	private final class_243 toward;
	private final class_243 side;

	public NeutronPulseFilm (
		final ClientStrike strike)
	{
		super(strike);
		this.base = NeutronPulseFx.base(strike);
		this.radius = strike.params.size();

		/* Горизонтальное направление от заклинателя к цели и перпендикуляр к нему. */
		this.toward = FilmKit.flatDirection(this.caster, this.base, this.casterYaw);
		// Built from toward's two horizontal components with a zero vertical part, giving the
		// horizontal sideways offset that the chase and reveal shots use.
		this.side = new class_243(-this.toward.field_1350, 0.0, this.toward.field_1352);
	}

	@Override
	public float length ()
	{
		return END;
	}

	/* === раскладка пространства ========================================== */

	/** Положение орудийной станции - над целью по нормали, на высоте ORBIT. */
	static Vector3d station ()
	{
		final Vector3d target = FilmKit.targetOnEarth();
		final Vector3f up = FilmKit.targetNormal();

		// Computes target + up * ORBIT; a new vector is returned each time, so callers may change
		// it with lerp without affecting later calls.
		return new Vector3d(up.x, up.y, up.z).mul(ORBIT)
			.add(target);
	}

	private static Vector3f normal ()
	{
		return FilmKit.targetNormal();
	}

	private static Vector3f sideways ()
	{
		final Vector3f up = normal();
		// Crossing the normal with world Y gives a tangent to the target's normal, used as one
		// axis of the frame around the station.
		final Vector3f side = new Vector3f(up).cross(0.0F, 1.0F, 0.0F);

		// When the normal is nearly parallel to Y (length under 0.01) the cross product
		// degenerates, so a fixed X axis is used instead.
		if (side.lengthSquared() < 1.0e-4F)
		{
			side.set(1.0F, 0.0F, 0.0F);
		}

		return side.normalize();
	}

	private static Vector3f over ()
	{
		// sideways × normal completes a basis of side, over and up; the orbit in frame() uses it
		// as a circle plane.
		return new Vector3f(sideways()).cross(normal())
			.normalize();
	}

	/* === станция ========================================================= */

	private void drawStation (
		final SpaceCanvas canvas, final Vector3d station,
		final float open, final float charge, final float t)
	{
		// The fill light points along -station, that is, from the station toward the origin where
		// drawSpace() places Earth.
		canvas.lighting
			.sun(FilmKit.TO_SUN, 3.0F, 0xFFF0E0)
			.fill(new Vector3f((float) -station.x, (float) -station.y, (float) -station.z), 0.4F,
				0x6E9CDC);

		// Charge 0 gives a dim base of 0.3 and charge 1 gives 1.0, so lamps and the spine never go
		// fully dark.
		final float lit = 0.3F + 0.7F * charge;

		/* Рожки отъезжают по осям модели, рожок с индексом 3 - в сторону. */
		final float back = Ease.smooth(Ease.span(open, 0.0F, 0.35F)) * 1.2F;
		final Vector3f[] axes = {
			new Vector3f(1.0F, 0.0F, 0.0F), new Vector3f(-1.0F, 0.0F, 0.0F),
			new Vector3f(0.0F, 1.0F, 0.0F), new Vector3f(0.0F, -1.0F, 0.0F),
			new Vector3f(0.0F, 0.0F, 1.0F), new Vector3f(0.0F, 0.0F, -1.0F)
		};

		/* Шесть лепестков раскрываются вокруг оси станции. */
		final float petal = Ease.smooth(Ease.span(open, 0.25F, 1.0F)) * 1.35F;
		final Vector3f aside = new Vector3f(1.0F, -0.4F, 0.0F)
			.mul(30.0F * Ease.smooth(Ease.span(open, 0.0F, 0.6F)));

		canvas.model(SpaceMesh.get("compressor"),
			station.x, station.y, station.z,
			stationOrientation(), 1.0F,
			(part, pose) -> {
				switch (part.group())
				{
					case "petal" ->
					{
						// Spreads the six petals evenly: index 0 tilts about an axis at 30° (about
						// 0.524 rad), index 1 at 90°, and so on in 60° steps.
						final float m = (part.index() + 0.5F) * 6.2831855F / 6.0F;

						pose.rotate(new Vector3f(-class_3532.method_15374(m), 0.0F, class_3532.method_15362(m)), petal);
					}
					// Horn 3 swings off along the aside vector; the others slide along their axis,
					// and the % 6 keeps any index inside the axes array.
					case "horn" ->
						pose.move(part.index() == 3 ? aside
							: new Vector3f(axes[part.index() % 6]).mul(back));
					// Tips move with their horns, and their glow falls as the cage opens: at
					// charge 1 the glow is 1.6 when closed and 0.32 when fully open.
					case "horntip" ->
						pose.move(part.index() == 3 ? aside
							: new Vector3f(axes[part.index() % 6]).mul(back))
							.lights((0.3F + 0.7F * charge) * (1.0F - 0.8F * open) * 1.6F);
					case "spine" ->
						pose.lights(0.25F * lit * 1.6F);
					case "seat" ->
						pose.lights(0.6F * (1.0F - open) * 1.5F);
					case "lamp" ->
						pose.lights(class_3532.method_15374(t * 3.0F + part.index() * 2.1F) > 0.4F ? 1.2F * lit : 0.2F * lit);
					case "beacon" ->
						pose.lights(class_3532.method_15374(t * 4.0F) > 0.0F ? 1.2F : 0.15F);
					default ->
					{
					}
				}
			});
	}

	/** Положение горошка: до выпуска - на станции, затем почти по прямой
		к цели на поверхности, с коротким рывком в начале. */
	static Vector3d peaSpace (
		final float t)
	{
		final Vector3d station = station();

		if (t < RELEASE)
		{
			return station;
		}

		final float u = Ease.span(t, RELEASE, ENTRY);
		// A square-root kick in the first 0.15 s adds up to 0.04 of the path, and the linear part
		// adds up to 0.95 more; Math.min keeps the lerp factor at 1 or below.
		final double along = 0.04 * Math.sqrt(Ease.span(t, RELEASE, RELEASE + 0.15F)) + 0.95 * u;

		// station is a fresh vector from station(), so lerping it in place does not disturb other
		// callers.
		return station.lerp(FilmKit.targetOnEarth(), Math.min(1.0, along));
	}

	/** Низ модели станции смотрит на цель. */
	private static Quaternionf stationOrientation ()
	{
		final Vector3f up = normal();

		// Turns the model's -Y onto -normal, so the model's underside faces the target.
		return new Quaternionf().rotationTo(new Vector3f(0.0F, -1.0F, 0.0F),
			new Vector3f(-up.x, -up.y, -up.z));
	}

	/* === кадр =========================================================== */

	@Override
	public void frame (
		final Frame frame, final float t)
	{
		// The stages below are checked in time order and each one returns early, so only the first
		// stage whose bound exceeds t sets up the frame.
		frame.impactPalette(0x05101F, 0x3AB4FF, 0xF0FAFF);

		final Vector3d target = FilmKit.targetOnEarth();
		final Vector3f up = normal();
		final Vector3f side = sideways();
		final Vector3f over = over();
		final Vector3d station = station();

		/* 1. Камера облетает станцию и приближается к ней. */
		if (t < CAGE_OPEN)
		{
			final float u = Ease.span(t, 0.0F, CAGE_OPEN);

			frame.space = true;

			// The orbit runs from 2 to 3 rad while the radius shrinks from 110 to 60 and stays 18
			// units above the station plane; at u = 0 the camera sits 110 out at angle 2.
			final float angle = 2.0F + u * 1.0F;
			final double r = 110.0 - 50.0 * Ease.smooth(u);
			final Vector3d p = new Vector3d(station).add(
				side.x * Math.cos(angle) * r + over.x * Math.sin(angle) * r + up.x * 18.0,
				side.y * Math.cos(angle) * r + over.y * Math.sin(angle) * r + up.y * 18.0,
				side.z * Math.cos(angle) * r + over.z * Math.sin(angle) * r + up.z * 18.0);

			frame.spacePos.set(p);
			frame.spaceLookAt(station.x, station.y, station.z, 2.0F);
			frame.spaceFov = 58.0F;
			// The shake pulses fall on the same beats (3.031, 5.113, 7.016, 8.011, 8.11) at which
			// drawSpace() makes the pea grow.
			frame.shake = 0.5F * Ease.pulse(t, 3.031F, 0.02F, 0.4F)
				+ 0.7F * Ease.pulse(t, 5.113F, 0.02F, 0.4F)
				+ 0.9F * Ease.pulse(t, 7.016F, 0.02F, 0.4F)
				+ 1.0F * Ease.pulse(t, 8.011F, 0.02F, 0.3F)
				+ 0.5F * Ease.window(t, 8.11F, 9.089F, 0.05F);

			return;
		}

		/* 1.5. Станция раскрывается, камера подходит под неё. */
		if (t < RELEASE)
		{
			final float u = Ease.smooth(FilmKit.shot(t, CAGE_OPEN, RELEASE));

			frame.space = true;

			// The camera rises from 39 to 9 units below the station and moves in from 14 to 10
			// units sideways, ending near the point the next shot waits at.
			final double side0 = 14.0 - 4.0 * u;
			final Vector3d p = new Vector3d(station).add(
				-up.x * (9.0 + 30.0 * (1.0 - u)) + side.x * side0,
				-up.y * (9.0 + 30.0 * (1.0 - u)) + side.y * side0,
				-up.z * (9.0 + 30.0 * (1.0 - u)) + side.z * side0);

			frame.spacePos.set(p);
			frame.spaceLookAt(station.x, station.y, station.z, 0.0F);
			frame.spaceFov = 62.0F;
			frame.shake = 1.0F * Ease.pulse(t, CAGE_OPEN, 0.02F, 0.6F);

			return;
		}

		/* 2. Полёт: камера догоняет горошек по пути к Земле. */
		if (t < ENTRY)
		{
			frame.space = true;

			final Vector3d pea = peaSpace(t);
			// Starts from the final position of the previous shot so the cut into the chase is
			// continuous.
			final Vector3d wait = new Vector3d(station).add(
				-up.x * 9.0 + side.x * 10.0,
				-up.y * 9.0 + side.y * 10.0,
				-up.z * 9.0 + side.z * 10.0);
			final float chase = Ease.in(Ease.span(t, RELEASE + 0.25F, ENTRY));
			// The chase covers at most 85% of the way to a point 60 units above the target, so the
			// camera stays behind the falling pea.
			final Vector3d cam = new Vector3d(wait)
				.lerp(new Vector3d(target).add(
					up.x * 60.0 + side.x * 6.0,
					up.y * 60.0 + side.y * 6.0,
					up.z * 60.0 + side.z * 6.0), chase * 0.85);

			frame.spacePos.set(cam);

			final float turn = Ease.smooth(Ease.span(t, RELEASE, RELEASE + 0.35F));
			// Copying station before lerp matters because JOML's lerp changes the vector it is
			// called on.
			final Vector3d look = new Vector3d(station).lerp(pea, turn);

			frame.spaceLookAt(look.x, look.y, look.z, 0.0F);
			frame.spaceFov = 70.0F;
			frame.flash = 1.0F - Ease.span(t, RELEASE, RELEASE + 0.25F);
			frame.flashColor = ICE;
			frame.shake = 2.0F * Ease.pulse(t, RELEASE + 0.006F, 0.0F, 0.6F);
			// The speed lines take the larger of a burst that fades over 0.8 s after release and a
			// floor that grows with the chase, from 0.4 up to 1.0.
			frame.speedLines = Math.max(1.0F - Ease.span(t, RELEASE + 0.006F, RELEASE + 0.806F),
				0.4F + 0.6F * chase);

			return;
		}

		/* 3. Вход и удар: камера у цели следит за горошком. */
		final class_243 low = this.base.method_1019(this.toward.method_1021(-this.radius * 0.55))
			.method_1019(this.side.method_1021(this.radius * 0.15))
			.method_1031(0.0, 14.0, 0.0);

		if (t < BASS_END)
		{
			// Before CONTACT the pea's height follows NeutronPulseFx.peaHeight; Math.min holds it
			// at the CONTACT value afterwards.
			final class_243 pea = this.base.method_1031(0.0, NeutronPulseFx.peaHeight(Math.min(t, CONTACT)), 0.0);

			// After contact the camera looks 4 units above base instead of at the pea.
			frame.camera.at(low, t < CONTACT ? pea : this.base.method_1031(0.0, 4.0, 0.0));
			frame.camera.fov = 70.0F;
			frame.flash = 1.0F - Ease.span(t, ENTRY, ENTRY + 0.3F);
			frame.flashColor = 0xFFFFFF;
			frame.shake = 0.5F * Ease.span(t, ENTRY, CONTACT) + 2.4F * Ease.pulse(t, CONTACT, 0.02F, 1.0F);

			return;
		}

		/* 4. Отъезд камеры от места удара. */
		if (t < REVEAL)
		{
			// This shot uses the same offsets as low, pulled back from 0.55 to 1.55 radius along
			// toward and lifted by up to 0.45 radius within 0.8 s.
			final float u = Ease.smooth(Ease.span(t, BASS_END, BASS_END + 0.8F));
			final class_243 cam = this.base.method_1019(this.toward.method_1021(-this.radius * (0.55 + 1.0 * u)))
				.method_1019(this.side.method_1021(this.radius * 0.15))
				.method_1031(0.0, 14.0 + this.radius * 0.45 * u, 0.0);

			frame.camera.at(cam, this.base.method_1031(0.0, 4.0, 0.0));
			frame.camera.fov = 72.0F;
			frame.shake = 1.2F * Ease.pulse(t, BASS_END + 1.01F, 0.02F, 0.6F)
				+ 1.6F * Ease.pulse(t, BASS_END + 1.938F, 0.02F, 0.5F)
				+ 2.6F * Ease.pulse(t, BASS_END + 2.0F, 0.02F, 1.0F);

			return;
		}

		/* 5. Общий план сверху и затемнение. */
		final float u = FilmKit.shot(t, REVEAL, END);
		// In the wide shot the camera moves from 1.45 to 0.95 radius back along toward while it
		// rises from 54 to 54 + 0.9 radius.
		final class_243 cam = this.base.method_1019(this.toward.method_1021(-this.radius * (1.45 - 0.5 * u)))
			.method_1031(0.0, 54.0 + this.radius * 0.9 * Ease.smooth(u), 0.0);

		frame.camera.at(cam, this.base);
		frame.camera.fov = 70.0F;
		// The fade starts 0.7 s before END and ends 0.15 s before it.
		frame.fade = Ease.span(t, END - 0.7F, END - 0.15F);
	}

	@Override
	public void drawSpace (
		final SpaceCanvas canvas, final Frame frame, final float t)
	{
		FilmKit.milkyWay(canvas, 0.9F);
		FilmKit.sun(canvas, FilmKit.TO_SUN.x * 60000.0, FilmKit.TO_SUN.y * 60000.0, FilmKit.TO_SUN.z * 60000.0, 900.0F, t);
		FilmKit.earth(canvas, 0.0, 0.0, 0.0, FilmKit.EARTH_RADIUS, 0.15F);
		FilmKit.moon(canvas, 260.0, 90.0, 380.0, 27.0F);

		final Vector3d station = station();
		normal();

		/* Раскрытие станции и её заряд. */
		final float open = Ease.smooth(Ease.span(t, CAGE_OPEN, CAGE_OPEN + 0.8F));
		// The charge builds from STATION to 3.031 and then drops by up to 85% just after 9.089,
		// shortly before the cage opens.
		final float charge = Ease.span(t, STATION, 3.031F)
			* (1.0F - 0.85F * Ease.span(t, 9.089F, 9.089F + 0.15F));

		this.drawStation(canvas, station, open, charge, t);

		/* Горошек появляется на станции и растёт рывками до выпуска. */
		if (t < 4.009F)
		{
			return;
		}

		final Vector3d pea = peaSpace(t);

		float grown;
		// The size steps up in jumps: 0.25–0.45, 0.7, 1.0, 1.35, then 1.7 with a jitter factor
		// between 0.8 and 1.0 until release.
		if (t < 5.113F)
			grown = 0.25F + 0.2F * Ease.span(t, 4.009F, 5.113F);
		else if (t < 7.016F)
			grown = 0.7F;
		else if (t < 8.011F)
			grown = 1.0F;
		else if (t < 8.11F)
			grown = 1.35F;
		else
			grown = 1.7F * (t < RELEASE
				? 0.9F + 0.1F * class_3532.method_15374(t * 47.0F) * class_3532.method_15374(t * 13.0F) : 1.0F);

		final float pop = 1.0F + 0.35F * (Ease.pulse(t, 5.113F, 0.0F, 0.2F)
			+ Ease.pulse(t, 7.016F, 0.0F, 0.2F)
			+ Ease.pulse(t, 8.011F, 0.0F, 0.15F)
			+ Ease.pulse(t, 8.11F, 0.0F, 0.2F));

		// After release the size grows with camera distance, so the pea stays visible on screen:
		// at distance 100 it is 0.018·100·1.6 = 2.88, and below about 67 it holds at 1.92.
		final float size = (float) (t < RELEASE ? 2.2 * grown * pop
			: Math.max(1.2, canvas.distance(pea.x, pea.y, pea.z) * 0.018) * 1.6);

		canvas.glow(pea.x, pea.y, pea.z, size * 5.0F, Geo.argb(0.5F, BLUE));
		canvas.glow(pea.x, pea.y, pea.z, size * 2.0F, Geo.argb(0.9F, ICE));
		canvas.disc(pea.x, pea.y, pea.z, size * 0.7F, Geo.argb(1.0F, WHITE));
		canvas.flare(pea.x, pea.y, pea.z, size * 7.0F, t * 0.7F, Geo.argb(0.6F, ICE));

		if (t >= RELEASE)
		{
			// The trail back to the station starts at half alpha and fades out over 2.5 s after
			// release.
			final float trail = 1.0F - Ease.span(t, RELEASE, RELEASE + 2.5F);

			canvas.beam(pea.x, pea.y, pea.z, station.x, station.y, station.z,
				2.0F, 0.2F, Geo.argb(0.5F * trail, BLUE), Geo.argb(0.0F, BLUE));

			/* Подсветка атмосферы перед входом горошка. */
			final float air = Ease.span(t, ENTRY - 0.8F, ENTRY);

			if (air > 0.0F)
			{
				canvas.atmosphere(0.0, 0.0, 0.0, 102.0F, 0x7FD0FF, 0.35F * air);
			}
		}
	}

	@Override
	public void drawOverlay (
		final FilmOverlay overlay, final Frame frame, final float t)
	{
		if (t < OPEN)
		{
			return;
		}

		overlay.brackets(HUD, 0.8F);
		// The HUD appears from OPEN, which revealAt() also returns.
		overlay.uplink("DF-06", "NEUTRON PULSE", t, HUD, 1.0F);

		if (t < CONTACT)
			overlay.topRight("CONTACT T-" + FilmOverlay.clock(CONTACT - t), HUD, 1.0F);
		else
			overlay.topRight("CONTACT CONFIRMED", HUD, 1.0F);

		overlay.bottomRight("LOCK " + this.coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9F);
	}

	/** Координаты цели для оверлея. */
	private String coords ()
	{
		// Locale.ROOT keeps the number format independent of the player's locale; each component
		// is passed through class_3532.method_15357 before formatting.
		return String.format(Locale.ROOT, "%d / %d / %d",
			class_3532.method_15357(this.base.field_1352), class_3532.method_15357(this.base.field_1351),
			class_3532.method_15357(this.base.field_1350));
	}

	@Override
	public float revealAt ()
	{
		return OPEN;
	}

	@Override
	public void cues (
		final float from, final float to)
	{
		// crossed() fires only in the tick whose range passes 0.05, so the track starts once.
		if (crossed(from, to, 0.05F))
		{
			// The start offset is to - 0.05, so a tick that jumps past the cue starts the music
			// already in step, and Math.max keeps the offset from going negative.
			FilmSounds.piece(ModSounds.NEUTRON_FULL, 1.0F, Math.max(0.0F, to - 0.05F), false);
		}
	}
}
