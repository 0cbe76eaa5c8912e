/*
 * Starts the Neutron Pulse hit beats for one strike on each render, through two entry points.
 * filmed branches on whether the frame is a space shot, and inPerson picks variants by the
 * viewer's distance. Each beat is passed to ImpactDirector.start along with four things: the time
 * since its fixed render-time mark divided by the strike's speed, an anchor supplier, a per-beat
 * seed and a weight of 1. register ties an instance to Skill.NEUTRON_PULSE and names the sequences
 * the director can look up.
 */
package com.ralrania.client.film;

import com.ralrania.client.render.fx.NeutronPulseFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Vector3d;

/**
 * The Neutron Pulse's hit beats, keyed by render-time seconds.
 *  - cage: the flash around the pea in space shots.
 *  - contact: the detonation on the ground, with a weaker variant for distant viewers.
 *  - ring: the three ring crossings, the last one larger.
 */
public final class NeutronImpacts implements ImpactDirector.ImpactScript {
    private static final int DARK = 0x05101F, BLUE = 0x3AB4FF, LIGHT = 0xF0FAFF;

    static final ImpactDirector.Sequence CAGE = new ImpactDirector.Sequence(
        DARK, BLUE, LIGHT, 0f,
        0.30f, 0.30f, 0.30f,
        0f, 0.05f, 0f, 0f);

    static final ImpactDirector.Sequence CONTACT = new ImpactDirector.Sequence(
        DARK, BLUE, LIGHT, 0f,
        0.60f, 0.90f, 1.00f,
        0f, 0.05f, 3f, 0f,
        0.05f, 0.45f, 4f, 0f,
        0.50f, 0.12f, 2f, 0f,
        0.62f, 0.14f, 1f, 0f,
        0.76f, 0.12f, 2f, 0f,
        0.88f, 0.13f, 0f, 1f).withWarp(-0.50f);
    static final ImpactDirector.Sequence CONTACT_FAR = new ImpactDirector.Sequence(
        DARK, BLUE, LIGHT, 0f,
        0.30f, 0.40f, 0.60f,
        0f, 0.04f, 3f, 0f,
        0.04f, 0.18f, 4f, 0f,
        0.22f, 0.06f, 1f, 0f).withWarp(-0.20f);

    static final ImpactDirector.Sequence RING = new ImpactDirector.Sequence(
        0x08141F, 0x6AC8FF, LIGHT, 0f,
        0.90f, 0.70f, 0.50f,
        0f, 0.05f, 2f, 0f,
        0.05f, 0.06f, 1f, 0f,
        0.11f, 0.05f, 0f, 0f);

    static final ImpactDirector.Sequence RING_BIG = new ImpactDirector.Sequence(
        0x08141F, 0x6AC8FF, LIGHT, 0f,
        1.00f, 0.80f, 0.80f,
        0f, 0.06f, 2f, 0f,
        0.06f, 0.08f, 1f, 0f,
        0.14f, 0.06f, 0f, 1f,
        0.20f, 0.10f, 3f, 0f);

    private NeutronImpacts() {}

    static void register() {
        ImpactDirector.register(Skill.NEUTRON_PULSE, new NeutronImpacts());
        ImpactDirector.name("neutron_contact", CONTACT);
        ImpactDirector.name("neutron_contact_far", CONTACT_FAR);
        ImpactDirector.name("neutron_ring", RING);
    }

    @Override
    public void filmed(Frame frame, ClientStrike strike, float renderTime) {
        // Masking keeps the low ten bits, so seed runs from 0 to 1023; a strike seed of 2049 gives
        // 1. Later beats add 3, 4 and 5 so each ring gets its own value.
        float seed = (strike.seed & 1023L);
        float speed = strike.params.speed();

        if (frame.space) {
            Vector3d pea = NeutronPulseFilm.peaSpace(renderTime);
            // Elapsed beat time: at renderTime 16 with speed 2, (16 - 10.046) / 2 is about 2.98,
            // and before the mark the value is negative. The anchor reuses pea as sampled at this
            // renderTime rather than resampling later.
            ImpactDirector.start(CAGE, (renderTime - 10.046f) / speed,
                () -> ImpactDirector.space(frame, pea.x, pea.y, pea.z), seed, 1f);
        } else {
            class_243 surf = NeutronPulseFx.base(strike);
            // The contact beat anchors 2 units above the base point, while the ring beats anchor 4
            // above it.
            ImpactDirector.start(CONTACT, (renderTime - 15.067f) / speed,
                () -> ImpactDirector.screen(surf.method_1031(0d, 2d, 0d)), seed, 1f);
            ImpactDirector.start(RING, (renderTime - 17.094f) / speed,
                () -> ImpactDirector.screen(surf.method_1031(0d, 4d, 0d)), seed + 3f, 1f);
            // The second ring and the big ring are only 0.062 render seconds apart, so they start
            // almost together.
            ImpactDirector.start(RING, (renderTime - 18.022f) / speed,
                () -> ImpactDirector.screen(surf.method_1031(0d, 4d, 0d)), seed + 4f, 1f);
            ImpactDirector.start(RING_BIG, (renderTime - 18.084f) / speed,
                () -> ImpactDirector.screen(surf.method_1031(0d, 4d, 0d)), seed + 5f, 1f);
        }
    }

    @Override
    public void inPerson(ClientStrike strike, float renderTime) {
        // The ground point and seed are derived as in filmed, so in-person beats stay aligned with
        // the filmed ground beats.
        class_243 surf = NeutronPulseFx.base(strike);
        float seed = (strike.seed & 1023L);
        float speed = strike.params.speed();
        float size = strike.params.size();

        class_310 client = class_310.method_1551();
        class_243 cam = client.field_1773.method_19418().method_19326();
        double dist = cam.method_1022(surf);

        // Beyond size + 1200 the weaker far contact is used instead; with size 300 the cut-over
        // sits at a distance of 1500.
        ImpactDirector.start(dist > size + 1200d ? CONTACT_FAR : CONTACT, (renderTime - 15.067f) / speed,
            () -> ImpactDirector.screen(surf.method_1031(0d, 2d, 0d)), seed, 1f);
        double flat = Math.sqrt((cam.field_1352 - surf.field_1352) * (cam.field_1352 - surf.field_1352)
                + (cam.field_1350 - surf.field_1350) * (cam.field_1350 - surf.field_1350));
        // the rings only register for viewers close enough to the pulse
        if (dist < size * 2.2f + 900d) {
            // With size 300, the rings start only while dist is under 1560; the size term is
            // multiplied in float before 900 is added.
            ImpactDirector.start(RING, (renderTime - 17.094f) / speed,
                () -> ImpactDirector.screen(surf.method_1031(0d, 4d, 0d)), seed + 3f, 1f);
            ImpactDirector.start(RING, (renderTime - 18.022f) / speed,
                () -> ImpactDirector.screen(surf.method_1031(0d, 4d, 0d)), seed + 4f, 1f);
            ImpactDirector.start(RING_BIG, (renderTime - 18.084f) / speed,
                () -> ImpactDirector.screen(surf.method_1031(0d, 4d, 0d)), seed + 5f, 1f);
        }
    }
}
