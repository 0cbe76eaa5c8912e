/*
 * Declares the sound events and block sound sets as static constants, and keeps a list of every
 * event it creates so that a Registrar can take them all in one pass. The work happens during
 * class initialization. Each field initializer calls the private register(String), which builds a
 * class_3414 from Downfall.id(name), appends it to ALL and returns it wrapped by
 * class_6880.method_40223. family builds five such events per material and combines them into a
 * class_2498. register(Registrar) then walks ALL in declaration order, while nextClick rotates
 * through the click variants with a static counter.
 */
package com.ralrania.registry;

import com.ralrania.Downfall;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2498;
import net.minecraft.class_3414;
import net.minecraft.class_6880;

/**
 * Every sound event and block sound set of the mod. Each event is collected on
 * creation and handed to the loader's registrar in {@link #register(Registrar)}.
 */
public final class ModSounds {

    /**
     * The class has only static members, so the private constructor keeps it from being
     * instantiated.
     */
    private ModSounds() {}

    /**
     * ALL must stay above every field that calls register. Static initializers run in textual
     * order, so if this line moved below them, the first register call would find a null list and
     * class initialization would fail. The list holds the raw class_3414 events rather than their
     * wrappers. Its order is the file order, which is also the order register(Registrar) hands
     * them out.
     */
    private static final List<class_3414> ALL = new ArrayList<>();
    /**
     * This is the only place an event is created. Every call appends one entry to ALL, and names
     * are not compared with each other. Using the same name twice would add two separate events
     * under one name, so each string should appear once in this file.
     */
    private static class_6880<class_3414> register(String name) {
        // The id comes from Downfall.id applied to the short dotted name. For example,
        // "remote.flip" is passed as is, and the mod prefix is left to Downfall.id.
        class_3414 e = class_3414.method_47908(Downfall.id(name));
        // The raw event goes into ALL before it is wrapped, so the registrar later receives the
        // class_3414 itself. The caller gets the class_6880.method_40223 wrapper, which the public
        // fields store.
        ALL.add(e); return class_6880.method_40223(e);
    }

    // Solitude --------------------------------------------------------------
    public static final class_6880<class_3414> SOLITUDE_SONG       = register("solitude.song");
    /**
     * Each constant registers as a side effect of its initializer. Where a field sits in the file
     * therefore decides its position in ALL and its turn in registration, though nothing else
     * about the event.
     */
    public static final class_6880<class_3414> SOLITUDE_TESSERACT  = register("solitude.tesseract");

    // Remote control --------------------------------------------------------
    public static final class_6880<class_3414> REMOTE_FLIP  = register("remote.flip");
    /**
     * Constants are grouped only by comments. Registration still follows plain file order,
     * whatever section a field sits in.
     */
    public static final class_6880<class_3414> REMOTE_PRESS = register("remote.press");
    public static final class_6880<class_3414> REMOTE_DENY  = register("remote.deny");

    // UI --------------------------------------------------------------------
    public static final class_6880<class_3414> UI_OPEN   = register("ui.open");
    /**
     * Field names and registered names follow the same pattern here: UI_CLOSE becomes "ui.close".
     * Elsewhere in the file they can differ, so search by the string when you need to find an
     * asset.
     */
    public static final class_6880<class_3414> UI_CLOSE  = register("ui.close");
    public static final class_6880<class_3414> UI_SELECT = register("ui.select");
    public static final class_6880<class_3414> UI_HOVER  = register("ui.hover");
    public static final class_6880<class_3414> UI_BLIP   = register("ui.blip");
    /** Click variants, cycled through by {@link #nextClick()}. */
    public static final class_6880<class_3414>[] UI_CLICKS = new class_6880[] {
        register("ui.click_1"), register("ui.click_2"), register("ui.click_3")
    };
    /**
     * This is the index of the variant returned last. It starts at the default 0 and is shared by
     * all callers, so the rotation is global rather than per screen or per player.
     */
    private static int click;
    /**
     * The counter is advanced before it is read. So the first call returns index 1, not 0. With
     * three variants the sequence is click_2, click_3, click_1, click_2, and so on.
     */
    public static class_3414 nextClick() {
        // Trace with click at 2: (2 + 1) % 3 gives 0, so the next result is "ui.click_1". Because
        // the modulus is UI_CLICKS.length, adding a fourth element to the array lengthens the
        // cycle with no other change.
        click = (click + 1) % UI_CLICKS.length;
        // Unlike the public fields, this returns the class_3414 read from the wrapper through
        // comp_349 rather than the class_6880 wrapper itself.
        return UI_CLICKS[click].comp_349();
    }

