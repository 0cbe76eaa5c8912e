package com.ralrania.client.strike;

import com.ralrania.network.Net;
import com.ralrania.skill.SevenSuns;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.skill.Timings;

import java.util.UUID;

import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * A cast, as the client models it. Rebuilds the Rain of Suns star layout from nothing but the
 * blast point, the aim yaw and the parameter set.
 */
public final class ClientStrike {

    public final int id;
    public final Skill skill;
    public final UUID caster;
    public final class_243 target;
    public final float yaw;
    public final StrikeParams params;
    public final long seed;
    public final int surfaceY;
    /** Client-clock tick on which the strike conceptually began. */
    public final long startTick;
    /** A camera film rides on this cast. */
    public final boolean film;

    /** Star positions — only for Rain of Suns, whose layout the client can reconstruct. */
    public final class_243[] nodes;
    public final double[] craterRadius;

    public ClientStrike(Net.StrikePayload packet, long clientTick) {
        this.id = packet.strike();
        this.skill = Skill.byIndex(packet.skill());
        this.caster = packet.caster();
        this.target = packet.target();
        this.yaw = packet.yaw();
        this.params = packet.params();
        this.seed = packet.seed();
        this.surfaceY = packet.surfaceY();
        // The packet's elapsed ticks backdate the start, so a strike received late picks up
        // mid-way. For example, at client tick 1000 with 40 elapsed, startTick is 960 and time()
        // reads 2 s at speed 1.
        this.startTick = clientTick - packet.elapsed();
        this.film = packet.film();

        // Only Rain of Suns gets star arrays. Every other skill gets empty arrays, so node(i) on
        // them throws an index error.
        if (skill == Skill.RAIN_OF_SUNS) {
            class_241[] layout = SevenSuns.layout(params.size(), yaw);
            // Seven stars. The layout must hold at least seven entries, since the loop runs over
            // nodes.length.
            nodes = new class_243[7];
            craterRadius = new double[7];
            for (int i = 0; i < nodes.length; i++) {
                // The first layout component offsets X and the second offsets Z. Y is the server's
                // surfaceY until node() refines it.
                nodes[i] = new class_243(target.field_1352 + layout[i].field_1343, surfaceY,
                        target.field_1350 + layout[i].field_1342);
                craterRadius[i] = SevenSuns.craterRadius(i, params.size());
            }
        } else {
            nodes = new class_243[0];
            craterRadius = new double[0];
        }
    }

    /** Age in seconds, scaled by the strike's speed. */
    public float time(float partialTick) {
        long now = ClientStrikes.clientTick();
        // Worked example: 30 ticks elapsed, partial 0.5 and speed 2 give 30.5 / 20 * 2 = 3.05
        // scaled seconds.
        return (now - startTick + partialTick) / 20f * params.speed();
    }

    /** This strike has finished as far as the environment is concerned. */
    public boolean isOver(float partialTick) {
        // Compared against time(), so these lengths are in speed-scaled seconds. The 3 s pad lets
        // effects finish fading.
        float over = Math.max(Timings.strikeLength(skill), Timings.filmLength(skill)) + 3f;
        if (skill == Skill.CORING_BEAM) over = Math.max(over, 170f);
        if (skill == Skill.TSAR_BOMBA) {
            // The Tsar Bomba lingers until its blast has reached the camera and faded, so the
            // end is timed from the horizontal distance between the camera and the target.
            class_243 cam = class_310.method_1551().field_1773.method_19418().method_19326();
            double ground = Math.sqrt(
                        (cam.field_1352 - target.field_1352) * (cam.field_1352 - target.field_1352)
                              + (cam.field_1350 - target.field_1350) * (cam.field_1350 - target.field_1350));
            // This depends on the local camera, so each viewer gets a different end, and it moves
            // as the camera does.
            float finish = 27.5f + Timings.TsarBomba.arrivalAt(ground, params.size()) + 12f;
            over = Math.max(over, finish);
        }
        return time(partialTick) > over;
    }

    /** The star's observed position: Y from the loaded terrain's heightmap, if any. */
    public class_243 node(int star) {
        class_243 base = nodes[star];
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return base;
        int bx = class_3532.method_15357(base.field_1352);
        int bz = class_3532.method_15357(base.field_1350);
        // Shifting by 4 gives the 16-block chunk column. On an unloaded chunk the server's Y
        // stands.
        if (!level.method_8393(bx >> 4, bz >> 4)) return base;
        int y = level.method_8624(class_2902.class_2903.field_13203, bx, bz);
        // A height at or below the level's minimum counts as no terrain and keeps the server's Y.
        return y > level.method_31607() ? new class_243(base.field_1352, y, base.field_1350) : base;
    }

    /**
     * A stable per-strike value in [0,1) for {@code index}, so everything about a strike takes
     * the same turn on every client that sees it.
     */
    public float hash(long index) {
        // Mixes the index into the seed. The same seed and index always give the same value on
        // every client.
        long v = seed ^ index * 0x9E3779B97F4A7C15L;
        v ^= v >>> 33;
        v *= 0xFF51AFD7ED558CCDL;
        v ^= v >>> 33;
        // The top 24 bits over 2^24 fit a float exactly, so the result stays in [0,1) and never
        // reaches 1.
        return (v >>> 40) / 16777216f;
    }
}
