// Stand-in for Minecraft's data packs (the game's resource loading, which the mod does not name): the JSON
// files that the mods on the class path ship under data/<namespace>/.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Only files directly inside dimension/ are listed here. The game also finds dimension files in
 * subfolders, giving ids such as ns:a/b.
 */
public final class DataPacks {
	private DataPacks() {}

	/** data/<namespace>/<path>.json as JSON, or null where no mod ships it. */
	@Nullable
	static JsonObject json(class_2960 id, String kind) {
		try (InputStream in = DataPacks.class.getClassLoader().getResourceAsStream("data/" + id.method_12836() + "/" + kind + "/" + id.method_12832() + ".json")) {
			if (in == null) return null;
			try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(r).getAsJsonObject();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The ids of the dimensions the data packs define (data/<namespace>/dimension/<path>.json). */
	public static List<class_2960> dimensions() {
		List<class_2960> out = new ArrayList<>();
		try {
			for (URL url : Collections.list(DataPacks.class.getClassLoader().getResources("data"))) {
				URI uri = url.toURI();
				if ("jar".equals(uri.getScheme())) {
					try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of())) {
						collect(fs.getPath("data"), out);
					}
				} else {
					collect(Path.of(uri), out);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (java.net.URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	private static void collect(Path data, List<class_2960> out) throws IOException {
		try (Stream<Path> namespaces = Files.list(data)) {
			for (Path ns : namespaces.toList()) {
				Path dir = ns.resolve("dimension");
				if (!Files.isDirectory(dir)) continue;
				try (Stream<Path> files = Files.list(dir)) {
					for (Path f : files.toList()) {
						String name = f.getFileName().toString();
						if (name.endsWith(".json")) out.add(class_2960.method_60655(ns.getFileName().toString().replace("/", ""), name.substring(0, name.length() - 5)));
					}
				}
			}
		}
	}
}
