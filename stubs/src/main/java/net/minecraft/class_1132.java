// Stand-in for Minecraft's server/integrated/IntegratedServer (class_1132): the server a single-player client
// runs in its own process.
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
	public class_1132(Path worldDir) { super(worldDir); }
}
