/*
 * Draws the platform model at the shaft site with its deck at the unit's locked height, extending
 * the ram parts down toward a floor, scaling the clamps as they lock and pulsing the lights, all
 * from scene time t.
 */
package com.ralrania.client.unit01;

import com.ralrania.client.film.Ease;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.WorldCanvas;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.joml.Quaternionf;

/**
 * <h2>받침 플랫폼</h2>
 * <p>76.0–101.0 동안 축 위에 플랫폼을 그린다. 램은 데크 높이만큼 뻗고, 클램프는 잠길 때 커지며,
 * 등은 깜박인다.</p>
 */
final class Unit01Platform {

    private static final double FRAME = 9.0;
    private static final Quaternionf UNTURNED = new Quaternionf();

    private Unit01Platform() {}

    static void draw(WorldCanvas c, Unit01Scene sc) {
        float t = sc.t;
        if (t < 76.0f || t > 101.0f) return;
        Unit01Scene.Pose unit = sc.unit();
        Unit01Scene.Pose locked = sc.poseAt(0, 100.0f);
        class_638 level = class_310.method_1551().field_1687;
        if (unit == null || locked == null || level == null) return;

        class_243 shaft = sc.site(0.0, 0.0, 760.0);
        // 잠긴 자세의 높이, 유닛이 그보다 낮으면 유닛을 따라 내려간다.
        double deck = locked.pos.field_1351
                + Math.min(0.0, unit.pos.field_1351 - locked.pos.field_1351)
                - 0.04;
        // deck follows the unit down but never rises above the locked height: locked y 80 with
        // unit y 85 gives 79.96, and with unit y 70 gives 69.96.
        double floor = level.method_31607() + 4.0;
        // With deck 79.96 and world bottom -64, out = 79.96 - 9 + 60 = 130.96; the rams move down
        // 0.70 and 0.38 of it.
        float out = (float) Math.max(0.0, deck - FRAME - floor);
        float locking = Ease.smooth(Ease.span(t, 99.75f, 100.35f));
        // Lights swing between 1.1 and 2.5 while the sine is positive and rest at 1.1 while it is
        // negative, one cycle every 0.70.
        float beacon = 1.1f + 1.4f * Math.max(0.0f, class_3532.method_15374(t * 9.0f));
        c.model(
                SpaceMesh.get("df23_platform"),
                new class_243(shaft.field_1352, deck, shaft.field_1350),
                UNTURNED, 1.0f,
                (part, pose) -> {
                    switch (part.name()) {
                        case "ram_base" -> pose.move(0.0f, -0.70f * out, 0.0f);
                        case "ram_mid" -> pose.move(0.0f, -0.38f * out, 0.0f);
                        case "clamps" -> pose.scale(1.0f + 0.075f * locking);
                        case "lights" -> pose.lights(beacon);
                        default -> {}
                    }
                }
        );
    }
}
