/*
 * Keeps, for one strike, a copy of every chunk section it touched, taken before the first change,
 * along with the saved data of the block entities in those sections. The caller must call record
 * for a section before editing it, because only the first call for each chunk and index takes a
 * copy. restore schedules one job per chunk through TerrainEngine. Each job writes the saved
 * sections back, then rebuilds those block entities that lie in that chunk and in a restored
 * section. Section and chunk counts are derived from the same nested map.
 */
package com.ralrania.world;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.UUID;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_4076;
import net.minecraft.class_5321;

/**
 * The chunk sections and block entities a strike changed, as they were
 * before, so they can be put back.
 */
public final class UndoLog {

    public final int strike;

    /** Who cast the strike. */
    public final UUID owner;
    public final class_5321<class_1937> dimension;
    public final String label;
    /** Game time when the log was created. */
    public final long createdGameTime;

    /** chunk -> section index -> the section as it was. */
    private final Long2ObjectOpenHashMap<Long2ObjectOpenHashMap<class_2826>> sections = new Long2ObjectOpenHashMap<>();
    /**
     * Packed block position to saved block-entity data, shared by all chunks; restore filters it
     * per chunk.
     */
    private final Long2ObjectOpenHashMap<class_2487> blockEntities = new Long2ObjectOpenHashMap<>();
    /**
     * Counts distinct section copies; it only ever goes up.
     */
    private long sectionCount;

    public UndoLog(int strike, UUID owner,
            class_5321<class_1937> dimension, String label, long createdGameTime) {
        this.strike = strike;
        this.owner = owner;
        this.dimension = dimension;
        this.label = label;
        this.createdGameTime = createdGameTime;
    }

    /** Snapshot a section on its first touch; later touches are ignored. */
    void record(class_3218 level, class_2818 chunk, int sectionIdx) {
        long key = chunk.method_12004().method_8324();
        var map = sections.computeIfAbsent(key, k -> new Long2ObjectOpenHashMap<>());
        // A later call would replace the pre-strike copy with already changed blocks, so a repeat
        // touch returns here.
        if (map.containsKey(sectionIdx)) return;
        map.put(sectionIdx, ChunkEdit.copyOf(chunk.method_38259(sectionIdx)));
        sectionCount++;
        int yBase = chunk.method_31604(sectionIdx);
        for (var e : chunk.method_12214().entrySet()) {
            class_2338 p = e.getKey();
            // Only block entities whose Y falls in the section being saved are captured. Their Y
            // is converted and compared with the value the chunk gives for this index.
            if (class_4076.method_18675(p.method_10264()) == yBase) {
                blockEntities.put(p.method_10063(), e.getValue().method_38242(level.method_30349()));
            }
        }
    }

    public long sectionCount() { return sectionCount; }
    public int chunkCount() { return sections.size(); }
    public boolean isEmpty() { return sections.isEmpty(); }

    /** Schedule every saved section and its block entities back into place.
     * Returns how many chunks were scheduled. */
    public int restore(class_3218 level) {
        long now = level.method_8510();
        for (var e : sections.long2ObjectEntrySet()) {
            class_1923 chunk = new class_1923(e.getLongKey());
            var saved = e.getValue();
            TerrainEngine.schedule(level, chunk, now, 0.0, null, edit -> {
                LongSet restored = new LongOpenHashSet();
                for (var se : saved.long2ObjectEntrySet()) {
                    // Keys were stored in a long map, so the section index is narrowed back to
                    // int.
                    int idx = (int) se.getLongKey();
                    edit.restoreSection(idx, se.getValue());
                    // Stores the same per-index value that record compared against, so the Y test
                    // below matches the saved sections.
                    restored.add(edit.chunk.method_31604(idx));
                }
                for (var be : blockEntities.long2ObjectEntrySet()) {
                    class_2338 p = class_2338.method_10092(be.getLongKey());
                    // blockEntities spans every chunk, so entries are kept only if X and Z shifted
                    // right by four equal this chunk's coordinates and their section was restored
                    // here.
                    if (p.method_10263() >> 4 == chunk.field_9181 && p.method_10260() >> 4 == chunk.field_9180
                            && restored.contains(class_4076.method_18675(p.method_10264()))) {
                        // The entity is rebuilt against the block state now in the chunk, which is
                        // why sections are restored first.
                        class_2680 state = edit.chunk.method_8320(p);
                        class_2586 ent = class_2586.method_11005(
                                p, state, be.getValue(), level.method_30349());
                        if (ent != null) edit.chunk.method_12007(ent);
                    }
                }
            });
        }
        // This counts chunks whose jobs were scheduled, not ones already restored; the jobs run
        // later.
        return sections.size();
    }
}
