// Stand-in for Minecraft's client/sound/SoundManager (class_1144): plays, stops and queries sounds through the
// sound engine, which (no sound device) plays nothing: a sound is never playing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
	private final class_1140 field_5590 = new class_1140();
	private final List<class_1145> listeners = new ArrayList<>();

	public void method_4873(class_1113 sound) { field_5590.play(sound); }

	public void method_4870(class_1113 sound) { field_5590.stop(sound); }

	public boolean method_4877(class_1113 sound) { return field_5590.isPlaying(sound); }

	/**
	 * Listeners are only stored here and are never called, unlike Minecraft, where each one is
	 * told as a sound starts.
	 */
	public void method_4878(class_1145 listener) { listeners.add(listener); }
}
