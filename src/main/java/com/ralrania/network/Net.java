/*
 * Defines the messages exchanged between client and server as records that encode themselves. Each
 * payload record is paired with a decoding function held in a static TYPE. Encoding is purely
 * positional: a reader consumes fields in exactly the order write emitted them, with no tags, and
 * variable-length parts are preceded by an element count. register passes every type to a
 * Registrar. The four client-to-server types get handlers that forward decoded fields to
 * StrikeManager, FirstImpactWorld or SolitudeRealm, while the fourteen server-to-client types are
 * registered by type alone. writeVec and readVec are the shared helpers for every vector field.
 */
package com.ralrania.network;

import com.ralrania.skill.StrikeParams;
import com.ralrania.strike.StrikeManager;
import com.ralrania.world.FirstImpactWorld;
import com.ralrania.world.SolitudeRealm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_3222;

/**
 * The wire vocabulary. Plain payloads with hand-written encodings; the network layer
 * itself is supplied through a {@link Registrar}.
 */
public final class Net {
    /**
     * The constructor is private, so Net is never instantiated; it only holds nested types and
     * static helpers.
     */
    private Net() {
    }

    /** A message that writes itself to a buffer. */
    public interface Payload {
        /**
         * Implementations must write their fields in the same order, and with the same write/read
         * method pairs, that their TYPE reader uses. A mismatch shifts every later field.
         */
        void write(class_2540 buf);
    }

    /** A payload class paired with the function that decodes it. */
    public record Type<T extends Payload>(Class<T> type, Function<class_2540, T> reader) {
    }

    /** Writes a vector as three doubles. */
    private static void writeVec(class_2540 buf, class_243 v) {
        // The three components go out in field_1352, field_1351, field_1350 order. readVec passes
        // them back to the constructor in that order, so the round trip depends on the
        // constructor's parameters matching that sequence.
        buf.method_52940(v.field_1352);
        buf.method_52940(v.field_1351);
        buf.method_52940(v.field_1350);
    }

    /** Reads a vector written by {@link #writeVec}. */
    private static class_243 readVec(class_2540 buf) {
        // Java evaluates constructor arguments left to right, so the three reads consume the
        // doubles in the order writeVec wrote them.
        return new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /** Adapter that hands the payload types to a network layer; keeps Net itself free of its types. */
    public interface Registrar {
        <T extends Payload> void toServer(Type<T> type, BiConsumer<class_3222, T> handler);

        <T extends Payload> void toClient(Type<T> type);
    }

    /** Registers all directions. */
    public static void register(Registrar registrar) {
        // Server-bound registrations take a handler that receives a class_3222 and the decoded
        // payload. The CastPayload handler is StrikeManager.cast, so its parameters must be
        // (class_3222, CastPayload).
        registrar.toServer(CastPayload.TYPE, StrikeManager::cast);
        // Only the strike id from the payload reaches StrikeManager.filmDone.
        registrar.toServer(FilmDonePayload.TYPE, (player, m) -> StrikeManager.filmDone(player, m.strike()));
        // Client-bound types are registered without a handler here; the Registrar only receives
        // the type and its reader.
        registrar.toClient(StrikePayload.TYPE);
        registrar.toClient(DeniedPayload.TYPE);
        registrar.toClient(WorldStatePayload.TYPE);
        registrar.toClient(RadiationPayload.TYPE);
        registrar.toClient(BlastPayload.TYPE);
        registrar.toClient(RiftPayload.TYPE);
        registrar.toClient(CrossesPayload.TYPE);
        registrar.toClient(ThirdImpactPayload.TYPE);
        registrar.toClient(FirstImpactPayload.TYPE);
        registrar.toClient(ClarkePayload.TYPE);
        registrar.toClient(ClarkeSlabsPayload.TYPE);
        registrar.toClient(Unit01EatPayload.TYPE);
        registrar.toClient(CloudEventPayload.TYPE);
        registrar.toClient(Unit01AnchorsPayload.TYPE);
        registrar.toServer(SpearPayload.TYPE, (player, m) -> FirstImpactWorld.pull(player));
        // The four client-reported fields are forwarded unchanged, with no checks at this layer.
        registrar.toServer(SolitudeRewindPayload.TYPE, (player, m) ->
                SolitudeRealm.rewind(player, m.pos(), m.yaw(), m.pitch(), m.visor()));
    }

    /** Server -> client: the Clarke event's site, radius, impact time and ash duration. */
    public record ClarkePayload(boolean cast, class_243 site, float radius, long impact, int ashTicks)
            implements Payload {
        /**
         * Longs such as impact go through the method_10791/method_10792 pair. Seeds elsewhere in
         * this file use a different pair (written with method_52974, read with readLong), so each
         * long field must keep its own pair on both sides.
         */
        public static final Type<ClarkePayload> TYPE = new Type<>(ClarkePayload.class,
            buf -> new ClarkePayload(buf.readBoolean(), readVec(buf), buf.readFloat(), buf.method_10792(),
                buf.method_10816()));

        @Override
        public void write(class_2540 buf) {
            // The cast boolean leads; site, radius, impact and ashTicks follow in record order,
            // matching the reader above.
            buf.method_52964(cast);
            writeVec(buf, site);
            buf.method_52941(radius);
            buf.method_10791(impact);
            buf.method_10804(ashTicks);
        }
    }

    /** Server -> client: a list of points for a strike. */
    public record CrossesPayload(int strike, float[] xs, float[] ys, float[] zs) implements Payload {
        /**
         * Points are sent interleaved rather than array by array. For strike 5 with two points,
         * the buffer holds 5, 2, x0, y0, z0, x1, y1, z1.
         */
        public static final Type<CrossesPayload> TYPE = new Type<>(CrossesPayload.class, buf -> {
            int strike = buf.method_10816();
            int n = buf.method_10816();
            // The arrays are sized from the received count. A count of zero yields three empty
            // arrays and no further reads.
            float[] xs = new float[n], ys = new float[n], zs = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = buf.readFloat();
                ys[i] = buf.readFloat();
                zs[i] = buf.readFloat();
            }
            return new CrossesPayload(strike, xs, ys, zs);
        });

        @Override
        public void write(class_2540 buf) {
            buf.method_10804(strike);
            buf.method_10804(xs.length);
            // The loop bound is xs.length, so ys and zs must be at least that long. The three
            // arrays are parallel, with one entry per point.
            for (int i = 0; i < xs.length; i++) {
                buf.method_52941(xs[i]);
                buf.method_52941(ys[i]);
                buf.method_52941(zs[i]);
            }
        }
    }

