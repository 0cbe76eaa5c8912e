// Stand-in for Minecraft's util/WorldSavePath (class_5218): a path inside a world's save folder.
package net.minecraft;

public final class class_5218 {
	public static final class_5218 field_24188 = new class_5218(".");

	private final String relativePath;

	private class_5218(String relativePath) { this.relativePath = relativePath; }

	/** Stand-in: the path relative to the world's folder. */
	public String standInRelativePath() { return relativePath; }
}
