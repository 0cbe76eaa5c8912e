// Stand-in for Minecraft's sound/SoundEvents (class_3417). Only the sounds the mod names; the name table
// gives no readable names, so their ids carry the field's name.
package net.minecraft;

public final class class_3417 {
	private class_3417() {}

	public static final class_3414 field_15102 = class_3414.method_47908(class_2960.method_60656("standin.field_15102"));
	public static final class_3414 field_15161 = class_3414.method_47908(class_2960.method_60656("standin.field_15161"));
	public static final class_3414 field_19195 = class_3414.method_47908(class_2960.method_60656("standin.field_19195"));
	public static final class_6880<class_3414> field_14581 = class_6880.method_40223(class_3414.method_47908(class_2960.method_60656("standin.field_14581")));
	public static final class_6880<class_3414> field_21866 = class_6880.method_40223(class_3414.method_47908(class_2960.method_60656("standin.field_21866")));
	public static final class_6880.class_6883<class_3414> field_15015 = new class_6880.class_6883<>(
			class_5321.method_29179(class_7924.SOUND_EVENT, class_2960.method_60656("standin.field_15015")),
			class_3414.method_47908(class_2960.method_60656("standin.field_15015")));
}
