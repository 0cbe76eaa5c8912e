/*
 * Builds this mod's class_2248 instances, one class_2591 type and a class_1792 for nearly every
 * class_2248, and keeps each result in a public static field. The three public methods must run in
 * order: registerBlocks first, then registerBlockEntities, then registerItems.
 * registerBlockEntities reads CHARRED_CHEST and SLAGGED_FURNACE. registerItems reads every
 * class_2248 field except STARFIRE. Inside registerBlocks, several factory lambdas read fields
 * assigned earlier in the same pass, so its line order matters too. Each class_2248 goes through
 * the private register helper, which applies a factory to a class_4970.class_2251 chain built
 * inline or by charred, scorchedSand or scorchedStone. Item names are taken from a
 * class_7923.field_41175 lookup rather than from the strings used in registerBlocks.
 */
package com.ralrania.registry;

import com.ralrania.block.DustBlock;
import com.ralrania.block.MoltenSlagBlock;
import com.ralrania.block.RuinContainerBlock;
import com.ralrania.block.RuinContainerBlockEntity;
import com.ralrania.block.StarCoreBlock;
import com.ralrania.block.StarfireBlock;
import com.ralrania.block.aftermath.AshCoatBlock;
import com.ralrania.block.aftermath.ChargedBlock;
import com.ralrania.block.aftermath.ChronoglassBlock;
import com.ralrania.block.aftermath.CoolingBlock;
import com.ralrania.block.aftermath.CrumblingStoneBlock;
import com.ralrania.block.aftermath.CrystalBlock;
import com.ralrania.block.aftermath.FrostBlock;
import com.ralrania.block.aftermath.HollowstoneBlock;
import com.ralrania.block.aftermath.ResonantBlock;
import com.ralrania.block.aftermath.UnstableBlock;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.class_1747;
import net.minecraft.class_1765;
import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2349;
import net.minecraft.class_2354;
import net.minecraft.class_2465;
import net.minecraft.class_2482;
import net.minecraft.class_2488;
import net.minecraft.class_2498;
import net.minecraft.class_2510;
import net.minecraft.class_2533;
import net.minecraft.class_2577;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4719;
import net.minecraft.class_4970;
import net.minecraft.class_7923;
import net.minecraft.class_8177;
import net.minecraft.class_8923;

/**
 * Only static state and static methods. The fields are not final and stay null until the matching
 * register method assigns them, so code that reads them earlier sees null.
 */
public final class ModBlocks {

    /**
     * Private and empty, so the holder is never instantiated.
     */
    private ModBlocks() {
    }

    /**
     * Filled by registerBlocks in source order. A factory lambda may rely only on fields assigned
     * on lines above its own.
     */
    public static class_2248 COOLED_SLAG, MOLTEN_SLAG;
    public static class_2248 JAVELIN_SPIRE, JAVELIN_BAND;
    /**
     * STARFIRE is the one class_2248 field with no _ITEM counterpart; registerItems creates no
     * class_1792 for it.
     */
    public static class_2248 STARSCORCH, STAR_CORE, STARFIRE, UNDERTOW_GLASS;
    public static class_2248 ASH_SOIL, DEAD_LOG, CHARRED_PLANKS, CHARRED_STAIRS, CHARRED_SLAB, CHARRED_FENCE,
            CHARRED_FENCE_GATE, CHARRED_DOOR, CHARRED_TRAPDOOR, CHARRED_CHEST, SLAGGED_FURNACE;
    public static class_2248 SCORCHED_SAND, SCORCHED_RED_SAND, SCORCHED_SANDSTONE, SCORCHED_RED_SANDSTONE,
            SCORCHED_STONE;
    public static class_2248 ASH_BLOCK, ASH_PILE;

    public static class_2248 IMPACT_STONE, COOLING_IMPACT_STONE, MOLTEN_IMPACT_STONE, METEORITE_ROCK, STARMETAL_VEIN,
            FUSED_CRATER_GLASS;

    public static class_2248 LUNAR_ROCK, MOLTEN_LUNAR_ROCK;
    public static class_2248 COMPRESSED_STONE, PRESSURE_FRACTURED_ROCK, COLLAPSED_MATTER;

    public static class_2248 RIME_STONE, FROZEN_GROUND, QUENCHED_STONE, CRYSTALLINE_ICE, CRYO_CRYSTAL,
            CRYO_CRYSTAL_BUD, FROST;

    public static class_2248 SHEAR_POLISHED_STONE, FRACTURED_BEDROCK, RUBBLE;

    public static class_2248 SOLAR_SLAG, SUNSCORCHED_STONE, GLASS_SPIRE;

    public static class_2248 FULGURITE, CHARGED_STONE;

    public static class_2248 BASALT_COLUMN, VOLCANIC_GLASS, PUMICE, TEPHRA;

    public static class_2248 LUNAR_REGOLITH;

    public static class_2248 RESONANT_STONE, HOLLOWSTONE, POWDERED_SHALE, ACOUSTIC_GLASS;
    public static class_2248 ANCIENT_DUST, FOSSILSTONE, CRUMBLING_STONE, PETRIFIED_WOOD, CHRONOGLASS;
    public static class_2248 SEARED_ROCK, COOLING_SEARED_ROCK, MOLTEN_SEARED_ROCK, BEAM_GLASS;

    public static class_2248 CHARRED_SOIL, SEARED_EARTH, ASH_COAT, BURNED_TURF, HEAT_BLEACHED_ROCK, FLASH_BURNED_DIRT,
            SOOTED_STONE, CINDER_PATCH, BLAST_STRIPPED_DIRT, DUSTED_GROUND, FLATTENED_TIMBER, DEBRIS_FIELD;

    public static class_2248 BLACK_MOON_SHELL, BLACK_REGOLITH;

    public static class_2248 LCL_WALKWAY;

    /**
     * Bound to CHARRED_CHEST and SLAGGED_FURNACE by registerBlockEntities; null until then.
     */
    public static class_2591<RuinContainerBlockEntity> RUIN_CONTAINER;

