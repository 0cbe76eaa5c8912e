package com.ralrania.client.film;

import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.SpaceModels;

import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws the {@code helios_array} mesh: as the array opens every petal rakes from its tangent
 * heading toward a shared focal point, the lights build with power, and the rings drift slowly
 * about the array's axis.
 */
public final class HeliosModel {

    private HeliosModel() {}

    /** {@code open} 0..1 rakes the nodes; {@code power} glows everything; {@code t} drifts. */
    public static void draw(SpaceCanvas c, float open, float power, float t) {
        //a warm key from the front, a faint fill from behind
        c.lighting.sun(new Vector3f(0, 0, -1), 4.2f, 0xFFF2D8)
                  .fill(new Vector3f(0, 0, 1), 0.08f, 0xFFD8A0);
        c.lighting.ambient = 0.030f;
        //smoothstep the opening; the rings drift in alternating directions
        float o = open * open * (3f - 2f * open);
        float[] phase = {t * 0.004f, -t * 0.004f, t * 0.004f};
        Vector3f focal = new Vector3f(0f, 0f, -330f);
        c.model(SpaceMesh.get("helios_array"), 0, 0, 0, new Quaternionf(), 1f, (cell, pose) -> {
            switch (cell.group()) {
                // Arms take their drift from index % 3, so consecutive arms alternate direction
                // the same way the rings do.
                case "arm" -> pose.rotateZ(phase[cell.index() % 3]);
                case "petal", "glow" -> {
                  //find the node's ring and its index within that ring
                  int idx = cell.index();
                  // Node indices run through ring 0, then ring 1, then ring 2. Any index at or
                  // past the first two counts together lands in ring 2.
                  int ring = idx < SpaceModels.HELIOS_COUNTS[0] ? 0 :
                             idx < SpaceModels.HELIOS_COUNTS[0] + SpaceModels.HELIOS_COUNTS[1] ? 1 : 2;
                  int node = idx - (ring == 0 ? 0 : ring == 1 ? SpaceModels.HELIOS_COUNTS[0]
                          : SpaceModels.HELIOS_COUNTS[0] + SpaceModels.HELIOS_COUNTS[1]);
                  Vector3f park = SpaceModels.heliosPetal(ring, node, 0);
                  Vector3f radial = new Vector3f(park.x, park.y, 0).normalize();
                  Vector3f tangent = new Vector3f(-radial.y, radial.x, 0);
                  Vector3f toFocus = new Vector3f(focal).sub(park).normalize();
                  //per node: turn from the tangent heading toward the focus, scaled by the opening
                  Vector3f rake = new Vector3f(tangent).cross(toFocus);
                  // When the tangent already points at the focus, the cross product is near zero
                  // and normalizing it would give NaN. The radial axis stands in as the rake axis.
                  if (rake.lengthSquared() > 1e-6f) rake.normalize(); else rake.set(radial);
                  // The dot product is clamped to -1..1 before acos, because rounding slightly
                  // past 1 would make acos return NaN.
                  float rakeAngle = (float) Math.acos(class_3532.method_15363(
                          tangent.dot(toFocus), -1f, 1f)) * o;
                  //the ring's drift turns about the array's centre, so move the node along with it
                  float twist = phase[ring];
                  // The pose turns about its own origin, so the node is also moved by the offset
                  // its parked point gains from the same turn. This makes it orbit the array's
                  // centre.
                  Vector3f spin = new Vector3f(park).rotateZ(twist).sub(park);
                  pose.rotateZ(twist).rotate(rake, rakeAngle).move(spin);
                  // At full power a glow runs from 0.56 when closed up to 1.6 when fully open.
                  if (cell.is("glow")) pose.lights(power * (0.35f + 0.65f * o) * 1.6f);
                }
                case "hublight" -> pose.lights((0.3f + 0.7f * power) * 1.5f);
                case "collectorlight" -> pose.lights((0.2f + 0.8f * power) * 1.7f);
                default -> {}
            }
        });
    }
}
