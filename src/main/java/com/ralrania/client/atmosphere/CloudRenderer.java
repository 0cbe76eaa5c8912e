package com.ralrania.client.atmosphere;

import static org.lwjgl.opengl.GL11.GL_FLOAT;
import static org.lwjgl.opengl.GL11.GL_LEQUAL;
import static org.lwjgl.opengl.GL11.GL_LINEAR;
import static org.lwjgl.opengl.GL11.GL_NEAREST;
import static org.lwjgl.opengl.GL11.GL_RGBA;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_2D;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER;
import static org.lwjgl.opengl.GL30.GL_FRAMEBUFFER;
import static org.lwjgl.opengl.GL30.GL_RGBA16F;

import com.ralrania.Downfall;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_276;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL30;

/**
 * The pass that paints the cloud, the passes that lay it over the scene, and
 * the one that puts its surface into the depth buffer afterwards.
 *
 * <p>The painting is done into targets scaled by the quality's resolution,
 * and composited onto the main target at full size.</p>
 *
 * <p>Writing the cloud's depth lets the blocks drawn afterwards be tested
 * against the cloud rather than simply painted over by it.</p>
 */
public final class CloudRenderer {
    private static int color;
    private static int depth;
    private static int fbo;
    private static int width;
    private static int height;
    /** Whether the cloud was marched this frame. */
    private static boolean marched;

    private CloudRenderer() {}

    static void newFrame() {
        marched = false;
    }

    /** Whether the cloud was marched this frame, so nothing composites clouds that were not made. */
    static boolean marched() {
        return marched;
    }

    /**
     * Targets are remade only when the size changes. The first call always makes them, since fbo
     * starts at 0.
     */
    private static void targets(int w, int h) {
        if (fbo != 0 && width == w && height == h) {
            return;
        }
        release();
        width = w;
        height = h;

        color = AtmosGl.texture(GL_RGBA16F, GL_RGBA, GL_FLOAT, w, h, true);
        depth = AtmosGl.texture(GL_RGBA16F, GL_RGBA, GL_FLOAT, w, h, true);
        // color is attachment 0 and depth attachment 1, matching the buffers cleared in march().
        fbo = AtmosGl.framebuffer(new int[] { color, depth }, 0);

        // The status is asked of whatever framebuffer is bound at this point.
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("The clouds' pictures could not be made (framebuffer status " + status + ")");
        }
    }

    static void release() {
        AtmosGl.deleteFramebuffer(fbo);
        AtmosGl.deleteTexture(color);
        AtmosGl.deleteTexture(depth);
        fbo = 0;
        color = 0;
        depth = 0;
        width = 0;
        height = 0;
    }

    /**
     * Paint the cloud. {@code land} is the scene's depth texture, or 0 when
     * there is none, in which case a blank one is bound instead.
     */
    static void march(int land) {
        class_310 mc = class_310.method_1551();
        class_276 main = mc.method_1522();
        float scale = Atmosphere.quality().resolution();
        // A 1920×1080 target at scale 0.5 gives 960×540, and neither side falls below 16.
        int w = Math.max(16, Math.round(main.field_1482 * scale));
        int h = Math.max(16, Math.round(main.field_1481 * scale));

        CloudFlashes.shine();
        WeaponSkies.shine(mc.method_60646().method_60637(false));
        AtmosGl.Program program = AtmosPipelines.clouds;
        targets(w, h);
        GlStateManager._glBindFramebuffer(GL_FRAMEBUFFER, fbo);
        GlStateManager._viewport(0, 0, w, h);
        GL30.glClearBufferfv(GL30.GL_COLOR, 0, new float[] { 0f, 0f, 0f, 0f });
        // The depth target starts at -1 wherever no cloud is drawn.
        GL30.glClearBufferfv(GL30.GL_COLOR, 1, new float[] { -1f, -1f, -1f, 0f });

        RenderSystem.disableDepthTest();
        // The cloud is marched without depth test, depth writes, culling or blending; it depends
        // on the scene only through the land depth sampled.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        AtmosGl.blend(AtmosGl.Blend.NONE);

        program.use();
        AtmosFrame.write(w, h, 0, land != 0);
        Disturbances.write(AtmosFrame.camera);
        CloudNoise.bind(program);
        bindDepths(program, land, 4);
        AtmosGl.fullscreen();

        // The lights are gathered anew for the next frame.
        CloudLights.clear();
        marched = true;
        // Drawing goes back to the main target afterwards.
        main.method_1235(true);
    }

    /** What lies behind the cloud. */
    static void background() {
        // Mode 0 with no land depth: the blank texture stands in for the scene.
        composite(0, 0);
    }

    /**
     * What lies in front of it, composited against {@code land}, and then
     * the cloud's depth written. Does nothing if the cloud was not marched.
     */
    static void inFront(int land) {
        if (!marched) {
            return;
        }
        composite(1, land);
        writeDepth();
    }

    private static void composite(int mode, int land) {
        class_276 main = class_310.method_1551().method_1522();
        AtmosGl.Program program = AtmosPipelines.composite;

        main.method_1235(true);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        AtmosGl.blend(AtmosGl.Blend.TRANSLUCENT);

        program.use();
        AtmosFrame.write(main.field_1482, main.field_1481, mode, land != 0);
        program.sampler("CloudColor", 0, color);
        program.sampler("CloudDepth", 1, depth);
        bindDepths(program, land, 2);
        AtmosGl.fullscreen();
    }

    /**
     * Writes the cloud's depth into the main depth buffer, with colour writes
     * masked off and the depth test on.
     */
    private static void writeDepth() {
        class_276 main = class_310.method_1551().method_1522();
        AtmosGl.Program program = AtmosPipelines.depth;

        main.method_1235(true);
        RenderSystem.enableDepthTest();
        // LEQUAL lets a cloud depth equal to what is there still be written.
        RenderSystem.depthFunc(GL_LEQUAL);
        RenderSystem.depthMask(true);
        RenderSystem.colorMask(false, false, false, false);
        AtmosGl.blend(AtmosGl.Blend.NONE);

        program.use();
        // Sized to the cloud targets, not the main target, since the depth sampled is the cloud's.
        AtmosFrame.write(width, height, 0, false);
        program.sampler("CloudDepth", 0, depth);

        // Looked up exactly, not interpolated: a depth between two texels
        // belongs to neither of them.
        GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        AtmosGl.fullscreen();

        // Filtering goes back to linear, and colour writes back on, so later passes are not left
        // with nearest lookup or masked colour.
        GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        RenderSystem.colorMask(true, true, true, true);
    }

    /**
     * Binds the land depth, or a blank texture when there is none, and a
     * blank texture for the Distant Horizons depth.
     */
    static void bindDepths(AtmosGl.Program program, int land, int unit) {
        // The Distant Horizons depth is always the blank texture.
        int blank = CloudNoise.blank();
        program.sampler("LandDepth", unit, land != 0 ? land : blank);
        program.sampler("DhDepth", unit + 1, blank);
    }

    /** Logs a failure to render the clouds. */
    static void failed(RuntimeException e, boolean again) {
        // again set means a retry is coming; false means the atmosphere is being switched off.
        Downfall.LOGGER.error(again
            ? "The clouds failed to render; trying again in ten seconds"
            : "The clouds failed to render again; turning the atmosphere off", e);
    }
}
