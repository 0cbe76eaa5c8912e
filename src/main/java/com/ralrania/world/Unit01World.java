/*
 * Stores a running Unit-01 event's position, yaw, size, damage, seed, site Y, age and caster as
 * saved data on the overworld, and rebuilds the event from that data. save copies the current
 * event in, or sets active to false. It then flags the data and clears the static checked flag.
 * tick does its work only once after each such reset. If the saved state is active and
 * StrikeManager holds no event, tick clears active, flags the data and hands a rebuilt event to
 * the manager.
 */
package com.ralrania.world;

import com.ralrania.Downfall;
import com.ralrania.skill.StrikeParams;
import com.ralrania.strike.StrikeManager;
import com.ralrania.strike.unit01.Unit01Event;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps a running Unit-01 event across a server restart, as saved data on
 * the overworld.
 */
public final class Unit01World {

    /** Set once the saved state has been checked; cleared on save. */
    private static boolean checked;

    private Unit01World() {}

    public static final class State extends class_18 {
        /**
         * Every key is optional, with defaults equal to the field initializers, so missing keys
         * load as an inactive default state.
         */
        static final Codec<State> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.optionalFieldOf("active", false).forGetter(s -> s.active),
                Codec.DOUBLE.optionalFieldOf("x", 0.0).forGetter(s -> s.x),
                Codec.DOUBLE.optionalFieldOf("y", 0.0).forGetter(s -> s.y),
                Codec.DOUBLE.optionalFieldOf("z", 0.0).forGetter(s -> s.z),
                Codec.FLOAT.optionalFieldOf("yaw", 0.0f).forGetter(s -> s.yaw),
                Codec.FLOAT.optionalFieldOf("size", 240.0f).forGetter(s -> s.size),
                Codec.FLOAT.optionalFieldOf("damage", -1.0f).forGetter(s -> s.damage),
                Codec.LONG.optionalFieldOf("seed", 0L).forGetter(s -> s.seed),
                Codec.INT.optionalFieldOf("site_y", 64).forGetter(s -> s.siteY),
                Codec.INT.optionalFieldOf("age", 0).forGetter(s -> s.age),
                Codec.STRING.optionalFieldOf("caster", "").forGetter(s -> s.caster)
        ).apply(i, (active, x, y, z, yaw, size, damage, seed, siteY, age, caster) ->
                new State(active, x, y, z, yaw, size, damage, seed, siteY, age, caster)));

        static final String NAME = "downfall_unit01";

        /**
         * On a parse error the error is logged and a fresh State is returned, which is inactive.
         */
        static State load(class_2487 tag) {
            return CODEC.parse(class_2509.field_11560, tag)
                    .resultOrPartial(Downfall.LOGGER::error)
                    .orElseGet(State::new);
        }

        @Override
        public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
            // The encoded fields are merged into the given tag; if encoding fails, the error is
            // logged and the tag is returned unchanged.
            CODEC.encodeStart(class_2509.field_11560, this)
                    .resultOrPartial(Downfall.LOGGER::error)
                    .ifPresent(t -> tag.method_10543((class_2487) t));
            return tag;
        }

        boolean active;
        double x;
        double y;
        double z;
        float yaw;
        float size = 240.0f;
        float damage = -1.0f;
        long seed;
        int siteY = 64;
        int age;
        String caster = "";

        State() {}

        State(boolean active, double x, double y, double z, float yaw,
                float size, float damage, long seed, int siteY, int age, String caster) {
            this.active = active;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.size = size;
            this.damage = damage;
            this.seed = seed;
            this.siteY = siteY;
            this.age = age;
            this.caster = caster;
        }
    }

    /**
     * Looks up the state under NAME in the overworld's storage, creating a default State if none
     * is stored.
     */
    private static State state(MinecraftServer server) {
        return server.method_30002().method_17983()
                .method_17924(new class_18.class_8645(State::new, (tag, registries) -> State.load(tag), null),
                        State.NAME);
    }

    /** Write the overworld's running event into the saved state, or mark the
     * state inactive when there is none. */
    public static void save(MinecraftServer server) {
        State s = state(server);
        Unit01Event e = StrikeManager.unit01();
        // Only an event in the overworld is saved; an event in any other level leaves the state
        // inactive.
        if (e != null && e.level == server.method_30002()) {
            s.active = true;
            s.x = e.target.field_1352;
            s.y = e.target.field_1351;
            s.z = e.target.field_1350;
            s.yaw = e.yaw;
            s.size = e.params.size();
            s.damage = e.params.damage();
            s.seed = e.seed;
            s.siteY = e.siteY();
            s.age = e.age();
            s.caster = e.caster.toString();
            // Age is divided by 20 to log seconds; for example, an age of 600 logs 30 s.
            Downfall.LOGGER.info("DF-23 saved {} s in", e.age() / 20.0f);
        } else {
            s.active = false;
        }
        s.method_80();
        checked = false; // the next tick checks the saved state again
    }

    /** On the first tick after a start or save: if the saved state holds an
     * active event and {@link StrikeManager} has none, mark the state
     * inactive and hand a rebuilt event to the manager. */
    public static void tick(MinecraftServer server) {
        if (checked) return;
        checked = true;
        State s = state(server);
        if (!s.active || StrikeManager.unit01() != null) {
            return;
        }
        // Clearing active and flagging the data before adopting means a later check does not adopt
        // the same saved event a second time.
        s.active = false;
        s.method_80();
        UUID caster;
        try {
            // A malformed string, including the default empty caster, throws here and falls back
            // to the all-zero UUID.
            caster = UUID.fromString(s.caster);
        } catch (IllegalArgumentException bad) {
            caster = new UUID(0L, 0L); // unknown caster
        }
        // Only size and damage come from the saved state; the third and fourth arguments are
        // fixed, since they are not saved.
        StrikeParams params =
                new StrikeParams(s.size, s.damage, 1.0f, false);
        // The rebuilt event gets a fresh id from nextId, not its old one, and is handed the saved
        // age and seed so it picks up where it stopped.
        Unit01Event event = new Unit01Event(StrikeManager.nextId(),
                server.method_30002(), caster,
                new class_243(s.x, s.y, s.z), s.yaw, params,
                s.seed, s.siteY, s.age);
        StrikeManager.adopt(event);
        Downfall.LOGGER.info("DF-23 picked up again {} s in", s.age / 20.0f);
    }
}
