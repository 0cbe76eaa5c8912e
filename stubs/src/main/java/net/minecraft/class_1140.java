// Stand-in for Minecraft's client/sound/SoundSystem (class_1140): the sound engine. There is no sound device, so
// it never starts: nothing plays and no sound has a source.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1140 {
	private final Map<class_1113, class_4235.class_4236> field_18950 = new HashMap<>();

	/** Plays the sound at its adjusted volume (a sound at volume 0 is skipped); with no device nothing plays. */
	void play(class_1113 sound) {
		method_4853(sound);
	}

	/** The sound's volume times its category's volume option (1 here), within 0..1. */
	private float method_4853(class_1113 sound) { return class_3532.method_15363(sound.method_4781(), 0.0F, 1.0F); }

	void stop(class_1113 sound) {}

	boolean isPlaying(class_1113 sound) { return field_18950.containsKey(sound); }
}
