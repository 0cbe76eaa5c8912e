// Stand-in for Minecraft's util/math/random/Random (class_5819): a real seeded RNG (java.util.Random's LCG).
package net.minecraft;

public interface class_5819 {
	static class_5819 method_43049(long seed) { return new Seeded(seed); }
	static class_5819 method_43047() { return new Seeded(System.nanoTime() ^ Thread.currentThread().getId() * 0x9E3779B97F4A7C15L); }

	void method_43052(long seed);

	int method_43048(int bound);
	long method_43055();
	boolean method_43056();
	float method_43057();
	double method_43058();

	/** The stand-in's one implementation. */
	final class Seeded implements class_5819 {
		/**
		 * Unlike the game's CheckedRandom, this does not check that only one thread uses it at a
		 * time.
		 */
		private final java.util.Random random;

		Seeded(long seed) { this.random = new java.util.Random(seed); }

		@Override public void method_43052(long seed) { random.setSeed(seed); }
		@Override public int method_43048(int bound) { return random.nextInt(bound); }
		@Override public long method_43055() { return random.nextLong(); }
		@Override public boolean method_43056() { return random.nextBoolean(); }
		@Override public float method_43057() { return random.nextFloat(); }
		@Override public double method_43058() { return random.nextDouble(); }
	}
}
