package com.ralrania.client.atmosphere;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/** The shared atmosphere shader programs, compiled once on demand and released together. */
public final class AtmosPipelines {
    private AtmosPipelines() {}
// --- pipelines ------------------------------------------------------------------------------------------------------

    /** Every program built so far, so they can be released together. */
    private static final List<AtmosGl.Program> ALL = new ArrayList<>();

    /** Compiles every shared program; does nothing once built. A failure releases the partial set and rethrows. */
    static void ensure() {
        // sky is assigned first and cleared by release(), so a non-null sky means a complete set
        // was built.
        if (sky != null) return;
        try {
            sky = make("atmos_sky", null, "atmos/sky.fsh");
            clouds = make("atmos_clouds", null, "atmos/clouds.fsh");
            composite = make("atmos_composite", null, "atmos/composite.fsh");
            galaxy = make("atmos_galaxy", null, "atmos/galaxy.fsh");
            sun = make("atmos_sun", "atmos/star.vsh", "atmos/sun.fsh");
            star = make("atmos_star", "atmos/star.vsh", "atmos/star.fsh");
            body = make("atmos_body", "atmos/body.vsh", "atmos/body.fsh");
            depth = make("atmos_depth", null, "atmos/depth.fsh");
            Atmosphere.log("Atmosphere shaders ready ({} programs)", ALL.size());
        } catch (RuntimeException e) {
            // Clearing every field lets the next ensure() retry from scratch.
            release(); // no half-built set may survive a failed compile
            throw e;
        }
    }
    /**
     * Null until ensure() succeeds, and null again after release().
     */
    @Nullable static AtmosGl.Program sky, clouds, composite, galaxy, sun, star, body, depth;

    private static AtmosGl.Program make(String name, @Nullable String vertex, String fragment) {
        AtmosGl.Program p = new AtmosGl.Program(name, vertex, fragment);
        // Recorded as soon as it is built, so a later failure in ensure() still deletes it.
        ALL.add(p);
        return p;
    }

    enum Body { DEPTH, ADD, BLEND }

    /** Deletes all shared programs. */
    static void release() {
        AtmosGl.release(ALL);
        // The field resets below are what make the next ensure() rebuild everything.
        ALL.clear();
        depth = null;
        body = null;
        star = null;
        sun = null;
        galaxy = null;
        composite = null;
        clouds = null;
        sky = null;
    }

    public static void init() {
        if (com.ralrania.platform.Platform.INSTANCE.isModLoaded("distanthorizons")) DistantHorizonsHook.bind();
    }
}
