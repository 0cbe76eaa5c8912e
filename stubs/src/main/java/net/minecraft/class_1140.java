// Stand-in for Minecraft's client/sound/SoundSystem (class_1140): the sound engine. There is no sound device, so
// it never starts: nothing plays and no sound has a source.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1140 {
	private final Map<class_1113, class_4235.class_4236> field_18950 = new HashMap<>();

	void play(class_1113 sound) {}

	void stop(class_1113 sound) {}

	boolean isPlaying(class_1113 sound) { return field_18950.containsKey(sound); }
}
