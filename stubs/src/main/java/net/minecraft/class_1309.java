// Stand-in for Minecraft's entity/LivingEntity (class_1309): health, death, equipment and status effects.
package net.minecraft;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 implements class_9460 {
	private float health = 20.0F;
	private boolean dead;
	private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
	private final Map<class_6880<?>, class_1293> effects = new LinkedHashMap<>();

	protected class_1309(class_1299<?> type, class_1937 world) { super(type, world); }

	float health() { return health; }

	/**
	 * Clamped to a fixed 20 here, unlike Minecraft, which clamps to the entity's max health.
	 */
	public void method_6033(float health) { this.health = class_3532.method_15363(health, 0.0F, 20.0F); }

	@Override
	public boolean method_5805() { return !method_31481() && health > 0.0F; }

	@Override
	public boolean method_5643(class_1282 source, float amount) {
		if (method_37908() == null || dead || health <= 0.0F) return false;
		if (!net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
		method_6033(health - amount);
		if (health <= 0.0F) method_6078(source);
		return true;
	}

	public void method_6078(class_1282 source) {
		// Death here only sets the flag, unlike Minecraft, which also drops loot and experience.
		if (dead) return;
		dead = true;
	}

	public boolean method_6092(class_1293 effect) {
		effects.put(effect.type(), effect);
		return true;
	}

	Map<class_6880<?>, class_1293> effects() { return effects; }

	public boolean method_6109() { return false; }

	@Override
	public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }

	@Override
	public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }

	public final class_8080 field_42108 = new class_8080();
	public float field_6283;
	public float field_6220;
	public int field_6235;
	private class_1799 mainHand = class_1799.field_8037;
	private class_1799 offHand = class_1799.field_8037;

	public class_1799 method_6047() { return mainHand; }
	public class_1799 method_6079() { return offHand; }
	/** Stand-in: puts a stack in the main hand. */
	public void standInSetMainHand(class_1799 stack) { this.mainHand = stack; }
	public float method_6055(float tickDelta) { return 0.0F; }
	public boolean method_6115() { return false; }
	public boolean method_6059(class_6880<class_1291> effect) { return effects.containsKey(effect); }
}
