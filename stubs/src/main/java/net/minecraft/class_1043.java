// Stand-in for Minecraft's client/texture/NativeImageBackedTexture (class_1043): a texture made from an image in
// memory.
package net.minecraft;

public class class_1043 extends class_1044 {
	private class_1011 image;

	/**
	 * Nothing is uploaded here; the game's texture uploads the image to OpenGL when it is made.
	 */
	public class_1043(class_1011 image) { this.image = image; }

	@Override
	public void close() {
		if (image != null) image.close();
		image = null;
		super.close();
	}
}
