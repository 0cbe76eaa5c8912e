package com.ralrania.client.atmosphere;

import com.ralrania.client.render.Geo;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * The celestial layer: the sky dome, starfield, planets, sun and moon.
 *
 * Stars, the milky way and planets go into a backdrop batch drawn straight onto the main target;
 * the sun and moon go into a bodies batch drawn into the main colour with a depth buffer of
 * their own.
 */
public final class CelestialSky {
  private CelestialSky() {}

  /** One distance for everything on the sky. */
  static final float DISTANCE = 450.0f;
  /** Sun disc size in degrees. */
  static final float SUN_SIZE = 1.8f;
  /** Moon disc size in degrees. */
  static final float MOON_SIZE = 4.3f;

  private static final SkyBatch BACKDROP = new SkyBatch();
  private static final SkyBatch BODIES = new SkyBatch();

  /** The bodies' target: the main colour texture with a depth texture of our own. */
  private static int bodyDepth;
  private static int bodyFbo;
  private static int bodyWidth;
  private static int bodyHeight;
  private static int bodyColour;
  private static float starNight;
  private static float moonWash;

  /** Paint the sky dome over the whole main target. */
  static void dome() {
    class_276 main = class_310.method_1551().method_1522();
    AtmosGl.Program program = AtmosPipelines.sky;
    main.method_1235(true);
    RenderSystem.disableDepthTest();
    RenderSystem.depthMask(false);
    RenderSystem.disableCull();
    AtmosGl.blend(AtmosGl.Blend.NONE);
    program.use();
    AtmosFrame.write(main.field_1482, main.field_1481, 0, false);
    float[] fog = RenderSystem.getShaderFogColor();
    program.set("FogColor", fog[0], fog[1], fog[2], fog[3]);
    program.set("FogSkyEnd", RenderSystem.getShaderFogEnd());
    AtmosGl.fullscreen();
  }

