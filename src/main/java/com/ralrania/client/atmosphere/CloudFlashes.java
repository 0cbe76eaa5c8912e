package com.ralrania.client.atmosphere;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1538;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Vector3f;

/**
 * Lightning inside the clouds: every bolt in the level lights a column of cloud above it,
 * and while it thunders the sky flashes on its own around the camera.
 */
public final class CloudFlashes {
    private record Flash(class_243 from, class_243 to, float reach, float strength,
                         double start, float seed) {
    }

    private static final List<Flash> FLASHES = new ArrayList<>();
    /**
     * Entity ids of bolts that already have a flash.
     */
    private static final Set<Integer> SEEN = new HashSet<>();
    private static final class_5819 RANDOM = class_5819.method_43047();
    /** Scratch colour for each flash. */
    private static final Vector3f COLOUR = new Vector3f();

    /** When the next in-sky flash is due, or -1 while the sky is quiet. */
    private static double nextInCloud = -1;
    /** Bolts seen so far. */
    private static int boltsSeen;

    private CloudFlashes() {
    }

    public static int count() {
        return FLASHES.size();
    }

    public static int boltsSeen() {
        return boltsSeen;
    }

    static void clear() {
        FLASHES.clear();
        SEEN.clear();
        nextInCloud = -1;
    }

    /**
     * Adds a flash for each new bolt and plans the sky's own flashes.
     */
    static void tick() {
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        if (level == null || !Atmosphere.cloudsEnabled()) {
            // Dropping everything here leaves boltsSeen as it was.
            clear();
            return;
        }

        double now = Disturbances.now();
        float height = CloudLayers.cloudHeight();

        // Every bolt in the level lights the column of sky above it.
        Set<Integer> still = new HashSet<>();
        for (class_1297 e : level.method_18112()) {
            if (!(e instanceof class_1538)) continue;
            still.add(e.method_5628());
            // add is true only the first time an id appears, so each bolt makes one flash.
            if (SEEN.add(e.method_5628())) {
                boltsSeen++;
                class_243 foot = e.method_19538();
                // The column runs from the bolt's foot to 140 blocks above the cloud height.
                class_243 top = new class_243(foot.field_1352, height + 140.0, foot.field_1350);
                FLASHES.add(new Flash(foot, top, 280f, 4f, now, RANDOM.method_43057()));
            }
        }
        // Ids of bolts no longer in the level are dropped, so the set cannot grow without bound.
        SEEN.retainAll(still);

        // The sky's own flashes while it thunders, more often the stronger the thunder.
        float thunder = level.method_8478(1);
        if (thunder > 0.2f) {
            // A plan more than 60 ahead, for example after the clock moved back, is replaced.
            if (nextInCloud < 0 || nextInCloud > now + 60) {
                // The first flash comes 1 to 7 after thunder starts.
                nextInCloud = now + 1 + RANDOM.method_43057() * 6.0;
            }
            if (now >= nextInCloud) {
                class_243 camera = mc.field_1773.method_19418().method_19326();
                double angle = RANDOM.method_43058() * Math.PI * 2;
                // Flashes land 200 to 1600 blocks from the camera, in a random direction.
                double far = 200 + RANDOM.method_43058() * 1400;
                class_243 at = new class_243(camera.field_1352 + Math.cos(angle) * far,
                        height + 70.0 + RANDOM.method_43058() * 150, camera.field_1350 + Math.sin(angle) * far);
                float reach = 260f + RANDOM.method_43057() * 260f;
                FLASHES.add(new Flash(at, at, reach, 2.5f + RANDOM.method_43057() * 2f, now,
                        RANDOM.method_43057()));
                AtmosphereSounds.thunder(at, 0.85f + RANDOM.method_43057() * 0.3f);
                // The gap is 1.5 to 10.5 divided by thunder. At thunder 0.5 that is 3 to 21.
                nextInCloud = now + (1.5 + RANDOM.method_43058() * 9.0) / thunder;
            }
        } else {
            nextInCloud = -1;
        }

        // A flash is dropped 1.2 after it starts, or when its start lies more than 1.0 ahead of
        // now.
        FLASHES.removeIf(f -> now - f.start() > 1.2 || now < f.start() - 1.0);
    }

    /**
     * Adds a cloud light for each flash still bright enough to show.
     */
    static void shine() {
        if (FLASHES.isEmpty()) return;
        double now = Disturbances.now();
        for (var f : FLASHES) {
            float k = flicker((float) (now - f.start()), f.seed()) * f.strength();
            if (k < 0.02f) continue;
            COLOUR.set(0.78f * k, 0.84f * k, 1.0f * k);
            // Each light gets its own copy, because COLOUR is reused for every flash. Sky flashes
            // have from equal to to, so they become point lights.
            if (f.from().equals(f.to())) CloudLights.point(f.from(), f.reach(), new Vector3f(COLOUR));
            else CloudLights.line(f.from(), f.to(), f.reach(), new Vector3f(COLOUR));
        }
    }

    /**
     * A strike's brightness over its life - the hard attack `exp(-t/0.09)` with the
     * re-lights a real channel makes, each decaying out.
     */
    static float flicker(float age, float seed) {
        if (age < 0) return 0;
        // At age 0.09 the attack has decayed to about 0.37.
        float k = (float) Math.exp(-age / 0.09f);
        k += 0.85f * pulse(age, 0.14f + seed * 0.08f, 0.08f);
        k += 0.65f * pulse(age, 0.32f + seed * 0.15f, 0.09f);
        // When the seed is drawn uniformly from [0, 1), about half of flashes get a third
        // re-light.
        if (seed > 0.5f) k += 0.45f * pulse(age, 0.62f + seed * 0.2f, 0.11f);
        return Math.min(1.2f, k);
    }

    private static float pulse(float age, float at, float decay) {
        return age < at ? 0 : (float) Math.exp(-(age - at) / decay);
    }
}
