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
	final java.util.List<class_2561> messages = new java.util.ArrayList<>();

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
	public void method_43496(class_2561 message) { messages.add(message); }

	@Override
	public boolean method_5687(int level) { return permissionLevel >= level; }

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
	}
}
