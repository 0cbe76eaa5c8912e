// Stand-in for Minecraft's client/gui/DrawContext (class_332): HUD and screen drawing. There is no renderer:
// shapes, textures and items draw nothing, and text drawn here is recorded as plain strings, in order, with where
// it starts on the screen (the pose applied), so it can be read back.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joml.Vector3f;

public class class_332 {
	private final class_310 client;
	private final class_4587 matrices = new class_4587();
	private final List<String> drawnText = Collections.synchronizedList(new ArrayList<>());
	private final List<String> drawnAt = Collections.synchronizedList(new ArrayList<>());

	public class_332(class_310 client) { this.client = client; }

	/** Stand-in: the strings drawn with this context so far, in the order they were drawn. */
	public List<String> standInDrawnText() {
		synchronized (drawnText) { return new ArrayList<>(drawnText); }
	}

	/** Stand-in: the strings drawn so far, each after its x and y in GUI coordinates ("12 40 text"). */
	public List<String> standInDrawnTextAt() {
		synchronized (drawnAt) { return new ArrayList<>(drawnAt); }
	}

	private void record(String text, int x, int y) {
		drawnText.add(text);
		Vector3f at = matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, 0.0F));
		drawnAt.add(Math.round(at.x) + " " + Math.round(at.y) + " " + text);
	}

	public class_4587 method_51448() { return matrices; }

	public int method_51421() { return client.method_22683().standInScaledWidth(); }

	public int method_51443() { return client.method_22683().standInScaledHeight(); }

	/** Draws a string; returns the x just after it, as the game does. */
	public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
		if (text == null) return 0;
		record(text, x, y);
		return x + textRenderer.method_1727(text) + (shadow ? 1 : 0);
	}

	public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
		String s = text.standInString();
		record(s, x, y);
		return x + textRenderer.method_1727(s) + (shadow ? 1 : 0);
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {}
	public void method_49601(int x, int y, int width, int height, int color) {}
	public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight,
			int textureWidth, int textureHeight) {}
	public void method_51427(class_1799 item, int x, int y) {}
	public void method_44379(int x1, int y1, int x2, int y2) {}
	public void method_44380() {}
	public void method_51452() {}
}
