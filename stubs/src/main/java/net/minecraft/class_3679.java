// Stand-in for Minecraft's client/gl/ShaderProgramSetupView (class_3679): a linked GL program's id.
package net.minecraft;

public interface class_3679 {
	int method_1270();
}
