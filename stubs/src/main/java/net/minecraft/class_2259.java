// Stand-in for Minecraft's command/argument/BlockArgumentParser (class_2259): block states to and from text
// ("minecraft:stone[prop=value,...]"). Parsing reads the block id and gives its default state; property values
// in brackets are not applied by the stand-in.
package net.minecraft;

public class class_2259 {
	private class_2259() {}

	public static String method_9685(class_2680 state) {
		String text = state.toString();
		int bracket = text.indexOf('[');
		String id = String.valueOf(class_7923.field_41175.method_10221(state.method_26204()));
		return bracket < 0 ? id : id + text.substring(bracket);
	}

	/**
	 * The registry argument and allowSnbt are ignored, and the block is looked up in the global
	 * block registry instead.
	 */
	public static class_7211 method_41957(class_7225<class_2248> registry, String string, boolean allowSnbt) {
		int bracket = string.indexOf('[');
		String idText = (bracket < 0 ? string : string.substring(0, bracket)).trim();
		class_2960 id = class_2960.method_60654(idText);
		class_2248 block = ((class_2378.StandInRegistry<class_2248>) class_7923.field_41175).get(id);
		// Minecraft reports an unknown block id with a CommandSyntaxException, not an
		// IllegalArgumentException.
		if (block == null) throw new IllegalArgumentException("Unknown block type '" + id + "'");
		return new class_7211(block.method_9564());
	}

	/** Stand-in for BlockArgumentParser$BlockResult (class_7211): the parsed state. */
	public record class_7211(class_2680 comp_622) {}
}
