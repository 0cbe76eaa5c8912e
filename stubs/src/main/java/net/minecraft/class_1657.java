// Stand-in for Minecraft's entity/player/PlayerEntity (class_1657).
package net.minecraft;

public abstract class class_1657 extends class_1309 {
	private final class_1656 abilities = new class_1656();
	private final class_1702 hungerManager = new class_1702();
	private final class_1796 itemCooldownManager =
			new class_1796(() -> method_37908() == null ? 0L : method_37908().method_8510());
	boolean creative;
	boolean spectator;

	protected class_1657(class_1299<?> type, class_1937 world) { super(type, world); }

	/**
	 * Fixed at the standing height here, unlike Minecraft, where the eye sits lower when the
	 * player sneaks, swims or sleeps.
	 */
	@Override
	protected float eyeHeight() { return 1.62F; }

	public class_1656 method_31549() { return abilities; }
	public class_1702 method_7344() { return hungerManager; }
	public class_1796 method_7357() { return itemCooldownManager; }
	public boolean method_7337() { return creative; }
	@Override public boolean method_7325() { return spectator; }
	public void method_7355() {}

	private final class_1661 inventory = new class_1661();
	public class_1661 method_31548() { return inventory; }
	/** Every skin layer is shown. */
	public boolean method_7348(class_1664 part) { return true; }
	/** A message to the player; the stand-in shows it on its console. */
	public void method_7353(class_2561 message, boolean overlay) { System.out.println((overlay ? "[action bar] " : "") + message.getString()); }
}
