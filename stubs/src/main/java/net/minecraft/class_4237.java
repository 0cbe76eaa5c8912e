// Stand-in for Minecraft's client/sound/SoundLoader (class_4237): opens sound files as streams. There is no
// decoder in the stand-in, so opening fails with the file missing.
package net.minecraft;

import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

public class class_4237 {
	public CompletableFuture<class_4234> method_19744(class_2960 id, boolean repeatInstantly) {
		return CompletableFuture.failedFuture(new FileNotFoundException(id.toString()));
	}
}
