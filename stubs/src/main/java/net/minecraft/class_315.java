// Stand-in for Minecraft's client/option/GameOptions (class_315): the vanilla key bindings (default keys),
// camera perspective, view distance, HUD hidden, vsync. write() stores every key binding in options.txt
// in the run directory, as "key_<name>:<key>" lines.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class class_315 {
	public final class_304 field_1894 = new class_304("key.forward", 87, "key.categories.movement");
	public final class_304 field_1913 = new class_304("key.left", 65, "key.categories.movement");
	public final class_304 field_1881 = new class_304("key.back", 83, "key.categories.movement");
	public final class_304 field_1849 = new class_304("key.right", 68, "key.categories.movement");
	public final class_304 field_1903 = new class_304("key.jump", 32, "key.categories.movement");
	public final class_304 field_1832 = new class_304("key.sneak", 340, "key.categories.movement");
	public final class_304 field_1867 = new class_304("key.sprint", 341, "key.categories.movement");
	public final class_304 field_1886 = new class_304("key.attack", class_3675.class_306.standInMouse(0), "key.categories.gameplay");
	public final class_304 field_1904 = new class_304("key.use", class_3675.class_306.standInMouse(1), "key.categories.gameplay");
	public final class_304 field_1871 = new class_304("key.pickItem", class_3675.class_306.standInMouse(2), "key.categories.gameplay");
	public boolean field_1842;
	private final class_7172<Boolean> enableVsync = new class_7172<>(true);
	private final class_7172<Integer> viewDistance = new class_7172<>(12);
	private class_5498 perspective = class_5498.field_26664;
	private final File optionsFile;

	/**
	 * Nothing is read from options.txt, so bindings always start at their default keys. The game's
	 * constructor loads the saved options.
	 */
	public class_315(File optionsDir) { this.optionsFile = new File(optionsDir, "options.txt"); }

	/** Stand-in: the current perspective. */
	public class_5498 standInPerspective() { return perspective; }

	public void method_31043(class_5498 perspective) { this.perspective = perspective; }

	public int method_38521() { return viewDistance.method_41753(); }

	/** Stand-in: the view distance option (chunks). */
	public class_7172<Integer> standInViewDistance() { return viewDistance; }

	public class_7172<Boolean> method_42433() { return enableVsync; }

	public void method_1640() {
		// Only vsync, view distance and key bindings are written, without the game's leading
		// version line or its other options.
		List<String> lines = new ArrayList<>();
		lines.add("enableVsync:" + enableVsync.method_41753());
		lines.add("renderDistance:" + viewDistance.method_41753());
		for (class_304 key : class_304.standInAll()) lines.add("key_" + key.standInTranslationKey() + ":" + key.standInBoundKey().standInName());
		try {
			if (optionsFile.getParentFile() != null) Files.createDirectories(optionsFile.getParentFile().toPath());
			Files.write(optionsFile.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.err.println("Failed to save options: " + e);
		}
	}
}