    /** Client -> server: cast a skill at a target. */
    public record CastPayload(int skill, class_243 target, float yaw, StrikeParams params) implements Payload {
        /**
         * StrikeParams supplies its own read and write, which must mirror each other exactly as
         * the other fields here do. The skill id comes first, then the target vector, yaw and
         * params.
         */
        public static final Type<CastPayload> TYPE = new Type<>(CastPayload.class,
            buf -> new CastPayload(buf.method_10816(), readVec(buf), buf.readFloat(), StrikeParams.read(buf)));

        @Override
        public void write(class_2540 buf) {
            buf.method_10804(skill);
            writeVec(buf, target);
            buf.method_52941(yaw);
            // params must be non-null, because write is called on it directly.
            params.write(buf);
        }
    }

    /** Client -> server: this client's film has played out. */
    public record FilmDonePayload(int strike) implements Payload {
        /**
         * Carries only the strike id, which register forwards to StrikeManager.filmDone.
         */
        public static final Type<FilmDonePayload> TYPE = new Type<>(FilmDonePayload.class,
            buf -> new FilmDonePayload(buf.method_10816()));

        @Override
        public void write(class_2540 buf) {
            buf.method_10804(strike);
        }
    }

    /**
     * Server -> client: a strike is under way. {@code elapsed} lets late joiners enter
     * the film mid-way; {@code film} says whether the film is shown.
     */
    public record StrikePayload(int strike, int skill, UUID caster, class_243 target, float yaw,
                                StrikeParams params, long seed, int surfaceY, int elapsed, boolean film)
            implements Payload {
        /**
         * The ten fields are decoded in declaration order, ending with elapsed and then film.
         * Adding a field means inserting it at the same position in both this reader and write.
         */
        public static final Type<StrikePayload> TYPE = new Type<>(StrikePayload.class,
            buf -> new StrikePayload(buf.method_10816(), buf.method_10816(), buf.method_10790(), readVec(buf),
                buf.readFloat(), StrikeParams.read(buf), buf.readLong(), buf.method_10816(), buf.method_10816(),
                buf.readBoolean()));

        @Override
        public void write(class_2540 buf) {
            buf.method_10804(strike);
            buf.method_10804(skill);
            // The caster UUID is written with method_10797 and read with method_10790; the two
            // must stay paired.
            buf.method_10797(caster);
            writeVec(buf, target);
            buf.method_52941(yaw);
            params.write(buf);
            // The seed is written with method_52974 and read back with readLong.
            buf.method_52974(seed);
            buf.method_10804(surfaceY);
            buf.method_10804(elapsed);
            buf.method_52964(film);
        }
    }

