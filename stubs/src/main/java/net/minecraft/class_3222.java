// Stand-in for Minecraft's server/network/ServerPlayerEntity (class_3222): a player on the stand-in server.
// Its permission level is 4 (the single player's, with cheats on) unless the stand-in host sets it.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
	public final MinecraftServer field_13995;
	public class_3244 field_13987;
	private final String name;
	int permissionLevel = 4;

	public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
		super(class_1299.PLAYER, world);
		this.field_13995 = server;
		this.name = name;
		setUuid(uuid);
		this.field_13987 = new class_3244(this);
	}

	public class_3218 method_51469() { return (class_3218) method_37908(); }

	@Override
	public class_2561 method_5477() { return class_2561.method_43470(name); }

	@Override
	public void method_43496(class_2561 message) { System.out.println(message.getString()); }

	@Override
	public boolean method_5687(int level) { return permissionLevel >= level; }

	/** Damage the player takes is shown on the stand-in's console, with the health left. */
	@Override
	public boolean method_5643(class_1282 source, float amount) {
		if (!super.method_5643(source, amount)) return false;
		System.out.println("[" + name + "] took " + amount + " damage (" + source.messageId() + "), health " + health());
		return true;
	}

	/** The death message goes to every player's chat. */
	@Override
	public void method_6078(class_1282 source) {
		super.method_6078(source);
		class_2561 message = source.deathMessage(this);
		// Always sent to every player here, whereas in the game a game rule can hide death
		// messages.
		for (class_3222 p : field_13995.method_3760().method_14571()) p.method_43496(message);
	}

	/** Moves the player to the given world and place. */
	public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
		class_1937 old = method_37908();
		if (old != world) {
			if (old != null) old.removeEntity(this);
			setWorld(world);
			world.method_8649(this);
		}
		setPos(x, y, z);
		setRotation(yaw, pitch);
		if (old != null && old != world) {
			net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker()
					.afterChangeWorld(this, (class_3218) old, world);
		}
	}
}
