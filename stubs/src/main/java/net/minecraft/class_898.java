// Stand-in for Minecraft's client/render/entity/EntityRenderDispatcher (class_898): holds a renderer for each
// entity type, made anew at each resource reload (Fabric API's living-entity feature callback fires for each
// living one as it is made), and draws an entity with its type's renderer. The stand-in makes the player's
// renderer only; types without one are not drawn. standInRender is WorldRenderer's entity pass.
package net.minecraft;

import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;

public class class_898 {
	private Map<class_1299<?>, class_897<?>> renderers = Map.of();

	/** The resource reload: the renderers are made again. */
	public void method_14491(class_3300 manager) {
		class_5617.class_5618 context = new class_5617.class_5618();
		// Only the wide-armed player renderer is made; the game also makes a slim one.
		class_1007 player = new class_1007(context, false);
		LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(class_1299.PLAYER, player,
				new LivingEntityFeatureRendererRegistrationCallback.RegistrationHelper() {
					@Override
					@SuppressWarnings("unchecked")
					public <T extends class_1309> void register(class_3887<T, ? extends class_583<T>> feature) {
						player.method_4046((class_3887<class_742, class_591<class_742>>) (Object) feature);
					}
				}, context);
		renderers = Map.of(class_1299.PLAYER, player);
	}

	@SuppressWarnings("unchecked")
	public <T extends class_1297> class_897<? super T> method_3953(T entity) {
		// Null for non-player types; the game has a renderer for every type.
		return (class_897<? super T>) renderers.get(entity.method_5864());
	}

	/** Draws the entity at x, y, z from the camera. */
	public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
			class_4587 matrices, class_4597 vertexConsumers, int light) {
		class_897<? super E> renderer = method_3953(entity);
		if (renderer == null) return;
		matrices.method_22903();
		matrices.method_46416((float) x, (float) y, (float) z);
		// The game's dispatcher also applies the renderer's position offset and draws fire, shadow
		// and hitboxes here.
		renderer.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
		matrices.method_22909();
	}

	/**
	 * Stand-in: WorldRenderer's entity pass: each entity of the world, but the camera's own in first person, at
	 * full light, into vertex sinks that keep nothing.
	 */
	public void standInRender(class_638 world, class_4184 camera, float tickDelta) {
		class_287 sink = new class_287(new class_9799(256), null, null);
		class_243 at = camera.method_19326();
		boolean firstPerson = class_310.method_1551().field_1690.standInPerspective() == class_5498.field_26664;
		for (class_1297 entity : world.method_18112()) {
			if (entity == camera.method_19331() && firstPerson) continue;
			method_3954(entity, entity.method_23317() - at.field_1352, entity.method_23318() - at.field_1351,
					entity.method_23321() - at.field_1350, entity.method_36454(), tickDelta, new class_4587(), layer -> sink, 0xF000F0);
		}
	}
}