    // Film sequences --------------------------------------------------------
    public static final class_6880<class_3414> FILM_WHOOSH     = register("film.whoosh");
    /**
     * In this group the field name and string mostly match. IMPACT_FRAME, two lines down, is
     * registered as "film.impact_frame" rather than under an "impact" prefix.
     */
    public static final class_6880<class_3414> FILM_WARP        = register("film.warp");
    public static final class_6880<class_3414> FILM_CLOUDS      = register("film.clouds");
    public static final class_6880<class_3414> IMPACT_FRAME     = register("film.impact_frame");
    public static final class_6880<class_3414> FILM_RISER       = register("film.riser");
    public static final class_6880<class_3414> FILM_SUCK        = register("film.suck");
    public static final class_6880<class_3414> FILM_RING        = register("film.ring");
    public static final class_6880<class_3414> LASER_MARK       = register("laser.mark");
    /**
     * The "coring_beam" prefix appears again much further down, with CORING_BEAM_FIRING. Entries
     * sharing a prefix need not be adjacent, and splitting them only changes their positions in
     * ALL.
     */
    public static final class_6880<class_3414> CORING_BEAM_CHARGE     = register("coring_beam.charge");
    public static final class_6880<class_3414> CORING_BEAM_FIRE       = register("coring_beam.fire");
    public static final class_6880<class_3414> BEAM_IMPACT      = register("beam.impact");
    public static final class_6880<class_3414> BEAM_ROAR        = register("beam.roar");

    /**
     * The javelin events continue later with JAVELIN_CLOUDS and JAVELIN_MARK, in the Unit-01
     * section.
     */
    public static final class_6880<class_3414> JAVELIN_HATCH   = register("javelin.hatch");
    public static final class_6880<class_3414> JAVELIN_SLIDE = register("javelin.slide");
    public static final class_6880<class_3414> JAVELIN_LOAD = register("javelin.load");
    public static final class_6880<class_3414> JAVELIN_LAP = register("javelin.lap");
    public static final class_6880<class_3414> JAVELIN_LAUNCH = register("javelin.launch");
    public static final class_6880<class_3414> JAVELIN_BOOM = register("javelin.boom");
    public static final class_6880<class_3414> JAVELIN_SHOCK = register("javelin.shock");

    public static final class_6880<class_3414> STAR_LOCK = register("star.lock");
    public static final class_6880<class_3414> STAR_ARRAY = register("star.array");
    public static final class_6880<class_3414> STAR_FIRE = register("star.fire");
    public static final class_6880<class_3414> STAR_FALL = register("star.fall");
    public static final class_6880<class_3414> STAR_IMPACT = register("star.impact");
    /**
     * The field is LINE_IGNITE, but the registered name is "star.line". Look up the asset by the
     * string, not by the field.
     */
    public static final class_6880<class_3414> LINE_IGNITE = register("star.line");
    /**
     * Likewise, CONSTELLATION_FLARE registers as "star.flare", inside the "star" group.
     */
    public static final class_6880<class_3414> CONSTELLATION_FLARE = register("star.flare");

