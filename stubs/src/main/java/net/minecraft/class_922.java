// Stand-in for Minecraft's client/render/entity/LivingEntityRenderer (class_922): draws a living entity: its
// model in the layer of its texture, then its feature renderers, in one pose; and the packed overlay for an
// entity (red while hurt or dying, white flash amount u).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
	protected M field_4737;
	protected final List<class_3887<T, M>> field_4738 = new ArrayList<>();

	public class_922(class_5617.class_5618 context, M model, float shadowRadius) {
		super(context);
		this.field_4737 = model;
	}

	public final boolean method_4046(class_3887<T, M> feature) { return field_4738.add(feature); }

	@Override
	public M method_4038() { return field_4737; }

	@Override
	public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
		method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
	}

	/** The model (turned upright, feet at the origin), then the features, in one pushed pose. */
	public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
		matrices.method_22903();
		matrices.method_22905(-1.0F, -1.0F, 1.0F);
		matrices.method_46416(0.0F, -1.501F, 0.0F);
		// Invisible-but-seen and glowing entities get no translucent or outline layer here, unlike
		// the game.
		class_1921 layer = method_24302(entity, !entity.method_5767(), false, false);
		if (layer != null) field_4737.method_60879(matrices, vertexConsumers.getBuffer(layer), light, method_23622(entity, 0.0F));
		for (class_3887<T, M> feature : field_4738) {
			// Walk animation and head angles pass as zero.
			feature.method_4199(matrices, vertexConsumers, light, entity, 0.0F, 0.0F, tickDelta, entity.field_6012 + tickDelta, 0.0F, 0.0F);
		}
		matrices.method_22909();
		super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
	}

	/** The model's layer with the entity's texture; none when the body is not shown. */
	protected class_1921 method_24302(T entity, boolean showBody, boolean translucent, boolean showOutline) {
		class_2960 texture = method_3931(entity);
		return showBody || translucent ? field_4737.method_23500(texture) : null;
	}

	public static int method_23622(class_1309 entity, float whiteOverlayProgress) {
		int u = (int) (whiteOverlayProgress * 15.0F);
		// The game tests deathTime > 0 here, not aliveness.
		int v = entity.field_6235 > 0 || !entity.method_5805() ? 3 : 10;
		return u | v << 16;
	}
}
