/*
 * Edits one chunk of a terrain job by writing block states straight into its sections, keeping a
 * per-section cache of which sections hold only air so column scans can skip them. Every write
 * goes through set or restoreSection, which call touch first; touch saves the section to the undo
 * log once and marks the edit changed. Block entities are removed when their block is replaced.
 * After all writes, finish marks the chunk for saving and hands it to Relighter, whose future
 * tells the caller when lighting is done.
 */
package com.ralrania.world;

import com.ralrania.block.RuinContainerBlockEntity;
import com.ralrania.config.ServerConfig;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3610;

/**
 * One chunk's changes for one terrain job. Blocks are written into the chunk's sections directly,
 * with no neighbour updates, heightmap or lighting work per block; {@link TerrainEngine} relights
 * and resends the chunk once the job is finished. A section is saved to the undo log, when there is
 * one, before it is first changed.
 */
public final class ChunkEdit {

    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    public final class_3218 level;
    public final class_2818 chunk;
    /** The chunk's first block on x and z; every cell is below these plus 16. */
    public final int minX, minZ;
    /** The world's bottom, and its top (exclusive). */
    public final int minY, maxY;

    /**
     * Null means this edit records nothing for undo.
     */
    @Nullable
    private final UndoLog undo;
    /** Sections this edit has already saved to the undo log. */
    private final boolean[] recorded;
    /** Per section: null while unknown, else whether it holds nothing but air. */
    private final Boolean[] empty;
    /** Reused for every read; the edit runs on the server thread only. */
    private final class_2338.class_2339 cursor = new class_2338.class_2339();
    /**
     * Set by touch and replaceKeepingContents; finish relights only when it is true.
     */
    private boolean changed;

    public ChunkEdit(class_3218 level, class_2818 chunk, @Nullable UndoLog undo) {
        this.level = level;
        this.chunk = chunk;
        this.undo = undo;
        this.minX = chunk.method_12004().method_8326();
        this.minZ = chunk.method_12004().method_8328();
        this.minY = chunk.method_31607();
        this.maxY = chunk.method_31600();
        // Both arrays hold one entry per section, indexed as the chunk indexes sections.
        this.recorded = new boolean[sectionCount()];
        this.empty = new Boolean[sectionCount()];
    }

    // ---- reading ----------------------------------------------------------

    public class_2680 get(int x, int y, int z) {
        // Reusing the mutable cursor avoids an allocation per read.
        return chunk.method_8320(cursor.method_10103(x, y, z));
    }

    /** The highest non-air block of the column, or minY when the column holds only air. */
    public int top(int x, int z) {
        int y = maxY - 1;
        // The loop stops before checking minY itself, so a block at minY also yields minY; ground
        // tells the two cases apart.
        while (y > minY) {
            // Whole empty sections are passed at once.
            if (sectionEmpty(y)) {
                // Jumps to the top block of the section below: for y=37 that is 31, and for y=-5
                // it is -17, because the arithmetic shift rounds down for negative y too.
                y = ((y >> 4) << 4) - 1;
                continue;
            }
            if (!get(x, y, z).method_26215()) return y;
            y--;
        }
        return minY;
    }

    /** The first free y above the column's topmost block; minY when the column is empty. */
    public int ground(int x, int z) {
        int top = top(x, z);
        // With one block at minY, top gives minY, the cell is not air, and the result is minY+1.
        return top == minY && get(x, minY, z).method_26215() ? minY : top + 1;
    }

    public int sectionCount() {
        // A height of 384 gives 24 sections.
        return chunk.method_31605() >> 4;
    }

    /** The lowest block y of section {@code i}. */
    public int sectionMinY(int i) {
        return chunk.method_31604(i) << 4;
    }