    /** Server -> client: a cast was refused, with the reason. */
    public record DeniedPayload(String reason) implements Payload {
        public static final Type<DeniedPayload> TYPE = new Type<>(DeniedPayload.class,
            buf -> new DeniedPayload(buf.method_19772()));

        @Override
        public void write(class_2540 buf) {
            buf.method_10814(reason);
        }
    }

    /** Server -> client: the world flag. */
    public record WorldStatePayload(boolean dead) implements Payload {
        public static final Type<WorldStatePayload> TYPE = new Type<>(WorldStatePayload.class,
            buf -> new WorldStatePayload(buf.readBoolean()));

        @Override
        public void write(class_2540 buf) {
            buf.method_52964(dead);
        }
    }

    /** Server -> client: accumulated dose, exposure, suit state and heat. */
    public record RadiationPayload(float dose, boolean exposed, boolean suit, float heat) implements Payload {
        /**
         * The field order is dose, exposed, suit, heat: two floats around two booleans, read back
         * in the same sequence.
         */
        public static final Type<RadiationPayload> TYPE = new Type<>(RadiationPayload.class,
            buf -> new RadiationPayload(buf.readFloat(), buf.readBoolean(), buf.readBoolean(), buf.readFloat()));

        @Override
        public void write(class_2540 buf) {
            buf.method_52941(dose);
            buf.method_52964(exposed);
            buf.method_52964(suit);
            buf.method_52941(heat);
        }
    }

    /** One fragment of a blast. */
    public record Piece(int state, float x, float y, float z, float vx, float vy, float vz,
                        float scale, float life) {
    }

    /** Server -> client: a burst of particle pieces of the given {@code kind} at {@code pos}. */
    public record BlastPayload(int kind, class_243 pos, float size, long seed, List<Piece> pieces) implements Payload {
        /**
         * These kind codes are local to BlastPayload, and CloudEventPayload numbers its own kinds
         * separately. RUPTURE is 0 here but 1 there, and IMPLODE is 8 here but 3 there. The kind
         * travels as a plain int and is not range-checked on read.
         */
        public static final int RUPTURE = 0;
        public static final int TEAR = 1;
        public static final int FINAL = 2;
        public static final int CRASH = 3;
        public static final int GUST = 4;
        public static final int TOPPLE = 5;
        public static final int METEOR = 6;
        public static final int RAIN = 7;
        public static final int IMPLODE = 8;
        public static final int SHATTER = 9;
        public static final int BURST = 10;
        public static final int ERUPT = 11;

        /**
         * The header fields come first, then the piece count, then each Piece inline. A Piece is
         * its state int followed by eight floats in record order: x, y, z, vx, vy, vz, scale,
         * life.
         */
        public static final Type<BlastPayload> TYPE = new Type<>(BlastPayload.class, buf -> {
            int kind = buf.method_10816();
            class_243 pos = readVec(buf);
            float size = buf.readFloat();
            long seed = buf.readLong();
            // The received count is capped at 4096, which bounds both the list allocation and the
            // loop.
            int n = Math.min(buf.method_10816(), 4096);
            List<Piece> pieces = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                // Left-to-right argument evaluation makes these nine reads line up with the nine
                // writes in write: state first, then the eight floats.
                pieces.add(new Piece(buf.method_10816(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()));
            }
            return new BlastPayload(kind, pos, size, seed, pieces);
        });

        @Override
        public void write(class_2540 buf) {
            buf.method_10804(kind);
            writeVec(buf, pos);
            buf.method_52941(size);
            buf.method_52974(seed);
            // For two pieces, the buffer after seed holds 2, then state, x, y, z, vx, vy, vz,
            // scale, life for the first piece, then the same nine values for the second.
            buf.method_10804(pieces.size());
            for (Piece p : pieces) {
                buf.method_10804(p.state());
                buf.method_52941(p.x());
                buf.method_52941(p.y());
                buf.method_52941(p.z());
                buf.method_52941(p.vx());
                buf.method_52941(p.vy());
                buf.method_52941(p.vz());
                buf.method_52941(p.scale());
                buf.method_52941(p.life());
            }
        }
    }

