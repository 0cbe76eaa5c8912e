// Stand-in for Minecraft's util/math/Direction (class_2350): the six block faces with their unit offsets.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

public enum class_2350 {
	field_11033(0, 0, -1, 0, class_2351.field_11052),
	field_11036(1, 0, 1, 0, class_2351.field_11052),
	field_11043(2, 0, 0, -1, class_2351.field_11051),
	field_11035(3, 0, 0, 1, class_2351.field_11051),
	field_11039(4, -1, 0, 0, class_2351.field_11048),
	field_11034(5, 1, 0, 0, class_2351.field_11048);

	private final int id;
	private final int offsetX;
	private final int offsetY;
	private final int offsetZ;
	private final class_2351 axis;

	class_2350(int id, int offsetX, int offsetY, int offsetZ, class_2351 axis) {
		this.id = id;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
		this.axis = axis;
	}

	public static class_2350 method_10143(int id) { return values()[Math.floorMod(id, 6)]; }
	public int method_10146() { return id; }
	public int method_10148() { return offsetX; }
	public int method_10164() { return offsetY; }
	public int method_10165() { return offsetZ; }

	/** Stand-in for Direction$Axis (class_2351). */
	public enum class_2351 {
		field_11048, field_11052, field_11051
	}

	/** Stand-in for Direction$Type (class_2353): a group of directions. */
	public enum class_2353 implements Iterable<class_2350> {
		/**
		 * Only the horizontal group is declared, while Minecraft's Direction.Type also has
		 * VERTICAL.
		 */
		field_11062;

		private List<class_2350> members() {
			return List.of(field_11043, field_11034, field_11035, field_11039);
		}

		public class_2350 method_10183(class_5819 random) {
			List<class_2350> m = members();
			return m.get(random.method_43048(m.size()));
		}

		@Override
		public Iterator<class_2350> iterator() { return members().iterator(); }
	}
}
