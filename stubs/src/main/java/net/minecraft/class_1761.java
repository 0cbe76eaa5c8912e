// Stand-in for Minecraft's item/ItemGroup (class_1761): a creative tab with its name, icon and entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
	final class_2561 displayName;
	final Supplier<class_1799> icon;
	final class_7914 entries;

	private class_1761(class_2561 displayName, Supplier<class_1799> icon, class_7914 entries) {
		this.displayName = displayName; this.icon = icon; this.entries = entries;
	}

	/** The stacks this tab shows, as its entry collector adds them. */
	List<class_1935> collect() {
		List<class_1935> out = new ArrayList<>();
		if (entries != null) entries.accept(null, out::add);
		return out;
	}

	/** Stand-in for ItemGroup$Entries (class_7704). */
	@FunctionalInterface
	public interface class_7704 {
		void method_45421(class_1935 item);
	}

	/** Stand-in for ItemGroup$EntryCollector (class_7914). */
	@FunctionalInterface
	public interface class_7914 {
		void accept(Object displayContext, class_7704 entries);
	}

	/** Stand-in for ItemGroup$Builder (class_7913). */
	public static class class_7913 {
		private class_2561 displayName = class_2561.method_43470("");
		private Supplier<class_1799> icon = () -> class_1799.field_8037;
		private class_7914 entries;

		class_7913() {}

		public class_7913 method_47321(class_2561 name) { this.displayName = name; return this; }
		public class_7913 method_47320(Supplier<class_1799> icon) { this.icon = icon; return this; }
		public class_7913 method_47317(class_7914 entries) { this.entries = entries; return this; }
		public class_1761 method_47324() { return new class_1761(displayName, icon, entries); }
	}
}
