/*
 * Registers the mod's items and keeps each result in a public static field for other code to read:
 * a visor worn in the head slot, four radiation suit armor pieces, a starmetal shard, and a
 * creative tab listing them with the block items from ModBlocks. The fields stay unset until the
 * matching registration method runs. registerArmorMaterials must come before register, because the
 * armor helper reads RADIATION_SUIT_MATERIAL when each piece is built. registerTab only captures
 * lambdas, which read VISOR and the ModBlocks item fields when the tab is shown or filled.
 * wearsRadiationSuit compares an entity's four armor slots against the registered suit pieces.
 */
package com.ralrania.registry;

import com.ralrania.Downfall;
import com.ralrania.platform.Platform;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1856;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_5151;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/** Item registration, the radiation suit armor material and the creative tab. */
public final class ModItems {

    /**
     * Not meant to be created; all state and behaviour here are static.
     */
    private ModItems() {}

    /**
     * An item that can be worn without being armor: it reports the head slot and an equip sound,
     * and passes right-click use to an inherited helper.
     */
    public static final class VisorItem extends class_1792 implements class_5151 {
        public VisorItem(class_1792.class_1793 properties) { super(properties); }
        /**
         * This is the same head slot that wearsRadiationSuit checks for the mask, so an entity
         * wearing the visor there does not count as wearing the full suit.
         */
        @Override public class_1304 method_7685() { return class_1304.field_6169; }
        @Override public class_6880<class_3414> method_31570() { return class_3417.field_21866; }
        @Override public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
            // The helper gets this item together with the level, player and hand, and the item
            // adds no behaviour of its own on use.
            return method_48576(this, level, player, hand);
        }
    }

    /**
     * Set by register and read later by the tab's icon and entries lambdas, so the tab shows the
     * registered visor rather than a placeholder.
     */
    public static class_1792 VISOR;

    /** Items tagged to repair the radiation suit. */
    public static final class_6862<class_1792> RADIATION_SUIT_REPAIR =
            class_6862.method_40092(class_7924.field_41197, Downfall.id("repairs_radiation_suit"));
    /**
     * Set by registerArmorMaterials; armor() reads it while register runs, so the material has to
     * be registered first.
     */
    public static class_1741 RADIATION_SUIT_MATERIAL;
    /** Durability multiplier for the suit pieces. */
    private static final int RADIATION_SUIT_DURABILITY = 12;
    /**
     * Each field holds the item returned by the registrar for one suit slot; wearsRadiationSuit
     * compares against exactly these objects.
     */
    public static class_1792 RADIATION_MASK, RADIATION_SUIT, RADIATION_LEGGINGS, RADIATION_BOOTS;
    public static class_1792 STARMETAL_SHARD;

    /**
     * Holds the built tab once registerTab has run; nothing in this class reads it afterwards.
     */
    public static class_1761 TAB;

    /**
     * Builds one protection value for each armor type, then registers the material under the name
     * "radiation_suit" and stores the result for armor().
     */
    public static void registerArmorMaterials(Registrar<class_1741> materials) {
        // Leather-tier protection (helmet 1, chest 3, legs 2, boots 1); toughness and
        // knockback resistance stay at 0.
        EnumMap<class_1738.class_8051, Integer> defense = new EnumMap<>(class_1738.class_8051.class);
        defense.put(class_1738.class_8051.field_41934, 1);
        defense.put(class_1738.class_8051.field_41935, 3);
        defense.put(class_1738.class_8051.field_41936, 2);
        defense.put(class_1738.class_8051.field_41937, 1);
        // The suit uses only four of these types; this fifth entry gives one more type a value of
        // 3.
        defense.put(class_1738.class_8051.field_48838, 3);
        // The repair ingredient is passed as a supplier, so the RADIATION_SUIT_REPAIR tag is only
        // turned into an ingredient when it is first needed. The one-entry list carries the id
        // "radiation_suit".
        RADIATION_SUIT_MATERIAL = materials.register("radiation_suit", new class_1741(
                defense,
                10, // enchantability
                class_3417.field_14581,
                () -> class_1856.method_8106(RADIATION_SUIT_REPAIR),
                List.of(new class_1741.class_9196(Downfall.id("radiation_suit"))),
                0.0f, // toughness
                0.0f));
    }

    /**
     * Registers items in a fixed order and stores each result. The four armor calls depend on
     * RADIATION_SUIT_MATERIAL already being set.
     */
    public static void register(Registrar<class_1792> items) {
        // The visor gets its own properties chain rather than going through armor(), because it is
        // a VisorItem and not a suit piece.
        VISOR = items.register("visor", new VisorItem(new class_1792.class_1793()
                .method_7889(1)
                .method_7894(class_1814.field_8904)
                .method_24359()));
        // One call per slot type; each piece gets durability scaled for that type by armor().
        RADIATION_MASK = items.register("radiation_mask", armor(class_1738.class_8051.field_41934));
        RADIATION_SUIT = items.register("radiation_suit", armor(class_1738.class_8051.field_41935));
        RADIATION_LEGGINGS = items.register("radiation_leggings", armor(class_1738.class_8051.field_41936));
        RADIATION_BOOTS = items.register("radiation_boots", armor(class_1738.class_8051.field_41937));
        // A plain item with only a rarity-style property set and no extra behaviour.
        STARMETAL_SHARD = items.register("starmetal_shard", new class_1792(new class_1792.class_1793()
                .method_7894(class_1814.field_8903)));
    }

    /**
     * Wraps the registered suit material in its registry entry and builds an armor item for the
     * given type. Durability comes from the type-specific method applied to the multiplier 12, so
     * each slot gets a different maximum.
     */
    private static class_1792 armor(class_1738.class_8051 type) {
        return new class_1738(class_7923.field_48976.method_47983(RADIATION_SUIT_MATERIAL), type,
                new class_1792.class_1793()
                .method_7894(class_1814.field_8907)
                .method_7895(type.method_56690(RADIATION_SUIT_DURABILITY)));
    }

    /** True when {@code entity} wears the full set (mask + suit + legs + boots). */
    public static boolean wearsRadiationSuit(class_1309 entity) {
        // The checks short-circuit from head to feet. For example, mask, suit and leggings with
        // empty boots gives false, and so does a visor in the head slot with the other three
        // pieces worn.
        return entity.method_6118(class_1304.field_6169).method_31574(RADIATION_MASK)
                && entity.method_6118(class_1304.field_6174).method_31574(RADIATION_SUIT)
                && entity.method_6118(class_1304.field_6172).method_31574(RADIATION_LEGGINGS)
                && entity.method_6118(class_1304.field_6166).method_31574(RADIATION_BOOTS);
    }

    /**
     * Takes the loader's builder from Platform.INSTANCE, so each mod loader supplies its own tab
     * builder, and then sets the title key, the icon and the entries before building.
     */
    public static void registerTab(Registrar<class_1761> tabs) {
        TAB = tabs.register("shooting_star", Platform.INSTANCE.creativeTab()
                .method_47321(class_2561.method_43471("itemGroup.downfall"))
                .method_47320(() -> new class_1799(VISOR))
                .method_47317((parameters, output) -> {
                    // Entries are added in the order written here, and only items listed here
                    // appear in the tab. A new item or block item has to be added to this list by
                    // hand to show up.
                    output.method_45421(VISOR);
                    output.method_45421(ModBlocks.STAR_CORE_ITEM);
                    output.method_45421(ModBlocks.STARSCORCH_ITEM);
                    output.method_45421(ModBlocks.MOLTEN_SLAG_ITEM);
                    output.method_45421(ModBlocks.COOLED_SLAG_ITEM);
                    output.method_45421(ModBlocks.JAVELIN_SPIRE_ITEM);
                    output.method_45421(ModBlocks.JAVELIN_BAND_ITEM);
                    output.method_45421(ModBlocks.UNDERTOW_GLASS_ITEM);
                    output.method_45421(RADIATION_MASK);
                    output.method_45421(RADIATION_SUIT);
                    output.method_45421(RADIATION_LEGGINGS);
                    output.method_45421(RADIATION_BOOTS);
                    output.method_45421(ModBlocks.ASH_SOIL_ITEM);
                    output.method_45421(ModBlocks.DEAD_LOG_ITEM);
                    output.method_45421(ModBlocks.CHARRED_PLANKS_ITEM);
                    output.method_45421(ModBlocks.CHARRED_STAIRS_ITEM);
                    output.method_45421(ModBlocks.CHARRED_SLAB_ITEM);
                    output.method_45421(ModBlocks.CHARRED_FENCE_ITEM);
                    output.method_45421(ModBlocks.CHARRED_FENCE_GATE_ITEM);
                    output.method_45421(ModBlocks.CHARRED_DOOR_ITEM);
                    output.method_45421(ModBlocks.CHARRED_TRAPDOOR_ITEM);
                    output.method_45421(ModBlocks.CHARRED_CHEST_ITEM);
                    output.method_45421(ModBlocks.SLAGGED_FURNACE_ITEM);
                    output.method_45421(ModBlocks.SCORCHED_SAND_ITEM);
                    output.method_45421(ModBlocks.SCORCHED_RED_SAND_ITEM);
                    output.method_45421(ModBlocks.SCORCHED_SANDSTONE_ITEM);
                    output.method_45421(ModBlocks.SCORCHED_RED_SANDSTONE_ITEM);
                    output.method_45421(ModBlocks.SCORCHED_STONE_ITEM);
                    output.method_45421(ModBlocks.ASH_BLOCK_ITEM);
                    output.method_45421(ModBlocks.ASH_PILE_ITEM);
                    output.method_45421(ModBlocks.METEORITE_ROCK_ITEM);
                    output.method_45421(ModBlocks.STARMETAL_VEIN_ITEM);
                    output.method_45421(STARMETAL_SHARD);
                    output.method_45421(ModBlocks.MOLTEN_IMPACT_STONE_ITEM);
                    output.method_45421(ModBlocks.COOLING_IMPACT_STONE_ITEM);
                    output.method_45421(ModBlocks.IMPACT_STONE_ITEM);
                    output.method_45421(ModBlocks.FUSED_CRATER_GLASS_ITEM);
                    output.method_45421(ModBlocks.LUNAR_ROCK_ITEM);
                    output.method_45421(ModBlocks.MOLTEN_LUNAR_ROCK_ITEM);
                    output.method_45421(ModBlocks.LUNAR_REGOLITH_ITEM);
                    output.method_45421(ModBlocks.COLLAPSED_MATTER_ITEM);
                    output.method_45421(ModBlocks.COMPRESSED_STONE_ITEM);
                    output.method_45421(ModBlocks.PRESSURE_FRACTURED_ROCK_ITEM);
                    output.method_45421(ModBlocks.CRYO_CRYSTAL_ITEM);
                    output.method_45421(ModBlocks.CRYO_CRYSTAL_BUD_ITEM);
                    output.method_45421(ModBlocks.CRYSTALLINE_ICE_ITEM);
                    output.method_45421(ModBlocks.RIME_STONE_ITEM);
                    output.method_45421(ModBlocks.FROZEN_GROUND_ITEM);
                    output.method_45421(ModBlocks.QUENCHED_STONE_ITEM);
                    output.method_45421(ModBlocks.FROST_ITEM);
                    output.method_45421(ModBlocks.SHEAR_POLISHED_STONE_ITEM);
                    output.method_45421(ModBlocks.FRACTURED_BEDROCK_ITEM);
                    output.method_45421(ModBlocks.RUBBLE_ITEM);
                    output.method_45421(ModBlocks.SOLAR_SLAG_ITEM);
                    output.method_45421(ModBlocks.SUNSCORCHED_STONE_ITEM);
                    output.method_45421(ModBlocks.GLASS_SPIRE_ITEM);
                    output.method_45421(ModBlocks.FULGURITE_ITEM);
                    output.method_45421(ModBlocks.CHARGED_STONE_ITEM);
                    output.method_45421(ModBlocks.BASALT_COLUMN_ITEM);
                    output.method_45421(ModBlocks.VOLCANIC_GLASS_ITEM);
                    output.method_45421(ModBlocks.PUMICE_ITEM);
                    output.method_45421(ModBlocks.TEPHRA_ITEM);
                    output.method_45421(ModBlocks.CHARRED_SOIL_ITEM);
                    output.method_45421(ModBlocks.SEARED_EARTH_ITEM);
                    output.method_45421(ModBlocks.ASH_COAT_ITEM);
                    output.method_45421(ModBlocks.BURNED_TURF_ITEM);
                    output.method_45421(ModBlocks.HEAT_BLEACHED_ROCK_ITEM);
                    output.method_45421(ModBlocks.FLASH_BURNED_DIRT_ITEM);
                    output.method_45421(ModBlocks.SOOTED_STONE_ITEM);
                    output.method_45421(ModBlocks.CINDER_PATCH_ITEM);
                    output.method_45421(ModBlocks.BLAST_STRIPPED_DIRT_ITEM);
                    output.method_45421(ModBlocks.DUSTED_GROUND_ITEM);
                    output.method_45421(ModBlocks.FLATTENED_TIMBER_ITEM);
                    output.method_45421(ModBlocks.DEBRIS_FIELD_ITEM);
                    output.method_45421(ModBlocks.BLACK_MOON_SHELL_ITEM);
                    output.method_45421(ModBlocks.BLACK_REGOLITH_ITEM);
                    // This is the final entry; after the lambda, method_47324 builds the tab,
                    // which is then registered as "shooting_star".
                    output.method_45421(ModBlocks.LCL_WALKWAY_ITEM);
                }).method_47324());
    }
}
