/*
 * Queues draw calls during a frame and replays them in submission order when flush runs. begin and
 * own return a builder for immediate vertices, and consecutive begin calls with identical settings
 * share one builder. Every other queuing call first runs end, which turns the open builder into a
 * mesh, so queue order matches call order. model, crystal, figure, instanced and run queue
 * prebuilt meshes, an instance field or a callback instead of vertices. flush picks a shader and
 * state for each draw, then closes leftover meshes, empties the queue and restores fixed GL state;
 * discard empties the queue without drawing.
 */
package com.ralrania.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.class_1044;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4588;
import net.minecraft.class_5944;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

public final class FxBatch {

    /**
     * Shared default color. own, instanced and run store this reference in Draw.color without
     * copying, so changing it would change those queued draws.
     */
    private static final Vector4f WHITE = new Vector4f(1, 1, 1, 1);

    private final String label;
    /**
     * One buffer of 1 << 18 (262144) handed to every builder this batch creates. Only one builder
     * is live at a time, because begin and own always call end before creating another.
     */
    private final class_9799 memory = new class_9799(1 << 18);
    /**
     * Non-null only while a draw opened by begin or own is still collecting vertices; end clears
     * it.
     */
    @Nullable private class_287 builder;

    /**
     * Draws in the order they were queued. flush and discard both clear it, so each draw is used
     * at most once.
     */
    private final List<Draw> draws = new ArrayList<>();
    /**
     * The draw the current builder belongs to; only begin and own set it. end stores the finished
     * mesh into it and clears it.
     */
    @Nullable private Draw building;

    public FxBatch(String label) {
        this.label = label;
    }

    public enum Sampling { CLAMP, NEAREST, REPEAT, AS_IS, MIPMAPPED, MIPMAPPED_REPEAT }

    /**
     * One queued draw. The optional fields that are set choose how flush renders it, checked in
     * this order: run, model, figure, field, and finally the vertex mesh.
     */
    private static final class Draw {
        final FxPipelines.Pipeline pipeline;
        @Nullable final class_2960 texture;
        final Sampling sampling;
        final Matrix4f modelView;
        final Vector4f color;
        /**
         * Filled by end. flush takes it out before drawing, so the cleanup loop only closes meshes
         * that were never passed to the draw call.
         */
        @Nullable class_9801 mesh;
        @Nullable SpaceMesh model;
        @Nullable SpaceMesh.Part part;
        /**
         * Texture ids sent to Sampler0 (albedo) and Sampler1 (data) for model and figure draws.
         */
        int albedo;
        int data;
        /**
         * Set only by crystal. It selects the crystal shader and keeps culling off in drawModel.
         */
        @Nullable Matrix4f sky;
        @Nullable Vector3f north;
        @Nullable SkinnedMesh figure;
        @Nullable SkinnedMesh.Part figurePart;
        @Nullable SkinnedMesh.Bones bones;
        /**
         * Shader supplier for own and instanced draws. While it is non-null, begin will not merge
         * further vertices into this draw.
         */
        @Nullable Supplier<class_5944> own;
        @Nullable String arrayName;
        @Nullable float[] array;
        /**
         * Sent to Sampler1 only when it is non-zero.
         */
        int texture1;
        @Nullable CrossField field;
        @Nullable Runnable run;

        Draw(FxPipelines.Pipeline pipeline, @Nullable class_2960 texture, Sampling sampling,
                Matrix4f modelView, Vector4f color) {
            this.pipeline = pipeline;
            this.texture = texture;
            this.sampling = sampling;
            this.modelView = modelView;
            this.color = color;
        }
    }

    public class_4588 begin(FxPipelines.Pipeline pipeline, @Nullable class_2960 texture, Matrix4f modelView) {
        // Uses white, with clamped wrapping.
        return begin(pipeline, texture, modelView, WHITE, false);
    }

    public class_4588 begin(FxPipelines.Pipeline pipeline, @Nullable class_2960 texture,
            Matrix4f modelView, Vector4f color, boolean repeat) {
        // A true repeat maps to REPEAT; false maps to CLAMP.
        return begin(pipeline, texture, repeat ? Sampling.REPEAT : Sampling.CLAMP, modelView, color);
    }

