// Stand-in for the few vanilla commands an operator needs on the stand-in's console: /tp <x> <y> <z>
// [<yaw> <pitch>] and /item replace entity @s armor.head with <item>.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

public final class StandInCommands {
	private StandInCommands() {}

	private static int teleport(com.mojang.brigadier.context.CommandContext<class_2168> ctx, float yaw, float pitch)
			throws com.mojang.brigadier.exceptions.CommandSyntaxException {
		class_3222 player = ctx.getSource().method_9207();
		float x = FloatArgumentType.getFloat(ctx, "x"), y = FloatArgumentType.getFloat(ctx, "y"), z = FloatArgumentType.getFloat(ctx, "z");
		player.method_14251(player.method_51469(), x, y, z, yaw, pitch);
		ctx.getSource().method_9226(() -> class_2561.method_43470("Teleported Operator to " + x + ", " + y + ", " + z), true);
		return 1;
	}

	public static void register(CommandDispatcher<class_2168> dispatcher) {
		// Only absolute coordinates are taken, with no target entity and no ~ or ^. When yaw and
		// pitch are left out, this sets both to 0, while vanilla /tp keeps the player's facing.
		dispatcher.register(class_2170.method_9247("tp").requires(s -> s.method_9259(2))
				.then(class_2170.method_9244("x", FloatArgumentType.floatArg(-3.0E7F, 3.0E7F))
						.then(class_2170.method_9244("y", FloatArgumentType.floatArg(-2.0E4F, 2.0E4F))
								.then(class_2170.method_9244("z", FloatArgumentType.floatArg(-3.0E7F, 3.0E7F)).executes(ctx -> teleport(ctx, 0.0F, 0.0F))
										.then(class_2170.method_9244("yaw", FloatArgumentType.floatArg(-180.0F, 180.0F))
												.then(class_2170.method_9244("pitch", FloatArgumentType.floatArg(-90.0F, 90.0F)).executes(ctx ->
														teleport(ctx, FloatArgumentType.getFloat(ctx, "yaw"), FloatArgumentType.getFloat(ctx, "pitch")))))))));
		// Only this one path, with a bare item id, is taken; vanilla also takes other slots and
		// targets, a count and components.
		dispatcher.register(class_2170.method_9247("item").requires(s -> s.method_9259(2))
				.then(class_2170.method_9247("replace").then(class_2170.method_9247("entity").then(class_2170.method_9247("@s")
						.then(class_2170.method_9247("armor.head").then(class_2170.method_9247("with")
								.then(class_2170.method_9244("item", StringArgumentType.greedyString()).executes(ctx -> {
									class_3222 player = ctx.getSource().method_9207();
									class_2960 id = class_2960.method_60654(StringArgumentType.getString(ctx, "item"));
									class_1792 item = ((class_2378.StandInRegistry<class_1792>) class_7923.field_41178).get(id);
									if (item == null) {
										ctx.getSource().method_9213(class_2561.method_43470("Unknown item '" + id + "'"));
										return 0;
									}
									player.method_5673(class_1304.field_6169, new class_1799(item));
									ctx.getSource().method_9226(() -> class_2561.method_43470("Replaced the head slot of Operator with " + id), true);
									return 1;
								}))))))));
	}
}
