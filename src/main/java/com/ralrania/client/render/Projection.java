package com.ralrania.client.render;

import net.minecraft.class_243;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * The current frame's view * projection matrix and camera position for
 * CPU-side world-to-screen projection.
 */
public final class Projection {
  private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
  private static class_243 camera = class_243.field_1353;

  private Projection() {}

  /** Capture the current view * projection and camera for this frame. */
  public static void update(class_243 cameraPos, Matrix4f view, Matrix4f projection) {
    // Yields projection * view, so view is applied first.
    VIEW_PROJECTION.set(projection).mul(view);
    camera = cameraPos;
  }

  /**
   * Project a world position to normalized device coordinates
   * {@code (x, y, z)}. Points at or behind the camera ({@code w <= 1e-6})
   * skip the perspective divide and get {@code z = 2}, outside the clip range.
   */
  public static class_243 toScreen(class_243 world) {
    // Positions are made camera-relative here, so view must contain no camera translation.
    // Subtracting in double keeps float precision far from the origin.
    Vector4f p = new Vector4f(
        (float) (world.field_1352 - camera.field_1352),
        (float) (world.field_1351 - camera.field_1351),
        (float) (world.field_1350 - camera.field_1350),
        1f);
    VIEW_PROJECTION.transform(p);
    if (p.w <= 1.0e-6f) {
      // x and y stay undivided clip-space values here, not NDC.
      return new class_243(p.x, p.y, 2.0);
    }
    return new class_243(p.x / p.w, p.y / p.w, p.z / p.w);
  }
}
