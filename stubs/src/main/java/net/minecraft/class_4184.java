// Stand-in for Minecraft's client/render/Camera (class_4184): where the view is and where it looks. update()
// puts it at the focused entity's eyes with that entity's rotation; position and rotation are kept as set,
// and the look, up and left vectors follow the rotation.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
	private class_1922 area;
	private class_1297 focusedEntity;
	private class_243 pos = class_243.field_1353;
	private boolean field_18719;
	private float field_18717;
	private float field_18718;
	private final Quaternionf field_21518 = new Quaternionf();
	private final Vector3f field_18714 = new Vector3f(0.0F, 0.0F, 1.0F);
	private final Vector3f field_18715 = new Vector3f(0.0F, 1.0F, 0.0F);
	private final Vector3f field_18716 = new Vector3f(1.0F, 0.0F, 0.0F);

	/**
	 * tickDelta and inverseView go unused and thirdPerson is only stored, so the view always sits
	 * at the eyes; the game's Camera interpolates by tickDelta, turns round for inverseView and
	 * moves back in third person.
	 */
	public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
		this.area = area;
		this.focusedEntity = focusedEntity;
		this.field_18719 = thirdPerson;
		method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
		method_19322(focusedEntity.method_33571());
	}

	protected void method_19322(class_243 pos) { this.pos = pos; }

	/** Yaw 0 looks toward +z, positive pitch looks down, as the game's angles do. */
	protected void method_19325(float yaw, float pitch) {
		this.field_18717 = pitch;
		this.field_18718 = yaw;
		field_21518.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180.0F), -pitch * ((float) Math.PI / 180.0F), 0.0F);
		new Vector3f(0.0F, 0.0F, -1.0F).rotate(field_21518, field_18714);
		new Vector3f(0.0F, 1.0F, 0.0F).rotate(field_21518, field_18715);
		new Vector3f(-1.0F, 0.0F, 0.0F).rotate(field_21518, field_18716);
	}

	public class_243 method_19326() { return pos; }

	public float method_19330() { return field_18718; }

	public float method_19329() { return field_18717; }
	public class_1297 method_19331() { return focusedEntity; }
	public class_5636 method_19334() { return class_5636.field_27888; }
	public Vector3f method_19335() { return field_18714; }
	public Vector3f method_19336() { return field_18715; }
	public Vector3f method_35689() { return field_18716; }
	public Quaternionf method_23767() { return field_21518; }
}
