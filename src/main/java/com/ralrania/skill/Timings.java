package com.ralrania.skill;

/**
 * Lengths and arrival times shared by the server strikes and the client films. Seconds are at
 * speed 1; strikes turn them into ticks through their params.
 */
public final class Timings {

    private Timings() {}

    /**
     * How long the skill's film runs: the closing frame of its film on the client. A skill without
     * a film gives 0.
     */
    public static float filmLength(Skill skill) {
        return switch (skill) {
            case CORING_BEAM -> 22.0F;
            case UNDERTOW -> 19.5F;
            case JAVELIN -> 21.0F;
            case RAIN_OF_SUNS -> 30.0F;
            case SUN_RAY -> 142.0F;
            case NEUTRON_PULSE -> 25.0F;
            case ATLAS_COLLAPSE -> 36.0F;
            case MOONFALL -> 32.0F;
            case ABSOLUTE_ZERO -> 30.0F;
            case HELIOS_ARRAY -> 46.0F;
            case THUNDERHEAD -> 46.0F;
            case VULCAN -> 48.088F;
            case GUILLOTINE -> 30.5F;
            case PALE_CHOIR -> 36.5F;
            case LAST_HOUR -> 38.0F;
            case RAMIEL -> 20.0F;
            case TSAR_BOMBA -> 54.0F;
            case FIRST_IMPACT -> 34.0F;
            // The film ends at the last shot's start, story 281.
            case UNIT_01 -> Unit01.wall(281.0F);
            // The story of the encounter ends at 184.
            case CLARKE -> 184.0F;
            case SOLITUDE -> 0.0F;
            case THIRD_IMPACT -> ThirdImpact.FILM_END;
        };
    }

    /**
     * How long the strike itself runs: the last thing its own timeline does, at the largest size
     * where that depends on the size. The strike is done two seconds later.
     */
    public static float strikeLength(Skill skill) {
        return switch (skill) {
            // Impact at 18; the farthest debris piece (thrown at 62 up, gravity 24) lands 5.2 later.
            case CORING_BEAM -> 23.2F;
            // The shells are hollowed and the pull runs from 11 to 17.
            case UNDERTOW -> 17.0F;
            // The strike at 15, settled at 17.6.
            case JAVELIN -> 17.6F;
            // The last trench reaches the end of its line.
            case RAIN_OF_SUNS -> RainOfSuns.link(6) + 0.3F;
            // The world dies at 134.
            case SUN_RAY -> 134.0F;
            // The outermost wind: the last ring's front at 2.2 radii + 200, radius 320.
            case NEUTRON_PULSE -> NeutronPulse.arrival(2.2 * 320.0 + 200.0, 320.0F);
            // Gusts reach 2.5 radii at 150 blocks a second after the slam, radius 320.
            case ATLAS_COLLAPSE -> 22.2F + (2.5F * 320.0F - 320.0F) / 150.0F;
            // Impact at 22; the longest boulder flight (170 a second at 70°, gravity 14) is 22.8.
            case MOONFALL -> 44.8F;
            // The shatter reaches 1.2 radii at 200 blocks a second, radius 300.
            case ABSOLUTE_ZERO -> 21.096F + 1.2F * 300.0F / 200.0F;
            // The second set of spires at the end of the walk.
            case HELIOS_ARRAY -> 42.4F;
            // The weather is given back at 71.
            case THUNDERHEAD -> 71.0F;
            // The final pass over the base, after the eruption ends at 84.088.
            case VULCAN -> 92.088F;
            // The scatter ends: every thrown piece has landed.
            case GUILLOTINE -> 26.462F;
            // The core is pulverised at 31.05 plus the travel to the rim, radius 400.
            case PALE_CHOIR -> 31.05F + 400.0F / 600.0F;
            // The collapse reaches the rim.
            case LAST_HOUR -> 29.65F + 6.0F;
            // The gouge is evacuated for two seconds after the 15.4 blast.
            case RAMIEL -> 17.4F;
            // The dusk over the site lifts 300 s after the 26.5 burst.
            case TSAR_BOMBA -> 326.5F;
            // The fractures stop spreading and the world is told the strike is over.
            case FIRST_IMPACT -> 96.0F;
            // The night over the site has lifted.
            case UNIT_01 -> Unit01.wall(Unit01.END);
            // ClarkeWorld treats a saved age past 7520 ticks as finished.
            case CLARKE -> 376.0F;
            // Players are kept safe until 210.
            case SOLITUDE -> 210.0F;
            case THIRD_IMPACT -> ThirdImpact.FILM_END;
        };
    }

    /** A blast front that slows as it spreads: A · t^P, in radii. */
    private static float front(float seconds, float a, float p) {
        return seconds <= 0.0F ? 0.0F : a * (float) Math.pow(seconds, p);
    }

    /** The inverse of {@link #front}: when it reaches {@code ratio} radii. */
    private static float arrival(float ratio, float a, float p) {
        return ratio <= 0.0F ? 0.0F : (float) Math.pow(ratio / a, 1.0 / p);
    }

    /** Tsar Bomba's shock, counted from its 27.5 s start. */
    public static final class TsarBomba {

        private TsarBomba() {}

        /** The front reaches 0.6 radii (the near eye) 2.0 s in, and 1.9 radii 10.4 s in. */
        private static final float A = 0.3694F, P = 0.7F;

        /** The front's distance in radii, seconds after its start. */
        public static float front(float seconds) {
            return Timings.front(seconds, A, P);
        }

