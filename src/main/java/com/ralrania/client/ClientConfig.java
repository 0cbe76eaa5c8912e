/*
 * Keeps the client-only settings in one static instance that Gson reads from and writes to a JSON
 * file in the platform's config directory. Callers change fields through get() and then call
 * save(), which writes the whole current instance. load() swaps in a new instance only when the
 * file parses to a non-null object, and it fills in missing sections first. settings() creates
 * per-skill entries on first use and tidies size and speed on every call. params() packs those
 * values with the cutscene flag into the StrikeParams sent with casts.
 */
package com.ralrania.client;

import com.ralrania.Downfall;
import com.ralrania.platform.Platform;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_3532;

/** Client-only settings, stored as JSON in the config directory. */
public final class ClientConfig {
	/**
	 * Pretty printing writes the saved file indented over several lines, not as one packed line.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Resolved once, when the class initialises, so Platform.INSTANCE must already answer
	 * configDir() before ClientConfig is first touched.
	 */
	private static final Path FILE = Platform.INSTANCE.configDir().resolve("downfall-client.json");

	public static final class SkillSettings {
		/** 0 = the skill's default */
		public float size = 0;
		/**
		 * settings() never adjusts this value; it goes to StrikeParams exactly as stored.
		 */
		public float damage = -1;
		/** speed multiplier, kept between 0.5 and 2 */
		public float speed = 1;
	}

	public static final class SkySettings {
		public boolean customSky = true;
		public boolean clouds = true;
		public int quality = 2;
		/** distance and density multipliers */
		public float cloudDistance = 1;
		public float cloudDensity = 1;
		public boolean cloudShadows = true;
		public float haze = 1;
		public float celestial = 1;
		public boolean reactive = true;
		public int ruptureQuality = 2;
		public float disturbanceDistance = 1;
		public int maxDisturbances = 32;
		public float vaporDensity = 1;
		public float recovery = 1;
		public float shockwaves = 1;
		public int trailQuality = 2;
		public boolean cinematicSky = true;
		public boolean cinematicOverrides = true;
		public boolean autoQuality = true;
		public float resolution = 1;
		public float effectDistance = 1;
		public int particleBudget = 400;
		public boolean shaderPackClouds = true;
		public float volume = 1;
		public boolean debugOverlay = false;
	}

	/**
	 * Keyed by skill id. Insertion order is kept, so the JSON lists skills in the order they were
	 * first asked for.
	 */
	public Map<String, SkillSettings> skills = new LinkedHashMap<>();
	public SkySettings sky = new SkySettings();
	/** multiplier on flashes */
	public float flashIntensity = 1;
	/** multiplier on the camera shake */
	public float shakeIntensity = 1;
	public boolean reducedMotion = false;
	public boolean reducedFlashing = false;

	/**
	 * Stored as an enum ordinal, so reordering Skill changes which skill a saved file points to;
	 * selectedSkill() resolves it through Skill.byIndex.
	 */
	public int selected = Skill.CORING_BEAM.ordinal();
	/** whether cutscenes play; sent with every cast */
	public boolean cutscenes = true;
	public boolean impactFrames = true;

	/**
	 * load() replaces this object, so a reference taken from get() before a load no longer reaches
	 * the live settings.
	 */
	private static ClientConfig instance = new ClientConfig();
	public static ClientConfig get() { return instance; }

	public Skill selectedSkill() { return Skill.byIndex(selected); }

	public SkillSettings settings(Skill skill) {
		// A new entry starts at the skill's default size and at the field defaults for damage and
		// speed.
		SkillSettings settings = skills.computeIfAbsent(skill.id, id -> {
			SkillSettings fresh = new SkillSettings();
			fresh.size = skill.defaultSize;
			return fresh;
		});
		// A stored size of 0 or below falls back to defaultSize, and then clampSize bounds it. The
		// fixed value is written back into the map entry, so the next save persists it.
		settings.size = skill.clampSize(settings.size <= 0 ? skill.defaultSize : settings.size);
		// Speed of 0 or below becomes 1, then it is clamped: 3 becomes 2, and 0.2 becomes 0.5.
		settings.speed = class_3532.method_15363(settings.speed <= 0 ? 1f : settings.speed, 0.5f, 2f);
		return settings;
	}

	/** The tunable parameters, attached to every cast request. */
	public StrikeParams params(Skill skill) {
		SkillSettings settings = settings(skill);
		return new StrikeParams(settings.size, settings.damage, settings.speed, cutscenes);
	}

	public static void load() {
		// With no file the defaults stay, and nothing is written until save() is called.
		if (Files.exists(FILE)) {
			try (Reader reader = Files.newBufferedReader(FILE)) {
				ClientConfig loaded = GSON.fromJson(reader, ClientConfig.class);
				if (loaded != null) {
					// An explicit JSON null for either section would leave the field null, so both
					// get fresh objects before the instance is published.
					if (loaded.skills == null) loaded.skills = new LinkedHashMap<>();
					if (loaded.sky == null) loaded.sky = new SkySettings();
					instance = loaded;
				}
			} catch (IOException | RuntimeException e) {
				// RuntimeException also catches malformed JSON from Gson, so a broken file falls
				// back to the current instance instead of crashing.
				Downfall.LOGGER.warn("Could not read {}, using defaults", FILE, e);
			}
		}
	}

	public static void save() {
		try {
			// Creates the config directory first, so the first save works on a fresh install.
			Files.createDirectories(FILE.getParent());
			try (Writer writer = Files.newBufferedWriter(FILE)) {
				GSON.toJson(instance, writer);
			}
		} catch (IOException e) {
			Downfall.LOGGER.warn("Could not write {}", FILE, e);
		}
	}
}