    /**
     * The item fields mirror the class_2248 fields of the same stem one to one, apart from
     * STARFIRE. registerItems fills them in the same grouping as the declarations.
     */
    public static class_1792 COOLED_SLAG_ITEM, MOLTEN_SLAG_ITEM;
    public static class_1792 JAVELIN_SPIRE_ITEM, JAVELIN_BAND_ITEM;
    public static class_1792 STARSCORCH_ITEM, STAR_CORE_ITEM, UNDERTOW_GLASS_ITEM;
    public static class_1792 ASH_SOIL_ITEM, DEAD_LOG_ITEM, CHARRED_PLANKS_ITEM, CHARRED_STAIRS_ITEM, CHARRED_SLAB_ITEM,
            CHARRED_FENCE_ITEM, CHARRED_FENCE_GATE_ITEM, CHARRED_DOOR_ITEM, CHARRED_TRAPDOOR_ITEM, CHARRED_CHEST_ITEM,
            SLAGGED_FURNACE_ITEM;
    public static class_1792 SCORCHED_SAND_ITEM, SCORCHED_RED_SAND_ITEM, SCORCHED_SANDSTONE_ITEM,
            SCORCHED_RED_SANDSTONE_ITEM, SCORCHED_STONE_ITEM;
    public static class_1792 ASH_BLOCK_ITEM, ASH_PILE_ITEM;

    public static class_1792 IMPACT_STONE_ITEM, COOLING_IMPACT_STONE_ITEM, MOLTEN_IMPACT_STONE_ITEM,
            METEORITE_ROCK_ITEM, STARMETAL_VEIN_ITEM, FUSED_CRATER_GLASS_ITEM;

    public static class_1792 LUNAR_REGOLITH_ITEM;

    public static class_1792 LUNAR_ROCK_ITEM, MOLTEN_LUNAR_ROCK_ITEM;
    public static class_1792 COMPRESSED_STONE_ITEM, PRESSURE_FRACTURED_ROCK_ITEM, COLLAPSED_MATTER_ITEM;

    public static class_1792 RIME_STONE_ITEM, FROZEN_GROUND_ITEM, QUENCHED_STONE_ITEM, CRYSTALLINE_ICE_ITEM,
            CRYO_CRYSTAL_ITEM, CRYO_CRYSTAL_BUD_ITEM, FROST_ITEM;

    public static class_1792 SHEAR_POLISHED_STONE_ITEM, FRACTURED_BEDROCK_ITEM, RUBBLE_ITEM;

    public static class_1792 SOLAR_SLAG_ITEM, SUNSCORCHED_STONE_ITEM, GLASS_SPIRE_ITEM;

    public static class_1792 FULGURITE_ITEM, CHARGED_STONE_ITEM;

    public static class_1792 BASALT_COLUMN_ITEM, VOLCANIC_GLASS_ITEM, PUMICE_ITEM, TEPHRA_ITEM;

    public static class_1792 RESONANT_STONE_ITEM, HOLLOWSTONE_ITEM, POWDERED_SHALE_ITEM, ACOUSTIC_GLASS_ITEM;

    public static class_1792 ANCIENT_DUST_ITEM, FOSSILSTONE_ITEM, CRUMBLING_STONE_ITEM,
            PETRIFIED_WOOD_ITEM, CHRONOGLASS_ITEM;

    public static class_1792 SEARED_ROCK_ITEM, COOLING_SEARED_ROCK_ITEM, MOLTEN_SEARED_ROCK_ITEM, BEAM_GLASS_ITEM;

    public static class_1792 CHARRED_SOIL_ITEM, SEARED_EARTH_ITEM, ASH_COAT_ITEM, BURNED_TURF_ITEM,
            HEAT_BLEACHED_ROCK_ITEM, FLASH_BURNED_DIRT_ITEM, SOOTED_STONE_ITEM, CINDER_PATCH_ITEM,
            BLAST_STRIPPED_DIRT_ITEM, DUSTED_GROUND_ITEM, FLATTENED_TIMBER_ITEM, DEBRIS_FIELD_ITEM;

    public static class_1792 BLACK_MOON_SHELL_ITEM, BLACK_REGOLITH_ITEM, LCL_WALKWAY_ITEM;