        /** The front's distance in blocks. */
        public static double frontAt(float seconds, float radius) {
            return (double) front(seconds) * radius;
        }

        /** Seconds after the start at which the front reaches {@code ratio} radii. */
        public static float arrival(float ratio) {
            return Timings.arrival(ratio, A, P);
        }

        /** Seconds after the start at which the front reaches a distance in blocks. */
        public static float arrivalAt(double blocks, float radius) {
            return arrival((float) (blocks / radius));
        }
    }

    /** The Clarke impact's blast, counted from the 136.3 s contact, and the fragments' shocks. */
    public static final class Clarke {

        private Clarke() {}

        /** The front reaches 4.3 radii (the distant eye) 12.5 s in. */
        private static final float A = 0.734F, P = 0.7F;
        /** Fragment shocks travel as sound, blocks a second. */
        private static final float SOUND = 343.0F;

        /** The blast front's distance in blocks. */
        public static double frontAt(float seconds, float radius) {
            return (double) front(seconds, A, P) * radius;
        }

        /** Seconds after the contact at which the blast reaches a distance in blocks. */
        public static float arrivalAt(double blocks, float radius) {
            return arrival((float) (blocks / radius), A, P);
        }

        /** Seconds after a fragment lands at which its shock reaches a distance in blocks. */
        public static float smallArrival(double blocks) {
            return (float) (blocks / SOUND);
        }
    }

    /** The Rain of Suns' beats: the locks in the film, the impacts and the links. */
    public static final class RainOfSuns {

        private RainOfSuns() {}

        /** Star i locks after the projection ends at 1.7; all seven are linked at 4.65. */
        public static float lock(int i) {
            return 1.9F + 0.4F * i;
        }

        /** Star i lands; the first at 16.4, each impact window (0.5 before, 0.25 after) in turn. */
        public static float impact(int star) {
            return 16.4F + 0.75F * star;
        }

        /** Line l's trench starts; the last one reaches its end at the 24.2 finale. */
        public static float link(int line) {
            return 21.5F + 0.4F * line;
        }
    }

    /** The Third Impact's beats. */
    public static final class ThirdImpact {

        private ThirdImpact() {}

        /** The souls start for the ball, after the last crossman at 16.8. */
        public static final float SOULS = 17.0F;
        /** She leans forward with the ball. */
        public static final float LEAN = 19.0F;
        /** She dies. */
        public static final float DEATH = 21.0F;
        /** The body is laid on the ground; it lands 2.6 s earlier. */
        public static final float LAID = 25.0F;
        /** The last shot, on the head. */
        public static final float HEAD = 27.0F;
        /** The film ends and the impact has happened. */
        public static final float FILM_END = 32.0F;

        /** The first and last crossmen, on a curve that crowds towards the end. */
        private static final float FIRST = 8.45F, LAST = 16.8F, GROWTH = 5.5F;

        /** When soul {@code index} of {@code count} is taken and its cross stands. */
        public static float deathAt(int index, float count) {
            float share = index / Math.max(1.0F, count);
            return FIRST + (LAST - FIRST) * (float) (Math.log1p(share * Math.expm1(GROWTH)) / GROWTH);
        }

        /** Her animation's clip time at strike time t; the clip runs with the strike. */
        public static float clip(float t) {
            return t;
        }
    }

    /** The Neutron Pulse's three rings and their fronts. */
    public static final class NeutronPulse {

        private NeutronPulse() {}

        /** Ring radii as fractions of the strike radius. */
        public static final float[] RINGS = {0.5F, 0.75F, 1.0F};
        /** When each ring detonates. */
        private static final float[] AT = {17.094F, 18.022F, 18.084F};
        /** The fronts move out from their rings at this many blocks a second. */
        private static final float SPEED = 160.0F;
        /** The inner fronts stop this far, in radii, past their ring; the last runs on. */
        private static final float INNER_REACH = 0.3F;

        /** Seconds into the strike at which the first front reaches a distance in blocks. */
        public static float arrival(double distance, float radius) {
            if (distance <= RINGS[0] * radius) return AT[0];
            float best = Float.MAX_VALUE;
            for (int k = 0; k < RINGS.length; k++) {
                double ring = RINGS[k] * radius;
                boolean last = k == RINGS.length - 1;
                if (distance < ring || (!last && distance > ring + INNER_REACH * radius)) continue;
                best = Math.min(best, AT[k] + (float) ((distance - ring) / SPEED));
            }
            return best;
        }
    }

    /** Unit-01's event: its story clock, which stands still while he holds at the end. */
    public static final class Unit01 {

        private Unit01() {}

        /** Story time at which the stand is held. */
        public static final float HOLD = 283.0F;
        /** Wall seconds the story stays at HOLD. */
        public static final float STAND_HOLD = 60.0F;
        /** Story time at which the event is over: the night has lifted. */
        public static final float END = 358.5F;

        /** Wall seconds that the story stays held at 283. */
        public static float standHold() {
            return STAND_HOLD;
        }

        /** Story time at a wall time: the same up to 283, held there for the stand, then on again. */
        public static float story(float wall) {
            if (wall <= HOLD) return wall;
            return wall < HOLD + STAND_HOLD ? HOLD : wall - STAND_HOLD;
        }

        /** The wall time at which the story reaches 'story'; 283 gives the start of the hold. */
        public static float wall(float story) {
            return story <= HOLD ? story : story + STAND_HOLD;
        }
    }
}