    public static final class_6880<class_3414> HORIZON_FORM = register("horizon.form");
    public static final class_6880<class_3414> HORIZON_FALL = register("horizon.fall");
    public static final class_6880<class_3414> HORIZON_FEED = register("horizon.feed");
    public static final class_6880<class_3414> HORIZON_EVAPORATE = register("horizon.evaporate");
    public static final class_6880<class_3414> SUNRAY_CHARGE = register("sunray.charge");
    public static final class_6880<class_3414> SUNRAY_FIRE = register("sunray.fire");
    public static final class_6880<class_3414> SUNRAY_IMPACT = register("sunray.impact");
    public static final class_6880<class_3414> SUNRAY_CORE = register("sunray.core");
    public static final class_6880<class_3414> SUNRAY_QUAKE = register("sunray.quake");
    public static final class_6880<class_3414> SUNRAY_RUPTURE = register("sunray.rupture");
    public static final class_6880<class_3414> SUNRAY_TEAR = register("sunray.tear");
    public static final class_6880<class_3414> SUNRAY_DEBRIS= register("sunray.debris");
    public static final class_6880<class_3414> SUNRAY_FINAL = register("sunray.final");
    public static final class_6880<class_3414> SUNRAY_MIRRORS = register("sunray.mirrors");
    public static final class_6880<class_3414> SUNRAY_BLAST = register("sunray.blast");
    public static final class_6880<class_3414> SUNRAY_SHOCKWAVE= register("sunray.shockwave");
    public static final class_6880<class_3414> SUNRAY_CRACK = register("sunray.crack");
    public static final class_6880<class_3414> SUNRAY_TIMBER = register("sunray.timber");
    public static final class_6880<class_3414> SUNRAY_TIMBER_FALL = register("sunray.timber_fall");
    /**
     * WORLD_DEAD and GEIGER sit in this section, but their names use the "world" and "radiation"
     * prefixes.
     */
    public static final class_6880<class_3414> WORLD_DEAD      = register("world.dead");
    public static final class_6880<class_3414> GEIGER          = register("radiation.geiger");
    /**
     * "block.slag_cool" is a single event, not part of a family. It cannot clash with the SLAG set
     * below, whose names take the form "block.slag.<kind>" with an extra dotted segment.
     */
    public static final class_6880<class_3414> SLAG_COOL       = register("block.slag_cool");

