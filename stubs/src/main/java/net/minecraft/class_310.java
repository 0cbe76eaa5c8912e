// Stand-in for Minecraft's client/MinecraftClient (class_310): the game client, one per process. It holds the
// options, the world and player it is in, the open screen (which keys go to) and the client parts (renderers,
// sounds, textures) that the stand-in keeps without a window or sound device. The stand-in client makes it and
// sets the world, player and server.
package net.minecraft;

import java.io.File;
import java.util.Locale;

public class class_310 extends class_1255 {
	public static final boolean field_1703 = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
	private static class_310 instance;

	private final Thread thread;
	public final File field_1697;
	public final class_315 field_1690;
	public final class_327 field_1772 = new class_327();
	public final class_757 field_1773;
	public final class_761 field_1769 = new class_761();
	public final class_702 field_1713 = new class_702();
	public final class_312 field_1729 = new class_312(this);
	private final class_898 entityRenderDispatcher = new class_898();
	private final class_329 inGameHud = new class_329();
	private final class_1144 soundManager = new class_1144();
	private final class_1060 textureManager = new class_1060();
	private final class_1041 window = new class_1041();
	private final class_276 framebuffer;
	private final class_9779 renderTickCounter = new class_9779();
	private final class_324 blockColors = new class_324();
	private final class_776 blockRenderManager = new class_776();
	private final class_3300 resourceManager;
	public class_638 field_1687;
	public class_746 field_1724;
	public class_437 field_1755;
	private class_634 networkHandler;
	private class_1132 server;
	private class_642 serverEntry;
	private boolean paused;
	/**
	 * Nothing here ever sets this to false, so the client always reads as focused.
	 */
	private boolean windowFocused = true;
	/**
	 * Fixed at 60 and never updated, unlike the game, which counts the frames drawn each second.
	 */
	private int currentFps = 60;

	public class_310(File runDirectory, class_3300 resourceManager) {
		instance = this;
		this.thread = Thread.currentThread();
		this.field_1697 = runDirectory;
		this.resourceManager = resourceManager;
		this.field_1690 = new class_315(runDirectory);
		this.field_1773 = new class_757(this);
		this.framebuffer = new class_6367(window.standInWidth(), window.standInHeight(), true, field_1703);
	}

	public static class_310 method_1551() { return instance; }

	@Override
	protected Thread getThread() { return thread; }

	/** Stand-in: the in-game HUD. */
	public class_329 standInHud() { return inGameHud; }

	/** Stand-in: sets the connection, integrated server and server entry of the session (nulls when leaving). */
	public void standInConnect(class_634 networkHandler, class_1132 server, class_642 serverEntry) {
		this.networkHandler = networkHandler;
		this.server = server;
		this.serverEntry = serverEntry;
	}

	/** Stand-in: pauses or resumes the game, as the pause menu would. */
	public void standInSetPaused(boolean paused) { this.paused = paused; }

	/** Enters a world: the loading screen is shown while the switch happens, then the world is set. */
	public void method_1481(class_638 world, class_434.class_9678 reason) {
		method_18098(new class_434(() -> false, reason));
		this.field_1687 = world;
	}

	/** Shows a screen for the moment the client is busy (the game draws one frame of it). */
	public void method_18098(class_437 screen) {
		// No frame is drawn; this only opens the screen, as method_1507 does.
		method_1507(screen);
	}

	/** Opens the screen (null: back to the game); the cursor goes to the middle of the window. */
	public void method_1507(class_437 screen) {
		// The replaced screen is not told it was removed, and null is kept as it is. The game
		// calls removed() on the old screen, and when there is no world it opens the title screen
		// in place of null.
		this.field_1755 = screen;
		field_1729.standInCentre();
		if (screen != null) screen.standInOpen(this, window.standInScaledWidth(), window.standInScaledHeight());
	}

	/**
	 * Stand-in for the keyboard's key event (a mouse button goes to the mouse): a press goes to the open screen,
	 * else to the bindings of the key; a release always lets go of the key's bindings.
	 */
	public void standInKey(class_3675.class_306 key, boolean down) {
		if (key.standInIsMouse()) field_1729.standInButton(key.method_1444(), down);
		else if (down && field_1755 != null) field_1755.method_25404(key.method_1444(), 0, 0);
		else class_304.standInKey(key, down);
	}

	/**
	 * Handles the key presses of the tick (hotbar, inventory, attack, use). The stand-in has no vanilla
	 * actions to run, so presses of the vanilla bindings are only consumed.
	 */
	public void method_1508() {
		while (field_1690.field_1886.method_1436()) {}
		while (field_1690.field_1904.method_1436()) {}
		while (field_1690.field_1871.method_1436()) {}
	}

	public boolean method_1493() { return paused; }
	public boolean method_1496() { return server != null; }
	public boolean method_1569() { return windowFocused; }
	public int method_47599() { return currentFps; }
	public class_1132 method_1576() { return server; }
	public class_642 method_1558() { return serverEntry; }
	public class_634 method_1562() { return networkHandler; }
	public class_1144 method_1483() { return soundManager; }
	public class_898 method_1561() { return entityRenderDispatcher; }
	public class_1060 method_1531() { return textureManager; }
	public class_1041 method_22683() { return window; }
	public class_276 method_1522() { return framebuffer; }
	public class_9779 method_60646() { return renderTickCounter; }
	public class_324 method_1505() { return blockColors; }
	public class_776 method_1541() { return blockRenderManager; }
	public class_3300 method_1478() { return resourceManager; }
}
