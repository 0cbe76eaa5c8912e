// Stand-in for Minecraft's client/sound/PositionedSoundInstance (class_1109): a sound played once, at a place
// or (master/UI sounds) relative to the listener.
package net.minecraft;

public class class_1109 extends class_1102 {
	public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat, int repeatDelay,
			class_1113.class_1114 attenuationType, double x, double y, double z, boolean relative) {
		super(id, category, random);
		this.field_5442 = volume;
		this.field_5441 = pitch;
		this.field_5439 = x;
		this.field_5450 = y;
		this.field_5449 = z;
		this.field_5446 = repeat;
		this.field_5451 = repeatDelay;
		this.field_5440 = attenuationType;
		this.field_18936 = relative;
	}

	public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
		return new class_1109(sound.method_14833(), class_3419.field_15250, volume, pitch, class_5819.method_43047(), false, 0,
				class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true);
	}
}