    public class_4588 begin(FxPipelines.Pipeline pipeline, @Nullable class_2960 texture,
            Sampling sampling, Matrix4f modelView, Vector4f color) {
        // Returns the open builder when the current draw matches on every key, so a run of begin
        // calls becomes one mesh. The pipeline is compared by reference, the other keys by equals.
        // Otherwise it closes the open draw and starts a new one, copying the matrix and color so
        // later changes by the caller do not alter it.
        Draw current = building;

        // The own check keeps plain vertices out of a draw that uses a custom shader and array.
        if (
            current != null
            && current.pipeline == pipeline
            && Objects.equals(current.texture, texture)
            && current.sampling == sampling
            && current.modelView.equals(modelView)
            && current.color.equals(color)
            && current.own == null
        )
            return Objects.requireNonNull(builder);

        end();

        Draw draw = new Draw(pipeline, texture, sampling, new Matrix4f(modelView), new Vector4f(color));
        building = draw;
        draws.add(draw);
        // A fresh builder for each draw, using the pipeline's vertex format, which may be a custom
        // one.
        builder = new class_287(memory, class_293.class_5596.field_27382, pipeline.format());

        return builder;
    }

    public void model(
        FxPipelines.Pipeline pipeline, SpaceMesh mesh, SpaceMesh.Part part,
        int albedo, int data, Matrix4f modelView, Vector4f color
    ) {
        // Closes any open vertex draw so this model keeps its place in the order. The texture is
        // null and sampling is CLAMP, because the albedo and data ids are bound directly in
        // drawModel.
        end();

        Draw draw = new Draw(pipeline, null, Sampling.CLAMP, new Matrix4f(modelView), new Vector4f(color));
        draw.model = mesh;
        draw.part = part;
        draw.albedo = albedo;
        draw.data = data;

        draws.add(draw);
    }

    public void crystal(
        FxPipelines.Pipeline pipeline, SpaceMesh mesh, SpaceMesh.Part part,
        int albedo, int data, Matrix4f modelView, Vector4f color,
        Matrix4f sky, Vector3f north
    ) {
        // Depends on model appending exactly one draw. The last draw is then given copies of sky
        // and north, which switches flush to the crystal shader.
        model(pipeline, mesh, part, albedo, data, modelView, color);

        Draw draw = draws.get(draws.size() - 1);
        draw.sky = new Matrix4f(sky);
        draw.north = new Vector3f(north);
    }

    public void figure(
        FxPipelines.Pipeline pipeline, SkinnedMesh mesh, SkinnedMesh.Part part,
        int albedo, int data, Matrix4f modelView, Vector4f color, SkinnedMesh.Bones bones
    ) {
        // bones is stored as given, not copied, so its state at flush time is what gets uploaded.
        end();

        Draw draw = new Draw(pipeline, null, Sampling.CLAMP, new Matrix4f(modelView), new Vector4f(color));
        draw.figure = mesh;
        draw.figurePart = part;
        draw.albedo = albedo;
        draw.data = data;
        draw.bones = bones;

        draws.add(draw);
    }

    public class_4588 own(
        FxPipelines.Pipeline pipeline, Supplier<class_5944> shader, @Nullable class_2960 texture,
        Sampling sampling, Matrix4f modelView, String arrayName, float[] array, int texture1
    ) {
        // Unlike begin, it always starts a new draw, with the caller's shader, an array uniform
        // named arrayName and an optional second texture. The color is fixed to white, and array
        // is kept by reference.
        end();

        Draw draw = new Draw(pipeline, texture, sampling, new Matrix4f(modelView), WHITE);
        draw.own = shader;
        draw.arrayName = arrayName;
        draw.array = array;
        draw.texture1 = texture1;

        building = draw;
        draws.add(draw);
        builder = new class_287(memory, class_293.class_5596.field_27382, pipeline.format());

        return builder;
    }

