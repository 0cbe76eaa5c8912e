// Stand-in for Minecraft's client/font/TextRenderer (class_327): measures and wraps text. There are no glyphs:
// every character is 6 pixels wide (the default font's common advance), a line is 9 pixels high.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
	public int method_1727(String text) { return text == null ? 0 : text.length() * 6; }

	/** Wraps at spaces so that no line is wider than maxWidth (a single over-long word is cut). */
	public List<class_5481> method_1728(class_5348 text, int maxWidth) {
		List<class_5481> lines = new ArrayList<>();
		for (String paragraph : text.getString().split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ", -1)) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (method_1727(candidate) <= maxWidth || line.length() == 0 && method_1727(word) <= maxWidth) {
					line.setLength(0);
					line.append(candidate);
					continue;
				}
				if (line.length() > 0) {
					String done = line.toString();
					lines.add(() -> done);
					line.setLength(0);
				}
				String rest = word;
				while (method_1727(rest) > maxWidth && rest.length() > 1) {
					int fit = Math.max(1, maxWidth / 6);
					String part = rest.substring(0, fit);
					lines.add(() -> part);
					rest = rest.substring(fit);
				}
				line.append(rest);
			}
			String done = line.toString();
			lines.add(() -> done);
		}
		return lines;
	}
}
