// Stand-in for Minecraft's entity/effect/StatusEffectInstance (class_1293).
package net.minecraft;

public class class_1293 {
	private final class_6880<class_1291> type;
	final int duration;
	final int amplifier;
	final boolean ambient;
	final boolean showParticles;
	final boolean showIcon;

	public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
		this.type = type; this.duration = duration; this.amplifier = amplifier;
		this.ambient = ambient; this.showParticles = showParticles; this.showIcon = showIcon;
	}

	public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles) {
		this(type, duration, amplifier, ambient, showParticles, showParticles);
	}

	public class_1293(class_6880<class_1291> type, int duration, int amplifier) { this(type, duration, amplifier, false, true); }

	class_6880<class_1291> type() { return type; }
}