    // Cinematic sequence cues -----------------------------------------------
    public static final class_6880<class_3414> FILM_RUSH        = register("film.rush");
    /**
     * This section continues the same flat list. Its heading only groups the fields for readers.
     */
    public static final class_6880<class_3414> FILM_JUMP        = register("film.jump");
    public static final class_6880<class_3414> FILM_WIND        = register("film.wind");
    public static final class_6880<class_3414> FILM_SLAM        = register("film.slam");
    public static final class_6880<class_3414> FILM_RISE        = register("film.rise");
    public static final class_6880<class_3414> FILM_DRAW        = register("film.draw");
    public static final class_6880<class_3414> MOONFALL_LOCK       = register("moonfall.lock");
    public static final class_6880<class_3414> MOONFALL_QUAKE      = register("moonfall.quake");
    public static final class_6880<class_3414> MOONFALL_FRACTURE   = register("moonfall.fracture");
    public static final class_6880<class_3414> MOONFALL_BREAK      = register("moonfall.break");
    public static final class_6880<class_3414> MOONFALL_RING       = register("moonfall.ring");
    public static final class_6880<class_3414> MOONFALL_FALL       = register("moonfall.fall");
    public static final class_6880<class_3414> MOONFALL_IMPACT     = register("moonfall.impact");
    public static final class_6880<class_3414> MOONFALL_SHOCK      = register("moonfall.shock");
    public static final class_6880<class_3414> MOONFALL_RAIN       = register("moonfall.rain");
    public static final class_6880<class_3414> MOONFALL_CRASH      = register("moonfall.crash");
    public static final class_6880<class_3414> MOONFALL_AFTER      = register("moonfall.after");
    public static final class_6880<class_3414> NEUTRON_LOCK        = register("neutron.lock");
    public static final class_6880<class_3414> NEUTRON_HUM         = register("neutron.hum");
    public static final class_6880<class_3414> NEUTRON_CAGE        = register("neutron.cage");
    public static final class_6880<class_3414> NEUTRON_WHINE       = register("neutron.whine");
    public static final class_6880<class_3414> NEUTRON_SILENCE     = register("neutron.silence");
    public static final class_6880<class_3414> NEUTRON_IMPLODE     = register("neutron.implode");
    public static final class_6880<class_3414> NEUTRON_DETONATE    = register("neutron.detonate");
    public static final class_6880<class_3414> NEUTRON_RING        = register("neutron.ring");
    public static final class_6880<class_3414> NEUTRON_AFTER       = register("neutron.after");
    public static final class_6880<class_3414> ZERO_LOCK           = register("zero.lock");
    public static final class_6880<class_3414> ZERO_HUM            = register("zero.hum");
    public static final class_6880<class_3414> ZERO_FIRE           = register("zero.fire");
    public static final class_6880<class_3414> ZERO_FREEZE         = register("zero.freeze");
    public static final class_6880<class_3414> ZERO_CRACKLE        = register("zero.crackle");
    public static final class_6880<class_3414> ZERO_SHATTER        = register("zero.shatter");
    public static final class_6880<class_3414> ZERO_AFTER          = register("zero.after");
    public static final class_6880<class_3414> ATLAS_HUM           = register("atlas.hum");
    public static final class_6880<class_3414> ATLAS_LOCK          = register("atlas.lock");
    public static final class_6880<class_3414> ATLAS_LIFT          = register("atlas.lift");
    public static final class_6880<class_3414> ATLAS_FLOAT         = register("atlas.float");
    public static final class_6880<class_3414> ATLAS_REVERSE       = register("atlas.reverse");
    public static final class_6880<class_3414> ATLAS_AFTER         = register("atlas.after");
    public static final class_6880<class_3414> HELIOS_LOCK         = register("helios.lock");
    public static final class_6880<class_3414> HELIOS_CHIME        = register("helios.chime");
    public static final class_6880<class_3414> HELIOS_FIRE         = register("helios.fire");
    public static final class_6880<class_3414> HELIOS_REACH        = register("helios.reach");
    public static final class_6880<class_3414> HELIOS_SWEEP        = register("helios.sweep");
    public static final class_6880<class_3414> HELIOS_CRACKLE      = register("helios.crackle");
    public static final class_6880<class_3414> HELIOS_LIFT         = register("helios.lift");
    public static final class_6880<class_3414> HELIOS_AFTER        = register("helios.after");
    public static final class_6880<class_3414> THUNDER_LOCK        = register("thunder.lock");
    public static final class_6880<class_3414> THUNDER_HUM         = register("thunder.hum");
    public static final class_6880<class_3414> THUNDER_SEED        = register("thunder.seed");
    public static final class_6880<class_3414> THUNDER_STORM       = register("thunder.storm");
    public static final class_6880<class_3414> THUNDER_BOLT        = register("thunder.bolt");
    public static final class_6880<class_3414> THUNDER_THUNDER     = register("thunder.thunder");
    public static final class_6880<class_3414> THUNDER_BORE        = register("thunder.bore");
    public static final class_6880<class_3414> THUNDER_AFTER       = register("thunder.after");
    public static final class_6880<class_3414> VULCAN_LOCK         = register("vulcan.lock");
    public static final class_6880<class_3414> VULCAN_HUM          = register("vulcan.hum");
    public static final class_6880<class_3414> VULCAN_DROP         = register("vulcan.drop");
    public static final class_6880<class_3414> VULCAN_PIERCE       = register("vulcan.pierce");
    public static final class_6880<class_3414> VULCAN_BREACH       = register("vulcan.breach");
    public static final class_6880<class_3414> VULCAN_FOUNTAIN     = register("vulcan.fountain");
    public static final class_6880<class_3414> VULCAN_BOMB         = register("vulcan.bomb");
    public static final class_6880<class_3414> VULCAN_RUMBLE       = register("vulcan.rumble");
    public static final class_6880<class_3414> VULCAN_AFTER        = register("vulcan.after");
    public static final class_6880<class_3414> GUILLOTINE_LOCK     = register("guillotine.lock");
    /**
     * The four *_FULL events are registered between guillotine entries, so they sit in ALL at this
     * point rather than next to their own prefixes.
     */
    public static final class_6880<class_3414> GUILLOTINE_FULL     = register("guillotine.full");
    public static final class_6880<class_3414> VULCAN_FULL         = register("vulcan.full");
    public static final class_6880<class_3414> ZERO_FULL           = register("zero.full");
    public static final class_6880<class_3414> NEUTRON_FULL        = register("neutron.full");
    public static final class_6880<class_3414> GUILLOTINE_SWEEP    = register("guillotine.sweep");
    public static final class_6880<class_3414> GUILLOTINE_CUT      = register("guillotine.cut");
    public static final class_6880<class_3414> GUILLOTINE_SCREAM   = register("guillotine.scream");
    public static final class_6880<class_3414> GUILLOTINE_BURST    = register("guillotine.burst");
    public static final class_6880<class_3414> GUILLOTINE_SCATTER  = register("guillotine.scatter");
    public static final class_6880<class_3414> GUILLOTINE_AFTER    = register("guillotine.after");
    public static final class_6880<class_3414> PALE_LOCK           = register("pale.lock");
    public static final class_6880<class_3414> PALE_CHOIR          = register("pale.choir");
    public static final class_6880<class_3414> PALE_FORK           = register("pale.fork");
    public static final class_6880<class_3414> PALE_NOTE           = register("pale.note");
    public static final class_6880<class_3414> PALE_FINAL          = register("pale.final");
    public static final class_6880<class_3414> PALE_CRUMBLE        = register("pale.crumble");
    public static final class_6880<class_3414> PALE_SINKHOLE       = register("pale.sinkhole");
    public static final class_6880<class_3414> PALE_PULVERISE      = register("pale.pulverise");
    public static final class_6880<class_3414> PALE_RINGING        = register("pale.ringing");
    public static final class_6880<class_3414> PALE_AFTER          = register("pale.after");
    public static final class_6880<class_3414> LASTHOUR_LOCK       = register("lasthour.lock");
    public static final class_6880<class_3414> LASTHOUR_PIECE      = register("lasthour.piece");
    public static final class_6880<class_3414> LASTHOUR_WORLD      = register("lasthour.world");
    public static final class_6880<class_3414> LASTHOUR_COLLAPSE   = register("lasthour.collapse");
    public static final class_6880<class_3414> LASTHOUR_TICK       = register("lasthour.tick");
    public static final class_6880<class_3414> LASTHOUR_CRUMBLE    = register("lasthour.crumble");
    public static final class_6880<class_3414> RAMIEL_PIECE        = register("ramiel.piece");
    public static final class_6880<class_3414> RAMIEL_ANGEL        = register("ramiel.angel");
    public static final class_6880<class_3414> RAMIEL_STRIKE       = register("ramiel.strike");
    public static final class_6880<class_3414> RAMIEL_FAR          = register("ramiel.far");
    /**
     * TSAR_FILM comes before the two third_impact events and the rest of the tsar group. That
     * ordering affects nothing but positions in ALL.
     */
    public static final class_6880<class_3414> TSAR_FILM         = register("tsar.film");
    /**
     * Both third_impact entries share one prefix and are registered one after another.
     */
    public static final class_6880<class_3414> THIRD_IMPACT_FILM   = register("third_impact.film");
    public static final class_6880<class_3414> THIRD_IMPACT_SCREAMS   = register("third_impact.screams");
    public static final class_6880<class_3414> TSAR_BOMBER      = register("tsar.bomber");
    public static final class_6880<class_3414> TSAR_CHUTE       = register("tsar.chute");
    public static final class_6880<class_3414> TSAR_FLASH       = register("tsar.flash");
    public static final class_6880<class_3414> TSAR_BOOM        = register("tsar.boom");
    public static final class_6880<class_3414> TSAR_FAR         = register("tsar.far");
    public static final class_6880<class_3414> TSAR_CLOUD       = register("tsar.cloud");
    public static final class_6880<class_3414> TSAR_AFTER       = register("tsar.after");
    public static final class_6880<class_3414> CLARKE_FRAGMENT     = register("clarke.fragment");
    public static final class_6880<class_3414> CLARKE_FAR         = register("clarke.far");
    public static final class_6880<class_3414> CLARKE_FIRST         = register("clarke.first");
    public static final class_6880<class_3414> CLARKE_ENTRY         = register("clarke.entry");
    public static final class_6880<class_3414> CLARKE_TEAR         = register("clarke.tear");
    public static final class_6880<class_3414> CLARKE_IMPACT         = register("clarke.impact");
    public static final class_6880<class_3414> CLARKE_SHOCK         = register("clarke.shock");
    public static final class_6880<class_3414> CLARKE_AFTER         = register("clarke.after");
    public static final class_6880<class_3414> CLARKE_HUM         = register("clarke.hum");
    public static final class_6880<class_3414> CLARKE_RUPTURE         = register("clarke.rupture");
    public static final class_6880<class_3414> CLARKE_SONG         = register("clarke.song");
    /**
     * CORING_BEAM_FIRING closes this section. It registers "coring_beam.firing", which is distinct
     * from "coring_beam.fire" registered earlier.
     */
    public static final class_6880<class_3414> CORING_BEAM_FIRING = register("coring_beam.firing");

