// Stand-in for Minecraft's world/EntityView (class_1924): entity queries over the world's entity list.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public interface class_1924 {
	/** Every entity in this view (the stand-in's query base). */
	List<class_1297> standInEntities();

	List<? extends class_1657> method_18456();

	default List<class_1297> method_8333(@Nullable class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
		List<class_1297> out = new ArrayList<>();
		// Only listed entities are checked, whereas the game's world also adds the parts of any
		// ender dragon found in the box.
		for (class_1297 e : standInEntities()) {
			if (e != except && !e.method_31481() && e.method_5829().intersects(box) && predicate.test(e)) out.add(e);
		}
		return out;
	}

	default <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
		List<T> out = new ArrayList<>();
		for (class_1297 e : standInEntities()) {
			if (type.isInstance(e) && !e.method_31481() && e.method_5829().intersects(box) && predicate.test(type.cast(e))) out.add(type.cast(e));
		}
		return out;
	}

	default <T extends class_1309> List<T> method_18467(Class<T> type, class_238 box) {
		return method_8390(type, box, e -> !e.method_7325());
	}

	@Nullable
	default class_1657 method_18459(double x, double y, double z, double maxDistance, boolean ignoreCreative) {
		class_1657 best = null;
		double bestSq = -1.0;
		for (class_1657 p : method_18456()) {
			if (p.method_7325() || ignoreCreative && p.method_7337()) continue;
			double dx = p.method_23317() - x, dy = p.method_23318() - y, dz = p.method_23321() - z;
			double sq = dx * dx + dy * dy + dz * dz;
			if ((maxDistance < 0.0 || sq < maxDistance * maxDistance) && (best == null || sq < bestSq)) {
				best = p;
				bestSq = sq;
			}
		}
		return best;
	}
}