    /**
     * Every factory lambda is applied inside register before that call returns. Any field a lambda
     * reads, such as COOLED_SLAG, IMPACT_STONE or CHARRED_PLANKS, therefore holds its value at
     * that moment. Moving a dependent line above its source would hand null to the constructor.
     * For CHARRED_STAIRS it would throw a NullPointerException on CHARRED_PLANKS.method_9564().
     */
    public static void registerBlocks(Registrar<class_2248> blocks) {
        // COOLED_SLAG must stay above MOLTEN_SLAG, whose factory reads it.
        COOLED_SLAG = register(blocks, "cooled_slag", class_2248::new, class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16009).method_29292().method_9629(1.5F, 6.0F)
                .method_9626(class_2498.field_22143));
        // MoltenSlagBlock receives the already registered COOLED_SLAG and 0.02F. The chain's
        // lambdas ignore their arguments: method_9631 yields 9 for every state and method_26249
        // answers true everywhere. method_26235 instead forwards to type.method_19946(), so its
        // answer depends only on the type passed in.
        MOLTEN_SLAG = register(blocks, "molten_slag", p -> new MoltenSlagBlock(COOLED_SLAG, 0.02F, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16012).method_29292()
                        .method_9629(1.5F, 6.0F).method_9631(state -> 9)
                        .method_26249((state, level, pos) -> true).method_9640()
                        .method_26235((state, level, pos, type) -> type.method_19946()).method_9626(class_2498.field_22143));
        // JAVELIN_SPIRE and JAVELIN_BAND share the method_9629 pair, method_42327 and the
        // method_50012 value. Both answer false from method_26235 for every type, unlike the
        // entries that forward to type.method_19946().
        JAVELIN_SPIRE = register(blocks, "javelin_spire", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_9629(-1.0F, 3600000.0F).method_42327().method_50012(class_3619.field_15972)
                        .method_26235((state, level, pos, type) -> false).method_9626(class_2498.field_22150));
        // Differs from the spire in its class_3620, a constant 12 from method_9631 and an
        // always-true method_26249 predicate.
        JAVELIN_BAND = register(blocks, "javelin_band", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
                        .method_9629(-1.0F, 3600000.0F).method_42327().method_50012(class_3619.field_15972)
                        .method_9631(state -> 12).method_26249((state, level, pos) -> true)
                        .method_26235((state, level, pos, type) -> false).method_9626(class_2498.field_22150));
        // Same class_3620 and sound as STAR_CORE. The method_9629 pair (2.0F, 8.0F against 4.0F,
        // 1200.0F) and the method_9631 constant (3 against 15) differ.
        STARSCORCH = register(blocks, "starscorch", class_2248::new, class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16014).method_29292().method_9629(2.0F, 8.0F)
                .method_9631(state -> 3).method_9626(class_2498.field_27197));
        // StarCoreBlock receives only the properties and reads no other field, so this line has no
        // ordering constraint inside the method.
        STAR_CORE = register(blocks, "star_core", StarCoreBlock::new, class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16014).method_29292().method_9629(4.0F, 1200.0F)
                .method_9631(state -> 15).method_26249((state, level, pos) -> true)
                .method_9626(class_2498.field_27197));
        // Registered as a class_2248 only; no class_1792 is made for it. It is the only chain here
        // to call method_9634 and method_9618, alongside method_51371, method_9640 and
        // method_42327.
        STARFIRE = register(blocks, "starfire", StarfireBlock::new, class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16014).method_51371().method_9634()
                .method_9618().method_9631(state -> 13).method_26249((state, level, pos) -> true)
                .method_9640().method_42327().method_50012(class_3619.field_15971)
                .method_9626(class_2498.field_11543));
        // A plain class_2248 whose method_9631 lambda returns 2 for every state.
        UNDERTOW_GLASS = register(blocks, "undertow_glass", class_2248::new, class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16009).method_29292().method_9629(3.0F, 1200.0F)
                .method_9631(state -> 2).method_9626(class_2498.field_11537));
        // Sets one float through method_9632 instead of the two-float method_9629 pair used by the
        // harder entries.
        ASH_SOIL = register(blocks, "ash_soil", class_2248::new, class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_15993).method_9632(0.5F).method_9626(class_2498.field_11526));
        // Built as class_2465, a subtype of class_2248 since the factory must return one;
        // PETRIFIED_WOOD and FLATTENED_TIMBER use the same constructor.
        DEAD_LOG = register(blocks, "dead_log", class_2465::new, class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_15978).method_9632(1.5F).method_9626(class_2498.field_22152));
        // The whole charred wood set starts from charred(), so editing that helper changes the
        // planks, stairs, slab, fence, gate, door, trapdoor and chest together.
        CHARRED_PLANKS = register(blocks, "charred_planks", class_2248::new, charred());
        // Reads CHARRED_PLANKS.method_9564() when the factory runs, so the planks must be assigned
        // on the line above. The empty {} declares an anonymous subclass of class_2510, which lets
        // this call reach the constructor even if it is protected.
        CHARRED_STAIRS = register(blocks, "charred_stairs", p -> new class_2510(CHARRED_PLANKS.method_9564(), p) {}, charred());
        CHARRED_SLAB = register(blocks, "charred_slab", class_2482::new, charred());
        CHARRED_FENCE = register(blocks, "charred_fence", class_2354::new, charred());
        // class_2349 is given class_4719.field_21676 ahead of the properties; the slab and fence
        // constructors take only the properties.
        CHARRED_FENCE_GATE = register(blocks, "charred_fence_gate", p -> new class_2349(class_4719.field_21676, p), charred());
        // Same anonymous-subclass form as the stairs, with class_8177.field_42823. It appends
        // method_22488 and method_50012(class_3619.field_15971) to its own charred() chain.
        CHARRED_DOOR = register(blocks, "charred_door", p -> new class_2323(class_8177.field_42823, p) {},
                charred().method_22488().method_50012(class_3619.field_15971));
        // Shares class_8177.field_42823 and method_22488 with the door. Instead of method_50012,
        // it adds a method_26235 predicate that is false for every type.
        CHARRED_TRAPDOOR = register(blocks, "charred_trapdoor", p -> new class_2533(class_8177.field_42823, p) {},
                charred().method_22488().method_26235((state, level, pos, type) -> false));
        // RuinContainerBlock receives class_2248.method_9541(1, 0, 1, 15, 14, 15) here, while
        // SLAGGED_FURNACE passes class_259.method_1077(). These two are the only instances bound
        // to RUIN_CONTAINER, so a further RuinContainerBlock would not be covered unless added to
        // that call.
        CHARRED_CHEST = register(blocks, "charred_chest",
                p -> new RuinContainerBlock(class_2248.method_9541(1, 0, 1, 15, 14, 15), p),
                charred().method_22488());
        // Uses its own inline chain rather than charred(): a different hardness call,
        // method_9632(3.0F), plus method_29292 and class_2498.field_22143.
        SLAGGED_FURNACE = register(blocks, "slagged_furnace", p -> new RuinContainerBlock(class_259.method_1077(), p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009).method_29292()
                        .method_9632(3.0F).method_9626(class_2498.field_22143));
        // The two sands differ only in the class_3620 passed to scorchedSand. The sandstones pass
        // the same two colors to scorchedStone with 0.8F. SCORCHED_STONE passes
        // class_3620.field_16009 with 1.5F and so ends in method_9629(1.5F, 6.0F).
        SCORCHED_SAND = register(blocks, "scorched_sand", class_2248::new, scorchedSand(class_3620.field_15978));
        SCORCHED_RED_SAND = register(blocks, "scorched_red_sand", class_2248::new, scorchedSand(class_3620.field_15992));
        SCORCHED_SANDSTONE = register(blocks, "scorched_sandstone", class_2248::new, scorchedStone(class_3620.field_15978, 0.8F));
        SCORCHED_RED_SANDSTONE = register(blocks, "scorched_red_sandstone", class_2248::new, scorchedStone(class_3620.field_15992, 0.8F));
        SCORCHED_STONE = register(blocks, "scorched_stone", class_2248::new, scorchedStone(class_3620.field_16009, 1.5F));
        ASH_BLOCK = register(blocks, "ash_block", class_2248::new, class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_15993).method_9632(0.4F).method_9626(class_2498.field_11526));
        // Built as class_2577 and adds method_51371 and method_50012(class_3619.field_15971) to
        // the ash chain. Its method_9632 value of 0.1F ties with FROST and ASH_COAT for the lowest
        // in the file.
        ASH_PILE = register(blocks, "ash_pile", class_2577::new, class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_15993).method_9632(0.1F).method_51371()
                .method_50012(class_3619.field_15971).method_9626(class_2498.field_11526));
        // From here most entries take their sound from ModSounds. Those fields are read as
        // registerBlocks runs, so the value each holds at that time is the one stored.
        IMPACT_STONE = register(blocks, "impact_stone", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_33532)
                        .method_29292().method_9629(2.5F, 9.0F).method_9626(ModSounds.METEORITE));
        // CoolingBlock receives IMPACT_STONE, 0.03F, false and ModSounds.IMPACT_COOL. This field
        // then feeds MOLTEN_IMPACT_STONE, giving the chain MOLTEN_IMPACT_STONE to
        // COOLING_IMPACT_STONE to IMPACT_STONE. All three lines must keep this relative order.
        COOLING_IMPACT_STONE = register(blocks, "cooling_impact_stone",
                p -> new CoolingBlock(IMPACT_STONE, 0.03F, false, ModSounds.IMPACT_COOL, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_33532)
                        .method_29292().method_9629(2.5F, 9.0F)
                        .method_9631(state -> 5).method_26249((state, level, pos) -> true)
                        .method_9640().method_9626(ModSounds.METEORITE));
        // Passes 0.035F and true, where the stage below it passes 0.03F and false; the seared
        // chain repeats this pairing. Every entry whose factory passes true to CoolingBlock, and
        // MOLTEN_SLAG, also forwards method_26235 to type.method_19946().
        MOLTEN_IMPACT_STONE = register(blocks, "molten_impact_stone",
                p -> new CoolingBlock(COOLING_IMPACT_STONE, 0.035F, true, ModSounds.IMPACT_COOL, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16012)
                        .method_29292().method_9629(2.5F, 9.0F).method_9631(state -> 11)
                        .method_26249((state, level, pos) -> true).method_9640()
                        .method_26235((state, level, pos, type) -> type.method_19946())
                        .method_9626(ModSounds.METEORITE));
        // A plain class_2248 with no lambdas; its method_9629 pair (4.0F, 12.0F) is above
        // IMPACT_STONE's (2.5F, 9.0F).
        METEORITE_ROCK = register(blocks, "meteorite_rock", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_29292().method_9629(4.0F, 12.0F).method_9626(ModSounds.METEORITE));
        // Adds a constant 7 from method_9631 and an always-true method_26249 to the
        // meteorite-style chain.
        STARMETAL_VEIN = register(blocks, "starmetal_vein", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16024)
                        .method_29292().method_9629(4.5F, 12.0F).method_9631(state -> 7)
                        .method_26249((state, level, pos) -> true).method_9626(ModSounds.METEORITE));
        // class_8923 with method_22488 and four predicates that answer false: method_26235,
        // method_26236, method_26243 and method_26245. ACOUSTIC_GLASS, CHRONOGLASS and BEAM_GLASS
        // repeat those same four, so a change meant for all of them must be made in each chain.
        // SOLAR_SLAG later reads this field.
        FUSED_CRATER_GLASS = register(blocks, "fused_crater_glass", class_8923::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_29292().method_9629(1.2F, 6.0F).method_22488()
                        .method_26235((state, level, pos, type) -> false)
                        .method_26236((state, level, pos) -> false)
                        .method_26243((state, level, pos) -> false)
                        .method_26245((state, level, pos) -> false)
                        .method_9626(ModSounds.IMPACT_GLASS));

        // Must precede MOLTEN_LUNAR_ROCK, which reads it.
        LUNAR_ROCK = register(blocks, "lunar_rock", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
                        .method_29292().method_9629(3.0F, 10.0F).method_9626(ModSounds.METEORITE));
        // Links straight to LUNAR_ROCK with 0.03F and true. Unlike the impact and seared chains,
        // no cooling-stage field sits between the two.
        MOLTEN_LUNAR_ROCK = register(blocks, "molten_lunar_rock",
                p -> new CoolingBlock(LUNAR_ROCK, 0.03F, true, ModSounds.IMPACT_COOL, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
                        .method_29292().method_9629(3.0F, 10.0F).method_9631(state -> 10)
                        .method_26249((state, level, pos) -> true).method_9640()
                        .method_26235((state, level, pos, type) -> type.method_19946())
                        .method_9626(ModSounds.METEORITE));
        COMPRESSED_STONE = register(blocks, "compressed_stone", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15978)
                        .method_29292().method_9629(5.0F, 12.0F).method_9626(ModSounds.COMPRESSED));
        PRESSURE_FRACTURED_ROCK = register(blocks, "pressure_fractured_rock", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16023)
                        .method_29292().method_9629(2.5F, 6.0F).method_9626(ModSounds.FRACTURED));
        // UnstableBlock receives only the properties; the method_9629 pair (8.0F, 1200.0F) and the
        // method_9631 constant 7 are set here.
        COLLAPSED_MATTER = register(blocks, "collapsed_matter", UnstableBlock::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_29292().method_9629(8.0F, 1200.0F).method_9631(state -> 7)
                        .method_26249((state, level, pos) -> true).method_9626(ModSounds.COLLAPSED));

        RIME_STONE = register(blocks, "rime_stone", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16016)
                        .method_29292().method_9629(2.0F, 6.0F).method_9626(ModSounds.RIME));
        // Unlike RIME_STONE and QUENCHED_STONE around it, this chain omits method_29292.
        FROZEN_GROUND = register(blocks, "frozen_ground", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
                        .method_9629(1.2F, 3.0F).method_9626(ModSounds.FROST));
        QUENCHED_STONE = register(blocks, "quenched_stone", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_29292().method_9629(4.0F, 9.0F).method_9626(ModSounds.RIME));
        // CrystalBlock receives null and 0.0F here, as it does for CRYO_CRYSTAL, GLASS_SPIRE and
        // FULGURITE. Only CRYO_CRYSTAL_BUD passes a class_2248 and a nonzero rate. This is also
        // the only chain to call method_9628, with 0.98F.
        CRYSTALLINE_ICE = register(blocks, "crystalline_ice", p -> new CrystalBlock(null, 0.0F, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16016)
                        .method_9628(0.98F).method_9629(1.5F, 4.0F).method_9631(state -> 3)
                        .method_22488().method_26245((state, level, pos) -> false)
                        .method_9626(ModSounds.CRYO));
        // Must stay above CRYO_CRYSTAL_BUD, which reads this field when its factory runs.
        CRYO_CRYSTAL = register(blocks, "cryo_crystal", p -> new CrystalBlock(null, 0.0F, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15983)
                        .method_29292().method_9629(3.0F, 6.0F).method_9631(state -> 10)
                        .method_26249((state, level, pos) -> true).method_22488()
                        .method_26245((state, level, pos) -> false).method_9626(ModSounds.CRYO));
        // Passes CRYO_CRYSTAL and 0.04F to CrystalBlock; with the lines swapped it would receive
        // null. It also adds method_9640, which the full crystal lacks.
        CRYO_CRYSTAL_BUD = register(blocks, "cryo_crystal_bud", p -> new CrystalBlock(CRYO_CRYSTAL, 0.04F, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15983)
                        .method_29292().method_9629(2.0F, 4.0F).method_9631(state -> 6)
                        .method_9640().method_22488().method_26245((state, level, pos) -> false)
                        .method_9626(ModSounds.CRYO));
        // The method_26245 lambda reads class_2488.field_11518 from the state and returns true
        // only at 8 or more: 7 gives false, 8 gives true. It relies on FrostBlock states defining
        // that property. ASH_COAT uses the same test.
        FROST = register(blocks, "frost", FrostBlock::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16022)
                        .method_51371().method_51369().method_9640().method_9632(0.1F)
                        .method_9626(ModSounds.FROST)
                        .method_26245((state, level, pos) -> state.method_11654(class_2488.field_11518) >= 8));

        SHEAR_POLISHED_STONE = register(blocks, "shear_polished_stone", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16023)
                        .method_29292().method_9629(4.0F, 9.0F).method_9626(ModSounds.POLISHED));
        // Its method_9629 first value of 25.0F is second only to BLACK_MOON_SHELL's 60.0F in this
        // file.
        FRACTURED_BEDROCK = register(blocks, "fractured_bedrock", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_29292().method_9629(25.0F, 1200.0F).method_9626(ModSounds.BEDROCK));
        // DustBlock takes an int literal before the properties. Each of the six DustBlock entries
        // (RUBBLE, TEPHRA, LUNAR_REGOLITH, POWDERED_SHALE, ANCIENT_DUST and DEBRIS_FIELD) passes
        // its own value.
        RUBBLE = register(blocks, "rubble", p -> new DustBlock(0x6E6A64, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16023)
                        .method_9629(0.8F, 1.0F).method_9626(ModSounds.RUBBLE));

        // Links to FUSED_CRATER_GLASS, registered well above in the impact group. Moving that
        // glass below this line would pass null to CoolingBlock.
        SOLAR_SLAG = register(blocks, "solar_slag",
                p -> new CoolingBlock(FUSED_CRATER_GLASS, 0.03F, true, ModSounds.IMPACT_COOL, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
                        .method_29292().method_9629(1.5F, 6.0F).method_9631(state -> 12)
                        .method_26249((state, level, pos) -> true).method_9640()
                        .method_26235((state, level, pos, type) -> type.method_19946())
                        .method_9626(ModSounds.SLAG));
        SUNSCORCHED_STONE = register(blocks, "sunscorched_stone", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16025)
                        .method_29292().method_9629(1.8F, 6.0F).method_9626(ModSounds.SCORCHED));
        // Another CrystalBlock with null and 0.0F, plus a constant 8 from method_9631 and an
        // always-true method_26249.
        GLASS_SPIRE = register(blocks, "glass_spire", p -> new CrystalBlock(null, 0.0F, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
                        .method_9629(1.0F, 3.0F).method_9631(state -> 8)
                        .method_26249((state, level, pos) -> true).method_22488()
                        .method_26245((state, level, pos) -> false).method_9626(ModSounds.SPIRE));

        // Same CrystalBlock arguments as GLASS_SPIRE, but with no method_26249 predicate and a
        // method_9631 constant of 2.
        FULGURITE = register(blocks, "fulgurite", p -> new CrystalBlock(null, 0.0F, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15981)
                        .method_9629(1.2F, 3.0F).method_9631(state -> 2)
                        .method_22488().method_26245((state, level, pos) -> false)
                        .method_9626(ModSounds.FULGURITE));
        // ChargedBlock receives only the properties; a constant 4 from method_9631 and an
        // always-true method_26249 are set here.
        CHARGED_STONE = register(blocks, "charged_stone", ChargedBlock::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_29292().method_9629(3.0F, 6.0F).method_9631(state -> 4)
                        .method_26249((state, level, pos) -> true).method_9626(ModSounds.CHARGED));

        BASALT_COLUMN = register(blocks, "basalt_column", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_29292().method_9629(2.5F, 8.0F).method_9626(ModSounds.BASALT));
        VOLCANIC_GLASS = register(blocks, "volcanic_glass", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_29292().method_9629(2.0F, 6.0F).method_9626(ModSounds.VGLASS));
        PUMICE = register(blocks, "pumice", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
                        .method_9629(0.6F, 1.0F).method_9626(ModSounds.PUMICE));
        // Sets equal method_9629 values (0.5F, 0.5F), as POWDERED_SHALE does.
        TEPHRA = register(blocks, "tephra", p -> new DustBlock(0x3A3634, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_9629(0.5F, 0.5F).method_9626(ModSounds.TEPHRA));

        LUNAR_REGOLITH = register(blocks, "lunar_regolith", p -> new DustBlock(0x8E8B86, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
                        .method_9632(0.5F).method_9626(ModSounds.REGOLITH));

        // ResonantBlock and HollowstoneBlock take only their properties and read no other field.
        RESONANT_STONE = register(blocks, "resonant_stone", ResonantBlock::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
                        .method_29292().method_9629(2.5F, 6.0F).method_9626(ModSounds.RESONANT));
        HOLLOWSTONE = register(blocks, "hollowstone", HollowstoneBlock::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16023)
                        .method_9629(0.6F, 1.0F).method_9626(ModSounds.HOLLOW));
        POWDERED_SHALE = register(blocks, "powdered_shale", p -> new DustBlock(0x7A7F86, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
                        .method_9629(0.5F, 0.5F).method_9626(ModSounds.SHALE));
        // Same class_8923 form and four false predicates as FUSED_CRATER_GLASS, plus a constant 3
        // from method_9631.
        ACOUSTIC_GLASS = register(blocks, "acoustic_glass", class_8923::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16025)
                        .method_29292().method_9629(1.0F, 4.0F).method_9631(state -> 3)
                        .method_22488().method_26235((state, level, pos, type) -> false)
                        .method_26236((state, level, pos) -> false)
                        .method_26243((state, level, pos) -> false)
                        .method_26245((state, level, pos) -> false)
                        .method_9626(ModSounds.AGLASS));

        ANCIENT_DUST = register(blocks, "ancient_dust", p -> new DustBlock(0xB5A585, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15986)
                        .method_9632(0.5F).method_9626(ModSounds.ANCIENT));
        FOSSILSTONE = register(blocks, "fossilstone", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16003)
                        .method_29292().method_9629(1.8F, 6.0F).method_9626(ModSounds.FOSSIL));
        // CrumblingStoneBlock receives only the properties; no lambdas are set.
        CRUMBLING_STONE = register(blocks, "crumbling_stone", CrumblingStoneBlock::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16023)
                        .method_9629(0.9F, 2.0F).method_9626(ModSounds.CRUMBLING));
        // Same class_2465 constructor as DEAD_LOG, here with method_29292 and a method_9629 pair.
        PETRIFIED_WOOD = register(blocks, "petrified_wood", class_2465::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15992)
                        .method_29292().method_9629(2.0F, 6.0F).method_9626(ModSounds.PETRIFIED));
        // ChronoglassBlock gets the same method_22488 and four false predicates as the class_8923
        // entries, plus a constant 5 from method_9631.
        CHRONOGLASS = register(blocks, "chronoglass", ChronoglassBlock::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
                        .method_29292().method_9629(1.2F, 4.0F).method_9631(state -> 5)
                        .method_22488().method_26235((state, level, pos, type) -> false)
                        .method_26236((state, level, pos) -> false)
                        .method_26243((state, level, pos) -> false)
                        .method_26245((state, level, pos) -> false)
                        .method_9626(ModSounds.CHRONO));

        // Bottom of the chain MOLTEN_SEARED_ROCK to COOLING_SEARED_ROCK to SEARED_ROCK; these
        // three lines must keep this order.
        SEARED_ROCK = register(blocks, "seared_rock", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16029)
                        .method_29292().method_9629(3.0F, 10.0F).method_9626(ModSounds.SEARED));
        // Passes SEARED_ROCK, 0.03F and false, mirroring COOLING_IMPACT_STONE.
        COOLING_SEARED_ROCK = register(blocks, "cooling_seared_rock",
                p -> new CoolingBlock(SEARED_ROCK, 0.03F, false, ModSounds.IMPACT_COOL, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16029)
                        .method_29292().method_9629(3.0F, 10.0F).method_9631(state -> 6)
                        .method_26249((state, level, pos) -> true).method_9640()
                        .method_9626(ModSounds.SEARED));
        // Passes COOLING_SEARED_ROCK, 0.035F and true, and forwards method_26235 to
        // type.method_19946().
        MOLTEN_SEARED_ROCK = register(blocks, "molten_seared_rock",
                p -> new CoolingBlock(COOLING_SEARED_ROCK, 0.035F, true, ModSounds.IMPACT_COOL, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15998)
                        .method_29292().method_9629(3.0F, 10.0F).method_9631(state -> 13)
                        .method_26249((state, level, pos) -> true).method_9640()
                        .method_26235((state, level, pos, type) -> type.method_19946())
                        .method_9626(ModSounds.SEARED));
        // The last class_8923 entry with the four false predicates; it adds a constant 4 from
        // method_9631.
        BEAM_GLASS = register(blocks, "beam_glass", class_8923::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16014)
                        .method_29292().method_9629(1.2F, 6.0F).method_9631(state -> 4)
                        .method_22488().method_26235((state, level, pos, type) -> false)
                        .method_26236((state, level, pos) -> false)
                        .method_26243((state, level, pos) -> false)
                        .method_26245((state, level, pos) -> false)
                        .method_9626(ModSounds.BEAMGLASS));

        // Must precede CINDER_PATCH, whose factory reads it.
        CHARRED_SOIL = register(blocks, "charred_soil", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_9632(0.6F).method_9626(ModSounds.SCORCHED));
        SEARED_EARTH = register(blocks, "seared_earth", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15992)
                        .method_9629(1.0F, 3.0F).method_9626(ModSounds.SCORCHED));
        // AshCoatBlock uses the same class_2488.field_11518 threshold of 8 as FROST. Unlike FROST,
        // its chain has no method_9640.
        ASH_COAT = register(blocks, "ash_coat", AshCoatBlock::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
                        .method_51371().method_51369().method_9632(0.1F)
                        .method_9626(ModSounds.TEPHRA)
                        .method_26245((state, level, pos) -> state.method_11654(class_2488.field_11518) >= 8));
        BURNED_TURF = register(blocks, "burned_turf", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_9632(0.6F).method_9626(ModSounds.SCORCHED));
        HEAT_BLEACHED_ROCK = register(blocks, "heat_bleached_rock", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16003)
                        .method_29292().method_9629(1.4F, 6.0F).method_9626(ModSounds.CRUMBLING));
        FLASH_BURNED_DIRT = register(blocks, "flash_burned_dirt", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16000)
                        .method_9632(0.55F).method_9626(ModSounds.SCORCHED));
        SOOTED_STONE = register(blocks, "sooted_stone", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15978)
                        .method_29292().method_9629(1.5F, 6.0F).method_9626(ModSounds.BASALT));
        // Links to CHARRED_SOIL with 0.02F, the rate MOLTEN_SLAG also uses, and with true. It
        // forwards method_26235 like the other true entries.
        CINDER_PATCH = register(blocks, "cinder_patch",
                p -> new CoolingBlock(CHARRED_SOIL, 0.02F, true, ModSounds.IMPACT_COOL, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15987)
                        .method_9632(0.6F).method_9631(state -> 9)
                        .method_26249((state, level, pos) -> true).method_9640()
                        .method_26235((state, level, pos, type) -> type.method_19946())
                        .method_9626(ModSounds.SLAG));
        // Takes class_2498.field_28700 where its single-float neighbors use ModSounds.
        BLAST_STRIPPED_DIRT = register(blocks, "blast_stripped_dirt", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16000)
                        .method_9632(0.55F).method_9626(class_2498.field_28700));
        DUSTED_GROUND = register(blocks, "dusted_ground", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15986)
                        .method_9632(0.55F).method_9626(ModSounds.ANCIENT));
        // Another class_2465, and the only chain here to call method_50013.
        FLATTENED_TIMBER = register(blocks, "flattened_timber", class_2465::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15977)
                        .method_9632(1.8F).method_50013().method_9626(class_2498.field_22152));
        DEBRIS_FIELD = register(blocks, "debris_field", p -> new DustBlock(0x5C564F, p),
                class_4970.class_2251.method_9637().method_31710(class_3620.field_15978)
                        .method_9629(0.7F, 1.0F).method_9626(ModSounds.RUBBLE));

        // Its method_9629 first value of 60.0F is the largest in the file.
        BLACK_MOON_SHELL = register(blocks, "black_moon_shell", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_29292().method_9629(60.0F, 1200.0F).method_9626(class_2498.field_11537));
        BLACK_REGOLITH = register(blocks, "black_regolith", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                        .method_29292().method_9629(2.5F, 6.0F).method_9626(class_2498.field_29033));

        // Combines method_29292, method_9629(5.0F, 30.0F) and a constant 7 from method_9631.
        LCL_WALKWAY = register(blocks, "lcl_walkway", class_2248::new,
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16020)
                        .method_29292().method_9629(5.0F, 30.0F).method_9631(state -> 7)
                        .method_9626(class_2498.field_11533));
    }

    /**
     * Builds RUIN_CONTAINER with method_20528 from the RuinContainerBlockEntity constructor and
     * the two container fields, then method_11034(null). Both fields are read when this runs, so
     * without registerBlocks first the builder would receive null entries.
     */
    public static void registerBlockEntities(Registrar<class_2591<?>> types) {
        RUIN_CONTAINER = types.register("ruin_container",
                class_2591.class_2592.method_20528(RuinContainerBlockEntity::new,
                        CHARRED_CHEST, SLAGGED_FURNACE).method_11034(null));
    }

    /**
     * Gives each class_2248 field a class_1792 with one class_1814 value. Every line but
     * CHARRED_DOOR_ITEM goes through item, which always builds a class_1747. It needs
     * registerBlocks first, and the name lookup in item must succeed for each class_2248 passed.
     */
    public static void registerItems(Registrar<class_1792> items) {
        COOLED_SLAG_ITEM = item(items, COOLED_SLAG, class_1814.field_8906);
        MOLTEN_SLAG_ITEM = item(items, MOLTEN_SLAG, class_1814.field_8907);
        JAVELIN_SPIRE_ITEM = item(items, JAVELIN_SPIRE, class_1814.field_8904);
        JAVELIN_BAND_ITEM = item(items, JAVELIN_BAND, class_1814.field_8904);
        STARSCORCH_ITEM = item(items, STARSCORCH, class_1814.field_8907);
        STAR_CORE_ITEM = item(items, STAR_CORE, class_1814.field_8903);
        UNDERTOW_GLASS_ITEM = item(items, UNDERTOW_GLASS, class_1814.field_8903);
        ASH_SOIL_ITEM = item(items, ASH_SOIL, class_1814.field_8906);
        DEAD_LOG_ITEM = item(items, DEAD_LOG, class_1814.field_8906);
        CHARRED_PLANKS_ITEM = item(items, CHARRED_PLANKS, class_1814.field_8906);
        CHARRED_STAIRS_ITEM = item(items, CHARRED_STAIRS, class_1814.field_8906);
        CHARRED_SLAB_ITEM = item(items, CHARRED_SLAB, class_1814.field_8906);
        CHARRED_FENCE_ITEM = item(items, CHARRED_FENCE, class_1814.field_8906);
        CHARRED_FENCE_GATE_ITEM = item(items, CHARRED_FENCE_GATE, class_1814.field_8906);
        // The argument types (Registrar<class_1792>, class_2248, BiFunction, class_1814) select
        // the item overload of register. class_1765::new is therefore called with the door and a
        // fresh class_1792.class_1793 carrying the rarity.
        CHARRED_DOOR_ITEM = register(items, CHARRED_DOOR, class_1765::new, class_1814.field_8906);
        CHARRED_TRAPDOOR_ITEM = item(items, CHARRED_TRAPDOOR, class_1814.field_8906);
        CHARRED_CHEST_ITEM = item(items, CHARRED_CHEST, class_1814.field_8906);
        SLAGGED_FURNACE_ITEM = item(items, SLAGGED_FURNACE, class_1814.field_8906);
        SCORCHED_SAND_ITEM = item(items, SCORCHED_SAND, class_1814.field_8906);
        SCORCHED_RED_SAND_ITEM = item(items, SCORCHED_RED_SAND, class_1814.field_8906);
        SCORCHED_SANDSTONE_ITEM = item(items, SCORCHED_SANDSTONE, class_1814.field_8906);
        SCORCHED_RED_SANDSTONE_ITEM = item(items, SCORCHED_RED_SANDSTONE, class_1814.field_8906);
        SCORCHED_STONE_ITEM = item(items, SCORCHED_STONE, class_1814.field_8906);
        ASH_BLOCK_ITEM = item(items, ASH_BLOCK, class_1814.field_8906);
        ASH_PILE_ITEM = item(items, ASH_PILE, class_1814.field_8906);

        IMPACT_STONE_ITEM = item(items, IMPACT_STONE, class_1814.field_8906);
        COOLING_IMPACT_STONE_ITEM = item(items, COOLING_IMPACT_STONE, class_1814.field_8907);
        MOLTEN_IMPACT_STONE_ITEM = item(items, MOLTEN_IMPACT_STONE, class_1814.field_8907);
        METEORITE_ROCK_ITEM = item(items, METEORITE_ROCK, class_1814.field_8907);
        STARMETAL_VEIN_ITEM = item(items, STARMETAL_VEIN, class_1814.field_8903);
        FUSED_CRATER_GLASS_ITEM = item(items, FUSED_CRATER_GLASS, class_1814.field_8906);

        // Assigned at the same point as its declaration, between the impact and lunar rock groups;
        // its placement does not affect the result.
        LUNAR_REGOLITH_ITEM = item(items, LUNAR_REGOLITH, class_1814.field_8906);

        LUNAR_ROCK_ITEM = item(items, LUNAR_ROCK, class_1814.field_8907);
        MOLTEN_LUNAR_ROCK_ITEM = item(items, MOLTEN_LUNAR_ROCK, class_1814.field_8907);
        COMPRESSED_STONE_ITEM = item(items, COMPRESSED_STONE, class_1814.field_8906);
        PRESSURE_FRACTURED_ROCK_ITEM = item(items, PRESSURE_FRACTURED_ROCK, class_1814.field_8906);
        COLLAPSED_MATTER_ITEM = item(items, COLLAPSED_MATTER, class_1814.field_8903);

        RIME_STONE_ITEM = item(items, RIME_STONE, class_1814.field_8906);
        FROZEN_GROUND_ITEM = item(items, FROZEN_GROUND, class_1814.field_8906);
        QUENCHED_STONE_ITEM = item(items, QUENCHED_STONE, class_1814.field_8906);
        CRYSTALLINE_ICE_ITEM = item(items, CRYSTALLINE_ICE, class_1814.field_8906);
        CRYO_CRYSTAL_ITEM = item(items, CRYO_CRYSTAL, class_1814.field_8903);
        CRYO_CRYSTAL_BUD_ITEM = item(items, CRYO_CRYSTAL_BUD, class_1814.field_8907);
        FROST_ITEM = item(items, FROST, class_1814.field_8906);

        SHEAR_POLISHED_STONE_ITEM = item(items, SHEAR_POLISHED_STONE, class_1814.field_8906);
        FRACTURED_BEDROCK_ITEM = item(items, FRACTURED_BEDROCK, class_1814.field_8903);
        RUBBLE_ITEM = item(items, RUBBLE, class_1814.field_8906);

        SOLAR_SLAG_ITEM = item(items, SOLAR_SLAG, class_1814.field_8907);
        SUNSCORCHED_STONE_ITEM = item(items, SUNSCORCHED_STONE, class_1814.field_8906);
        GLASS_SPIRE_ITEM = item(items, GLASS_SPIRE, class_1814.field_8907);

        FULGURITE_ITEM = item(items, FULGURITE, class_1814.field_8907);
        CHARGED_STONE_ITEM = item(items, CHARGED_STONE, class_1814.field_8907);

        BASALT_COLUMN_ITEM = item(items, BASALT_COLUMN, class_1814.field_8906);
        VOLCANIC_GLASS_ITEM = item(items, VOLCANIC_GLASS, class_1814.field_8906);
        PUMICE_ITEM = item(items, PUMICE, class_1814.field_8906);
        TEPHRA_ITEM = item(items, TEPHRA, class_1814.field_8906);

        RESONANT_STONE_ITEM = item(items, RESONANT_STONE, class_1814.field_8907);
        HOLLOWSTONE_ITEM = item(items, HOLLOWSTONE, class_1814.field_8906);
        POWDERED_SHALE_ITEM = item(items, POWDERED_SHALE, class_1814.field_8906);
        ACOUSTIC_GLASS_ITEM = item(items, ACOUSTIC_GLASS, class_1814.field_8907);

        ANCIENT_DUST_ITEM = item(items, ANCIENT_DUST, class_1814.field_8906);
        FOSSILSTONE_ITEM = item(items, FOSSILSTONE, class_1814.field_8907);
        CRUMBLING_STONE_ITEM = item(items, CRUMBLING_STONE, class_1814.field_8906);
        PETRIFIED_WOOD_ITEM = item(items, PETRIFIED_WOOD, class_1814.field_8907);
        CHRONOGLASS_ITEM = item(items, CHRONOGLASS, class_1814.field_8903);

        SEARED_ROCK_ITEM = item(items, SEARED_ROCK, class_1814.field_8906);
        COOLING_SEARED_ROCK_ITEM = item(items, COOLING_SEARED_ROCK, class_1814.field_8907);
        MOLTEN_SEARED_ROCK_ITEM = item(items, MOLTEN_SEARED_ROCK, class_1814.field_8907);
        BEAM_GLASS_ITEM = item(items, BEAM_GLASS, class_1814.field_8907);

        CHARRED_SOIL_ITEM = item(items, CHARRED_SOIL, class_1814.field_8906);
        SEARED_EARTH_ITEM = item(items, SEARED_EARTH, class_1814.field_8906);
        ASH_COAT_ITEM = item(items, ASH_COAT, class_1814.field_8906);
        BURNED_TURF_ITEM = item(items, BURNED_TURF, class_1814.field_8906);
        HEAT_BLEACHED_ROCK_ITEM = item(items, HEAT_BLEACHED_ROCK, class_1814.field_8906);
        FLASH_BURNED_DIRT_ITEM = item(items, FLASH_BURNED_DIRT, class_1814.field_8906);
        SOOTED_STONE_ITEM = item(items, SOOTED_STONE, class_1814.field_8906);
        CINDER_PATCH_ITEM = item(items, CINDER_PATCH, class_1814.field_8907);
        BLAST_STRIPPED_DIRT_ITEM = item(items, BLAST_STRIPPED_DIRT, class_1814.field_8906);
        DUSTED_GROUND_ITEM = item(items, DUSTED_GROUND, class_1814.field_8906);
        FLATTENED_TIMBER_ITEM = item(items, FLATTENED_TIMBER, class_1814.field_8906);
        DEBRIS_FIELD_ITEM = item(items, DEBRIS_FIELD, class_1814.field_8906);

        BLACK_MOON_SHELL_ITEM = item(items, BLACK_MOON_SHELL, class_1814.field_8904);
        BLACK_REGOLITH_ITEM = item(items, BLACK_REGOLITH, class_1814.field_8907);

        LCL_WALKWAY_ITEM = item(items, LCL_WALKWAY, class_1814.field_8903);
    }

    /**
     * Applies the factory to the properties on the spot and returns what blocks.register returns,
     * which is what the caller's field keeps. Because apply runs here, every field a factory
     * lambda reads is read now.
     */
    private static class_2248 register(Registrar<class_2248> blocks, String name,
            Function<class_4970.class_2251, class_2248> factory,
            class_4970.class_2251 properties) {
        return blocks.register(name, factory.apply(properties));
    }

    /**
     * Shared base for the charred wood set: one class_3620, method_9629(1.2F, 2.0F) and
     * class_2498.field_22152. Each call restarts from method_9637 rather than returning a stored
     * object.
     */
    private static class_4970.class_2251 charred() {
        return class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                .method_9629(1.2F, 2.0F).method_9626(class_2498.field_22152);
    }

    /**
     * Only the class_3620 varies; method_9632(0.6F) and class_2498.field_11526 are fixed, so the
     * two scorched sands differ in color alone.
     */
    private static class_4970.class_2251 scorchedSand(class_3620 color) {
        return class_4970.class_2251.method_9637().method_31710(color).method_9632(0.6F)
                .method_9626(class_2498.field_11526);
    }

    /**
     * The strength argument becomes the first method_9629 value and the second stays 6.0F. For
     * example, scorchedStone(class_3620.field_15978, 0.8F) gives method_9629(0.8F, 6.0F). It adds
     * method_29292, which scorchedSand does not.
     */
    private static class_4970.class_2251 scorchedStone(class_3620 color, float strength) {
        return class_4970.class_2251.method_9637().method_31710(color).method_29292()
                .method_9629(strength, 6.0F).method_9626(class_2498.field_22143);
    }

    /**
     * No name parameter: the name is method_12832 of class_7923.field_41175.method_10221(block),
     * so it follows whatever that lookup reports for the class_2248. The result is always a
     * class_1747 wrapping the class_2248, with a new class_1792.class_1793 given
     * method_7894(rarity).
     */
    private static class_1792 item(Registrar<class_1792> items, class_2248 block, class_1814 rarity) {
        return items.register(class_7923.field_41175.method_10221(block).method_12832(),
                new class_1747(block, new class_1792.class_1793().method_7894(rarity)));
    }

    /**
     * Names the result the same way as item, but the caller chooses the class_1792 type through a
     * factory that receives the class_2248 and a fresh class_1792.class_1793 with the rarity. It
     * shares the name register with the class_2248 helper, and Java picks between them by argument
     * types.
     */
    private static class_1792 register(Registrar<class_1792> items, class_2248 block,
            BiFunction<class_2248, class_1792.class_1793, class_1792> factory,
            class_1814 rarity) {
        return items.register(class_7923.field_41175.method_10221(block).method_12832(),
                factory.apply(block, new class_1792.class_1793().method_7894(rarity)));
    }
}