    // Unit-01 ---------------------------------------------------------
    /** Film stages 1-8. */
    public static final class_6880<class_3414>[] UNIT01_FILM = new class_6880[] {
        register("unit01.film_1"), register("unit01.film_2"), register("unit01.film_3"),
        register("unit01.film_4"), register("unit01.film_5"), register("unit01.film_6"),
        register("unit01.film_7"), register("unit01.film_8")
    };

    /**
     * Array elements are evaluated left to right, so film_1 through film_8 enter ALL in order
     * before this field does. Stage n is at index n − 1, so UNIT01_FILM[0] is "unit01.film_1".
     */
    public static final class_6880<class_3414> UNIT01_FAR_IMPACT   = register("unit01.far_impact");
    public static final class_6880<class_3414> UNIT01_FAR_BLAST    = register("unit01.far_blast");
    public static final class_6880<class_3414> UNIT01_STEP         = register("unit01.step");
    public static final class_6880<class_3414> UNIT01_ROAR         = register("unit01.roar");
    public static final class_6880<class_3414> UNIT01_BEAM_WORLD   = register("unit01.beam_world");
    public static final class_6880<class_3414> UNIT01_BEAM_UNIT    = register("unit01.beam_unit");
    public static final class_6880<class_3414> UNIT01_BEAM_SECOND  = register("unit01.beam_second");
    public static final class_6880<class_3414> JAVELIN_CLOUDS      = register("javelin.clouds");
    /**
     * The javelin events registered here land in ALL among the Unit-01 entries, not beside the
     * earlier javelin group.
     */
    public static final class_6880<class_3414> JAVELIN_MARK     = register("javelin.mark");
    public static final class_6880<class_3414> UNIT01_ROAR_EVA     = register("unit01.roar_eva");
    public static final class_6880<class_3414> UNIT01_BEAM_PANIC   = register("unit01.beam_panic");
    public static final class_6880<class_3414> UNIT01_BERSERK      = register("unit01.berserk");
    /**
     * The name string is "unit01.self_destruct", with an underscore where the field name also has
     * one.
     */
    public static final class_6880<class_3414> UNIT01_SELF_DESTRUCT= register("unit01.self_destruct");
    public static final class_6880<class_3414> UNIT01_CROSS        = register("unit01.cross");
    /**
     * Index i holds "unit01.punch_" followed by i + 1. Unlike UI_CLICKS, this array has no
     * rotation helper, so callers choose the variant index themselves.
     */
    public static final class_6880<class_3414>[] UNIT01_PUNCH = new class_6880[] {
        register("unit01.punch_1"), register("unit01.punch_2"), register("unit01.punch_3")
    };
    /**
     * There are three stab variants, registered in element order as with the punches.
     */
    public static final class_6880<class_3414>[] UNIT01_STAB = new class_6880[] {
        register("unit01.stab_1"), register("unit01.stab_2"), register("unit01.stab_3")
    };
    /**
     * There are five armor variants, indexes 0 to 4, which map to "unit01.armor_1" through
     * "unit01.armor_5".
     */
    public static final class_6880<class_3414>[] UNIT01_ARMOR = new class_6880[] {
        register("unit01.armor_1"), register("unit01.armor_2"), register("unit01.armor_3"),
        register("unit01.armor_4"), register("unit01.armor_5")
    };
    /**
     * The two atmos events are registered inside the Unit-01 section and sit there in ALL.
     */
    public static final class_6880<class_3414> ATMOS_CLOUD_THUNDER = register("atmos.cloud_thunder");
    public static final class_6880<class_3414> ATMOS_SPLIT = register("atmos.split");
    public static final class_6880<class_3414> UNIT01_HELI  = register("unit01.heli");
    /**
     * UNIT01_SONG is the last single event before the block sets. Fields declared after it are
     * still registered, as long as they call register.
     */
    public static final class_6880<class_3414> UNIT01_SONG         = register("unit01.song");

