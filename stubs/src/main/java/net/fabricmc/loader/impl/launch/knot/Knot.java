// Stand-in for Fabric Loader's launcher: reads each fabric.mod.json on the class path, sets Mixin up
// over the game class loader with the mixin configs the mods name, opens the client's window, calls the mods'
// entrypoints and then the game's own main, all through that class loader.
package net.fabricmc.loader.impl.launch.knot;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Knot {
	private Knot() {}

	/**
	 * Starts the game on the given side ("server" or "client") with its main class, after the mods'
	 * entrypoints of that side have run.
	 */
	public static void launch(String side, String gameMain, String[] args) throws Exception {
		ClassLoader parent = Knot.class.getClassLoader();
		KnotClassLoader loader = new KnotClassLoader(new URL[0], parent);
		MixinServiceKnot.loader = loader;
		List<JsonObject> mods = new ArrayList<>();
		// Mods are only the fabric.mod.json resources of the parent loader, taken in its order,
		// with no dependency or version checks as Fabric Loader makes.
		for (URL url : Collections.list(parent.getResources("fabric.mod.json"))) {
			try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				mods.add(JsonParser.parseReader(in).getAsJsonObject());
			}
		}
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide("client".equals(side) ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
		for (JsonObject mod : mods) {
			if (!mod.has("mixins")) continue;
			for (JsonElement e : mod.getAsJsonArray("mixins")) {
				if (e.isJsonPrimitive()) {
					Mixins.addConfiguration(e.getAsString());
				} else if (forSide(e.getAsJsonObject(), side)) {
					Mixins.addConfiguration(e.getAsJsonObject().get("config").getAsString());
				}
			}
		}
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		Thread.currentThread().setContextClassLoader(loader);
		// The game client opens its window, and with it its OpenGL context, before the mods start.
		if ("client".equals(side)) loader.loadClass("net.minecraft.class_1041").getMethod("standInOpen").invoke(null);
		// All entrypoints run here before the game's main, whereas Fabric Loader calls them from
		// hooks in the game's own startup; each entry must be a plain class name, not the object
		// form Fabric Loader also accepts.
		for (String kind : "client".equals(side) ? new String[] {"main", "client"} : new String[] {"main", "server"}) {
			for (JsonObject mod : mods) {
				JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
				if (entrypoints == null || !entrypoints.has(kind)) continue;
				for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
					Object entry = loader.loadClass(e.getAsString()).getDeclaredConstructor().newInstance();
					entry.getClass().getMethod("main".equals(kind) ? "onInitialize"
							: "client".equals(kind) ? "onInitializeClient" : "onInitializeServer").invoke(entry);
				}
			}
		}
		loader.loadClass(gameMain).getMethod("main", String[].class).invoke(null, (Object) args);
	}

	private static boolean forSide(JsonObject config, String side) {
		JsonElement env = config.get("environment");
		return env == null || "*".equals(env.getAsString()) || side.equals(env.getAsString());
	}
}
