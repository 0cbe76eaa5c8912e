// Stand-in for Minecraft's client/sound/SoundInstance (class_1113): one sound to be played, with where and how.
package net.minecraft;

public interface class_1113 {
	class_2960 method_4775();
	class_1111 method_4776();
	class_3419 method_4774();
	boolean method_4786();
	boolean method_4787();
	float method_4781();
	float method_4782();
	double method_4784();
	double method_4779();
	double method_4778();

	default boolean method_4785() { return false; }

	/**
	 * Stand-in for SoundInstance$AttenuationType (class_1114), in declaration order: none (#0), linear (#1).
	 */
	enum class_1114 {
		field_5478,
		field_5476
	}
}