    // ------------------------------------------------------------------
    // Block sound sets.
    //
    // Each set registers five events for its material: break, step,
    // place, hit and fall.
    // ------------------------------------------------------------------

    private static class_2498 family(
            String key, float volume, float pitch) {
        // Arguments are evaluated left to right, so the five names enter ALL in the order break,
        // step, place, hit, fall, and reach the constructor in that same order. Volume and pitch
        // pass through unchanged, with no clamping or checks here. Each register call returns a
        // wrapper, and comp_349 reads the raw class_3414 back out for the constructor.
        return new class_2498(volume, pitch,
            register("block." + key + ".break").comp_349(),
            register("block." + key + ".step").comp_349(),
            register("block." + key + ".place").comp_349(),
            register("block." + key + ".hit").comp_349(),
            register("block." + key + ".fall").comp_349());
    }

    /**
     * family("meteorite", 1.0f, 0.9f) registers "block.meteorite.break", ".step", ".place", ".hit"
     * and ".fall". It then builds a class_2498 with volume 1.0 and pitch 0.9.
     */
    public static final class_2498 METEORITE =
        family("meteorite", 1.0f, 0.9f);
    public static final class_2498 IMPACT_GLASS =
        family("impact_glass", 1.0f, 1.0f);
    /**
     * Volume is 0.85 here, while pitch stays at 1.0. Both values go straight into the class_2498.
     */
    public static final class_2498 REGOLITH =
        family("regolith", 0.85f, 1.0f);
    public static final class_2498 COMPRESSED =
        family("compressed", 1.0f, 0.8f);
    public static final class_2498 FRACTURED =
        family("fractured", 1.0f, 1.05f);
    public static final class_2498 COLLAPSED =
        family("collapsed", 1.0f, 1.0f);
    public static final class_2498 RIME =
        family("rime", 1.0f, 1.1f);
    /**
     * With pitch 1.2, CRYO shares the highest pitch in this list with PUMICE.
     */
    public static final class_2498 CRYO =
        family("cryo", 1.0f, 1.2f);
    public static final class_2498 FROST =
        family("frost", 0.8f, 1.1f);
    public static final class_2498 POLISHED =
        family("polished", 1.0f, 1.0f);
    /**
     * Pitch 0.7 is the lowest of the sets declared here.
     */
    public static final class_2498 BEDROCK =
        family("bedrock", 1.0f, 0.7f);
    public static final class_2498 RUBBLE =
        family("rubble", 0.9f, 0.95f);
    /**
     * These names take the form "block.slag.<kind>", separate from the single "block.slag_cool"
     * event registered earlier.
     */
    public static final class_2498 SLAG =
        family("slag", 1.0f, 0.9f);
    public static final class_2498 SPIRE =
        family("spire", 1.0f, 1.15f);
    public static final class_2498 SCORCHED =
        family("scorched", 1.0f, 1.0f);
    public static final class_2498 FULGURITE =
        family("fulgurite", 1.0f, 1.1f);
    public static final class_2498 CHARGED =
        family("charged", 1.0f, 1.0f);
    public static final class_2498 BASALT =
        family("basalt", 1.0f, 0.9f);
    public static final class_2498 PUMICE =
        family("pumice", 0.8f, 1.2f);
    public static final class_2498 TEPHRA =
        family("tephra", 0.8f, 1.0f);
    /**
     * The key "vglass" is used exactly as written, so the assets must be named
     * "block.vglass.<kind>".
     */
    public static final class_2498 VGLASS =
        family("vglass", 1.0f, 0.95f);
    public static final class_2498 RESONANT =
        family("resonant", 1.0f, 1.0f);
    public static final class_2498 HOLLOW =
        family("hollow", 1.0f, 1.0f);
    public static final class_2498 SHALE =
        family("shale", 0.8f, 1.05f);
    /**
     * The same applies to "aglass", which yields five "block.aglass.<kind>" names.
     */
    public static final class_2498 AGLASS =
        family("aglass", 1.0f, 1.1f);
    public static final class_2498 ANCIENT =
        family("ancient", 0.8f, 1.0f);
    public static final class_2498 FOSSIL =
        family("fossil", 1.0f, 0.95f);
    public static final class_2498 CRUMBLING =
        family("crumbling", 1.0f, 1.0f);
    public static final class_2498 PETRIFIED =
        family("petrified", 1.0f, 0.9f);
    public static final class_2498 CHRONO =
        family("chrono", 1.0f, 1.0f);
    public static final class_2498 SEARED =
        family("seared", 1.0f, 0.9f);
    /**
     * BEAMGLASS is the last family. Its five events are appended just before IMPACT_COOL, the
     * single event declared after it.
     */
    public static final class_2498 BEAMGLASS =
        family("beamglass", 1.0f, 1.05f);

    // ------------------------------------------------------------------

    public static final class_6880<class_3414> IMPACT_COOL =
        register("block.impact_cool");

    // ------------------------------------------------------------------

    public static void register(Registrar<class_3414> registrar) {
        // Calling this static method triggers class initialization first, so every field above has
        // already filled ALL before the loop runs. The path comes from each event via
        // method_14833().method_12832(). A second call hands every event to the registrar again,
        // and what happens then is up to the registrar.
        for (class_3414 e : ALL) registrar.register(e.method_14833().method_12832(), e);
    }
}