    public void instanced(
        FxPipelines.Pipeline pipeline, CrossField field, class_2960 texture,
        Matrix4f modelView, float[] array
    ) {
        // No vertices are involved, so building stays null. The draw carries the cross-field
        // shader and uploads array under the Crosses uniform.
        end();

        Draw draw = new Draw(pipeline, texture, Sampling.CLAMP, new Matrix4f(modelView), WHITE);
        draw.own = FxShaders::crossField;
        draw.arrayName = "Crosses";
        draw.array = array;
        draw.field = field;

        draws.add(draw);
    }

    public void run(Runnable draw) {
        // Puts a callback at this point in the queue. The pipeline and identity matrix are never
        // read for such draws, because flush handles run before anything else.
        end();
        Draw d = new Draw(FxPipelines.WORLD_SOLID, null, Sampling.CLAMP, new Matrix4f(), WHITE);
        d.run = draw;
        draws.add(d);
    }

    /**
     * Calling it with nothing open only clears builder, so every queuing method can call it
     * unconditionally.
     */
    private void end() {
        if (building != null) {
            // A null builder leaves mesh null, and flush then skips the draw.
            building.mesh = builder != null ? builder.method_60794() : null;
            building = null;
        }

        builder = null;
    }

    public boolean isEmpty() {
        // Closes the open draw first so its vertices are counted. An own or begin draw whose mesh
        // ends up null does not count as content.
        end();

        for (Draw draw : draws) {
            if (
                draw.mesh != null
                || draw.model != null
                || draw.figure != null
                || draw.field != null
                || draw.run != null
            ) return false;
        }

        return true;
    }

    public void flush(boolean clearDepth) {
        // The queue is closed before the empty check, so an open builder is still drawn.
        end();

        if (draws.isEmpty())
            return;

        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        // Pushed so each draw can overwrite the top of the stack with identity and mul. The
        // finally block pops it.
        modelViewStack.pushMatrix();

        try {
            // When clearDepth is true, this clear runs once, before the first draw.
            if (clearDepth) RenderSystem.clear(256, class_310.field_1703);

            // Culling is off between draws. Each path turns it on only around its own draw call
            // when needed.
            RenderSystem.disableCull();

            for (Draw draw : draws) {
                if (draw.run != null) {
                    draw.run.run();
                    // the callback may have left culling enabled
                    RenderSystem.disableCull();
                    continue;
                }

                if (draw.model != null) {
                    drawModel(draw);
                    continue;
                }

                if (draw.figure != null) {
                    drawFigure(draw);
                    continue;
                }

                if (draw.field != null) {
                    drawCrosses(draw);
                    continue;
                }

                class_9801 mesh = draw.mesh;
                // Taken out of the draw so the finally loop does not close a mesh that was already
                // handed to the draw call.
                draw.mesh = null;

                if (mesh == null) continue;

                // The own supplier takes priority. Otherwise textured pipelines use the tex shader
                // and the rest use the color shader.
                class_5944 shader =
                    draw.own != null ? draw.own.get() :
                    draw.pipeline.textured() ? FxShaders.tex() : FxShaders.color();

                // Shaders stay null until loaded. The mesh is then closed here, because it has
                // already been removed from the draw.
                if (shader == null) {
                    mesh.close();
                    continue;
                }

                // Replaces the stack top with this draw's matrix and applies it, so
                // RenderSystem.getModelViewMatrix inside draw returns it.
                modelViewStack.identity();
                modelViewStack.mul(draw.modelView);
                RenderSystem.applyModelViewMatrix();

                draw(shader, draw, mesh);
            }
        } finally {
            // Closes meshes that were never reached, for example when an exception ended the loop
            // early.
            for (Draw draw : draws)
                if (draw.mesh != null) draw.mesh.close();

            draws.clear();
            modelViewStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
            // Whatever the last pipeline or callback set, the batch always leaves this same fixed
            // state behind.
            RenderSystem.depthMask(true);
            RenderSystem.depthFunc(515);
            RenderSystem.enableDepthTest();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            RenderSystem.setShaderColor(1, 1, 1, 1);
        }
    }

