package com.ralrania.client.atmosphere;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Sky geometry collected into per-kind batches and flushed with the GL state each kind needs.
 */
final class SkyBatch {

    /** The pipeline family, so a flush can set the GL state for what it draws. */
    enum Kind { STAR, SUN, BODY_DEPTH, BODY_ADD, BODY_BLEND }

    /** One flushable draw's worth of geometry. */
    private static final class Draw {
        final Kind kind;
        final @Nullable class_2960 texture;
        final boolean repeat;
        final Matrix4f modelView;
        final Vector4f color;
        final AtmosGl.Mesh mesh = new AtmosGl.Mesh();

        Draw(Kind kind, @Nullable class_2960 texture, boolean repeat, Matrix4f modelView, Vector4f color) {
            this.kind = kind;
            this.texture = texture;
            this.repeat = repeat;
            this.modelView = modelView;
            this.color = color;
        }
    }

    /**
     * Draws flush in the order begun, so BODY_DEPTH geometry has to be begun before the BODY_ADD
     * or BODY_BLEND geometry it occludes.
     */
    private final List<Draw> draws = new ArrayList<>();
    private final List<Draw> spare = new ArrayList<>();

    /**
     * The vertex sink for one draw. A call with the same kind, texture, wrap mode, modelView and
     * color as the previous draw extends that draw's mesh instead of starting a new one.
     */
    class_4588 begin(Kind kind, @Nullable class_2960 texture, Matrix4f modelView, Vector4f color, boolean repeat) {
        // Only the most recent draw is merged with. Alternating kinds or textures starts a new
        // draw each time.
        if (!draws.isEmpty()) {
            Draw last = draws.get(draws.size() - 1);
            if (last.kind == kind && Objects.equals(last.texture, texture) && last.repeat == repeat
                    && last.modelView.equals(modelView) && last.color.equals(color)) {
                return last.mesh;
            }
        }
        // Copies are stored so that later changes to the caller's matrix or color can't alter this
        // draw or its merge test.
        Draw draw = new Draw(kind, texture, repeat, new Matrix4f(modelView), new Vector4f(color));
        draws.add(draw);
        return draw.mesh;
    }

    boolean isEmpty() {
        return draws.isEmpty();
    }

    /** Flush every batch with its own state, then restore the full color mask and clear. */
    void flush(Matrix4f projection, int width, int height) {
        for (Draw draw : draws) {
            // Draws with fewer than four vertices are skipped here but still freed in clear().
            if (draw.mesh.vertices() < 4) continue;
            // The three BODY kinds share one program.
            AtmosGl.Program program = switch (draw.kind) {
                case STAR -> AtmosPipelines.star;
                case SUN -> AtmosPipelines.sun;
                default -> AtmosPipelines.body;
            };
            // Skip draws whose pipeline is not available.
            if (program == null) continue;

            RenderSystem.disableCull();
            switch (draw.kind) {
                case STAR -> {
                    // Additive color, alpha left untouched, no depth.
                    AtmosGl.blend(AtmosGl.Blend.ADD);
                    RenderSystem.colorMask(true, true, true, false);
                    RenderSystem.disableDepthTest();
                    RenderSystem.depthMask(false);
                }
                case SUN -> {
                    // Premultiplied over, no depth.
                    AtmosGl.blend(AtmosGl.Blend.PREMULTIPLIED);
                    RenderSystem.colorMask(true, true, true, true);
                    RenderSystem.disableDepthTest();
                    RenderSystem.depthMask(false);
                }
                case BODY_DEPTH -> {
                    // Depth-only pass: writes depth so bodies occlude each other, no color.
                    AtmosGl.blend(AtmosGl.Blend.NONE);
                    RenderSystem.colorMask(false, false, false, false);
                    RenderSystem.enableDepthTest();
                    // LEQUAL lets the color passes draw over the depth pass's own depth values.
                    RenderSystem.depthFunc(GL11.GL_LEQUAL);
                    RenderSystem.depthMask(true);
                }
                case BODY_ADD -> {
                    // Additive body color, depth-tested against the depth pass, alpha untouched.
                    AtmosGl.blend(AtmosGl.Blend.LIGHTNING);
                    RenderSystem.colorMask(true, true, true, false);
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthFunc(GL11.GL_LEQUAL);
                    RenderSystem.depthMask(false);
                }
                case BODY_BLEND -> {
                    // Translucent body layer, same depth handling as BODY_ADD.
                    AtmosGl.blend(AtmosGl.Blend.TRANSLUCENT);
                    RenderSystem.colorMask(true, true, true, true);
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthFunc(GL11.GL_LEQUAL);
                    RenderSystem.depthMask(false);
                }
            }

            program.use();
            program.set("ProjMat", projection);
            program.set("ModelViewMat", draw.modelView);
            program.set("ColorModulator", draw.color.x, draw.color.y, draw.color.z, draw.color.w);
            program.set("ScreenSize", width, height);
            if (draw.texture != null) {
                class_1044 tex = class_310.method_1551().method_1531().method_4619(draw.texture);
                program.sampler("Sampler0", 0, tex.method_4624());
                tex.method_4527(true, false); // bilinear, no mipmaps
                // _texParameter acts on the texture bound to GL_TEXTURE_2D, so this relies on the
                // calls above leaving this draw's texture bound. The wrap mode stays set on the
                // texture afterwards.
                int wrap = draw.repeat ? GL11.GL_REPEAT : GL12.GL_CLAMP_TO_EDGE;
                GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, wrap);
                GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, wrap);
            }

            draw.mesh.draw();
        }
        // Leave no color-mask lock behind.
        RenderSystem.colorMask(true, true, true, true);

        // Every mesh is freed, so a batch is begun anew after each flush.
        clear();
    }

    void clear() {
        for (Draw d : draws) d.mesh.free();
        draws.clear();
        spare.clear();
    }
}
