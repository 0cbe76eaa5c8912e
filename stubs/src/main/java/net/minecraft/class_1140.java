// Stand-in for Minecraft's client/sound/SoundSystem (class_1140): the sound engine. There is no sound device, so
// no sound has a source: each sound played prints one line, "[sound] <id> <volume> <pitch>", as it would play.
package net.minecraft;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class class_1140 {
	private final Map<class_1113, class_4235.class_4236> field_18950 = new HashMap<>();

	/** Plays the sound at its adjusted volume and pitch (a sound at volume 0 is skipped). */
	void play(class_1113 sound) {
		float volume = method_4853(sound);
		if (volume <= 0.0F) return;
		float pitch = class_3532.method_15363(sound.method_4782(), 0.5F, 2.0F);
		System.out.printf(Locale.ROOT, "[sound] %s %.2f %.2f%n", sound.method_4775(), volume, pitch);
	}

	/** The sound's volume times its category's volume option (1 here), within 0..1. */
	private float method_4853(class_1113 sound) { return class_3532.method_15363(sound.method_4781(), 0.0F, 1.0F); }

	/**
	 * Stopping does nothing in this stub, unlike Minecraft, where the sound's source is stopped
	 * and the sound leaves the playing set.
	 */
	void stop(class_1113 sound) {}

	boolean isPlaying(class_1113 sound) { return field_18950.containsKey(sound); }
}
