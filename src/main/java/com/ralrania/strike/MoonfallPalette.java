package com.ralrania.strike;

import com.ralrania.registry.ModBlocks;
import com.ralrania.world.CraterPalette;

import javax.annotation.Nullable;

import net.minecraft.class_2680;

/**
 * Block palette for Moonfall craters: lunar rock, regolith and meteorite rock, with molten,
 * cooling and fused impact stone where the strike hit hardest.
 */
public final class MoonfallPalette implements CraterPalette {

	@Override
	public @Nullable class_2680 block(Zone zone, float k, int depth, float band, float power, float hash) {
		// Layers below depth 1 get null when power is under 0.35, except in the core; depths 0 and
		// 1 always get a block.
		if (depth > 1 && power < 0.35f && zone != Zone.CORE)
			return null;

		return switch (zone) {
			case CORE -> core(k, depth, power, hash);
			case FLOOR -> floor(k, depth, hash);
			case WALL -> wall(depth, band, hash);
			case RIM -> rim(depth, hash);
			case EJECTA -> hash < 0.3f ? ModBlocks.LUNAR_REGOLITH.method_9564()
					: hash < 0.6f ? ModBlocks.LUNAR_ROCK.method_9564()
					: hash < 0.8f ? ModBlocks.METEORITE_ROCK.method_9564()
					: ModBlocks.IMPACT_STONE.method_9564();
		};
	}

	/** Core: molten lunar rock, regolith and starmetal veins; more veins with more power. */
	private class_2680 core(float k, int depth, float power, float hash) {
		// Heat saturates at k = 0.5. The molten share below runs from 0.10 at k = 0 to 0.60 at k ≥
		// 0.5.
		float hot = Math.min(1f, k / 0.5f);
		// At power 0 this is 0.03; at power 1 it is 0.15.
		float vein = 0.03f + 0.12f * power;

		if (depth == 0) {
			float molten = 0.10f + 0.5f * hot * hot;
			if (hash < molten)
				return ModBlocks.MOLTEN_LUNAR_ROCK.method_9564();
			// The thresholds stack: with molten 0.6 and vein 0.15, veins cover hash values from
			// 0.72 to 0.87.
			if (hash < molten + 0.12f)
				return ModBlocks.LUNAR_REGOLITH.method_9564();
			if (hash < molten + 0.12f + vein)
				return ModBlocks.STARMETAL_VEIN.method_9564();
			return hash < 0.94f ? ModBlocks.LUNAR_ROCK.method_9564() : ModBlocks.METEORITE_ROCK.method_9564();
		}

		// Below the surface: mostly lunar rock, with veins and meteorite rock.
		if (hash < 0.72f)
			return ModBlocks.LUNAR_ROCK.method_9564();
		if (hash < 0.72f + vein)
			return ModBlocks.STARMETAL_VEIN.method_9564();
		return hash < 0.9f ? ModBlocks.METEORITE_ROCK.method_9564()
				: ModBlocks.MOLTEN_LUNAR_ROCK.method_9564();
	}

	private class_2680 floor(float k, int depth, float hash) {

		if (depth == 0) {
			// Occasional patches of lunar rock where k is below 0.65.
			if (k < 0.65f && hash > 0.82f)
				return hash > 0.91f ? ModBlocks.MOLTEN_LUNAR_ROCK.method_9564() : ModBlocks.LUNAR_ROCK.method_9564();

			// Molten impact stone, less of it as k grows.
			float molten = 0.80f - 0.55f * k;
			return hash < molten ? ModBlocks.MOLTEN_IMPACT_STONE.method_9564()
					: hash < molten + 0.15f ? ModBlocks.COOLING_IMPACT_STONE.method_9564()
					: ModBlocks.IMPACT_STONE.method_9564();
		}
		if (depth == 1) return hash < 0.7f ? ModBlocks.IMPACT_STONE.method_9564()
				: hash < 0.9f ? ModBlocks.FUSED_CRATER_GLASS.method_9564() : ModBlocks.METEORITE_ROCK.method_9564();
		return hash < 0.85f ? ModBlocks.IMPACT_STONE.method_9564() : ModBlocks.FUSED_CRATER_GLASS.method_9564();
	}

	/** Wall: bands from molten impact stone through fused glass to regolith and meteorite rock. */
	private class_2680 wall(int depth, float band, float hash) {
		// Bands split at 0.40 and 0.75: an inner, hottest band, a glassy middle band and an outer
		// band.
		if (band < 0.40f) {
			if (depth == 0) {
				return hash < 0.45f ? ModBlocks.MOLTEN_IMPACT_STONE.method_9564()
						: hash < 0.62f ? ModBlocks.COOLING_IMPACT_STONE.method_9564() : ModBlocks.IMPACT_STONE.method_9564();
			}

			return hash < 0.75f ? ModBlocks.IMPACT_STONE.method_9564() : ModBlocks.FUSED_CRATER_GLASS.method_9564();
		}
		if (band < 0.75f) {
			if (depth == 0) {
				return hash < 0.6f ? ModBlocks.FUSED_CRATER_GLASS.method_9564() : ModBlocks.IMPACT_STONE.method_9564();
			}
			return hash < 0.35f ? ModBlocks.FUSED_CRATER_GLASS.method_9564() : ModBlocks.IMPACT_STONE.method_9564();
		}
		// Outer band: regolith and meteorite rock over impact stone.
		if (depth == 0) {
			return hash < 0.35f ? ModBlocks.LUNAR_REGOLITH.method_9564()
					: hash < 0.55f ? ModBlocks.METEORITE_ROCK.method_9564() : ModBlocks.IMPACT_STONE.method_9564();
		}
		return hash < 0.8f ? ModBlocks.IMPACT_STONE.method_9564() : ModBlocks.FUSED_CRATER_GLASS.method_9564();
	}

	/** Rim: regolith and impact stone, with some meteorite rock and fused glass. */
	private class_2680 rim(int depth, float hash) {
		if (depth == 0) {
			return hash < 0.45f ? ModBlocks.LUNAR_REGOLITH.method_9564()
					: hash < 0.75f ? ModBlocks.IMPACT_STONE.method_9564()
					: hash < 0.9f ? ModBlocks.METEORITE_ROCK.method_9564() : ModBlocks.COOLING_IMPACT_STONE.method_9564();
		}
		return hash < 0.7f ? ModBlocks.IMPACT_STONE.method_9564()
				: hash < 0.85f ? ModBlocks.LUNAR_REGOLITH.method_9564() : ModBlocks.FUSED_CRATER_GLASS.method_9564();
	}

	/** Block for a boulder, picked by the given roll. */
	public static class_2680 boulder(float hash) {
		// For a roll spread over 0 to 1 this gives 60%, 20%, 12% and 8%.
		if (hash < 0.6f) return ModBlocks.LUNAR_ROCK.method_9564();
		if (hash < 0.8f) return ModBlocks.MOLTEN_LUNAR_ROCK.method_9564();
		if (hash < 0.92f) return ModBlocks.METEORITE_ROCK.method_9564();
		return ModBlocks.LUNAR_REGOLITH.method_9564();
	}

	@Override
	public int strata() { return 4; }
}
