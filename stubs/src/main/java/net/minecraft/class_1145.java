// Stand-in for Minecraft's client/sound/SoundInstanceListener (class_1145): told of each sound that starts. The
// method's name and its second parameter (the sound's weighted set, class_1146) are not in the name table;
// the stand-in passes null for the set.
package net.minecraft;

@FunctionalInterface
public interface class_1145 {
	void onSoundPlayed(class_1113 sound, Object soundSet, float range);
}