  /** Binds the bodies' target, remaking it when the main target's size or colour texture changed. */
  private static void bodyTarget(class_276 main) {
    // The bodies' target reuses the main colour texture and adds only its own depth. It must be
    // remade when the main target is resized or its colour texture is replaced.
    if (bodyFbo != 0 && bodyWidth == main.field_1482 && bodyHeight == main.field_1481
        && bodyColour == main.method_30277()) {
      GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, bodyFbo);
      return;
    }
    // release() also resets the size and colour fields, so a failed build leaves nothing that
    // passes the reuse check.
    release();
    bodyWidth = main.field_1482;
    bodyHeight = main.field_1481;
    bodyColour = main.method_30277();
    bodyDepth = AtmosGl.texture(GL30.GL_DEPTH_COMPONENT32F, GL11.GL_DEPTH_COMPONENT,
        GL11.GL_FLOAT, main.field_1482, main.field_1481, false);
    bodyFbo = AtmosGl.framebuffer(new int[] {bodyColour}, bodyDepth);
    int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
    // An incomplete framebuffer throws instead of letting the bodies draw into nothing.
    if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
      throw new IllegalStateException("The sky's bodies' depth could not be made "
          + "(framebuffer status " + status + ")");
    }
  }

  /** Frees the bodies' target and clears both batches. */
  static void release() {
    AtmosGl.deleteFramebuffer(bodyFbo);
    AtmosGl.deleteTexture(bodyDepth);
    bodyFbo = 0;
    bodyDepth = 0;
    bodyColour = 0;
    bodyWidth = 0;
    bodyHeight = 0;
    BACKDROP.clear();
    BODIES.clear();
  }

  static void bodies(boolean reversedDepth) {
    class_276 main = class_310.method_1551().method_1522();
    // collect() fills both batches and sets starNight and moonWash before the milky way reads
    // them.
    collect(reversedDepth);
    main.method_1235(true);
    StarField.milkyWay(main.field_1482, main.field_1481, starNight, moonWash);
    Matrix4f projection = AtmosFrame.projection;
    // The backdrop goes straight onto the main target, behind the sun and moon.
    BACKDROP.flush(projection, main.field_1482, main.field_1481);
    bodyTarget(main);
    GlStateManager._viewport(0, 0, main.field_1482, main.field_1481);
    RenderSystem.depthMask(true);
    // Depth is cleared to 1.0, so the sun and moon depth-test only against each other.
    RenderSystem.clearDepth(1.0);
    GlStateManager._clear(256, class_310.field_1703);
    BODIES.flush(projection, main.field_1482, main.field_1481);
    // The main target is bound again so later passes draw to it rather than to the bodies' target.
    main.method_1235(true);
  }

  /** Collect backdrop geometry and body draws into their batches. */
  private static void collect(boolean reversedDepth) {
    class_310 mc = class_310.method_1551();
    float visible = Atmosphere.settings().celestial;
    float rainBrightness = AtmosFrame.rainBrightness;
    float night = 1.0f - AtmosFrame.daylight;
    // 0 at the space altitude, 1 at 9000 blocks above it.
    float space = class_3532.method_15363(((float) AtmosFrame.camera.field_1351 - Atmosphere.spaceAltitude())
        / 9000.0f, 0.0f, 1.0f);
    Quaternionf turn = AtmosFrame.starTurn;
    starNight = class_3532.method_15363(Math.max(AtmosFrame.starBrightness * 2.0f * rainBrightness, space) * visible,
        0.0f, 1.0f);
    // Moonlight washes out the stars less the higher the camera is, and not at all once space
    // reaches 1.
    moonWash = AtmosFrame.moonlight * (1.0f - space);
    float limit = StarField.limit(starNight, moonWash);
    Matrix4f view = AtmosFrame.viewRotation;
    StarField.draw(BACKDROP, view, turn, starNight, limit);
    SkyBatch.Kind depth = SkyBatch.Kind.BODY_DEPTH;
    SkyBatch.Kind add = SkyBatch.Kind.BODY_ADD;
    SkyBatch.Kind blend = SkyBatch.Kind.BODY_BLEND;
    SkyBatch.Kind face = SkyBatch.Kind.BODY_BLEND;
    Planets.draw(BACKDROP, view, turn, depth, add, blend, starNight, limit, visible * rainBrightness, night);
    // The moon: a lit, textured sphere facing the camera.
    Vector3f moon = new Vector3f(AtmosFrame.toMoon);
    float moonAlpha = visible * rainBrightness * horizonFade(moon) * Atmosphere.moonVisible();
    if (moonAlpha > 0.003f) {
      // The moon sits at 0.9 of DISTANCE, nearer than the sun's 0.95, so the moon hides the sun in
      // the bodies' depth. Its radius is scaled by the same 0.9 to keep the 4.3-degree size: 33.84
      // × 0.9 ≈ 30.46 at 405.
      Vector3f at = new Vector3f(moon).mul(DISTANCE * 0.9f);
      // Turns the sphere's +z toward the camera at the origin.
      Quaternionf turnFace = new Quaternionf()
          .rotationTo(new Vector3f(0, 0, 1), new Vector3f(moon).negate());
      sphere(view, depth, add, face, Atmosphere.moonTexture(), at, size(MOON_SIZE) * 0.9f, turnFace,
          AtmosFrame.moonLit, 0.03f, 0.3f, night, moonAlpha, 0xFFFFFF, 64);
    }
    // The sun: one quad whose disc radius is measured in screen pixels, at least 1.5.
    Vector3f sun = new Vector3f(AtmosFrame.toSun);
    float sunAlpha = visible * rainBrightness * horizonFade(sun);
    if (sunAlpha > 0.003f) {
      // For example, m11 = 1 at a height of 1080 gives 540 pixels per unit tangent, so tan(1.8°) ×
      // 540 ≈ 17 pixels of radius.
      float pixels = Atmosphere.levelProjection().m11() * mc.method_1522().field_1481 * 0.5f;
      float radius = Math.max(1.5f, (float) Math.tan(Math.toRadians(SUN_SIZE)) * pixels);
      float extent = radius * 7.5f;
      // 1 at or below the horizon, 0 once the sun is 0.25 up.
      float low = 1.0f - class_3532.method_15363(sun.y / 0.25f, 0.0f, 1.0f);
      Vector3f at = new Vector3f(sun).mul(DISTANCE * 0.95f);
      class_4588 vc = BODIES.begin(SkyBatch.Kind.SUN, null, view,
          new Vector4f(radius, 1.0f, low, sunAlpha), false);
      // All four corners share the sun's position and differ only in the ±extent pair.
      vc.method_22912(at.x, at.y, at.z).method_22913(-extent, -extent).method_39415(-1);
      vc.method_22912(at.x, at.y, at.z).method_22913(extent, -extent).method_39415(-1);
      vc.method_22912(at.x, at.y, at.z).method_22913(extent, extent).method_39415(-1);
      vc.method_22912(at.x, at.y, at.z).method_22913(-extent, extent).method_39415(-1);
    }
  }

  private static float size(float degrees) {
    return DISTANCE * (float) Math.tan(Math.toRadians(degrees));
  }

  private static float horizonFade(Vector3f dir) {
    // 0 at y = −0.05, rising to 1 at y = 0.07.
    return class_3532.method_15363((dir.y + 0.05f) / 0.12f, 0.0f, 1.0f);
  }

  static void sphere(Matrix4f view, SkyBatch.Kind depth, SkyBatch.Kind add, SkyBatch.Kind blend, class_2960 texture, Vector3f center, float radius,
      Quaternionf tilt, Vector3f toLight, float ambient, float spin, float night, float alpha, int tint,
      int detail) {
    Matrix4f model = new Matrix4f(view).translate(center).rotate(tilt);
    // The light is turned into the sphere's own frame so its shading follows the sphere's
    // rotation.
    Vector3f light = new Quaternionf(tilt).conjugate().transform(new Vector3f(toLight).normalize());
    // A depth pass first, then the blended (night) and additive (day) colour passes.
    class_4588 vc = BODIES.begin(depth, texture, model,
        new Vector4f(1, 1, 1, 1), true);
    Geo.sphere(vc, new Vector3f(), radius, detail, detail * 2, light, ambient, tint, 1.0f, spin);
    // The blended and additive weights sum to alpha. Night favours blending and day favours
    // adding, and a pass under 0.002 is skipped.
    float over = night * alpha;
    if (over > 0.002f) {
      vc = BODIES.begin(blend, texture, model, new Vector4f(1, 1, 1, over), true);
      Geo.sphere(vc, new Vector3f(), radius, detail, detail * 2, light, ambient, tint, 1.0f, spin);
    }
    float added = (1.0f - night) * alpha;
    if (added > 0.002f) {
      vc = BODIES.begin(add, texture, model, new Vector4f(1, 1, 1, added), true);
      Geo.sphere(vc, new Vector3f(), radius, detail, detail * 2, light, ambient, tint, 1.0f, spin);
    }
  }

  /**
   * A flat ring in its body's own orientation rather than facing the view.
   */
  static void ring(Matrix4f view, SkyBatch.Kind add, class_2960 texture, Vector3f center, Quaternionf orientation,
      float inner, float outer, float alpha) {
    if (alpha <= 0.002f) {
      return;
    }
    Matrix4f model = new Matrix4f(view).translate(center).rotate(orientation);
    class_4588 vc = BODIES.begin(add, texture, model, new Vector4f(1, 1, 1, alpha), false);
    Geo.ring(vc, new Vector3f(), new Vector3f(1, 0, 0), new Vector3f(0, 0, 1), inner, outer, 128, -1, -1, 0, 1.0f, 0.0f);
  }

}
