/*
 * Holds one recorded span of play: per-tick player frames, nearby entities, sounds, block changes,
 * and a block snapshot around an anchor. It also turns the span into a flat binary stream and
 * back. write emits the version, the header fields, then each collection as a count followed by
 * its entries, and read consumes them in exactly that order. A field added to one must be added at
 * the same place in the other, with VERSION raised. Block positions share one long key through
 * pack and the unpack methods, and block states are indices into palette.
 */
package com.ralrania.client.solitude;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * DF-25: one remembered span. Block and change coordinates are RELATIVE to the
 * anchor {@code ax,ay,az}; frames, others and sounds keep ABSOLUTE coordinates.
 */
public final class Memory {
    /**
     * read throws an IOException for any stream whose leading int differs from this, so a layout
     * change without raising it would let old files be misparsed.
     */
    static final int VERSION = 1;

    public String dimension = "minecraft:overworld";
    /**
     * The anchor block position; blocks and changes hold offsets from it, which is why pack needs
     * only sixteen bits per axis.
     */
    public int ax, ay, az;
    public int dayTime;
    public float rain, thunder;
    public final List<Frame> frames = new ArrayList<>();
    public final List<Other> others = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    public final List<Change> changes = new ArrayList<>();
    /**
     * Maps a packed relative position to a palette index; write stores the index as a short and
     * read takes it back unsigned, so 0 to 65535 round-trips.
     */
    public final Long2IntOpenHashMap blocks = new Long2IntOpenHashMap();
    /**
     * State strings in the order their indices were handed out; an index in blocks or changes is a
     * position in this list.
     */
    public final List<String> palette = new ArrayList<>();
    public long recorded;
    /** The activation memory, kept apart from the capped ones. */
    public boolean activation;

    /**
     * One frame is recorded per tick, so the frame count is the span's length in ticks.
     */
    public int ticks() { return frames.size(); }

    /** The player's pose and animation state for one tick. */
    public record Frame(float x, float y, float z, float yaw, float headYaw, float pitch,
            float bodyYaw, int flags, float attack, float walkPos, float walkSpeed,
            int hurt, String head, String main, String off) {
        /**
         * Single bits below 32, so they survive the one byte write stores for flags and the
         * unsigned byte read returns.
         */
        static final int CROUCH = 1, SPRINT = 2, SWIM = 4, GROUND = 8, USING = 16;
        boolean is(int flag) { return (flags & flag) != 0; }
    }

    public record Other(int tick, int id, String type, float x, float y, float z,
            float yaw, float headYaw, float walkPos, float walkSpeed, String name) {}

    public record Sound(int tick, String id, String source, float x, float y, float z,
            float volume, float pitch) {}

    /**
     * x, y and z are offsets from the anchor, stored as shorts; before and after are palette
     * indices.
     */
    public record Change(int tick, int x, int y, int z, int before, int after) {}

    /** Packs three relative coordinates into one key, sixteen bits each. */
    static long pack(int x, int y, int z) {
        // x fills bits 32 to 47, y bits 16 to 31 and z bits 0 to 15; the 0xFFFF mask stops a
        // negative offset's sign bits spilling into the higher fields, so pack(-1, 2, 3) gives
        // 0xFFFF00020003.
        return ((long) (x & 0xFFFF) << 32) | ((long) (y & 0xFFFF) << 16) | (z & 0xFFFF);
    }

    /**
     * The short cast keeps the low sixteen bits and sign-extends them: for 0xFFFF00020003, p >> 32
     * keeps 0xFFFF as its low bits, which becomes -1. Offsets outside -32768 to 32767 do not come
     * back unchanged.
     */
    static int unpackX(long p) { return (short) (p >> 32); }
    static int unpackY(long p) { return (short) (p >> 16); }
    static int unpackZ(long p) { return (short) p; }

