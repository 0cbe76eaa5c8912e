// Stand-in for Minecraft's client/texture/NativeImage (class_1011): an RGBA image in memory with real pixel
// access (colours as ABGR ints, as the game keeps them). Uploading does nothing (nothing of the game's is
// drawn). read() takes PNG and the other formats javax.imageio knows.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class class_1011 implements AutoCloseable {
	private final int width;
	private final int height;
	private int[] pixels;

	/**
	 * useStb is ignored and the pixels are a Java array; the game chooses its native allocator
	 * with it.
	 */
	public class_1011(int width, int height, boolean useStb) {
		if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	public static class_1011 method_4309(InputStream stream) throws IOException {
		BufferedImage read = ImageIO.read(stream);
		if (read == null) throw new IOException("Could not load image: not a known image format");
		class_1011 image = new class_1011(read.getWidth(), read.getHeight(), false);
		for (int y = 0; y < image.height; y++) {
			for (int x = 0; x < image.width; x++) {
				int argb = read.getRGB(x, y);
				image.pixels[y * image.width + x] = (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
			}
		}
		return image;
	}

	public int method_4307() { return width; }
	public int method_4323() { return height; }

	private int index(int x, int y) {
		if (pixels == null) throw new IllegalStateException("Image is not allocated.");
		if (x < 0 || x >= width || y < 0 || y >= height) {
			throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
		}
		return y * width + x;
	}

	public int method_4315(int x, int y) { return pixels[index(x, y)]; }

	public void method_4305(int x, int y, int color) { pixels[index(x, y)] = color; }

	public void method_4301(int level, int offsetX, int offsetY, boolean close) {
		if (close) close();
	}

	public void method_22619(int level, int offsetX, int offsetY, int unpackSkipPixels, int unpackSkipRows, int width, int height,
			boolean blur, boolean clamp, boolean mipmap, boolean close) {
		if (close) close();
	}

	@Override
	public void close() { pixels = null; }

	/**
	 * Stand-in for NativeImage$InternalFormat (class_1013), in declaration order. Only RGBA (#0) is named by
	 * the mod; the others carry readable stand-in names.
	 */
	public enum class_1013 {
		field_5012,
		RGB,
		RG,
		RED
	}
}
