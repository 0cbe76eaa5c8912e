/*
 * Maps a strike's skill to a newly built film for that strike, and returns null for the two skills
 * that have none.
 */
package com.ralrania.client.film;

import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.unit01.Unit01Film;

/** The film for each skill, or null for skills without one. */
public final class Films {
    private Films() {}

    /**
     * Each call builds a fresh film from the given strike. The switch has no default branch, so a
     * skill left out of it fails to compile rather than falling through at runtime.
     */
    public static Film create(ClientStrike strike) {
        return switch (strike.skill) {
            case UNIT_01 -> new Unit01Film(strike);
            case CORING_BEAM -> new CoringBeamFilm(strike);
            case UNDERTOW -> new UndertowFilm(strike);
            case JAVELIN -> new JavelinFilm(strike);
            case RAIN_OF_SUNS -> new RainOfSunsFilm(strike);
            case SUN_RAY -> new SunRayFilm(strike);
            case NEUTRON_PULSE -> new NeutronPulseFilm(strike);
            case ATLAS_COLLAPSE -> new AtlasCollapseFilm(strike);
            case ABSOLUTE_ZERO -> new AbsoluteZeroFilm(strike);
            case HELIOS_ARRAY -> new HeliosArrayFilm(strike);
            case THUNDERHEAD -> new ThunderheadFilm(strike);
            case VULCAN -> new VulcanFilm(strike);
            case GUILLOTINE -> new GuillotineFilm(strike);
            case MOONFALL -> new MoonfallFilm(strike);
            case PALE_CHOIR -> new PaleChoirFilm(strike);
            case LAST_HOUR -> new LastHourFilm(strike);
            case RAMIEL -> new RamielFilm(strike);
            case TSAR_BOMBA -> new TsarBombaFilm(strike);
            // Null here is an ordinary result, not an error, so callers must test for it before
            // using the film.
            case CLARKE -> null;
            case SOLITUDE -> null;
            case FIRST_IMPACT -> new FirstImpactFilm(strike);
            case THIRD_IMPACT -> new ThirdImpactFilm(strike);
        };
    }
}
