package com.ralrania.world;

/**
 * One piece of terrain work on one chunk, run by {@link TerrainEngine} when its job is due.
 */
@FunctionalInterface
public interface ChunkEditor {

    /** Change the chunk through the edit; coordinates are world coordinates inside the chunk. */
    void edit(ChunkEdit edit);
}
