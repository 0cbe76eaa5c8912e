// Stand-in for Minecraft's client/sound/AbstractSoundInstance (class_1102): a sound instance's plain fields.
// Its sound file is the one named like the sound event (no sounds.json is read).
package net.minecraft;

public abstract class class_1102 implements class_1113 {
	protected final class_2960 id;
	protected final class_3419 category;
	protected final class_5819 random;
	protected float field_5442 = 1.0F;
	protected float field_5441 = 1.0F;
	protected double field_5439;
	protected double field_5450;
	protected double field_5449;
	protected boolean field_5446;
	protected int field_5451;
	protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;
	protected boolean field_18936;

	protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
		this(sound.method_14833(), category, random);
	}

	protected class_1102(class_2960 id, class_3419 category, class_5819 random) {
		this.id = id;
		this.category = category;
		this.random = random;
	}

	@Override public class_2960 method_4775() { return id; }
	/**
	 * Returns a new sound built from the event id on each call and never null. The game's sound
	 * instance returns the sound picked from the event's sound set when the sound system looks it
	 * up, and null before that.
	 */
	@Override public class_1111 method_4776() { return new class_1111(id); }
	@Override public class_3419 method_4774() { return category; }
	@Override public boolean method_4786() { return field_5446; }
	@Override public boolean method_4787() { return field_18936; }
	@Override public float method_4781() { return field_5442; }
	@Override public float method_4782() { return field_5441; }
	@Override public double method_4784() { return field_5439; }
	@Override public double method_4779() { return field_5450; }
	@Override public double method_4778() { return field_5449; }

	@Override
	public String toString() { return "SoundInstance[" + id + "]"; }
}