    private void draw(class_5944 shader, Draw draw, class_9801 mesh) {
        // Binds Sampler0 and the optional Sampler1, then sets matrices and color. The model-view
        // matrix comes from RenderSystem, which flush set just before.
        bindTexture(shader, draw);

        if (draw.texture1 != 0)
            shader.method_34583("Sampler1", draw.texture1);

        if (shader.field_29470 != null)
            shader.field_29470.method_1250(RenderSystem.getModelViewMatrix());

        if (shader.field_29471 != null)
            shader.field_29471.method_1250(RenderSystem.getProjectionMatrix());

        if (shader.field_29474 != null)
            shader.field_29474.method_1254(draw.color.x, draw.color.y, draw.color.z, draw.color.w);

        shader.method_35785("AlphaCutout").method_1251(draw.pipeline.alphaCutout());
        // Space pipelines send 50,000,000 and all others send 0.
        shader.method_35785("LogDepthFar").method_1251(draw.pipeline.space() ? 50_000_000f : 0f);
        shader.method_34586();
        // applyArray writes with GL20.glUniform4fv, which targets whichever GL program is in use,
        // so it comes after method_34586 rather than with the other uniforms.
        applyArray(shader, draw);

        draw.pipeline.apply();
        // Culling is enabled only for pipelines that ask for it, and disabled right after so the
        // next draw starts unculled.
        if (draw.pipeline.cull()) RenderSystem.enableCull();
        class_286.method_43437(mesh);
        RenderSystem.disableCull();

        shader.method_34585();
    }

    private void applyArray(class_5944 shader, Draw draw) {
        // Does nothing unless both the array and its name are set.
        if (draw.array == null || draw.arrayName == null)
            return;

        // Looks up the location once for each key of method_1270() plus a colon plus the array
        // name, then caches it. A negative result is cached too and skips the upload.
        int at = ARRAY_AT.computeIfAbsent(
            shader.method_1270() + ":" + draw.arrayName,
            key -> class_284.method_22096(shader.method_1270(), draw.arrayName)
        );

        if (at >= 0)
            try (var stack = MemoryStack.stackPush()) {
                // Stack memory is released when the try ends. The buffer holds the whole array, so
                // glUniform4fv sends length / 4 vectors; for example, 8 floats become two vec4
                // values.
                FloatBuffer data = stack.mallocFloat(draw.array.length);
                data.put(draw.array).flip();
                GL20.glUniform4fv(at, data);
            }
    }

    /**
     * Uniform locations by shader and array name. It must be emptied when programs reload, or
     * stale locations would be used.
     */
    private static final Map<String, Integer> ARRAY_AT = new HashMap<>();

    /**
     * Called from the figure shader's loaded callback in FxShaders.
     */
    static void reloaded() {
        ARRAY_AT.clear();
    }

    private void drawCrosses(Draw draw) {
        // Skips the draw if the shader is not loaded, the field is missing, or field.upload()
        // returns false.
        class_5944 shader = FxShaders.crossField();
        CrossField field = draw.field;

        if (shader == null || field == null || !field.upload())
            return;

        bindTexture(shader, draw);

        if (shader.field_29470 != null)
            shader.field_29470.method_1250(draw.modelView);

        if (shader.field_29471 != null)
            shader.field_29471.method_1250(RenderSystem.getProjectionMatrix());

        shader.method_35785("LogDepthFar").method_1251(draw.pipeline.space() ? 50_000_000f : 0f);
        shader.method_34586();
        applyArray(shader, draw);
        draw.pipeline.apply();
        field.draw();
        CrossField.unbind();
        shader.method_34585();
    }

    private void bindTexture(class_5944 shader, Draw draw) {
        // MIPMAPPED modes bind the MachineTextures id and let it set wrapping. A null texture sets
        // no Sampler0 at all.
        if (draw.texture != null && (draw.sampling == Sampling.MIPMAPPED || draw.sampling == Sampling.MIPMAPPED_REPEAT)) {
            int id = MachineTextures.id(draw.texture);

            GlStateManager._bindTexture(id);
            MachineTextures.wrapBound(draw.sampling == Sampling.MIPMAPPED_REPEAT);
            shader.method_34583("Sampler0", id);
        } else if (draw.texture != null) {
            // Other modes fetch the texture object through class_310. Unless the mode is AS_IS,
            // they rewrite its filtering and wrapping on every bind.
            class_1044 texture = class_310.method_1551().method_1531().method_4619(draw.texture);

            if (draw.sampling != Sampling.AS_IS) {
                // The first argument is false only for NEAREST.
                texture.method_4527(draw.sampling != Sampling.NEAREST, false);
                // Only REPEAT wraps; CLAMP and NEAREST both clamp to the edge. For example,
                // NEAREST calls method_4527(false, false) and uses GL_CLAMP_TO_EDGE.
                int wrap = draw.sampling == Sampling.REPEAT ? GL11.GL_REPEAT : GL12.GL_CLAMP_TO_EDGE;
                GlStateManager._texParameter(3553, 10242, wrap);
                GlStateManager._texParameter(3553, 10243, wrap);
            }

            shader.method_34583("Sampler0", texture.method_4624());
        }
    }

