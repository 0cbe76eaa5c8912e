package com.ralrania.strike;

import com.ralrania.network.Net;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.skill.Timings;
import com.ralrania.world.ChunkEditor;
import com.ralrania.world.TerrainEngine;
import com.ralrania.world.UndoLog;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * One skill strike in progress. Its timing is a function of the params and its age in ticks, and its
 * terrain styling of the seed.
 */
public abstract class Strike {

    public final int id;
    public final Skill skill;
    public final class_3218 level;
    public final UUID caster;
    public final class_243 target;
    public final float yaw;
    public final StrikeParams params;
    public final long seed;
    public final int surfaceY;
    public final long startTime;
    @Nullable
    public final UndoLog undo;
    /** Ticks since the strike started. */
    protected int age;
    /**
     * Whether the caster's film camera is still running; it turns off a second after the skill's film
     * length.
     */
    public boolean filmRunning;

    protected Strike(int id, Skill skill, class_3218 level, class_3222 caster, class_243 target, float yaw,
                     StrikeParams params, long seed, @Nullable UndoLog undo) {
        this.id = id;
        this.skill = skill;
        this.level = level;
        this.caster = caster.method_5667();
        this.target = target;
        this.yaw = yaw;
        this.params = params;
        this.seed = seed;
        this.undo = undo;
        this.startTime = level.method_8510();
        this.filmRunning = params.film();
        int tx = class_3532.method_15357(target.field_1352), tz = class_3532.method_15357(target.field_1350);
        // The heightmap is read only when the target's chunk is loaded; otherwise the target's own
        // y is used.
        this.surfaceY = level.method_8393(tx >> 4, tz >> 4)
                ? level.method_8624(class_2902.class_2903.field_13203, tx, tz)
                : class_3532.method_15357(target.field_1351);
    }

    /**
     * @param age the tick already elapsed when this is created mid-flight.
     */
    protected Strike(int id, Skill skill, class_3218 level, UUID caster, class_243 target, float yaw,
                     StrikeParams params, long seed, int surfaceY, int age) {
        this.id = id;
        this.skill = skill;
        this.level = level;
        this.caster = caster;
        this.target = target;
        this.yaw = yaw;
        this.params = params;
        this.seed = seed;
        this.undo = null;
        this.surfaceY = surfaceY;
        this.age = age;
        // Back-dated so timeOf matches the first constructor: built at game time 1000 with age 60
        // gives 940.
        this.startTime = level.method_8510() - age;
        this.filmRunning = false;
    }

    public abstract void start();

    public void tick() {
        // Incremented before onTick, so the first onTick sees age 1.
        age++;
        // Stops 20 ticks after the film length.
        if (filmRunning && age >= at(Timings.filmLength(skill)) + 20) filmRunning = false;
        onTick();
    }

    protected abstract void onTick();

    /** Done two seconds after the skill's full strike length. */
    public boolean isDone() {
        // 40 ticks past the strike length.
        return age > at(Timings.strikeLength(skill)) + 40;
    }

    public int age() {
        return age;
    }

    /** Ages are kept in ticks, converted from seconds by the params. */
    protected int at(float seconds) {
        return params.ticks(seconds);
    }

    protected boolean now(float seconds) {
        // True on exactly one tick; ages skipped by a mid-flight start never fire.
        return age == at(seconds);
    }

    /** Game time an age corresponds to. */
    protected long timeOf(float seconds) {
        return startTime + at(seconds);
    }

    @Nullable
    protected class_3222 casterPlayer() {
        return level.method_8503().method_3760().method_14602(caster);
    }

    /** Schedule a chunk edit for this strike, due at the given time into it. */
    protected void schedule(class_1923 pos, float seconds, double priority, ChunkEditor editor) {
        TerrainEngine.schedule(level, pos, timeOf(seconds), priority, undo, editor);
    }

    protected void schedule(class_1923 pos, float seconds, double priority, ChunkEditor editor,
                            BooleanSupplier precondition) {
        TerrainEngine.schedule(level, pos, timeOf(seconds), priority, undo, editor, precondition);
    }

    /** How far from the target a player should still be told about this strike. */
    public double reach() {
        // Rain of Suns scales with size once, other skills twice.
        return params.size() * (skill == Skill.RAIN_OF_SUNS ? 1.0 : 2.0) + 640.0;
    }

    /** The payload describing this strike for the given player. */
    public Net.StrikePayload payloadFor(class_3222 player) {
        /* only the caster gets the film, and only while it is running */
        boolean film = params.film() && player.method_5667().equals(caster) && filmRunning;
        // Sends clientSurfaceY(), which subclasses can override, rather than surfaceY directly.
        return new Net.StrikePayload(id, skill.ordinal(), caster, target, yaw, params, seed, clientSurfaceY(), age, film);
    }

    /** The surface height sent to clients. */
    protected int clientSurfaceY() {
        return surfaceY;
    }

    /** Where the film camera centres on this strike. */
    public class_243 filmCentre() {
        return target;
    }

    /** The film centre for the given view; by default the same as {@link #filmCentre()}. */
    public class_243 filmCentre(int view) {
        return filmCentre();
    }

    public boolean filmViewAnywhere() {
        return false;
    }

    /** Chunk radius to hold for the film, from the strike size and capped below the view distance. */
    public int filmHoldRadius(int view) {
        // Size 100 at view 12 gives ceil(6.25) + 3 = 10. The max(2, ...) keeps the cap from
        // falling below the floor of 2.
        return class_3532.method_15340((int) Math.ceil(params.size() / 16f) + 3, 2, Math.max(2, view - 1));
    }

    /** A small deterministic 0..1 keyed on position, for terrain stylization. */
    protected float hash(long key) {
        // A golden-ratio multiply, then the MurmurHash3 64-bit finalizer. The top 24 bits over
        // 2^24 give a value in [0, 1), never 1.
        long h = seed ^ (key * 0x9E3779B97F4A7C15L);
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= h >>> 33;
        return (h >>> 40) / (float) (1 << 24);
    }

    protected static long key(int x, int y, int z) {
        // Long multiplies avoid int overflow. Distinct positions can still share a key.
        return (x * 73856093L) ^ (y * 19349663L) ^ (z * 83492791L);
    }
}
