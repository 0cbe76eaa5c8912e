// Stand-in for Fabric Loader's game class loader (Knot): a plain class loader that defines the game's
// and the mods' classes itself, child first, passing each class's bytes through Mixin's transformer.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class KnotClassLoader extends URLClassLoader {
	/** Packages that come from the parent: the JDK, this launcher, Mixin and the plain libraries. */
	private static final String[] PARENT = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.xml.", "org.w3c.",
			"net.fabricmc.loader.impl.", "org.spongepowered.", "org.objectweb.", "com.google.", "org.slf4j.",
			"org.lwjgl.", "org.joml.", "it.unimi.", "org.jspecify.", "org.junit.", "org.opentest4j.", "org.apache."};

	static {
		registerAsParallelCapable();
	}

	IMixinTransformer transformer;

	public KnotClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	/** The game's and the mods' classes: everything that is not the parent's. */
	static boolean isOwn(String name) {
		for (String p : PARENT) {
			if (name.startsWith(p)) return false;
		}
		return true;
	}

	/** The class file's bytes as they are on the class path, or null. */
	byte[] rawBytes(String name) throws IOException {
		// Bytes come only through the parent's class path; Fabric Loader also reads mod jars it
		// finds and applies access wideners while loading.
		try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
			return in == null ? null : in.readAllBytes();
		}
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!isOwn(name)) return super.loadClass(name, resolve);
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				byte[] bytes;
				try {
					bytes = rawBytes(name);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
				if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
				if (bytes == null) throw new ClassNotFoundException(name);
				c = defineClass(name, bytes, 0, bytes.length);
			}
			if (resolve) resolveClass(c);
			return c;
		}
	}
}