    private void drawModel(Draw draw) {
        // Crystal draws (sky set) use the crystal shader without culling. Plain models use the lit
        // shader with culling enabled.
        class_5944 shader = draw.sky != null ? FxShaders.crystal() : FxShaders.lit();
        SpaceMesh mesh = draw.model;

        // A missing shader or mesh skips the draw silently.
        if (shader == null || mesh == null || draw.part == null)
            return;

        shader.method_34583("Sampler0", draw.albedo);
        shader.method_34583("Sampler1", draw.data);

        if (shader.field_29470 != null)
            shader.field_29470.method_1250(draw.modelView);

        if (shader.field_29471 != null)
            shader.field_29471.method_1250(RenderSystem.getProjectionMatrix());

        if (shader.field_29474 != null)
            shader.field_29474.method_1254(draw.color.x, draw.color.y, draw.color.z, draw.color.w);

        shader.method_35785("LogDepthFar").method_1251(draw.pipeline.space() ? 50_000_000f : 0f);
        // SpaceLighting.apply runs before method_34586 and applyLocals after it, the same split
        // drawFigure uses.
        SpaceLighting.apply(shader);

        if (draw.sky != null && draw.north != null) {
            // Sent only when both sky and north are present, which crystal always provides.
            shader.method_35785("SkyEnv").method_1250(draw.sky);
            shader.method_35785("North").method_1249(draw.north.x, draw.north.y, draw.north.z);
        }

        shader.method_34586();
        SpaceLighting.applyLocals(shader);

        draw.pipeline.apply();
        if (draw.sky == null) RenderSystem.enableCull();
        mesh.drawPart(draw.part);
        SpaceMesh.unbind();
        RenderSystem.disableCull();
        shader.method_34585();
    }

    private void drawFigure(Draw draw) {
        // Follows the same uniform order as drawModel, plus bone data. bones.applyUniforms runs
        // before method_34586 and applyBones after it. Culling is always off here.
        class_5944 shader = FxShaders.figure();
        SkinnedMesh mesh = draw.figure;

        // Missing bones or an unloaded shader skips the draw.
        if (shader == null || mesh == null || draw.figurePart == null || draw.bones == null)
            return;

        shader.method_34583("Sampler0", draw.albedo);
        shader.method_34583("Sampler1", draw.data);

        if (shader.field_29470 != null)
            shader.field_29470.method_1250(draw.modelView);

        if (shader.field_29471 != null)
            shader.field_29471.method_1250(RenderSystem.getProjectionMatrix());

        if (shader.field_29474 != null)
            shader.field_29474.method_1254(draw.color.x, draw.color.y, draw.color.z, draw.color.w);

        shader.method_35785("LogDepthFar").method_1251(draw.pipeline.space() ? 50_000_000f : 0f);
        SpaceLighting.apply(shader);
        draw.bones.applyUniforms(shader);
        shader.method_34586();
        draw.bones.applyBones(shader);
        SpaceLighting.applyLocals(shader);

        draw.pipeline.apply();
        RenderSystem.disableCull();
        mesh.drawPart(draw.figurePart);
        SkinnedMesh.unbind();
        shader.method_34585();
    }

    public void discard() {
        // Closes the open builder first, so its mesh is closed too.
        end();

        for (Draw draw : draws)
            if (draw.mesh != null) draw.mesh.close();

        draws.clear();
    }

    @Override
    public String toString() {
        // Returns the label passed to the constructor.
        return label;
    }
}
