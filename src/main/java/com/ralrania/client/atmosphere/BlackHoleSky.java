package com.ralrania.client.atmosphere;

import com.ralrania.Downfall;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;
import com.ralrania.strike.solitude.SolitudeLand;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.annotation.Nullable;

import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * Strike DF-25: the black hole of the Solitude strike, drawn over the main colour target as a
 * fullscreen pass once the strike is 9.55 seconds old.
 */
public final class BlackHoleSky {
  private BlackHoleSky() {}

  private static final int SLOT = 256;
  private static final AtmosGl.Ubo HOLE = new AtmosGl.Ubo(5);
  @Nullable private static ByteBuffer staging;

  /** Our own copy of the main colour target: the pass samples it while rendering into the
   * main target. */
  private static int copyTexture;
  private static int copyFbo;
  private static int copyW;
  private static int copyH;

  @Nullable private static AtmosGl.Program program;
  private static boolean failed;

  /** {@code -Ddownfall.df25.nostreams} turns the streams off. */
  private static final boolean NO_STREAMS = Boolean.getBoolean("downfall.df25.nostreams");

  @Nullable
  static ClientStrike strike() {
    for (ClientStrike s : ClientStrikes.all()) {
      if (s.skill == Skill.SOLITUDE) {
        return s;
      }
    }
    return null;
  }

  /** On while a Solitude strike exists, unless rendering has failed. */
  public static boolean active() {
    return !failed && strike() != null;
  }

  /** The hole's direction on the sky, from the strike's yaw. */
  public static Vector3f direction(ClientStrike s) {
    return SolitudeLand.holeDirection(s.yaw);
  }

  /** The lens normal: tilted a few degrees out of the sky plane so the disc reads oblique. */
  static Vector3f normal(Vector3f c) {
    Vector3f up = new Vector3f(0, 1, 0);
    // Subtracting up's component along c leaves a vector perpendicular to c.
    Vector3f n = new Vector3f(up).sub(new Vector3f(c).mul(c.dot(up))).normalize();
    // 0.06981317 rad is 4 degrees of tilt toward −c; the later 0.19198622 rad is an 11-degree turn
    // about c.
    float tilt = 0.06981317f;
    n.mul(class_3532.method_15362(tilt)).add(new Vector3f(c).mul(-class_3532.method_15374(tilt))).normalize();
    return n.rotateAxis(0.19198622f, c.x, c.y, c.z).normalize();
  }

  // ---- motion timeline (seconds of strike time; the hole appears at 9.55) ----

  /** 0 without a Solitude strike, else 0..1 eased from the hole's onset. */
  static float clearing() {
    ClientStrike s = strike();
    if (s == null) {
      return 0.0f;
    }
    float t = s.time(class_310.method_1551().method_60646().method_60637(false));
    // 0 until 9.55 s, 1 from 26.1 s on.
    return ease((t - 9.55f) / 16.55f);
  }

  /** Stream strength followed by the hole's horizontal direction (x, z). */
  static float[] streams() {
    ClientStrike s = strike();
    if (s == null) {
      return new float[3];
    }
    float t = s.time(class_310.method_1551().method_60646().method_60637(false));
    Vector3f c = direction(s);
    float flat = class_3532.method_15355(c.x * c.x + c.z * c.z);
    // Rises to 1 over 50–70 s, then adds 1.4 over 112–124 s, ending at 2.4.
    float drawn = ease((t - 50.0f) / 20.0f) + 1.4f * ease((t - 112.0f) / 12.0f);
    // The x and z are divided by their horizontal length, so together they form a unit vector in
    // the xz plane.
    return new float[]{NO_STREAMS ? 0.0f : drawn, c.x / flat, c.z / flat};
  }

  static float streamCover() {
    ClientStrike s = strike();
    if (s == null) {
      return 0.0f;
    }
    float t = s.time(class_310.method_1551().method_60646().method_60637(false));
    // Fades in over 38.2–58.2 s and out over 124–131 s.
    return ease((t - 38.2f) / 20.0f) * (1.0f - ease((t - 124.0f) / 7.0f));
  }

  /** The shadow's angular size in degrees (0.7 at first emergence). Monotone piecewise-smooth. */
  static float shadowDegrees(float t) {
    // Each piece starts where the one before ends: 2.4 at 22.1 s, 12 at 36, 16 at 92, 28 at 112
    // and 44 at 128, reaching 80 from 144 s on. Before 9.55 s the first piece holds at 0.7.
    if (t < 22.1f) {
      return class_3532.method_16439(ease(class_3532.method_15363((t - 9.55f) / 12.55f, 0.0f, 1.0f)), 0.7f, 2.4f);
    }
    if (t < 36.0f) {
      return class_3532.method_16439(ease((t - 22.1f) / 13.9f), 2.4f, 12.0f);
    }
    if (t < 92.0f) {
      return 12.0f + 4.0f * class_3532.method_15363((t - 36.0f) / 56.0f, 0.0f, 1.0f);
    }
    if (t < 112.0f) {
      return 16.0f + 12.0f * ease((t - 92.0f) / 20.0f);
    }
    if (t < 128.0f) {
      return 28.0f + 16.0f * ease((t - 112.0f) / 16.0f);
    }
    return 44.0f + 36.0f * ease((t - 128.0f) / 16.0f);
  }

  /** The shadow's angular size in radians. */
  public static float shadowRadians(float t) {
    return shadowDegrees(t) * (float) (Math.PI / 180.0);
  }