    /** Server -> client: a rift for a strike, as an origin, a width and a path of points. */
    public record RiftPayload(int strike, float start, class_243 origin, float width,
                              float[] xs, float[] zs) implements Payload {
        /**
         * The path is carried as paired xs and zs floats with no per-point height, while origin
         * travels as a full vector.
         */
        public static final Type<RiftPayload> TYPE = new Type<>(RiftPayload.class, buf -> {
            int strike = buf.method_10816();
            float start = buf.readFloat();
            class_243 origin = readVec(buf);
            float width = buf.readFloat();
            // The point count is capped at 1024 on read, which bounds both arrays.
            int n = Math.min(buf.method_10816(), 1024);
            float[] xs = new float[n], zs = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = buf.readFloat();
                zs[i] = buf.readFloat();
            }
            return new RiftPayload(strike, start, origin, width, xs, zs);
        });

        @Override
        public void write(class_2540 buf) {
            buf.method_10804(strike);
            buf.method_52941(start);
            writeVec(buf, origin);
            buf.method_52941(width);
            // xs.length sets the count, so zs must have at least as many entries.
            buf.method_10804(xs.length);
            for (int i = 0; i < xs.length; i++) {
                buf.method_52941(xs[i]);
                buf.method_52941(zs[i]);
            }
        }
    }

    /** Client -> server: the spear is pulled. */
    public record SpearPayload(int tries) implements Payload {
        public static final Type<SpearPayload> TYPE = new Type<>(SpearPayload.class,
            buf -> new SpearPayload(buf.method_10816()));

        @Override
        public void write(class_2540 buf) {
            buf.method_10804(tries);
        }
    }

    /**
     * Client -> server: rewind inside the Solitude Realm. The client reports position,
     * view angles and visor; {@link SolitudeRealm#rewind} decides what to do with them.
     */
    public record SolitudeRewindPayload(class_243 pos, float yaw, float pitch, class_243 visor) implements Payload {
        /**
         * Both pos and visor are vectors, read in the order they were written: pos, yaw, pitch,
         * visor.
         */
        public static final Type<SolitudeRewindPayload> TYPE = new Type<>(SolitudeRewindPayload.class,
            buf -> new SolitudeRewindPayload(readVec(buf), buf.readFloat(), buf.readFloat(), readVec(buf)));

        @Override
        public void write(class_2540 buf) {
            writeVec(buf, pos);
            buf.method_52941(yaw);
            buf.method_52941(pitch);
            writeVec(buf, visor);
        }
    }

    /** Server -> client: the First Impact state. */
    public record FirstImpactPayload(boolean happened, class_243 moon, float radius, float moonRadius, float yaw,
                                     long since, long pulled) implements Payload {
        public static final Type<FirstImpactPayload> TYPE = new Type<>(FirstImpactPayload.class,
            buf -> new FirstImpactPayload(buf.readBoolean(), readVec(buf), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.method_10792(), buf.method_10792()));

        @Override
        public void write(class_2540 buf) {
            buf.method_52964(happened);
            writeVec(buf, moon);
            buf.method_52941(radius);
            buf.method_52941(moonRadius);
            buf.method_52941(yaw);
            // since precedes pulled on both sides. Both use the same pair, so swapping them in
            // only one place would silently exchange the two values.
            buf.method_10791(since);
            buf.method_10791(pulled);
        }
    }

    /** Server -> client: the Third Impact state. */
    public record ThirdImpactPayload(boolean happened, class_243 site, float yaw, long since) implements Payload {
        /**
         * Uses the same flag, vector, yaw and since ordering as the start of FirstImpactPayload,
         * without the radii and pulled.
         */
        public static final Type<ThirdImpactPayload> TYPE = new Type<>(ThirdImpactPayload.class,
            buf -> new ThirdImpactPayload(buf.readBoolean(), readVec(buf), buf.readFloat(), buf.method_10792()));

        @Override
        public void write(class_2540 buf) {
            buf.method_52964(happened);
            writeVec(buf, site);
            buf.method_52941(yaw);
            buf.method_10791(since);
        }
    }

    /** Server -> client: the eat run of a strike begins at the given wall and turn. */
    public record Unit01EatPayload(int strike, float wall, float turn) implements Payload {
        public static final Type<Unit01EatPayload> TYPE = new Type<>(Unit01EatPayload.class,
            buf -> new Unit01EatPayload(buf.method_10816(), buf.readFloat(), buf.readFloat()));

        @Override
        public void write(class_2540 buf) {
            buf.method_10804(strike);
            buf.method_52941(wall);
            buf.method_52941(turn);
        }
    }

    /** Server -> client: one cloud effect of the given {@code kind}. */
    public record CloudEventPayload(int kind, class_243 origin, class_243 direction,
                                    float size, float speed, int seed, long start) implements Payload {
        /**
         * These cloud kind codes are independent of BlastPayload's constants despite the shared
         * names RUPTURE and IMPLODE.
         */
        public static final int PUNCH = 0;
        public static final int RUPTURE = 1;
        public static final int SHOCK = 2;
        public static final int IMPLODE = 3;
        public static final int CLEAR = 4;
        public static final int TUNNEL = 5;
        public static final int COVERAGE = 6;
        public static final int DEBUG = 7;
        public static final int PROBE = 8;
        public static final int LAYERS = 9;

        /**
         * origin is read before direction, matching the two writeVec calls in write. seed here is
         * an int on the method_10804/method_10816 pair, unlike the long seeds of the other
         * payloads.
         */
        public static final Type<CloudEventPayload> TYPE = new Type<>(CloudEventPayload.class,
            buf -> new CloudEventPayload(buf.method_10816(), readVec(buf), readVec(buf),
                buf.readFloat(), buf.readFloat(), buf.method_10816(), buf.method_10792()));

        @Override
        public void write(class_2540 buf) {
            buf.method_10804(kind);
            writeVec(buf, origin);
            writeVec(buf, direction);
            buf.method_52941(size);
            buf.method_52941(speed);
            buf.method_10804(seed);
            buf.method_10791(start);
        }
    }

    /** Server -> client: anchor points of a strike's eat band, as parallel arrays. */
    public record Unit01AnchorsPayload(int strike, byte[] giants, float[] ts, float[] dys) implements Payload {
        /**
         * The three arrays are decoded per anchor as one byte and two floats, interleaved as
         * giant, t, dy.
         */
        public static final Type<Unit01AnchorsPayload> TYPE = new Type<>(Unit01AnchorsPayload.class, buf -> {
            int strike = buf.method_10816();
            // At most 4096 anchors are read, which bounds the three allocations.
            int n = Math.min(buf.method_10816(), 4096);
            byte[] giants = new byte[n];
            float[] ts = new float[n], dys = new float[n];
            for (int i = 0; i < n; i++) {
                giants[i] = buf.readByte();
                ts[i] = buf.readFloat();
                dys[i] = buf.readFloat();
            }
            return new Unit01AnchorsPayload(strike, giants, ts, dys);
        });

        @Override
        public void write(class_2540 buf) {
            buf.method_10804(strike);
            // The count comes from ts.length, so giants and dys must be at least as long as ts.
            buf.method_10804(ts.length);
            for (int i = 0; i < ts.length; i++) {
                // Each giant value goes out as a single byte via method_52997 and comes back
                // through readByte.
                buf.method_52997(giants[i]);
                buf.method_52941(ts[i]);
                buf.method_52941(dys[i]);
            }
        }
    }

    /** Server -> client: a seed, a list of settings and a list of int profiles. */
    public record ClarkeSlabsPayload(long seed, float[] settings, List<int[]> profiles) implements Payload {
        /**
         * The reader names the settings array dials; it fills the same settings field that write
         * sends.
         */
        public static final Type<ClarkeSlabsPayload> TYPE = new Type<>(ClarkeSlabsPayload.class, buf -> {
            long seed = buf.readLong();
            // Settings are capped at 64 on read and profiles at 4096, and the same 4096 is passed
            // to each profile's array read.
            int dn = Math.min(64, buf.method_10816());
            float[] dials = new float[dn];
            for (int i = 0; i < dn; i++) dials[i] = buf.readFloat();
            int n = Math.min(4096, buf.method_10816());
            List<int[]> profiles = new ArrayList<>(n);
            for (int i = 0; i < n; i++) profiles.add(buf.method_10799(4096));
            return new ClarkeSlabsPayload(seed, dials, profiles);
        });

        @Override
        public void write(class_2540 buf) {
            buf.method_52974(seed);
            // For settings {a, b} and one profile p, the buffer holds seed, 2, a, b, 1, then p as
            // written by method_10806.
            buf.method_10804(settings.length);
            for (float d : settings) buf.method_52941(d);
            buf.method_10804(profiles.size());
            for (int[] p : profiles) buf.method_10806(p);
        }
    }
}
