// Stand-in for Minecraft's client/gui/screen/DownloadingTerrainScreen (class_434): the loading screen shown
// while the client switches worlds. It closes itself on its next tick once its condition holds.
package net.minecraft;

import java.util.function.BooleanSupplier;

public class class_434 extends class_437 {
	private final BooleanSupplier shouldClose;
	private final class_9678 reason;

	public class_434(BooleanSupplier shouldClose, class_9678 reason) {
		super(class_2561.method_43471("narrator.ready_to_play"));
		this.shouldClose = shouldClose;
		this.reason = reason;
	}

	@Override
	public boolean method_25421() { return false; }

	@Override
	public void method_25393() {
		// There is no time limit here; the game's screen also closes itself after thirty seconds.
		if (shouldClose.getAsBoolean()) method_25419();
	}

	/**
	 * Stand-in for DownloadingTerrainScreen$WorldEntryReason (class_9678): why the world is being entered.
	 * None of its constants is named by the mod; they carry readable stand-in names.
	 */
	public enum class_9678 {
		NETHER_PORTAL,
		END_PORTAL,
		OTHER
	}
}