  /**
   * Smoothstep on x limited to 0..1: 0.5 gives 0.5 and 0.25 gives 0.15625.
   */
  private static float ease(float x) {
    x = class_3532.method_15363(x, 0.0f, 1.0f);
    return x * x * (3.0f - 2.0f * x);
  }

  /** Paint the hole onto the main target. A render failure turns the hole off for good. */
  static void draw(int land) {
    if (failed) {
      return;
    }
    ClientStrike s = strike();
    if (s == null) {
      return;
    }
    float t = s.time(class_310.method_1551().method_60646().method_60637(false));
    // Before the hole's onset there is nothing to draw.
    if (t < 9.55f) {
      return;
    }
    // Only RuntimeException is caught; any other throwable escapes draw() and leaves `failed`
    // unset.
    try {
      pass(s, t, land);
    } catch (RuntimeException e) {
      failed = true;
      Downfall.LOGGER.error("DF-25's black hole failed to render; turning it off", e);
    }
  }

  /**
   * Rendering sets `failed` for good, and release() never clears it, so one failure keeps the hole
   * off until restart.
   */
  private static void pass(ClientStrike s, float t, int land) {
    class_276 main = class_310.method_1551().method_1522();
    int sw = main.field_1482;
    int sh = main.field_1481;

    Vector3f c = direction(s);
    Vector3f n = normal(c);
    Vector3f x = new Vector3f(c).cross(n).normalize();

    // ---- distance from the shadow's angular size ----
    float shadow = shadowDegrees(t) * (float) (Math.PI / 180.0);
    // Worked example: at 12 degrees, 5.196 / sin(12°) ≈ 24.99, then × sqrt(1 − 2 / 24.99) ≈ 0.959
    // gives about 23.97.
    float distance = 5.196f / class_3532.method_15374(shadow);
    distance = 5.196f / class_3532.method_15374(shadow) * class_3532.method_15355(Math.max(0.0f, 1.0f - 2.0f / distance));

    float lens = ease((t - 9.55f) / 6.0f);
    float dark = Math.max(0.30f * ease((t - 14.0f) / 8.0f), ease((t - 22.1f) / 5.0f));
    float hint = 0.06f * ease((t - 17.1f) / 5.0f);
    float diskLight = Math.max(hint, ease((t - 22.1f) / 13.9f));

    boolean high = Atmosphere.quality().resolution() >= 0.49f;
    if (staging == null) {
      // Allocated once in native byte order and reused every frame; 256 bytes is more than the 112
      // that seven rows of four floats take.
      staging = MemoryUtil.memAlloc(SLOT).order(ByteOrder.nativeOrder());
    }
    ByteBuffer data = staging;
    data.clear();
    // HoleU: seven rows of four floats
    data.putFloat(c.x).putFloat(c.y).putFloat(c.z).putFloat(distance);
    data.putFloat(x.x).putFloat(x.y).putFloat(x.z).putFloat(t - 9.55f + 600.0f);
    data.putFloat(n.x).putFloat(n.y).putFloat(n.z).putFloat(lens);
    data.putFloat(dark).putFloat(diskLight).putFloat(0.38f).putFloat(1.7f);
    // Low resolution, or a shadow of 22 degrees or more, sends 1 and 220 instead of 4 and 320.
    data.putFloat(!high || shadowDegrees(t) >= 22.0f ? 1.0f : 4.0f)
        .putFloat(!high || shadowDegrees(t) >= 22.0f ? 220.0f : 320.0f).putFloat(s.seed & 1023).putFloat(5.5f);
    data.putFloat(3.4f).putFloat(15.0f).putFloat(2.2f).putFloat(2.6f);
    float warp = ease((t - 9.55f) / 8.0f);
    float width = (14.0f + 16.0f * ease((t - 9.55f) / 26.45f)) * (float) (Math.PI / 180.0);
    float swirl = warp * (0.10f + 0.006f * (t - 9.55f));
    float pull = warp * (0.05f + 0.07f * ease((t - 22.1f) / 10.0f));
    data.putFloat(width).putFloat(swirl).putFloat(pull).putFloat(0.0f);
    data.flip();

    if (program == null) {
      program = new AtmosGl.Program("solitude_black_hole", null, "solitude/black_hole.fsh");
    }

    // ---- the copy we sample ----
    if (copyTexture == 0 || copyW != sw || copyH != sh) {
      AtmosGl.deleteFramebuffer(copyFbo);
      AtmosGl.deleteTexture(copyTexture);
      copyTexture = AtmosGl.texture(GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, sw, sh, true);
      copyFbo = AtmosGl.framebuffer(new int[]{copyTexture}, 0);
      copyW = sw;
      copyH = sh;
    }
    GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.field_1476);
    GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copyFbo);
    // The blit copies the main colour at full size with no scaling, so NEAREST filtering leaves
    // pixels unchanged.
    GL30.glBlitFramebuffer(0, 0, sw, sh, 0, 0, sw, sh, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);

    main.method_1235(true);
    RenderSystem.disableDepthTest();
    RenderSystem.depthMask(false);
    AtmosGl.blend(AtmosGl.Blend.NONE);

    HOLE.upload(data);
    program.use();
    AtmosFrame.write(sw, sh, 0, land != 0);
    CloudRenderer.bindDepths(program, land, 1);
    program.sampler("InSampler", 3, copyTexture);
    HOLE.bind();
    AtmosGl.fullscreen();
  }

  static void release() {
    AtmosGl.deleteFramebuffer(copyFbo);
    AtmosGl.deleteTexture(copyTexture);
    copyFbo = 0;
    copyTexture = 0;
    if (program != null) {
      program.delete();
      program = null;
    }
  }
}
