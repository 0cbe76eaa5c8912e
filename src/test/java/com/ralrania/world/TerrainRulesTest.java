/*
 * Exercises ChunkEdit, UndoLog, Decay and RuinContainerBlockEntity on one server level that is
 * made once, after the mod is initialized. The tests cover a column's top and ground, writes
 * outside the height range, per-section undo snapshots and their restoring, the scorching of grass
 * by exposure and hash, and the saving and loading of a ruin container's kept tag. The two editing
 * tests work in different chunks, (0, 0) and (4, 4), so their edits to the shared level don't
 * meet.
 */
package com.ralrania.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ralrania.block.RuinContainerBlockEntity;
import com.ralrania.fabric.DownfallFabric;
import com.ralrania.registry.ModBlocks;

/** The terrain core's rules, on a chunk of the stand-in's flat world (grass at y 63 over dirt and stone). */
class TerrainRulesTest {
    /**
     * Shared by every test. It is filled once in start, after onInitialize, so whatever the mod
     * registers exists before the level is made.
     */
    private static class_3218 level;

    @BeforeAll
    static void start() {
        new DownfallFabric().onInitialize();
        level = new MinecraftServer().method_30002();
    }

    private static class_2818 chunk(int x, int z) {
        return level.method_8497(x, z);
    }

    @Test
    void topAndGroundOfAColumn() {
        // No undo log is given, so nothing in this test is recorded.
        ChunkEdit edit = new ChunkEdit(level, chunk(0, 0), null);
        // top gives the y of the highest block (the grass at 63) and ground the y just above it
        // (64). For an empty column, both give minY rather than minY + 1.
        assertEquals(63, edit.top(3, 3));
        assertEquals(64, edit.ground(3, 3));
        edit.set(3, 100, 3, class_2246.field_10340.method_9564());
        assertEquals(100, edit.top(3, 3));
        // Below the bottom and at the top nothing is written, and nothing throws.
        edit.set(3, edit.minY - 1, 3, class_2246.field_10164.method_9564());
        // maxY is exclusive: the highest writable y is maxY - 1, which is why clearColumn stops
        // there.
        edit.set(3, edit.maxY, 3, class_2246.field_10164.method_9564());
        edit.clearColumn(3, 3, edit.minY, edit.maxY - 1);
        // An empty column: both are the bottom.
        assertEquals(edit.minY, edit.top(3, 3));
        assertEquals(edit.minY, edit.ground(3, 3));
    }

    @Test
    void aSectionIsRecordedOnceAndItsCopyPutsItBack() {
        class_2818 chunk = chunk(4, 4);
        UndoLog log = new UndoLog(1, UUID.randomUUID(), class_1937.field_25179, "DF-01", 0L);
        ChunkEdit edit = new ChunkEdit(level, chunk, log);
        // idx is the section holding y 63, counted up from minY in steps of 16. For example, with
        // a minY of -64, (63 + 64) >> 4 = 7.
        int x = edit.minX + 2, z = edit.minZ + 2, idx = (63 - edit.minY) >> 4;
        // The copy is taken before any edit, so it holds the untouched grass at 63 and dirt at 62.
        class_2826 before = ChunkEdit.copyOf(chunk.method_38259(idx));
        class_2680 grass = edit.get(x, 63, z);
        edit.clear(x, 63, z);
        edit.set(x, 62, z, class_2246.field_10340.method_9564());
        // y 63 and y 62 lie in the same section, so the get, clear and set there record it once. y
        // 100 lies in another section and makes the count 2.
        assertEquals(1, log.sectionCount());
        edit.set(x, 100, z, class_2246.field_10340.method_9564());
        assertEquals(2, log.sectionCount());

        // Putting the whole copy back undoes both the clear at 63 and the stone at 62. assertSame
        // works because the game shares one instance per block state.
        edit.restoreSection(idx, before);
        assertSame(grass, edit.get(x, 63, z));
        assertSame(class_2246.field_10566.method_9564(), edit.get(x, 62, z));
    }

    @Test
    void decayScorchesOnlyExposedGroundAndIsDeterministic() {
        class_2680 grass = class_2246.field_10219.method_9564();
        // The last argument says whether the block is exposed. Exposed grass becomes ASH_SOIL when
        // the position's hash is under 0.85, and field_10253 otherwise. Unexposed grass gives
        // dirt, and stone gives null.
        Decay.Change open = Decay.of(grass, 5, 63, 9, true);
        assertEquals(Decay.hash(5, 63, 9) < 0.85f ? ModBlocks.ASH_SOIL : class_2246.field_10253, open.state().method_26204());
        assertEquals(open, Decay.of(grass, 5, 63, 9, true));
        assertEquals(class_2246.field_10566.method_9564(), Decay.of(grass, 5, 63, 9, false).state());
        assertNull(Decay.of(class_2246.field_10340.method_9564(), 5, 40, 9, false));
        // hash depends only on the coordinates: the same negative and large coordinates give the
        // same value twice, within [0, 1).
        float h = Decay.hash(-7, 12, 30001);
        assertEquals(h, Decay.hash(-7, 12, 30001));
        assertTrue(h >= 0f && h < 1f);
    }

    @Test
    void aRuinContainerKeepsWhatTheContainerHeldThroughItsSavedData() {
        class_2338 pos = new class_2338(1, 64, 1);
        class_2680 chest = ModBlocks.CHARRED_CHEST.method_9564();
        RuinContainerBlockEntity ruin = new RuinContainerBlockEntity(pos, chest);
        class_2487 held = new class_2487();
        held.method_10544("marker", 42L);
        // keep stores the held tag. Saving and loading back through method_11005 must give a
        // RuinContainerBlockEntity that saves the same marker under contents.
        ruin.keep(held);
        class_2487 saved = ruin.method_38242(level.method_30349());
        class_2586 back = class_2586.method_11005(pos, chest, saved, level.method_30349());
        assertTrue(back instanceof RuinContainerBlockEntity);
        class_2520 kept = back.method_38242(level.method_30349()).method_10562("contents").method_10580("marker");
        assertEquals(held.method_10580("marker"), kept);
    }
}
