// Stand-in for Minecraft's server/command/CommandOutput (class_2165): where command feedback goes.
package net.minecraft;

public interface class_2165 {
	void method_43496(class_2561 message);
}
