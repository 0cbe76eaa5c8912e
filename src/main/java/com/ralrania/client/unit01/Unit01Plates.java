/*
 * Detaches armour parts from the unit's body at choreography events and flies each along a sampled
 * arc until it meets ground, then lays it over. offs lazily gathers kind-7 events of giant 0 as
 * time, part name and seed, and attached reports whether a part's time has been reached. draw
 * renders each detached part from the pose at its detach time, with the seed choosing bend, speed,
 * lift and spin.
 */
package com.ralrania.client.unit01;

import com.ralrania.choreo.Choreography;
import com.ralrania.client.render.WorldCanvas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

/**
 * <h2>떨어져 나가는 장갑판</h2>
 * <p>안무의 분리 이벤트마다 해당 파트를 몸에서 떼어 날려 보내고, 땅에 닿으면 소리를 내고 눕힌다.
 */
final class Unit01Plates {

    /** 파트 번호 → 이름. 0은 비어 있다. */
    private static final String[] PARTS = {
        "", "chest", "forearm_L", "forearm_R", "pylon_L", "pylon_R",
        "upperarm_L", "upperarm_R", "thigh_L", "thigh_R", "shin_L", "shin_R",
        "back", "waist"
    };

    private static final float GRAVITY = 28.0f;

    private record Off(float t, String part, long seed) {}

    private static List<Off> offs;

    private Unit01Plates() {}

    private static List<Off> offs() {
        if (offs == null) {
            List<Off> list = new ArrayList<>();
            for (Choreography.Event e : Choreography.unit01().events)
                // 거인 0의 kind 7 이벤트 중 표 안의 파트 번호만.
                if (e.kind() == 7 && e.giant() == 0) {
                    // The event value is rounded to a part index, and 0 or anything outside 1 to
                    // 13 is dropped; the seed is 7919 times the index, so index 3 gives 23757.
                    int k = Math.round(e.a());
                    if (k > 0 && k < PARTS.length)
                        list.add(new Off(e.t(), PARTS[k], 7919L * k));
                }
            offs = list;
        }
        return offs;
    }

    /** 이 파트가 시각 t에 아직 붙어 있는가. */
    static boolean attached(String part, float t) {
        for (Off off : offs())
            if (t >= off.t && off.part.equals(part)) return false;
        return true;
    }

    private static final Set<Long> LANDED = new HashSet<>();

    static void draw(WorldCanvas c, Unit01Scene sc, Vector4fc earth, Vector4fc haze, Vector4fc air, Vector3fc tint) {
        if (sc.t >= 205.0f) return;
        for (Off off : offs()) {
            if (sc.t < off.t) continue;
            Unit01Scene.Pose then = sc.poseAt(0, off.t);
            if (then == null) continue;
            // 분리 순간의 소켓에서, 몸 중심 바깥쪽 수평 방향으로 날아간다.
            class_243 centre = then.socket("plate_" + off.part);
            class_243 out = new class_243(
                    centre.field_1352 - then.pos.field_1352,
                    0.0,
                    centre.field_1350 - then.pos.field_1350
            );
            // Falls back to +X when the socket is within 0.01 horizontally of the body position,
            // so a near-zero vector is not normalised.
            out = out.method_1027() < 1.0E-4 ? new class_243(1.0, 0.0, 0.0) : out.method_1029();
            // For seed 23757: side = (6 - 3) * 0.12 = 0.36 of out's perpendicular is added, speed
            // is 24 + 2 = 26, up is 18 + 0 = 18, and spin rate below is 2.8; side ranges from
            // -0.36 to 0.36.
            float side = (off.seed % 7L - 3L) * 0.12f;
            class_243 dir = new class_243(
                    out.field_1352 - out.field_1350 * side,
                    0.0,
                    out.field_1350 + out.field_1352 * side
            ).method_1029();
            float speed = 24.0f + off.seed % 5L;
            float up = 18.0f + (off.seed % 3L) * 4.0f;
            float since = sc.t - off.t;
            class_243 p = centre;
            float flight = since;
            // 포물선을 따라가다 땅에 닿으면 멈춘다.
            for (float s = 0.0f; s <= since; s += 0.05f) {
                p = centre.method_1019(dir.method_1021(speed * s)).method_1031(0.0, up * s - 0.5 * GRAVITY * s * s, 0.0);
                double ground = c.ground(p.field_1352, p.field_1350, centre.field_1351 - 200.0) + 2.0;
                // Landing is ignored for the first 0.2 so a plate starting below ground + 2 is not
                // stopped at once; with no landing, flight stays equal to since.
                if (s > 0.2f && p.field_1351 < ground) {
                    p = new class_243(p.field_1352, ground, p.field_1350);
                    flight = s;
                    break;
                }
            }
            // Sound is requested only within 1 after landing, and the set admits each strike and
            // seed key once.
            if (since > flight && since < flight + 1.0f && LANDED.add(sc.strike.id * 4096L + off.seed))
                Unit01Voices.armour((int) off.seed, p);
            Vector3f axis = new Vector3f((float) -dir.field_1350, 0.3f, (float) dir.field_1352).normalize();
            // Spin freezes at landing, then eases over 1/3 to round(turn / pi) * pi + pi/2, so
            // turn 3.0 ends at 4.712.
            float turn = Math.min(since, flight) * (2.4f + (off.seed % 4L) * 0.4f);
            // 착지 뒤에는 가장 가까운 눕는 각으로 맞춘다.
            if (since > flight) turn = class_3532.method_16439(Math.min(1.0f, (since - flight) * 3.0f),
                    turn, Math.round(turn / 3.1415927f) * 3.1415927f + 1.5707964f);
            Quaternionf spin = new Quaternionf().rotationAxis(turn, axis);
            Quaternionf orientation = new Quaternionf(spin).mul(then.rot);
            Vector3f arm = new Vector3f(
                    (float) (centre.field_1352 - then.pos.field_1352),
                    (float) (centre.field_1351 - then.pos.field_1351),
                    (float) (centre.field_1350 - then.pos.field_1350)
            );
            spin.transform(arm);
            // The socket offset is spun with the plate and subtracted from p, so the plate itself
            // sits at p.
            class_243 pos = p.method_1023(arm.x, arm.y, arm.z);
            c.figure(then.mesh, pos, orientation, then.scale, then.time, earth, haze, air,
                    off.part::equals, name -> tint);
        }
    }
}
