// Stand-in for Minecraft's block/Block (class_2248): builds its states from appendProperties, keeps the
// default state, and numbers every state of every block (raw ids) in the order they are made.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class class_2248 extends class_4970 implements class_1935 {
	private static final List<class_2680> STATE_IDS = new ArrayList<>();
	private static final Map<class_2680, Integer> RAW_IDS = new IdentityHashMap<>();
	private static final Map<String, class_2680> BY_NAME = new java.util.HashMap<>();
	/** How many states BY_NAME holds. */
	private static int named;

	protected final class_2689<class_2248, class_2680> field_10647;
	private class_2680 defaultState;

	public class_2248(class_4970.class_2251 settings) {
		super(settings);
		class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
		this.method_9515(builder);
		this.field_10647 = builder.build(class_2680::new);
		// Every constructed block numbers its states here, registered or not, while Minecraft
		// numbers only the states of registered blocks when its Blocks class initialises.
		synchronized (STATE_IDS) {
			for (class_2680 state : field_10647.states()) {
				RAW_IDS.put(state, STATE_IDS.size());
				STATE_IDS.add(state);
			}
		}
		this.method_9590(this.field_10647.method_11664());
	}

	@Override
	protected MapCodec<? extends class_2248> method_53969() { return method_54094(class_2248::new); }

	public static int method_9507(class_2680 state) {
		if (state == null) return 0;
		Integer id = RAW_IDS.get(state);
		// A state with no number gives -1 here, while Minecraft's getRawIdFromState gives 0 for
		// it.
		return id == null ? -1 : id;
	}

	public static class_2680 method_9531(int id) {
		class_2680 state = id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : null;
		return state == null ? class_2246.field_10124.method_9564() : state;
	}

	/** The state whose toString is the given name (as the stand-in saves chunks), or air. */
	static class_2680 stateNamed(String name) {
		synchronized (STATE_IDS) {
			for (; named < STATE_IDS.size(); named++) BY_NAME.put(STATE_IDS.get(named).toString(), STATE_IDS.get(named));
			return BY_NAME.getOrDefault(name, class_2246.field_10124.method_9564());
		}
	}

	public static class_265 method_9541(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		return new class_265(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
	}

	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {}

	protected final void method_9590(class_2680 state) { this.defaultState = state; }

	public final class_2680 method_9564() { return defaultState; }

	/** The default state with every property this block shares with the given state copied over. */
	public class_2680 method_34725(class_2680 state) {
		class_2680 result = this.method_9564();
		for (Map.Entry<class_2769<?>, Comparable<?>> e : state.entries().entrySet()) {
			if (result.method_28498(e.getKey())) result = copy(result, e.getKey(), state);
		}
		return result;
	}

	private static <T extends Comparable<T>> class_2680 copy(class_2680 into, class_2769<T> property, class_2680 from) {
		return into.method_11657(property, from.method_11654(property));
	}

	public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {}

	public void method_9591(class_1937 world, class_2338 pos, class_2680 state, class_1297 entity) {}

	@Override
	public String toString() {
		class_2960 id = class_7923.field_41175.method_10221(this);
		// An unregistered block prints "unregistered" here, while Minecraft's block registry gives
		// its default id for an unknown block.
		return "Block{" + (id == null ? "unregistered" : id) + "}";
	}
}
