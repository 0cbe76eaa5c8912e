// Stand-in for Minecraft's sound/BlockSoundGroup (class_2498): names only, no sounds are played.
package net.minecraft;

public class class_2498 {
	final String name;
	final float volume;
	final float pitch;
	final class_3414[] sounds;

	/**
	 * Groups made from a name alone carry no sound events here, while each of the game's constants
	 * holds break, step, place, hit and fall sounds.
	 */
	private class_2498(String name) { this(name, 1.0F, 1.0F); }

	private class_2498(String name, float volume, float pitch, class_3414... sounds) {
		this.name = name; this.volume = volume; this.pitch = pitch; this.sounds = sounds;
	}

	public class_2498(float volume, float pitch, class_3414 breakSound, class_3414 stepSound, class_3414 placeSound, class_3414 hitSound, class_3414 fallSound) {
		this("custom", volume, pitch, breakSound, stepSound, placeSound, hitSound, fallSound);
	}

	public static final class_2498 field_11526 = new class_2498("SAND");
	public static final class_2498 field_11533 = new class_2498("METAL");
	public static final class_2498 field_11537 = new class_2498("GLASS");
	public static final class_2498 field_11543 = new class_2498("WOOL");
	public static final class_2498 field_22143 = new class_2498("BASALT");
	public static final class_2498 field_22150 = new class_2498("NETHERITE");
	public static final class_2498 field_22152 = new class_2498("NETHER_STEM");
	public static final class_2498 field_27197 = new class_2498("AMETHYST_BLOCK");
	public static final class_2498 field_28700 = new class_2498("ROOTED_DIRT");
	public static final class_2498 field_29033 = new class_2498("DEEPSLATE");
	static final class_2498 STONE = new class_2498("STONE");
}
