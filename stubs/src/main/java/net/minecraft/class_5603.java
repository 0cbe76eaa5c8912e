// Stand-in for Minecraft's client/model/ModelTransform (class_5603): a model part's pivot (in model pixels) and
// rotation (radians). The rotation fields are not in the name table and carry readable stand-in names.
package net.minecraft;

public final class class_5603 {
	public static final class_5603 field_27701 = new class_5603(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

	public final float field_27702;
	public final float field_27703;
	public final float field_27704;
	public final float pitch;
	public final float yaw;
	public final float roll;

	public class_5603(float pivotX, float pivotY, float pivotZ, float pitch, float yaw, float roll) {
		this.field_27702 = pivotX;
		this.field_27703 = pivotY;
		this.field_27704 = pivotZ;
		this.pitch = pitch;
		this.yaw = yaw;
		this.roll = roll;
	}
}
