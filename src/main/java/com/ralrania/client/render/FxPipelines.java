/*
 * Defines named render-state presets. Each Pipeline combines a blend mode, a depth mode, a
 * textured flag, a space flag, an optional custom vertex format and a cull flag. The textured flag
 * picks the default vertex format here and the default shader in FxBatch, and FxBatch turns the
 * space flag into the LogDepthFar uniform value. apply writes only blend and depth state; culling
 * is left to FxBatch, which reads cull. init has an empty body, so calling it only makes the class
 * load and build its constants.
 */
package com.ralrania.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nullable;

import net.minecraft.class_290;
import net.minecraft.class_293;

public final class FxPipelines {

    public enum Blend { NONE, ADDITIVE, TRANSLUCENT }
    public enum Depth { TEST_WRITE, TEST_NO_WRITE, NO_TEST }

    /**
     * The five-argument constructor leaves own null and cull false. Only WORLD_BILLOW and
     * WORLD_VOLUME use the full form.
     */
    public record Pipeline(
        String name, boolean textured, Blend blend, Depth depth, boolean space,
        @Nullable class_293 own, boolean cull
    ) {
        public Pipeline(String name, boolean textured, Blend blend, Depth depth, boolean space) {
            this(name, textured, blend, depth, space, null, false);
        }

        public class_293 format() {
            // A custom format, when present, wins over the textured choice.
            if (own != null) return own;
            return textured ? class_290.field_1575 : class_290.field_1576;
        }

        /**
         * The result does not depend on the previous pipeline, with two exceptions: NONE does not
         * set a blend function, and NO_TEST does not set a depth function.
         */
        void apply() {
            switch (blend) {
                case NONE -> RenderSystem.disableBlend();
                // Source color is scaled by its alpha and added to what is already drawn.
                case ADDITIVE -> {
                    RenderSystem.enableBlend();
                    RenderSystem.blendFunc(
                        GlStateManager.class_4535.SRC_ALPHA,
                        GlStateManager.class_4534.ONE
                    );
                }
                // Color uses ordinary alpha blending. The alpha channel keeps the full source
                // alpha plus the remaining destination alpha.
                case TRANSLUCENT -> {
                    RenderSystem.enableBlend();
                    RenderSystem.blendFuncSeparate(
                        GlStateManager.class_4535.SRC_ALPHA,
                        GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA,
                        GlStateManager.class_4535.ONE,
                        GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA
                    );
                }
            }

            switch (depth) {
                case TEST_WRITE -> {
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthFunc(515);
                    RenderSystem.depthMask(true);
                }
                case TEST_NO_WRITE -> {
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthFunc(515);
                    RenderSystem.depthMask(false);
                }
                // Without a depth test, writes are also turned off, so these draws never occlude
                // later ones.
                case NO_TEST -> {
                    RenderSystem.disableDepthTest();
                    RenderSystem.depthMask(false);
                }
            }
        }

        /**
         * Used only by FxBatch.draw. For example, WORLD_SOLID (TEST_WRITE) gives 0.1, while
         * WORLD_GLOW or SPACE_BACKDROP_TEX gives 0.002.
         */
        float alphaCutout() {
            return depth == Depth.TEST_WRITE ? 0.1f : 0.002f;
        }
    }

    public static final Pipeline WORLD_GLOW_TEX =
        new Pipeline("world_glow_tex", true, Blend.ADDITIVE, Depth.TEST_NO_WRITE, false);

    public static final Pipeline WORLD_GLOW =
        new Pipeline("world_glow", false, Blend.ADDITIVE, Depth.TEST_NO_WRITE, false);

    public static final Pipeline WORLD_TRANSLUCENT_TEX =
        new Pipeline("world_translucent_tex", true, Blend.TRANSLUCENT, Depth.TEST_NO_WRITE, false);

    public static final Pipeline WORLD_TRANSLUCENT =
        new Pipeline("world_translucent", false, Blend.TRANSLUCENT, Depth.TEST_NO_WRITE, false);

    public static final Pipeline WORLD_SOLID_TEX =
        new Pipeline("world_solid_tex", true, Blend.NONE, Depth.TEST_WRITE, false);

    public static final Pipeline WORLD_SOLID =
        new Pipeline("world_solid", false, Blend.NONE, Depth.TEST_WRITE, false);

    public static final Pipeline OVERLAY_GLOW_TEX =
        new Pipeline("overlay_glow_tex", true, Blend.ADDITIVE, Depth.NO_TEST, false);

    public static final Pipeline SPACE_BACKDROP_TEX =
        new Pipeline("space_backdrop_tex", true, Blend.TRANSLUCENT, Depth.NO_TEST, true);

    public static final Pipeline SPACE_SOLID_TEX =
        new Pipeline("space_solid_tex", true, Blend.NONE, Depth.TEST_WRITE, true);

    public static final Pipeline SPACE_SOLID =
        new Pipeline("space_solid", false, Blend.NONE, Depth.TEST_WRITE, true);

    public static final Pipeline SPACE_TRANSLUCENT_TEX =
        new Pipeline("space_translucent_tex", true, Blend.TRANSLUCENT, Depth.TEST_NO_WRITE, true);

    public static final Pipeline SPACE_GLOW_TEX =
        new Pipeline("space_glow_tex", true, Blend.ADDITIVE, Depth.TEST_NO_WRITE, true);

    public static final Pipeline SPACE_GLOW =
        new Pipeline("space_glow", false, Blend.ADDITIVE, Depth.TEST_NO_WRITE, true);

    public static final Pipeline SPACE_LIT =
        new Pipeline("space_lit", true, Blend.NONE, Depth.TEST_WRITE, true);

    public static final Pipeline WORLD_LIT =
        new Pipeline("world_lit", true, Blend.NONE, Depth.TEST_WRITE, false);

    public static final Pipeline WORLD_CRYSTAL =
        new Pipeline("world_crystal", true, Blend.TRANSLUCENT, Depth.TEST_NO_WRITE, false);

    /**
     * Same as WORLD_CRYSTAL except that it writes depth, and so gets the higher 0.1 cutout.
     */
    public static final Pipeline WORLD_CRYSTAL_NEAR =
        new Pipeline("world_crystal_near", true, Blend.TRANSLUCENT, Depth.TEST_WRITE, false);

    public static final Pipeline WORLD_FIGURE =
        new Pipeline("world_figure", true, Blend.NONE, Depth.TEST_WRITE, false);

    public static final Pipeline SPACE_FIGURE =
        new Pipeline("space_figure", true, Blend.NONE, Depth.TEST_WRITE, true);

    /**
     * Custom vertex format with culling off.
     */
    public static final Pipeline WORLD_BILLOW =
        new Pipeline("world_billow", true, Blend.TRANSLUCENT, Depth.TEST_NO_WRITE,
            false, class_290.field_1580, false);

    /**
     * The only preset with cull true, which makes FxBatch.draw enable culling around its draw
     * call.
     */
    public static final Pipeline WORLD_VOLUME =
        new Pipeline("world_volume", false, Blend.TRANSLUCENT, Depth.NO_TEST,
            false, class_290.field_1592, true);

    public static final Pipeline SPACE_CROSSES =
        new Pipeline("space_crosses", true, Blend.ADDITIVE, Depth.TEST_NO_WRITE, true);

    private FxPipelines() {}

    /**
     * Loading the class creates every preset above.
     */
    public static void init() {}
}
