// Stand-in for Minecraft's server/world/ServerLightingProvider (class_3227). The stand-in computes no light:
// each lighting step completes at once with the chunk it was given.
package net.minecraft;

import java.util.concurrent.CompletableFuture;

public class class_3227 extends class_3568 {
	class_3227() {}

	public CompletableFuture<class_2791> method_51285(class_2791 chunk, boolean bl) { return CompletableFuture.completedFuture(chunk); }

	public CompletableFuture<class_2791> method_17310(class_2791 chunk, boolean excludeBlocks) { return CompletableFuture.completedFuture(chunk); }

	protected void method_20386(class_1923 pos) {}
}
