package com.ralrania.client.film;

import com.ralrania.client.render.fx.ClarkeFx;
import com.ralrania.client.render.fx.ClarkeSlabs;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;
import com.ralrania.skill.Timings;
import com.ralrania.strike.clarke.ClarkePlan;

import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Clarke's impact frames: screen flashes for the contact, the first crater,
 * the crown of the eruption and the shock front, in the film and in person.
 */
public final class ClarkeImpactFrames implements ImpactDirector.ImpactScript {

    /** Flash at the contact. */
    static final ImpactDirector.Sequence CONTACT = new ImpactDirector.Sequence(
            0x000000,
            0x5A3A20, 0xFFFFFF,
            0.00f, 0.10f, 0f,
            0.45f, 0.00f, 0.09f,
            1.0f, 0.00f, 0.09f,
            0.06f,
            2.0f, 0f,
            0.15f, 0.25f,
            8.0f, 0f
    ).withWarp(0.25f);

    /** The first fragment's crater. */
    static final ImpactDirector.Sequence FIRST = new ImpactDirector.Sequence(
            0x1A0E06,
            0xFF9A40, 0xFFF6E8,
            0.00f, 0.15f,
            0.20f, 0.50f, 0f,
            0.10f,
            9.0f, 0f,
            0.10f, 0.40f, 8.0f, 0f
    ).quiet();

    /** The shock front, seen from close by. */
    static final ImpactDirector.Sequence FRONT = new ImpactDirector.Sequence(
            0x14100C,
            0x8A6A4C, 0xEDE4D6,
            0.00f, 0.35f, 0.55f,
            0.60f, 0.00f, 0.08f,
            2.0f, 1.0f, 0.08f,
            0.07f,
            4.0f, 0f
    ).withWarp(-0.3f).withRipple(1.0f, 0.9f);

    /** The crown of the eruption. */
    static final ImpactDirector.Sequence CROWN = new ImpactDirector.Sequence(
            0x0E0806,
            0x6A4630, 0xFFE8D0,
            0.00f, 0.20f, 0.30f,
            0.50f, 0.00f, 0.07f,
            1.0f, 0.00f, 0.07f,
            0.16f,
            4.0f, 0f
    ).withRipple(0.4f, 0.5f);

    /** The shock front from farther away; its strength is scaled by distance. */
    static final ImpactDirector.Sequence FRONT_FAR = new ImpactDirector.Sequence(
            0x14100C, 0x8A6A4C, 0xEDE4D6,
            0.00f, 0.18f, 0.30f, 0.60f
    ).quiet().withRipple(0.7f, 0.6f);

    private ClarkeImpactFrames() {}

    /**
     * Binds the script to Clarke and names four sequences; FRONT_FAR is left unnamed.
     */
    static void register() {
        ImpactDirector.register(Skill.CLARKE, new ClarkeImpactFrames());
        ImpactDirector.name("clarke_contact", CONTACT);
        ImpactDirector.name("clarke_first", FIRST);
        ImpactDirector.name("clarke_front", FRONT);
        ImpactDirector.name("clarke_crown", CROWN);
    }

    /**
     * The film always plays the contact, crown and first crater at full strength, with no distance
     * test.
     */
    @Override
    public void filmed(Frame f, ClientStrike s, float t) {
        // The low ten bits keep the seed in 0..1023, so it is exact as a float. Each sequence adds
        // its own offset: contact 1, first 2, front 3, far front 4, crown 5.
        float seed = s.seed & 0x3FF;
        class_243 base = ClarkeFx.base(s);

        // Contact at 136 s.
        ImpactDirector.start(CONTACT, t - 136f,
                () -> ImpactDirector.screen(base), seed + 1, 1.0f);

        // The crown, timed by the slab eruption.
        float fall = ClarkeSlabs.crown(s);
        ImpactDirector.start(CROWN, t - fall,
                () -> ImpactDirector.screen(base), seed + 5, 1.0f);

        // The first fragment lands at 33 s, on the surface.
        ClarkePlan plan = ClarkeFx.plan(s);
        // The flash point uses the strike's surface height, not a height taken from the fragment.
        class_243 first = new class_243(plan.first.x(), s.surfaceY, plan.first.z());
        ImpactDirector.start(FIRST, t - 33f,
                () -> ImpactDirector.screen(first), seed + 2, 1.0f);
    }

    @Override
    public void inPerson(ClientStrike s, float t) {
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        float r = s.params.size();
        float seed = s.seed & 0x3FF;
        class_243 base = ClarkeFx.base(s);
        // This is horizontal distance only, so height never changes which flash plays or how
        // strong it is.
        double d = Math.sqrt((eye.field_1352 - base.field_1352) * (eye.field_1352 - base.field_1352)
                + (eye.field_1350 - base.field_1350) * (eye.field_1350 - base.field_1350));

        // Contact flash within 40 radii, full strength within 10.
        if (d < r * 40.0) {
            // Between 10 and 40 radii the contact plays at 0.6. Beyond 40 radii there is no
            // contact flash.
            ImpactDirector.start(CONTACT, t - 136f,
                    () -> ImpactDirector.screen(base), seed + 1,
                    d < r * 10.0 ? 1.0f : 0.6f);
        }

        // The shock front reaches the eye after the contact, later with distance.
        float arrives = 136.3f + Timings.Clarke.arrivalAt(d, r);
        // Within 4 radii the full front plays with its warp. Beyond that the quieter far front is
        // scaled instead.
        if (d < r * 4.0) {
            ImpactDirector.start(FRONT, t - arrives,
                    () -> ImpactDirector.screen(base), seed + 3, 1.0f);
        } else {
            // Strength is (4r/d)^0.6: 1.0 at 4 radii, about 0.44 at 16 radii, and held at 0.15
            // from about 94 radii out.
            ImpactDirector.start(FRONT_FAR, t - arrives,
                    () -> ImpactDirector.screen(base), seed + 4,
                    (float) Math.max(0.15, Math.pow(r * 4.0 / d, 0.6)));
        }

        // First crater flash within 5000 blocks, fading with distance.
        ClarkePlan plan = ClarkeFx.plan(s);
        double fd = Math.sqrt((eye.field_1352 - plan.first.x()) * (eye.field_1352 - plan.first.x())
                + (eye.field_1350 - plan.first.z()) * (eye.field_1350 - plan.first.z()));
        if (fd < 5000.0) {
            class_243 first = new class_243(plan.first.x(), s.surfaceY, plan.first.z());
            // Strength falls linearly with a floor of 0.3: it is 0.5 at 2500 blocks and 0.3 from
            // 3500 to 5000 blocks.
            ImpactDirector.start(FIRST, t - 33f,
                    () -> ImpactDirector.screen(first), seed + 2,
                    (float) Math.max(0.3, 1.0 - fd / 5000.0));
        }
    }
}