    /** Whether the section holding block y holds nothing but air. */
    public boolean sectionEmpty(int y) {
        int i = chunk.method_31602(y);
        Boolean known = empty[i];
        // The cached answer holds until a write into this section resets or replaces it.
        if (known != null) return known;
        int base = sectionMinY(i);
        boolean air = true;
        // The labelled break ends the whole scan at the first non-air cell.
        scan:
        for (int dy = 0; dy < 16; dy++) {
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    if (!get(minX + dx, base + dy, minZ + dz).method_26215()) {
                        air = false;
                        break scan;
                    }
                }
            }
        }
        empty[i] = air;
        return air;
    }

    // ---- writing ----------------------------------------------------------

    /** Does nothing for a y outside the world's height, as the game's world does. */
    public void set(int x, int y, int z, class_2680 state) {
        if (y < minY || y >= maxY) return;
        class_2680 old = get(x, y, z);
        // An identical state object means nothing changes, so the section is neither saved to undo
        // nor counted as changed.
        if (old == state) return;
        int i = chunk.method_31602(y);
        // Must run before the write so the undo log saves the section as it was.
        touch(i);
        // The & 15 gives the local coordinate for negative world coordinates as well, so x=-1
        // becomes 15.
        chunk.method_38259(i).method_12256(x & 15, y & 15, z & 15, state, false);
        dropBlockEntity(x, y, z, old, state);
        // Air may have emptied the section; anything else has filled it.
        empty[i] = state.method_26215() ? null : Boolean.FALSE;
    }

    public void clear(int x, int y, int z) {
        set(x, y, z, AIR);
    }

    /** Air from fromY up to toY (exclusive), clipped to the world's height. */
    public void clearColumn(int x, int z, int fromY, int toY) {
        // For fromY=37 and toY=500 in a world topped at 320, cells 37 to 319 are cleared.
        int y = Math.max(fromY, minY);
        int end = Math.min(toY, maxY);
        while (y < end) {
            // An empty section has nothing left to clear.
            if (sectionEmpty(y)) {
                // Moves to the bottom of the next section: for y=37 that is 48.
                y = ((y >> 4) + 1) << 4;
                continue;
            }
            set(x, y, z, AIR);
            y++;
        }
    }

    /** Every cell of section {@code i} set to the state. */
    public void fillSection(int i, class_2680 state) {
        // Each cell goes through set, so undo saving, the empty cache and block entity removal
        // still apply.
        int base = sectionMinY(i);
        for (int dy = 0; dy < 16; dy++) {
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    set(minX + dx, base + dy, minZ + dz, state);
                }
            }
        }
    }

    /**
     * Replace a container with a ruin container that keeps its contents: the old block entity's
     * data is handed to the new {@link RuinContainerBlockEntity}.
     */
    public void replaceKeepingContents(int x, int y, int z, class_2680 state) {
        class_2338 pos = new class_2338(x, y, z);
        // The old entity's data is saved with the level's registry access.
        class_2586 old = chunk.method_12214().get(pos);
        // Read before set() drops the old block entity.
        class_2487 contents = old != null ? old.method_38242(level.method_30349()) : null;
        set(x, y, z, state);
        // The new entity is added only after set, so dropBlockEntity cannot remove it.
        RuinContainerBlockEntity ruin = new RuinContainerBlockEntity(pos, state);
        if (contents != null) ruin.keep(contents);
        chunk.method_12007(ruin);
        // Set even when set found the same state, since the block entity was still replaced.
        changed = true;
    }

    /**
     * Let the fluid in a cell flow again, since direct writes wake no neighbours. Does nothing for a
     * cell without fluid, or when the config turns fluid waking off.
     */
    public void wakeFluid(int x, int y, int z) {
        if (!ServerConfig.get().wakeFluids) return;
        class_2680 state = get(x, y, z);
        class_3610 fluid = state.method_26227();
        // A cell without fluid has nothing to schedule.
        if (fluid.method_15769()) return;
        // Each fluid flows at its own rate for this world.
        int delay = fluid.method_15772().method_15789(level);
        // The fluid is scheduled to tick at this cell after its delay, and that tick lets it
        // spread.
        level.method_39281(new class_2338(x, y, z), fluid.method_15772(), delay);
    }

    /**
     * Put a saved section back in place of section {@code idx}. The saved cells are read by
     * exchanging them with the live ones, so afterwards {@code saved} holds what the restore
     * replaced.
     */
    public void restoreSection(int idx, class_2826 saved) {
        class_2826 live = chunk.method_38259(idx);
        int base = sectionMinY(idx);
        for (int dy = 0; dy < 16; dy++) {
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    int x = minX + dx, y = base + dy, z = minZ + dz;
                    class_2680 now = get(x, y, z);
                    // One call both reads the saved cell and stores the live one in its place.
                    class_2680 was = saved.method_12256(dx, dy, dz, now, false);
                    // Cells that match cost no undo saving and no block entity work.
                    if (was == now) continue;
                    // Saves the section to undo, when there is a log, before its first change, so
                    // a restore can itself be undone.
                    touch(idx);
                    live.method_12256(dx, dy, dz, was, false);
                    dropBlockEntity(x, y, z, now, was);
                }
            }
        }
        // The restored contents are unknown, so the section is scanned again on next use.
        empty[idx] = null;
    }

    /** A copy of a section's blocks, for the undo log. The biomes are shared, as undo never restores them. */
    public static class_2826 copyOf(class_2826 section) {
        return new class_2826(section.method_12265().method_39957(), section.method_38294());
    }

    // ---- finishing --------------------------------------------------------

    public boolean changed() {
        return changed;
    }

    /**
     * Marks the chunk for saving and relights it when anything changed. The future completes once
     * the chunk and its neighbours are lit; it is already complete when nothing changed.
     */
    public CompletableFuture<?> finish() {
        // Nothing was written, so there is nothing to save or light.
        if (!changed) return CompletableFuture.completedFuture(null);
        chunk.method_12008(true);
        return Relighter.relight(level, chunk);
    }

    /** Before section i is first changed: save it to the undo log and note the change. */
    private void touch(int i) {
        changed = true;
        // Only the first change to a section in this edit is saved, so the log holds the section
        // as it was before the edit.
        if (undo == null || recorded[i]) return;
        recorded[i] = true;
        undo.record(level, chunk, i);
    }

    /** A block entity does not outlive its block; a block kept in place keeps it. */
    private void dropBlockEntity(int x, int y, int z, class_2680 old, class_2680 now) {
        // A new state of the same block keeps the entity; a different block, or a state without
        // one, removes it.
        if (old.method_31709() && !now.method_27852(old.method_26204())) {
            chunk.method_12041(new class_2338(x, y, z));
        }
    }
}
