package com.ralrania.client.atmosphere;

import static org.lwjgl.opengl.GL11.GL_LINEAR;
import static org.lwjgl.opengl.GL11.GL_NEAREST;
import static org.lwjgl.opengl.GL11.GL_REPEAT;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_2D;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_S;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_T;
import static org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE;

import com.ralrania.Downfall;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * The noise textures the cloud shader samples, loaded from resources on
 * first use and kept until released, and a blank white texel for when no
 * depth is at hand.
 */
public final class CloudNoise {
    /** Base shape noise. */
    public static final class_2960 BASE = Downfall.id("textures/atmosphere/cloud_base.png");
    /** Detail noise. */
    public static final class_2960 DETAIL = Downfall.id("textures/atmosphere/cloud_detail.png");
    /** Curl noise. */
    public static final class_2960 CURL = Downfall.id("textures/atmosphere/cloud_curl.png");
    /** Coverage map. */
    public static final class_2960 WEATHER = Downfall.id("textures/atmosphere/cloud_weather.png");

    /**
     * Only successful loads are stored, so an id that failed throws again on every call.
     */
    private static final Map<class_2960, Integer> LOADED = new HashMap<>();
    private static int blank;

    private CloudNoise() {}

    /** The texture for {@code id}, loaded once and then kept. */
    static int texture(class_2960 id, boolean repeat) {
        Integer loaded = LOADED.get(id);
        if (loaded != null) {
            return loaded;
        }

        // Read through the resource manager, so resource packs can replace it.
        int texture;
        // Any failure, missing resource or bad image, becomes an IllegalStateException naming the
        // id.
        try (InputStream in = class_310.method_1551().method_1478().open(id);
             class_1011 image = class_1011.method_4309(in)) {
            texture = TextureUtil.generateTextureId();
            TextureUtil.prepareImage(texture, image.method_4307(), image.method_4323());
            image.method_4301(0, 0, 0, false);
        } catch (Exception e) {
            throw new IllegalStateException("Cloud noise " + id + " could not be loaded", e);
        }

        // The filter and wrap settings apply to the bound texture, so it is bound first.
        GlStateManager._bindTexture(texture);
        GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        // The wrap is fixed at first load. A later call with a different repeat flag gets the
        // cached texture unchanged.
        int wrap = repeat ? GL_REPEAT : GL_CLAMP_TO_EDGE;
        GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, wrap);
        GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, wrap);

        LOADED.put(id, texture);
        return texture;
    }

    /** Attach the noise textures the cloud marcher samples. */
    static void bind(AtmosGl.Program program) {
        int base = texture(BASE, false);
        int detail = texture(DETAIL, false);
        int curl = texture(CURL, true);
        int weather= texture(WEATHER, true);

        program.sampler("BaseNoise", 0, base);
        program.sampler("DetailNoise", 1, detail);
        program.sampler("CurlNoise", 2, curl);
        program.sampler("WeatherMap", 3, weather);
    }

    /** A texel of white, for the depth a pass must be given when there is none behind it. */
    static int blank() {
        // Zero or below means not made yet; release() sets it back to 0.
        if (blank <= 0) {
            blank = TextureUtil.generateTextureId();
            try (class_1011 image = new class_1011(1, 1, true)) {
                // Every channel full, so it reads as 1.0 everywhere.
                image.method_4305(0, 0, 0xFFFFFFFF);
                TextureUtil.prepareImage(blank, 1, 1);
                image.method_4301(0, 0, 0, false);
            }
            GlStateManager._bindTexture(blank);
            GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        }
        return blank;
    }

    /**
     * After this, texture() and blank() make everything again on next use.
     */
    static void release() {
        for (int texture : LOADED.values()) {
            TextureUtil.releaseTextureId(texture);
        }
        LOADED.clear();
        if (blank > 0) {
            TextureUtil.releaseTextureId(blank);
            blank = 0;
        }
    }
}
