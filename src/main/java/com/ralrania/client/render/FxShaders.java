/*
 * Stores loaded shader programs in static fields that stay null until their entry's callback runs.
 * Getters return them as they are, and FxBatch checks each one for null before drawing. ALL pairs
 * each program name with a vertex format and a callback that stores the program it is given.
 */
package com.ralrania.client.render;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_5944;

public final class FxShaders {

    /**
     * loaded receives the program object once it exists and stores it in the matching field.
     */
    public record Shader(String name, class_293 format, Consumer<class_5944> loaded) {}

    @Nullable private static class_5944 tex;
    @Nullable private static class_5944 color;
    @Nullable private static class_5944 impact;
    @Nullable private static class_5944 lit;
    @Nullable private static class_5944 crystal;
    @Nullable private static class_5944 figure;
    @Nullable private static class_5944 billow;
    @Nullable private static class_5944 volume;
    @Nullable private static class_5944 crossField;

    public static final List<Shader> ALL = List.of(
        new Shader("fx_tex", class_290.field_1575, shader -> tex = shader),
        new Shader("fx_color", class_290.field_1576, shader -> color = shader),
        new Shader("impact_frame", class_290.field_1592, shader -> impact = shader),
        new Shader("space_lit", class_290.field_1577, shader -> lit = shader),
        new Shader("crystal", class_290.field_1577, shader -> crystal = shader),
        new Shader("figure", SkinnedMesh.FORMAT, shader -> {
            // Besides storing the program, the figure entry calls the reloaded hooks of
            // SkinnedMesh, SpaceLighting and FxBatch. For FxBatch this empties the cached array
            // uniform locations so they are looked up again.
            figure = shader;
            SkinnedMesh.reloaded();
            SpaceLighting.reloaded();
            FxBatch.reloaded();
        }),
        new Shader("billow", class_290.field_1580, shader -> billow = shader),
        new Shader("volume", class_290.field_1592, shader -> volume = shader),
        new Shader("cross_field", CrossField.FORMAT, shader -> crossField = shader)
    );

    private FxShaders() {}

    @Nullable public static class_5944 tex() { return tex; }
    @Nullable public static class_5944 color() { return color; }
    @Nullable public static class_5944 impact() { return impact; }
    @Nullable public static class_5944 lit() { return lit; }
    @Nullable public static class_5944 figure() { return figure; }
    @Nullable public static class_5944 billow() { return billow; }
    @Nullable public static class_5944 volume() { return volume; }
    @Nullable public static class_5944 crossField() { return crossField; }
    @Nullable public static class_5944 crystal() { return crystal; }
}
