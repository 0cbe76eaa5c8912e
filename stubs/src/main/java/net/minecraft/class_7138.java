// Stand-in for Minecraft's world/gen/noise/NoiseConfig (class_7138). Passed along only.
package net.minecraft;

public final class class_7138 {
	class_7138() {}
}