    /**
     * The order of every write here is the file format, mirrored step for step by read; writeUTF
     * rejects any string whose modified UTF-8 form exceeds 65535 bytes.
     */
    void write(DataOutputStream out) throws IOException {
        out.writeInt(VERSION);
        out.writeBoolean(activation);
        out.writeLong(recorded);
        out.writeInt(ax); out.writeInt(ay); out.writeInt(az);
        out.writeUTF(dimension);
        out.writeInt(dayTime);
        out.writeFloat(rain);
        out.writeFloat(thunder);
        out.writeInt(palette.size());
        for (String s : palette) out.writeUTF(s);
        out.writeInt(blocks.size());
        for (var e : blocks.long2IntEntrySet()) {
            out.writeLong(e.getLongKey());
            out.writeShort(e.getIntValue());
        }
        out.writeInt(frames.size());
        for (Frame f : frames) {
            out.writeFloat(f.x()); out.writeFloat(f.y()); out.writeFloat(f.z());
            out.writeFloat(f.yaw()); out.writeFloat(f.headYaw()); out.writeFloat(f.pitch());
            out.writeFloat(f.bodyYaw()); out.writeByte(f.flags());
            out.writeFloat(f.attack()); out.writeFloat(f.walkPos()); out.writeFloat(f.walkSpeed());
            out.writeByte(f.hurt());
            out.writeUTF(f.head()); out.writeUTF(f.main()); out.writeUTF(f.off());
        }
        out.writeInt(others.size());
        for (Other o : others) {
            out.writeInt(o.tick()); out.writeInt(o.id()); out.writeUTF(o.type());
            out.writeFloat(o.x()); out.writeFloat(o.y()); out.writeFloat(o.z());
            out.writeFloat(o.yaw()); out.writeFloat(o.headYaw());
            out.writeFloat(o.walkPos()); out.writeFloat(o.walkSpeed());
            out.writeUTF(o.name());
        }
        out.writeInt(sounds.size());
        for (Sound s : sounds) {
            out.writeInt(s.tick()); out.writeUTF(s.id()); out.writeUTF(s.source());
            out.writeFloat(s.x()); out.writeFloat(s.y()); out.writeFloat(s.z());
            out.writeFloat(s.volume()); out.writeFloat(s.pitch());
        }
        out.writeInt(changes.size());
        for (Change c : changes) {
            out.writeInt(c.tick()); out.writeShort(c.x()); out.writeShort(c.y()); out.writeShort(c.z());
            out.writeShort(c.before()); out.writeShort(c.after());
        }
    }

    /**
     * A stream cut short ends in an EOFException from the reads instead of yielding a partial
     * Memory.
     */
    static Memory read(DataInputStream in) throws IOException {
        int version = in.readInt();
        if (version != VERSION) throw new IOException("memory version " + version);
        Memory m = new Memory();
        m.activation = in.readBoolean();
        m.recorded = in.readLong();
        m.ax = in.readInt(); m.ay = in.readInt(); m.az = in.readInt();
        m.dimension = in.readUTF();
        m.dayTime = in.readInt();
        m.rain = in.readFloat();
        m.thunder = in.readFloat();
        int np = in.readInt();
        for (int i = 0; i < np; i++) m.palette.add(in.readUTF());
        int nb = in.readInt();
        for (int i = 0; i < nb; i++) m.blocks.put(in.readLong(), in.readUnsignedShort());
        int nf = in.readInt();
        for (int i = 0; i < nf; i++) {
            // Java evaluates constructor arguments left to right, so these reads run in the same
            // field order write used.
            m.frames.add(new Frame(in.readFloat(), in.readFloat(), in.readFloat(),
                    in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(),
                    in.readUnsignedByte(), in.readFloat(), in.readFloat(), in.readFloat(),
                    in.readUnsignedByte(), in.readUTF(), in.readUTF(), in.readUTF()));
        }
        int no = in.readInt();
        for (int i = 0; i < no; i++) {
            m.others.add(new Other(in.readInt(), in.readInt(), in.readUTF(),
                    in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(),
                    in.readFloat(), in.readFloat(), in.readFloat(), in.readUTF()));
        }
        int ns = in.readInt();
        for (int i = 0; i < ns; i++) {
            m.sounds.add(new Sound(in.readInt(), in.readUTF(), in.readUTF(),
                    in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()));
        }
        int nc = in.readInt();
        for (int i = 0; i < nc; i++) {
            m.changes.add(new Change(in.readInt(), in.readShort(), in.readShort(), in.readShort(),
                    in.readUnsignedShort(), in.readUnsignedShort()));
        }
        return m;
    }
}
