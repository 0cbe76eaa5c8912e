// Stand-in for Minecraft's block/AbstractBlock (class_4970): a block's settings and the per-state queries
// the mod makes, answered from those settings.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

public abstract class class_4970 {
	protected final class_2251 settings;
	/** Whether the block keeps a block entity (the game's blocks that provide one; set by class_2246). */
	boolean hasBlockEntity;

	protected class_4970(class_2251 settings) {
		this.settings = settings;
		this.hasBlockEntity = this instanceof class_2343;
	}

	protected abstract MapCodec<? extends class_2248> method_53969();

	/** A codec that makes this kind of block from default settings (the stand-in does not write settings out). */
	protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
		return MapCodec.unit(() -> factory.apply(class_2251.method_9637()));
	}

	protected void method_9514(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {}

	/** A scheduled tick of this block (scheduledTick). */
	protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {}

	/** The shape a state shows and is hit by: a full cube unless the block says otherwise. */
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return class_259.method_1077(); }

	public float method_36555() { return settings.hardness; }

	/** Whether this block's shape fills its whole cube (the stand-in's answer for shape queries). */
	boolean fullCube(class_2680 state) { return settings.fullCube && settings.collidable && !settings.air; }

	/** The fluid this state holds (the stand-in's getFluidState). */
	class_3610 fluidState(class_2680 state) { return class_3610.EMPTY; }

	/** Stand-in for AbstractBlock$ContextPredicate (class_4973). */
	@FunctionalInterface
	public interface class_4973 {
		boolean test(class_2680 state, class_1922 world, class_2338 pos);
	}

	/** Stand-in for AbstractBlock$TypedContextPredicate (class_4972). */
	@FunctionalInterface
	public interface class_4972<A> {
		boolean test(class_2680 state, class_1922 world, class_2338 pos, A type);
	}

	/** Stand-in for AbstractBlock$Settings (class_2251): the properties a block is made with. */
	public static class class_2251 {
		class_3620 mapColor = class_3620.CLEAR;
		boolean collidable = true;
		boolean opaque = true;
		boolean fullCube = true;
		boolean air;
		boolean ticksRandomly;
		boolean solid;
		boolean replaceable;
		boolean burnable;
		boolean toolRequired;
		boolean dropsNothing;
		boolean emissive;
		float hardness;
		float resistance;
		float slipperiness = 0.6F;
		ToIntFunction<class_2680> luminance = state -> 0;
		class_2498 soundGroup = class_2498.STONE;
		class_3619 pistonBehavior;
		class_4973 solidBlockPredicate;
		class_4973 suffocationPredicate;
		class_4973 blockVisionPredicate;
		class_4973 emissiveLightingPredicate;
		class_4972<class_1299<?>> allowsSpawningPredicate;

		private class_2251() {}

		public static class_2251 method_9637() { return new class_2251(); }

		public class_2251 method_9634() { collidable = false; opaque = false; return this; }
		public class_2251 method_22488() { opaque = false; return this; }
		public class_2251 method_9640() { ticksRandomly = true; return this; }
		public class_2251 method_51369() { solid = true; return this; }
		public class_2251 method_51371() { replaceable = true; return this; }
		public class_2251 method_50013() { burnable = true; return this; }
		public class_2251 method_29292() { toolRequired = true; return this; }
		public class_2251 method_42327() { dropsNothing = true; return this; }
		public class_2251 method_9618() { return method_9632(0.0F); }
		public class_2251 method_9632(float strength) { return method_9629(strength, strength); }
		public class_2251 method_9629(float hardness, float resistance) { this.hardness = hardness; this.resistance = Math.max(0.0F, resistance); return this; }
		public class_2251 method_9628(float slipperiness) { this.slipperiness = slipperiness; return this; }
		public class_2251 method_9626(class_2498 sounds) { this.soundGroup = sounds; return this; }
		public class_2251 method_9631(ToIntFunction<class_2680> luminance) { this.luminance = luminance; return this; }
		public class_2251 method_31710(class_3620 color) { this.mapColor = color; return this; }
		public class_2251 method_50012(class_3619 behavior) { this.pistonBehavior = behavior; return this; }
		public class_2251 method_26235(class_4972<class_1299<?>> predicate) { this.allowsSpawningPredicate = predicate; return this; }
		public class_2251 method_26236(class_4973 predicate) { this.solidBlockPredicate = predicate; return this; }
		public class_2251 method_26243(class_4973 predicate) { this.suffocationPredicate = predicate; return this; }
		public class_2251 method_26245(class_4973 predicate) { this.blockVisionPredicate = predicate; return this; }
		public class_2251 method_26249(class_4973 predicate) { this.emissiveLightingPredicate = predicate; emissive = true; return this; }

		/** The stand-in's marker for the air blocks. */
		class_2251 air() { air = true; collidable = false; opaque = false; replaceable = true; return this; }
		/** The stand-in's marker for blocks whose shape is less than a full cube. */
		class_2251 partial() { fullCube = false; opaque = false; return this; }
	}

	/** Stand-in for AbstractBlock$AbstractBlockState (class_4971): a block state's derived queries. */
	public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
		protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) { super(block, entries); }

		protected abstract class_2680 method_26233();

		public class_2248 method_26204() { return owner; }
		public boolean method_27852(class_2248 block) { return owner == block; }
		public class_3620 method_26205(class_1922 world, class_2338 pos) { return owner.settings.mapColor; }
		/** Air and fluids are not drawn as block models; every other block is. */
		public class_2464 method_26217() { return owner.settings.air || owner instanceof class_2404 ? class_2464.INVISIBLE : class_2464.field_11458; }
		public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(owner); }
		public boolean method_26215() { return owner.settings.air; }
		public boolean method_26225() { return owner.settings.opaque; }
		public boolean method_45474() { return owner.settings.replaceable; }
		public boolean method_50011() { return owner.settings.burnable; }
		public boolean method_31709() { return owner.hasBlockEntity; }
		public float method_26214(class_1922 world, class_2338 pos) { return owner.settings.hardness; }
		public class_3610 method_26227() { return owner.fluidState(method_26233()); }
		/**
		 * This is answered from the settings, so a method_9530 override does not change it; the
		 * game's block state tests the block's collision shape instead.
		 */
		public boolean method_26234(class_1922 world, class_2338 pos) { return owner.fullCube(method_26233()); }
		public boolean method_26216(class_1922 world, class_2338 pos) { return owner.settings.opaque && owner.fullCube(method_26233()); }

		/** A full solid cube offers a full square on every side. */
		public boolean method_26206(class_1922 world, class_2338 pos, class_2350 direction) { return owner.fullCube(method_26233()); }

		public void method_26199(class_3218 world, class_2338 pos, class_5819 random) { owner.method_9514(method_26233(), world, pos, random); }
	}
}
