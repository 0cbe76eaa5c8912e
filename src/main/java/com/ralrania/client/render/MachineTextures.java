package com.ralrania.client.render;

import com.ralrania.Downfall;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Machine textures loaded as standalone GL textures with an explicitly built
 * mipmap chain. Texels are decoded from the resource and the GL allocation and
 * every mip level are done here.
 *
 * <p>Each loaded texture is left with {@code CLAMP_TO_EDGE} wrapping;
 * {@link #wrapBound(boolean)} changes the wrapping of the bound texture.
 */
public final class MachineTextures {
  private static final Map<class_2960, Integer> LOADED = new HashMap<>();

  private MachineTextures() {}

  /** Handle for a machine texture, decoding and uploading it on first ask. */
  public static int id(class_2960 texture) {
    // load never returns null: a missing or unreadable resource is cached as the grey placeholder
    // and is not retried until releaseAll drops it.
    return LOADED.computeIfAbsent(texture, MachineTextures::load);
  }

  private static final Set<class_2960> PINNED =
      Set.of(Textures.GLOW, Textures.MILKY_WAY);

  /** Release every loaded texture except the pinned ones. */
  public static void releaseAll() {
    // GL handles may only be freed on the render thread.
    RenderSystem.assertOnRenderThread();
    var it = LOADED.entrySet().iterator();
    while (it.hasNext()) {
      var entry = it.next();
      if (PINNED.contains(entry.getKey())) {
        continue;
      }
      TextureUtil.releaseTextureId(entry.getValue());
      // Removing through the iterator avoids a ConcurrentModificationException; pinned entries
      // keep their handles.
      it.remove();
    }
  }

  /** Set wrapping on the currently bound GL_TEXTURE_2D. */
  static void wrapBound(boolean repeat) {
    int mode = repeat ? GL11.GL_REPEAT : GL12.GL_CLAMP_TO_EDGE;
    GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, mode);
    GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, mode);
  }

  private static int load(class_2960 texture) {
    class_1011 image = null;
    try {
      Optional<class_3298> resource =
          class_310.method_1551().method_1478().method_14486(texture);
      if (resource.isPresent()) {
        try (InputStream in = resource.get().method_14482()) {
          image = class_1011.method_4309(in);
        }
      } else {
        Downfall.LOGGER.error("Machine texture {} is missing", texture);
      }
    } catch (IOException e) {
      Downfall.LOGGER.error("Machine texture {} failed to load", texture, e);
    }
    if (image == null) {
      // Grey 2x2 placeholder.
      image = new class_1011(2, 2, false);
      for (int y = 0; y < 2; y++) {
        for (int x = 0; x < 2; x++) {
          image.method_4305(x, y, 0x00808080);
        }
      }
    }

    int width = image.method_4307();
    int height = image.method_4323();

    // Add levels while both sides stay at least 4 texels, at most 10 levels.
    int mipLevels = 1;
    // A 64×32 image gets 4 levels (64×32, 32×16, 16×8, 8×4) because 4×2 fails the test. The 2×2
    // placeholder gets one level.
    while (width >> mipLevels >= 4 && height >> mipLevels >= 4 && mipLevels < 10) {
      mipLevels++;
    }

    int texId = TextureUtil.generateTextureId();
    // The last argument is the highest level index, so levels 0 to mipLevels-1 are allocated.
    TextureUtil.prepareImage(class_1011.class_1013.field_5012, texId, mipLevels - 1, width, height);

    // Upload each level, largest first, then replace it with its halved copy;
    // each level is closed once uploaded.
    class_1011 level = image;
    for (int lv = 0; lv < mipLevels; lv++) {
      level.method_22619(lv, 0, 0, 0, 0, level.method_4307(), level.method_4323(),
          false, false, false, false);
      // Halve before closing, because halve reads this level's texels. The last level needs no
      // successor.
      class_1011 next = lv + 1 < mipLevels ? halve(level) : null;
      level.close();
      if (next == null) break;
      level = next;
    }

    GlStateManager._bindTexture(texId);
    // A trilinear min filter needs every allocated level uploaded, or GL treats the texture as
    // incomplete.
    GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
    GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
    GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
    GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
    return texId;
  }

  /** 2×2 box filter, rounded per-channel average; odd dims clamp to the edge. */
  private static class_1011 halve(class_1011 source) {
    // Odd sides round down, so a 5-wide source yields 2 columns from columns 0–3. The clamps only
    // matter for a 1-texel side.
    int w = Math.max(1, source.method_4307() / 2);
    int h = Math.max(1, source.method_4323() / 2);
    class_1011 out = new class_1011(w, h, false);
    for (int y = 0; y < h; y++) {
      int y0 = Math.min(y * 2, source.method_4323() - 1);
      int y1 = Math.min(y * 2 + 1, source.method_4323() - 1);
      for (int x = 0; x < w; x++) {
        int x0 = Math.min(x * 2, source.method_4307() - 1);
        int x1 = Math.min(x * 2 + 1, source.method_4307() - 1);
        int a = source.method_4315(x0, y0);
        int b = source.method_4315(x1, y0);
        int c = source.method_4315(x0, y1);
        int d = source.method_4315(x1, y1);
        int mixed = 0;
        for (int shift = 0; shift < 32; shift += 8) {
          int sum = ((a >>> shift) & 0xFF) + ((b >>> shift) & 0xFF)
              + ((c >>> shift) & 0xFF) + ((d >>> shift) & 0xFF);
          // Adding 2 rounds the average to nearest: 1+2+2+2 = 7 gives 9/4 = 2. The maximum
          // (1020+2)/4 = 255 stays within one byte.
          mixed |= (sum + 2) / 4 << shift;
        }
        out.method_4305(x, y, mixed);
      }
    }
    return out;
  }
}
