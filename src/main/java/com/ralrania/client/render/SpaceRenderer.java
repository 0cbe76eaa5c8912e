package com.ralrania.client.render;

import static org.lwjgl.opengl.GL11.GL_COLOR_BUFFER_BIT;
import static org.lwjgl.opengl.GL11.GL_DEPTH_BUFFER_BIT;

import com.ralrania.Downfall;
import com.ralrania.client.film.Film;
import com.ralrania.client.film.Frame;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_8251;

import org.joml.Matrix4f;

/**
 * Draws one space frame over the whole backbuffer, with its own perspective projection.
 */
public final class SpaceRenderer {

    private static final FxBatch BACKDROP = new FxBatch("Downfall space backdrop");
    private static final FxBatch SOLID = new FxBatch("Downfall space bodies");
    private static final FxBatch LIGHT = new FxBatch("Downfall space light");

    private SpaceRenderer() {
    }

    /**
     * Draw one frame into the current backbuffer: the film fills the batches, then backdrop,
     * bodies and light are flushed in that order. On failure the batches are discarded.
     */
    public static void render(Film film, Frame frame, float clock) {
        class_310 minecraft = class_310.method_1551();
        class_276 target = minecraft.method_1522();
        // The divisor is at least 1, so an empty target gives no division by zero or infinite
        // aspect.
        float aspect = (float) target.field_1482 / Math.max(1, target.field_1481);
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(frame.spaceFov), aspect, SpaceCanvas.NEAR, SpaceCanvas.FAR);
        // Restored in finally, so the caller's projection comes back on success and on failure
        // alike.
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(projection, class_8251.field_43360);
        try {
            SkinnedMesh.begin();
            SpaceCanvas canvas = new SpaceCanvas(BACKDROP, SOLID, LIGHT, frame);
            film.drawSpace(canvas, frame, clock);
            // Runs after the film has set the rig and view, and before any flush, because the
            // shaders read the static lighting state.
            SpaceLighting.write(canvas.lighting, canvas.view(), clock);
            // Clear colour and depth to opaque black.
            RenderSystem.clearColor(0f, 0f, 0f, 1f);
            RenderSystem.clear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT, class_310.field_1703);

            // Backdrop first, then bodies, then light; later batches draw over earlier ones.
            BACKDROP.flush(false);
            SOLID.flush(false);
            LIGHT.flush(false);
        } catch (RuntimeException e) {
            Downfall.LOGGER.error("Space shot failed to render", e);
            // Drops whatever the film queued, so a failed frame leaves nothing behind for the
            // next.
            BACKDROP.discard();
            SOLID.discard();
            LIGHT.discard();
            return;
        } finally {
            RenderSystem.restoreProjectionMatrix();
        }
    }
}
