/*
 * Starts the Atlas Collapse screen impacts, timed to the film's marks. filmed() is given each film
 * frame and starts the lock flash at the satellite for space shots, or the ground slam for ground
 * shots. inPerson() starts the slam for a viewer outside the film and switches to a weaker
 * sequence when the eye is far away. register() binds the script to the skill and publishes SLAM
 * under a name.
 */
package com.ralrania.client.film;

import com.ralrania.client.render.fx.AtlasFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Vector3d;

/** Atlas Collapse impacts: the lock at the satellite, the slam on the ground, and the slam seen from far away. */
public final class AtlasImpacts implements ImpactDirector.ImpactScript {
    private static final int DARK = 0x0A0614, VIOLET = 0x7B4DE0, LIGHT = 0xF4EEFF;

    /** The satellite locking on: short and small. */
    static final ImpactDirector.Sequence LOCK = new ImpactDirector.Sequence(
            DARK, VIOLET, LIGHT, 0, 0.3f, 0.3f, 0.3f, 0, 0.05f, 0, 0);

    /** The slam on the ground, with screen warp. */
    static final ImpactDirector.Sequence SLAM = new ImpactDirector.Sequence(
            DARK, VIOLET, LIGHT,
            0, 0.6f, 0.6f, 1.6f,
            0, 0.05f, 3, 0, 0.05f, 0.22f,
            4, 0, 0.27f, 0.07f,
            2, 0, 0.34f, 0.06f,
            1, 1, 0.4f, 0.06f,
            2, 0, 0.46f, 0.07f,
            0, 1).withWarp(0.3f);

    /** The slam seen from more than 1000 blocks beyond the strike radius: weaker and shorter. */
    static final ImpactDirector.Sequence SLAM_FAR = new ImpactDirector.Sequence(
            DARK, VIOLET, LIGHT, 0, 0.3f, 0.3f, 0.8f,
            0, 0.04f, 3, 0, 0.04f, 0.15f,
            4, 0, 0.19f, 0.06f,
            1, 0);

    private AtlasImpacts() {}

    static void register() {
        ImpactDirector.register(Skill.ATLAS_COLLAPSE, new AtlasImpacts());
        ImpactDirector.name("atlas_slam", SLAM);
    }

    @Override
    public void filmed(Frame f, ClientStrike s, float t) {
        // Only the low 10 bits of the strike seed are kept, which gives a value from 0 to 1023.
        float seed = s.seed & 1023;
        float speed = s.params.speed();
        if (f.space) {
            Vector3d satellite = AtlasCollapseFilm.satellite();
            // 10.5 and 21.9 match the film's LOCK and SLAM marks. Dividing by the strike speed
            // scales the time since the mark; for example, t = 22.9 at speed 2 gives 0.5.
            ImpactDirector.start(LOCK, (t - 10.5f) / speed,
                    () -> ImpactDirector.space(f, satellite.x, satellite.y, satellite.z), seed, 1f);
        } else {
            class_243 base = AtlasFx.base(s);
            ImpactDirector.start(SLAM, (t - 21.9f) / speed,
                    () -> ImpactDirector.screen(base.method_1031(0, 4, 0)), seed, 1f);
        }
    }

    @Override
    public void inPerson(ClientStrike s, float t) {
        class_243 base = AtlasFx.base(s);
        float seed = s.seed & 1023;
        float speed = s.params.speed();
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        // Compares the camera's distance to base against the strike size plus 1000 blocks.
        boolean far = eye.method_1022(base) > s.params.size() + 1000.0;
        ImpactDirector.start(far ? SLAM_FAR : SLAM, (t - 21.9f) / speed,
                () -> ImpactDirector.screen(base.method_1031(0, 4, 0)), seed, 1f);
    }
}
