/*
 * Turns the live client strikes into cloud disturbances and, each frame, into light cast onto the
 * clouds. tick registers each strike once, the first time it appears in ClientStrikes, by laying
 * out per-skill holes, burns, banks, blasts and shocks through CloudInteractions and Disturbances.
 * Some of these are queued in LATER and added only when their time comes within LEAD seconds.
 * Layout times are written on the strike's own clock and turned into wall time by clock and path,
 * using a start remembered per strike id in SEEN. shine reads each strike's current time every
 * frame and adds lights through CloudLights; both do nothing while the cinematicSky setting is
 * off.
 */
package com.ralrania.client.atmosphere;

import com.ralrania.Downfall;
import com.ralrania.choreo.Choreography;
import com.ralrania.choreo.SiteFrame;
import com.ralrania.client.film.Ease;
import com.ralrania.client.render.fx.AbsoluteZeroFx;
import com.ralrania.client.render.fx.AtlasFx;
import com.ralrania.client.render.fx.ClarkeFx;
import com.ralrania.client.render.fx.FirstImpactFx;
import com.ralrania.client.render.fx.GuillotineFx;
import com.ralrania.client.render.fx.HeliosArrayFx;
import com.ralrania.client.render.fx.HorizonFx;
import com.ralrania.client.render.fx.JavelinFx;
import com.ralrania.client.render.fx.MoonfallFx;
import com.ralrania.client.render.fx.NeutronPulseFx;
import com.ralrania.client.render.fx.RainOfSunsFx;
import com.ralrania.client.render.fx.RamielFx;
import com.ralrania.client.render.fx.ThunderheadFx;
import com.ralrania.client.render.fx.TsarBombaFx;
import com.ralrania.client.render.fx.VulcanFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.client.unit01.Unit01Fx;
import com.ralrania.client.unit01.Unit01Scene;
import com.ralrania.skill.Timings;
import com.ralrania.strike.ThunderheadStrike;
import com.ralrania.strike.clarke.ClarkePlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * What the weapons do to the sky: the holes, burns and banks their strikes leave in the cloud decks, and the light they
 * throw onto the clouds.
 */
public final class WeaponSkies {

    private WeaponSkies() {}

    /** Strikes whose disturbances have been registered, keyed by id, with their start in wall time. */
    private static final Map<Integer, Double> SEEN = new HashMap<>();

    /** Set once a failure has been logged, so only the first one is. */
    private static boolean toldFailure;

    /**
     * Forgets every registered strike and queued disturbance, so any strike still live is
     * registered afresh on the next tick. toldFailure is left as it is, so a failure logged before
     * a clear is not logged again.
     */
    static void clear() {
        SEEN.clear();
        LATER.clear();
    }

    /** Disturbances to add only once their time draws near. */
    private record Later(int strike, double at, Runnable add) {}

    /**
     * Deferred adds, in the order they were queued. tick drops those whose strike is no longer
     * live and runs those that are due, each at most once.
     */
    private static final List<Later> LATER = new ArrayList<>();

    /** How many seconds ahead of its time a deferred disturbance is added. */
    private static final double LEAD = 12.0;

    /**
     * Queues 'add' to run once wall time reaches at - LEAD. 'at' is a wall time, as clock returns.
     */
    private static void later(ClientStrike s, double at, Runnable add) {
        LATER.add(new Later(s.id, at, add));
    }

    /** One pass over the live strikes: registers new ones and adds deferred disturbances that are due. */
    static void tick() {
        // With the setting off nothing is registered and SEEN is not pruned. A strike that began
        // meanwhile is registered when the setting comes back, with its start back-dated as below.
        if (!Atmosphere.settings().cinematicSky) return;
        Set<Integer> live = new HashSet<>();
        double now = Disturbances.now();
        for (ClientStrike s : ClientStrikes.all()) {
            live.add(s.id);
            if (SEEN.containsKey(s.id)) continue;
            // Back-date the start so a strike already underway lines up with its own clock.
            double start = now - s.time(0) / speed(s);
            // Recorded before register runs, so a strike whose layout throws is not tried again on
            // every tick.
            SEEN.put(s.id, start);
            try {
                register(s, start);
            } catch (RuntimeException e) {
                if (!toldFailure) {
                    toldFailure = true;
                    // toldFailure is shared with the deferred adds below and is never reset in
                    // this class, so only the first failure of either kind is logged.
                    Downfall.LOGGER.warn("Could not work out {}'s tears in the clouds", s.skill, e);
                }
            }
        }
        // Forgetting strikes that are gone keeps SEEN small and lets a later strike with the same
        // id be registered again.
        SEEN.keySet().retainAll(live);
        // Queued adds of strikes no longer live are dropped here, before the due check, so they
        // never run.
        LATER.removeIf(l -> !live.contains(l.strike()));
        if (!LATER.isEmpty()) {
            // Collect the due ones first, then run them once they are out of the list.
            List<Later> due = new ArrayList<>();
            // Removing inside removeIf and running afterwards keeps the adds from running while
            // LATER is being iterated.
            LATER.removeIf(l -> {
                // Due once now is within LEAD of 'at': for at = 130 that is from now = 118 on. An
                // entry already past its time is still run once.
                if (l.at() - LEAD <= now) { due.add(l); return true; }
                return false;
            });
            for (Later l : due) {
                try {
                    l.add().run();
                } catch (RuntimeException e) {
                    if (!toldFailure) {
                        toldFailure = true;
                        Downfall.LOGGER.warn("Could not add a tear in the clouds", e);
                    }
                }
            }
        }
    }

    /** How fast this strike's clock runs relative to wall time. */
    private static float speed(ClientStrike s) {
        // The floor of 0.05 keeps clock and the holdOpen divisions finite when the speed is zero
        // or negative; at the floor one strike second lasts 20 wall seconds.
        return Math.max(0.05F, s.params.speed());
    }

    /** A path in wall time, built from one given in the strike's own time. */
    private static CloudInteractions.Path path(ClientStrike s, double start, Function<Float, class_243> at) {
        float speed = speed(s);
        // The inverse of clock: wall time 'world' maps to strike time (world - start) * speed, so
        // with start 45 and speed 2, world 50 reads strike time 10.
        return world -> at.apply((float) ((world - start) * speed));
    }

    /** The wall time at which the strike's clock reads 'sc'. */
    private static double clock(ClientStrike s, double start, float sc) {
        // Example: start 100, speed 2 and sc 18 give wall time 109.
        return start + sc / speed(s);
    }

    /** The cloud's response to a vertical beam of the given radius, held open for 'holdOpen' seconds. */
    static CloudInteractions.Response beam(float radius, float open, float holdOpen) {
        // The widest reach grows linearly with the beam: radius 3 gives 2.3 * 3 + 18 = 24.9, and
        // the third value becomes 24.9 * 0.42 + 8, about 18.5.
        float widest = radius * 2.3F + 18.0F;
        // The fourth value is holdOpen + 20 + 0.4 * radius capped at 240, the fifth is 140 + 1.2 *
        // radius capped at 600; for radius 3 and holdOpen 22.15 these are 43.35 and 143.6. The
        // last three are fixed.
        return new CloudInteractions.Response(widest, open, widest * 0.42F + 8.0F,
                Math.min(240.0F, holdOpen + 20 + radius * 0.4F), Math.min(600.0F, 140.0F + radius * 1.2F), 1.25F, 1.3F, 0.18F);
    }

    /**
     * A bore driven down from 'top' to just under the clouds within a fraction of a second, so the decks are cut one
     * after another as it reaches them.
     */
    private static void column(class_243 base, double top, double time, float radius, CloudInteractions.Response r,
                               Disturbance.Kind kind, float seed) {
        double from = top;
        // The bore stops at the base height or 60 below cloudHeight(), whichever is lower.
        double to = Math.min(base.field_1351, CloudLayers.cloudHeight() - 60.0);
        // Wall seconds: the bore travels from 'from' to 'to' within this window starting at
        // 'time', so the decks are cut in quick succession rather than all at once.
        double span = 0.08;   // seconds
        CloudInteractions.trajectory(
                t -> new class_243(base.field_1352, from + (to - from) * class_3532.method_15350((t - time) / span, 0, 1), base.field_1350),
                time, time + span, radius, r, kind, seed);
    }

    /** A seed of its own for each disturbance one strike lays. */
    private static float seed(ClientStrike s, int k) {
        // Offsetting the key by 4000 + k gives each disturbance index its own hash from the
        // strike. Callers keep their k values apart, such as 1 to 7 and 20 to 26 for the stars of
        // RAIN_OF_SUNS.
        return s.hash(4000L + k) * 97.0F;
    }

    /**
     * Lays out every disturbance one strike will cause, by skill, from the strike's size R and the
     * target column at its surface height. Times are written in strike seconds and passed through
     * clock, and holdOpen durations are divided by speed to become wall seconds. Skills with no
     * case add nothing.
     */
    private static void register(ClientStrike s, double start) {
        float R = s.params.size();
        class_243 base = new class_243(s.target.field_1352, s.surfaceY, s.target.field_1350);
        // Well above every deck.
        double high = CloudLayers.cloudHeight() + 1600.0;
        switch (s.skill) {

            // A thin bore at strike time 0.35 held for 22.15 strike seconds, then a bore 1.1 R
            // wide just before the blast at 18. These match the guide laser and the main beam lit
            // in shine.
            case CORING_BEAM -> {
                // The charge, then the bore.
                column(base, high, clock(s, start, 0.35F), 3.0F,
                        beam(3.0F, 1.5F, 22.15F / speed(s)), Disturbance.Kind.BURN, seed(s, 1));
                // Starting at 17.9, at speed 1 the 0.08-second bore is done at 17.98, just before
                // the blast at 18.
                column(base, high, clock(s, start, 17.9F), R * 1.1F,
                        beam(R * 1.1F, 0.45F, 4.5F / speed(s)), Disturbance.Kind.BURN, seed(s, 2));
                CloudInteractions.blast(base, clock(s, start, 18.0F), R * 2.4F + 60.0F, 340.0F, seed(s, 3));
            }

            // The hole follows HorizonFx.position from 10.4 to 11 and is 8.5 times the horizon
            // size wide; the clouds then draw in at 11 for 6 strike seconds and blow out at 17.
            case UNDERTOW -> {
                float disk = HorizonFx.horizon(s) * 8.5F;
                CloudInteractions.trajectory(path(s, start, t -> HorizonFx.position(s, t)),
                        clock(s, start, 10.4F), clock(s, start, 11.0F), disk, 2500.0F,
                        1.4F, Disturbance.Kind.HOLE, seed(s, 1));
                CloudInteractions.implode(HorizonFx.center(s), clock(s, start, 11.0F), R * 1.2F + 80.0F, seed(s, 2),
                        6.0F / speed(s));
                CloudInteractions.blast(HorizonFx.center(s), clock(s, start, 17.0F), R * 1.9F + 80.0F, 300.0F, seed(s, 3));
            }

            // The hole tracks the tip from 14.45 to 15, inside the window in which shine lights
            // the tip (to 15.4); the blast lands at 15.
            case JAVELIN -> {
                // The hole follows the spear's tip down.
                class_243 b = JavelinFx.base(s);
                CloudInteractions.trajectory(path(s, start, t -> new class_243(b.field_1352, JavelinFx.tipY(s, (float) t), b.field_1350)),
                        clock(s, start, 14.45F), clock(s, start, 15.0F), 4.0F,
                        2545F, 1.5F, Disturbance.Kind.HOLE, seed(s, 1));
                CloudInteractions.blast(b, clock(s, start, 15.0F), R * 1.4F + 40.0F, 340.0F, seed(s, 2));
            }

            case NEUTRON_PULSE -> {
                // The hole follows the pea up, then the burst.
                class_243 b = NeutronPulseFx.base(s);
                // Hole width is (3.5 + 0.02 R) * 3, so R 100 gives 16.5; it follows the pea from
                // 13.3 to 14.5, and the burst comes later at 17.75.
                CloudInteractions.trajectory(path(s, start, t -> b.method_1031(0, NeutronPulseFx.peaHeight((float) t), 0)),
                        clock(s, start, 13.3F),
                        clock(s, start, 14.5F),
                        (3.5F + 0.02F * R) * 3.0F, 1500.0F, 1.2F, Disturbance.Kind.HOLE, seed(s, 1));
                CloudInteractions.blast(b, clock(s, start, 17.75F), R * 2.2F, 160.0F, seed(s, 2));
            }

            case VULCAN -> {
                // The lance comes down through the cloud.
                class_243 b = VulcanFx.base(s);
                // Height falls from 1500 above the base to the base between 13.6 and 15, by the
                // same formula shine uses for the lance's light, so light and hole move together.
                CloudInteractions.trajectory(path(s, start,
                                t -> b.method_1031(0, 1500.0 * (1.0 - Ease.in(Ease.span(t, 13.6F, 15.0F))), 0)),
                        clock(s, start, 13.6F), clock(s, start, 15.0F), 5.0F,
                        3200F, 1.6F, Disturbance.Kind.HOLE, seed(s, 1));
                // A bank of cloud over the lava for as long as it burns.
                bank(b, clock(s, start, 18.0F), clock(s, start, 92.0F), R * 0.5F + 50.0F, 0.6F, 0,
                        seed(s, 2));
            }

            case MOONFALL -> {
                // The moon punches its way down through the decks.
                float size = Math.max(48.0F, R);
                CloudInteractions.trajectory(path(s, start, t -> MoonfallFx.moonAt(s, (float) t)),
                        clock(s, start, 11.5F), clock(s, start, 22.0F), size,
                        290F, 2.0F, Disturbance.Kind.HOLE, seed(s, 1));
                CloudInteractions.blast(MoonfallFx.base(s), clock(s, start, 22.0F), R * 2.8F, 180.0F, seed(s, 2));
            }

            // The hole follows the falling moon from 12 to 24, and the blast of radius 3 R lands
            // at 24.
            case FIRST_IMPACT -> {
                float size = 1.6F * class_3532.method_15363(0.14F * R, 60.0F, 110.0F);
                CloudInteractions.trajectory(path(s, start, t -> FirstImpactFx.moonAt(s, (float) t)),
                        clock(s, start, 12.0F), clock(s, start, 24.0F),
                        size, 400F, 2.2F, Disturbance.Kind.HOLE, seed(s, 1));
                CloudInteractions.blast(FirstImpactFx.base(s), clock(s, start, 24.0F), R * 3.0F, 240.0F, seed(s, 2));
            }

            case ABSOLUTE_ZERO -> {
                float w = 4.0F + 0.05F * R;
                class_243 b = AbsoluteZeroFx.base(s);
                column(b, high, clock(s, start, 13.8F),
                        w * 3.0F, beam(w * 3.0F, 0.6F, 1.8F / speed(s)), Disturbance.Kind.BURN, seed(s, 1));
                CloudInteractions.blast(b, clock(s, start, 19.0F), R * 1.6F + 40.0F, 200.0F, seed(s, 2));
            }

            case HELIOS_ARRAY -> {
                // Many small burns through the first deck, one where each spot falls in turn.
                float spotR = Math.max(6.0F, 0.12F * R);
                // Only deck 0 is cut. The layer index and the mask 1 << lo, here 1, both name that
                // deck.
                int lo = 0;
                CloudLayers.Layer l = CloudLayers.LAYERS[lo];
                // Each burn spans the deck from 20 below its base to 20 above its top.
                double y0 = CloudLayers.cloudHeight() + l.base() - 20.0;
                double y1 = CloudLayers.cloudHeight() + l.top() + 20.0;
                int pieces = 14;
                for (int k = 0; k < pieces; k++) {
                    // Spot times are spread evenly from 22 to 42.6: k = 0 gives 22 and k = 13
                    // gives 42.6, a step of about 1.585 strike seconds.
                    float t = 22.0F
                            + (42.6F - 22.0F) * k / (pieces - 1);
                    class_243 spot = HeliosArrayFx.spot(s, t);
                    CloudInteractions.Response r = beam(spotR * 1.8F, 0.5F, 3.0F);
                    double when = clock(s, start, t);
                    // Added straight to Disturbances rather than through trajectory, with start
                    // and end both at 'when' and the Response values passed one by one.
                    Disturbances.add(new Disturbance(Disturbance.Kind.BURN,
                            new class_243(spot.field_1352, y0, spot.field_1350), new class_243(spot.field_1352, y1, spot.field_1350),
                            when, when, lo, 1 << lo, spotR * 1.8F, r.widest(), r.rim(), r.open(),
                            r.healStart(), r.healTime(), r.strength(), r.thicken(), r.ragged(), seed(s, 10 + k)));
                }
            }

            case SUN_RAY -> {
                // The burn walks down with the wall towards the ground.
                CloudInteractions.trajectory(path(s, start,
                                t -> base.method_1031(0, 1400.0 * (1.0 - Ease.in(Ease.span(t, 22.0F, 25.0F))), 0)),
                        clock(s, start, 22.0F), clock(s, start, 25.0F), R * 0.8F,
                        beam(R * 0.8F, 0.5F, 7.0F / speed(s)), Disturbance.Kind.BURN, seed(s, 1));
                // A blast of fixed radius 3400 at strike time 100, the burst the stem and cap rise
                // from.
                CloudInteractions.blast(base, clock(s, start, 100.0F), 3400.0F, 140.0F, seed(s, 2));
                // And the stem rising through the decks into its mushroom cap.
                float size = Math.max(1.4F * R, 110.0F);
                float h = class_3532.method_15363(5.5F * size, 520.0F, 900.0F);
                // mushroomCap of t - 100 keeps the path at the base until 100 and then lifts it
                // toward h.
                CloudInteractions.trajectory(path(s, start, t -> base.method_1031(0, mushroomCap(h, t - 100.0F), 0)),
                        clock(s, start, 100.0F), clock(s, start, 140.0F), h * 0.25F, 60F, 2.0F,
                        Disturbance.Kind.HOLE, seed(s, 3));
            }

            case RAIN_OF_SUNS -> {
                // Seven stars, each falling from its place in the sky to its node.
                for (int i = 0; i < 7; i++) {
                    int star = i;
                    float impact = Timings.RainOfSuns.impact(star);
                    class_243 sky = RainOfSunsFx.skyStar(s, star);
                    class_243 node = s.node(star);
                    // Each star falls along the line from its sky position to its node during the
                    // last 0.62 strike seconds before its impact. The speed passed is that
                    // distance over 0.62, so 1240 units gives 2000.
                    CloudInteractions.trajectory(path(s, start, t -> sky.method_35590(node, Ease.in(Ease.span(t, impact - 0.62F, impact)))),
                            clock(s, start, impact - 0.62F), clock(s, start, impact), 10F,
                            (float) (sky.method_1022(node) / 0.62), 1.5F, Disturbance.Kind.HOLE, seed(s, 1 + i));
                    // And the bore that rises back up from the node.
                    float w = (float) s.craterRadius[star];
                    CloudInteractions.trajectory(
                            path(s, start, t -> node.method_35590(sky, class_3532.method_15363((t - 24.4F) / 0.3F, 0, 1))),
                            clock(s, start, 24.4F), clock(s, start, 24.7F),
                            w, beam(w, 0.5F, 4.0F / speed(s)), Disturbance.Kind.BURN, seed(s, 20 + i));
                }
            }

            case GUILLOTINE -> {
                class_243 b = GuillotineFx.base(s);
                // The bore starts 240 + 1.5 R above the surface and begins 0.025 strike seconds
                // before the blast at 12.
                double top = s.surfaceY + 240.0 + 1.5 * R;
                column(b, top, clock(s, start, 11.975F), 0.4F * R,
                        beam(0.4F * R, 0.6F, 4.0F / speed(s)), Disturbance.Kind.BURN, seed(s, 1));
                CloudInteractions.blast(b, clock(s, start, 12.0F), R * 2.7F, 260.0F, seed(s, 2));
            }

            case RAMIEL -> {
                // The beam from the angel down to the target, the blast, and later a hole where the angel hangs.
                float size = class_3532.method_15363(0.22F * R, 14.0F, 40.0F);
                // The beam point runs from the angel to the target between 12.7 and 14.1; raising
                // the span to the power 1.15 makes it start slower and finish faster.
                CloudInteractions.trajectory(
                        path(s, start, t -> RamielFx.centre(s, (float) t)
                                .method_35590(s.target, Math.pow(Ease.span(t, 12.7F, 14.1F), 1.15))),
                        clock(s, start, 12.7F), clock(s, start, 14.1F), size * 0.8F,
                        beam(size * 0.8F, 0.4F, 3.0F / speed(s)), Disturbance.Kind.BURN, seed(s, 1));
                CloudInteractions.blast(s.target, clock(s, start, 15.4F), R * 2.6F, 300.0F, seed(s, 2));
                // Later, from 26 to 33, a hole 1.5 times the beam size follows the angel itself.
                CloudInteractions.trajectory(path(s, start, t -> RamielFx.centre(s, (float) t)),
                        clock(s, start, 26.0F), clock(s, start, 33.0F), size * 1.5F, 110F, 1.0F,
                        Disturbance.Kind.HOLE, seed(s, 3));
            }

            case TSAR_BOMBA -> {
                // Read at 26.5, the same strike time as the blast.
                class_243 burst = TsarBombaFx.bombPos(s, 26.5F);
                // The blast reaches 2 R + 600, so 800 for R 100. The hole then follows fireCentre
                // until 100, with times before 26.5 held at 26.5.
                CloudInteractions.blast(burst, clock(s, start, 26.5F), 2.0F * R + 600.0F, 343.0F, seed(s, 1));
                // The fireball drags a hole up behind it as it rises.
                CloudInteractions.trajectory(
                        path(s, start, t -> TsarBombaFx.fireCentre(s, Math.max(26.5F, (float) t))),
                        clock(s, start, 26.5F), clock(s, start, 100.0F),
                        0.36F * R, 30F, 2.5F, Disturbance.Kind.HOLE, seed(s, 2));
            }

            case CLARKE -> {
                // Everything here is added only shortly before it happens (later()).
                ClarkePlan plan = ClarkeFx.plan(s);
                final double gy = s.surfaceY;
                // The fragments: holes that follow them down, and a shock where each one bursts or lands.
                for (ClarkePlan.Fragment f : plan.fragments) {
                    // Fragment entries are queued 8 wall seconds before the fragment's time, so
                    // they are added from at - 20 on.
                    double at = clock(s, start, f.time());
                    later(s, at - 8.0, () -> {
                        // The hole follows the fragment from 6 strike seconds before its time
                        // until 'at', with its position held at the fragment's time once that is
                        // reached; it is at least 40 wide.
                        CloudInteractions.trajectory(
                                path(s, start, t -> plan.fragmentAt(f, gy, Math.min((float) t, f.time()))),
                                clock(s, start, f.time() - 5.0F - 1.0F), at,
                                Math.max(40.0F, f.body() * 4.0F), 1600.0F, 3.0F, Disturbance.Kind.HOLE, seed(s, 10 + f.index()));
                        // An airburst shocks the air at the fragment's own position at its time;
                        // any other fragment shocks the ground at its x and z.
                        class_243 hit = f.airburst() ? plan.fragmentAt(f, gy, f.time()) : new class_243(f.x(), gy, f.z());
                        // Example: a ground hit with crater 25 gives size 500, and the derived
                        // values below become max(25, 60) = 60, max(8, 3.9) = 8 and min(1.2,
                        // 1.025) = 1.025.
                        float size = f.airburst() ? 200.0F + f.body() * 10.0F : f.crater() * 8.0F + 300.0F;
                        // The same point and the same time are passed for both ends of the shock.
                        Disturbances.add(new Disturbance(Disturbance.Kind.SHOCK, hit, hit, at, at, -1, 1,
                                size, 320.0F, Math.max(25.0F, size * 0.12F), 1.0F, 0,
                                Math.max(8.0F, size / 320.0F * 2.5F), Math.min(1.2F, 0.4F + size / 800.0F),
                                1.0F, 0.0F, seed(s, 60 + f.index())));
                    });
                }
                // The first fragment.
                ClarkePlan.Fragment first = plan.first;
                // The first fragment is always placed on the ground at its x and z.
                class_243 firstAt = new class_243(first.x(), gy, first.z());
                // Queued against strike time 24, when its hole begins; the blast comes at the
                // fragment's own time with radius 9 times its crater plus 400.
                later(s, clock(s, start, 24.0F), () -> {
                    CloudInteractions.trajectory(path(s, start, t -> plan.firstAt(gy, (float) t)),
                            clock(s, start, 24.0F), clock(s, start, first.time()),
                            first.body() * 2.5F, 600F, 2.4F, Disturbance.Kind.HOLE, seed(s, 2));
                    CloudInteractions.blast(firstAt, clock(s, start, first.time()), first.crater() * 9.0F + 400.0F, 220.0F, seed(s, 3));
                });
                // The body itself coming down, and its impact.
                later(s, clock(s, start, 134.0F), () -> {
                    // The body position is read no later than 135.95, so the hole stops following
                    // it there; the blast follows at 136.3 with radius 14 R + 2000.
                    CloudInteractions.trajectory(path(s, start, t -> plan.bodyAt(gy, Math.min((float) t, 135.95F))),
                            clock(s, start, 134.0F), clock(s, start, 136.0F), plan.bodyRadius() * 1.6F, 2500F, 3.0F,
                            Disturbance.Kind.HOLE, seed(s, 4));
                    CloudInteractions.blast(new class_243(s.target.field_1352, gy, s.target.field_1350),
                            clock(s, start, 136.3F), R * 14.0F + 2000.0F, 500.0F, seed(s, 5));
                });
            }

            case THUNDERHEAD -> {
                // A bank of storm cloud over the target for as long as the bolts fall.
                class_243 b = ThunderheadFx.base(s);
                // A bank 1.4 R wide over deck 0 from strike time 10 to 72; then a 12-wide bore
                // drops at 39 from 400 above the cloud height.
                bank(b, clock(s, start, 10.0F),
                        clock(s, start, 72.0F), 1.4F * R, 0.8F, 0, seed(s, 1));
                column(b, CloudLayers.cloudHeight() + 400.0, clock(s, start, 39.0F),
                        12.0F, beam(12.0F, 0.4F, 2.0F / speed(s)), Disturbance.Kind.BURN, seed(s, 2));
            }

            case UNIT_01 -> {
                // site maps the rig's local coordinates into the world, both for the hole and for
                // the blast centre.
                SiteFrame site = Unit01Fx.site(s);
                // A hole that follows the angel, read from the same rig it is drawn with.
                Choreography.Giant angel = Choreography.unit01().giant("angel");
                // Without an 'angel' giant in the rig the hole is skipped, and the blast below is
                // still laid.
                if (angel != null) {
                    Vector3f pos = new Vector3f();
                    Quaternionf rot = new Quaternionf();
                    // pos and rot are shared by every call of this path and overwritten each time;
                    // the rig is sampled at strike time 0.5 or later, matching the window start.
                    CloudInteractions.trajectory(path(s, start, t -> {
                        angel.root(Math.max(0.5F, (float) t), pos, rot);
                        return site.toWorld(pos.x, pos.y, pos.z);
                    }), clock(s, start, 0.5F), clock(s, start, 24.0F),
                            45.0F, 340F, 2.2F, Disturbance.Kind.HOLE, seed(s, 1));
                }
                // The blast: a pillar over it and a shock.
                class_243 centre = Unit01Scene.blastCentre(site);
                class_243 foot = new class_243(centre.field_1352, s.surfaceY, centre.field_1350);
                float pillar = class_3532.method_15363(0.42F * R, 60.0F, 170.0F);
                // blastAt is a strike time found from the story clock, then turned into wall time
                // by clock like any other time.
                float blastAt = wallOf(205.0F);
                // The pillar bore starts 0.4 strike seconds after the blast and reaches 2.9 times
                // the pillar size above the surface; its holdOpen of 26 is passed as is, not
                // divided by speed.
                column(foot, s.surfaceY + 2.9 * pillar, clock(s, start, blastAt + 0.4F),
                        pillar * 0.8F, beam(pillar * 0.8F, 1.2F, 26.0F), Disturbance.Kind.BURN, seed(s, 2));
                CloudInteractions.blast(foot, clock(s, start, blastAt), 1.6F * R + 200.0F, 90.0F, seed(s, 3));
                // Then a burn climbing from the blast up through the decks.
                float thrust = class_3532.method_15363(R * 6.0F, 1200.0F, 2000.0F);
                float crossFrom = wallOf(214.5F);
                float crossTo = wallOf(230.5F);
                // The burn rises from the foot to thrust above it between crossFrom and crossTo,
                // eased in and out.
                CloudInteractions.trajectory(
                        path(s, start, t -> foot.method_1031(0, thrust * Ease.inOut(Ease.span((float) t, crossFrom, crossTo)), 0)),
                        clock(s, start, crossFrom), clock(s, start, crossTo),
                        thrust * 0.02F, beam(thrust * 0.02F, 1.0F, 30.0F), Disturbance.Kind.BURN, seed(s, 4));
            }

            case ATLAS_COLLAPSE -> {
                class_243 b = AtlasFx.base(s);
                // A Response of its own instead of beam, used with HOLE: the bore opens from 320
                // above the surface at 12, and the blast follows at 21.9.
                CloudInteractions.Response r = new CloudInteractions.Response(R * 1.1F, 4, R * 0.35F + 20.0F, 12, 120.0F + R * 0.5F, 0.8F, 0.8F, 0.25F);
                column(b, s.surfaceY + 320.0, clock(s, start, 12.0F), R * 0.8F, r, Disturbance.Kind.HOLE, seed(s, 1));
                CloudInteractions.blast(b, clock(s, start, 21.9F), R * 2.5F, 150.0F, seed(s, 2));
            }

            default -> {}
        }
    }

    /** The strike time at which Timings.Unit01.story first reaches 'story', found by bisection. */
    private static float wallOf(float story) {
        // Searches only the 30 seconds from 'story' up, so the answer is right only if it lies
        // there and the story time never runs backward; otherwise the result ends near one end of
        // the window.
        float lo = story, hi = story + 30.0F;
        // 40 halvings shrink the 30-second window far below float precision.
        for (int i = 0; i < 40; i++) {
            float mid = (lo + hi) * 0.5F;
            // lo stays below the target and hi at or above it, so the result is the first time the
            // story reaches it.
            if (Timings.Unit01.story(mid) < story) lo = mid; else hi = mid;
        }
        return (lo + hi) * 0.5F;
    }

    /** The height above the burst of a rising mushroom cap 'since' seconds after it: quick at first, then easing towards 'h'. */
    private static double mushroomCap(float h, float since) {
        // Before the burst, the cap sits at the burst height.
        if (since <= 0) return 0;
        // Starts at 0.14 h and closes the rest with a time constant of 8.5: with h 770 it is at
        // about 0.684 h, or 527, after 8.5 seconds, and never quite reaches h.
        return h * (0.14 + 0.86 * (1.0 - Math.exp(-since / 8.5)));
    }

    /** A bank of cloud filling one deck over 'at', held from 'from' until 'until'. */
    private static void bank(class_243 at, double from, double until, float radius, float strength, int layer, float seed) {
        // Fills deck 'layer' from its base to its top with a BANK of the given radius.
        CloudLayers.Layer l = CloudLayers.LAYERS[layer];
        double y0 = CloudLayers.cloudHeight() + l.base();
        double y1 = CloudLayers.cloudHeight() + l.top();
        float grow = 3.0F;
        // A window under one wall second is still held for one. 'from' and 'until' are wall times,
        // so VULCAN's bank from 18 to 92 at speed 1 is held 74 seconds after a 3-second grow.
        float hold = (float) Math.max(1, until - from);
        Disturbances.add(new Disturbance(Disturbance.Kind.BANK,
                new class_243(at.field_1352, y0, at.field_1350), new class_243(at.field_1352, y1, at.field_1350),
                from, from, layer, 1 << layer, radius, radius, 0, grow, hold, 12.0F, strength, 0, 0, seed));
    }

    /** Lights the clouds with the weapons' glow (see CloudLights). Run once per frame. */
    static void shine(float partial) {
        // Unlike tick, keeps no state: every light is recomputed from the strike's time each
        // frame.
        if (!Atmosphere.settings().cinematicSky) {
            return;
        }
        for (ClientStrike s : ClientStrikes.all()) {
            // The strike's clock for this frame, with 'partial' passed through; every window below
            // is in strike seconds.
            float t = s.time(partial);
            float R = s.params.size();
            class_243 base = new class_243(s.target.field_1352, s.surfaceY, s.target.field_1350);
            // Added to each beam's foot to give the far end of its line.
            double top = CloudLayers.cloudHeight() + 1500.0;
            switch (s.skill) {
                case CORING_BEAM -> {
                    // Each window here multiplies a rise by one minus a fall, and a light is added
                    // only when the product is positive.
                    float laser = Ease.span(t, 0.35F, 0.7F) * (1.0F - Ease.span(t, 18.0F, 18.25F));
                    if (laser > 0) {
                        // The guide laser brightens and widens as the charge builds.
                        float charge = Ease.in(Ease.span(t, 13, 18));
                        CloudLights.line(base, base.method_1031(0, top, 0), 30 + 40 * charge,
                                color(0.2F, 0.85F, 1.0F, laser * (0.25F + 0.6F * charge)));
                    }
                    float on = Ease.span(t, 17.85F, 18.05F) * (1.0F - Ease.smooth(Ease.span(t, 21.3F, 23.1F)));
                    if (on > 0) {
                        // surge boosts the beam by a factor between 1 and 1.8 that drops as t goes
                        // from 18 to 18.8.
                        float surge = 1.0F + 0.8F * (1.0F - Ease.span(t, 18.0F, 18.8F));
                        CloudLights.line(base, base.method_1031(0, top, 0), R * 3.0F + 60, color(0.25F, 0.9F, 1.0F, 1.6F * on * surge));
                    }
                }
                case RAIN_OF_SUNS -> {
                    for (int i = 0; i < 7; i++) {
                        float impact = Timings.RainOfSuns.impact(i);
                        // A star's light shows while it hangs in the sky and goes out as its fall,
                        // which register starts at impact - 0.62, begins.
                        float hang = Ease.span(t, 0.8F, 2.0F) * (1.0F - Ease.span(t, impact - 0.62F, impact - 0.5F));
                        if (hang > 0) CloudLights.point(RainOfSunsFx.skyStar(s, i), 140, color(0.85F, 0.75F, 1.0F, 0.9F * hang));
                    }
                }
                case HELIOS_ARRAY -> {
                    // One shaft down to the current spot.
                    float on = Ease.span(t, 21.7F, 22.2F) * (1.0F - Ease.span(t, 42.0F, 42.6F));
                    if (on > 0) {
                        class_243 spot = HeliosArrayFx.spot(s, t);
                        // The width follows register's spot size: R 100 gives 12 * 6 + 60 = 132.
                        CloudLights.line(spot, spot.method_1031(0, top, 0), Math.max(6.0F, 0.12F * R) * 6 + 60, color(1.0F, 0.78F, 0.3F, 1.5F * on));
                    }
                }
                case JAVELIN -> {
                    // Lit from the start of the hole's window at 14.45 until a little past its
                    // end, to 15.4.
                    if (t > 14.45F && t < 15.4F) {
                        class_243 b = JavelinFx.base(s);
                        CloudLights.point(new class_243(b.field_1352, JavelinFx.tipY(s, t), b.field_1350), 90, color(1.0F, 0.6F, 0.25F, 1.4F));
                    }
                }
                case UNDERTOW -> {
                    // Same window and position as the hole register lays for this skill, with
                    // radius 40 times the horizon size.
                    if (t > 10.4F && t < 11.0F) {
                        CloudLights.point(HorizonFx.position(s, t), HorizonFx.horizon(s) * 40, color(0.4F, 0.9F, 1.0F, 0.9F));
                    }
                }
                case NEUTRON_PULSE -> {
                    if (t > 13.2F && t < 14.6F) {
                        CloudLights.point(NeutronPulseFx.base(s).method_1031(0, NeutronPulseFx.peaHeight(t), 0), 70,
                                color(0.3F, 0.7F, 1.0F, 1.2F));
                    }
                }
                case VULCAN -> {
                    if (t > 13.6F && t < 15.0F) {
                        class_243 b = VulcanFx.base(s);
                        CloudLights.point(b.method_1031(0, 1500.0 * (1.0 - Ease.in(Ease.span(t, 13.6F, 15.0F))), 0),
                                80, color(1.0F, 0.5F, 0.15F, 1.3F));
                    }
                    // The lava glow fades in from 18, when the bank over it begins, and out by 92,
                    // when the bank ends.
                    float lava = Ease.span(t, 18, 22) * (1.0F - Ease.span(t, 80, 92));
                    if (lava > 0) {
                        CloudLights.point(VulcanFx.base(s).method_1031(0, 120, 0), R * 1.5F + 160, color(1.0F, 0.35F, 0.08F, 0.9F * lava));
                    }
                }
                case ABSOLUTE_ZERO -> {
                    float on = Ease.span(t, 13.8F, 14.0F) * (1.0F - Ease.span(t, 15.2F, 15.6F));
                    if (on > 0) {
                        CloudLights.line(AbsoluteZeroFx.base(s), AbsoluteZeroFx.base(s).method_1031(0, top, 0),
                                (4.0F + 0.05F * R) * 8 + 40, color(0.6F, 0.85F, 1.0F, 1.1F * on));
                    }
                }
                case SUN_RAY -> {
                    float on = Ease.span(t, 22.0F, 22.5F) * (1.0F - Ease.span(t, 31.6F, 32.4F));
                    if (on > 0) {
                        // The light's lower end walks down with the wall.
                        double front = s.surfaceY + 1400.0 * (1.0 - Ease.in(Ease.span(t, 22.0F, 25.0F)));
                        // front matches the burn register walks down; the line reaches 1700 above
                        // the base.
                        CloudLights.line(new class_243(base.field_1352, front, base.field_1350), base.method_1031(0, 1700, 0), R * 2.5F + 80,
                                color(1.0F, 0.75F, 0.3F, 1.6F * on));
                    }
                    // The fire in the rising mushroom cap.
                    float fire = Ease.span(t, 100.0F, 100.3F) * (1.0F - Ease.span(t, 108.0F, 130.0F));
                    if (fire > 0) {
                        // Same stem height as in register, so the light rides the rising cap, with
                        // radius 0.8 h.
                        float h = class_3532.method_15363(5.5F * Math.max(1.4F * R, 110.0F), 520, 900);
                        CloudLights.point(base.method_1031(0, mushroomCap(h, t - 100.0F), 0), h * 0.8F, color(1.0F, 0.45F, 0.15F, 1.6F * fire));
                    }
                }
                case RAMIEL -> {
                    float on = Ease.span(t, 12.7F, 12.9F) * (1.0F - Ease.span(t, 16.2F, 16.6F));
                    if (on > 0) {
                        CloudLights.line(RamielFx.centre(s, t), s.target, 90, color(0.45F, 0.35F, 1.0F, 1.5F * on));
                    }
                }
                case TSAR_BOMBA -> {
                    // The intensity is 3 * flash + 1.1 * fire: the short flash after 26.5 adds to
                    // the fire that lasts toward 90.
                    float flash = Ease.span(t, 26.5F, 26.6F) * (1.0F - Ease.span(t, 26.6F, 30.0F));
                    float fire = Ease.span(t, 26.5F, 27.0F) * (1.0F - Ease.span(t, 40.0F, 90.0F));
                    if (flash > 0 || fire > 0) {
                        CloudLights.point(TsarBombaFx.fireCentre(s, Math.max(26.5F, t)), 900 + R, color(1.0F, 0.7F, 0.35F, 3.0F * flash + 1.1F * fire));
                    }
                }
                case CLARKE -> {
                    // The glowing body on its way down.
                    ClarkePlan plan = ClarkeFx.plan(s);
                    // heat comes from ClarkeFx for this plan; the light's radius is ten times the
                    // body radius plus 2000 per unit of heat.
                    float heat = ClarkeFx.heat(plan, t);
                    if (heat > 0) {
                        CloudLights.point(plan.bodyAt(s.surfaceY, t), plan.bodyRadius() * 10 + 2000.0F * heat,
                                color(1.0F, 0.6F, 0.3F, 0.6F + 2.6F * heat));
                    }
                    // And the flash of its impact, fading slowly.
                    float flash = Ease.span(t, 136.0F, 136.1F) * (1.0F - Ease.span(t, 136.1F, 196.0F));
                    if (flash > 0) {
                        // The impact flash sits R above the surface at the target, with radius 30
                        // R.
                        CloudLights.point(new class_243(s.target.field_1352, s.surfaceY + R, s.target.field_1350),
                                R * 30, color(1.0F, 0.66F, 0.36F, 3.0F * flash));
                    }
                }
                case THUNDERHEAD -> {
                    // Each bolt lights the cloud above where it lands for a moment; bolts are in time order.
                    int count = ThunderheadStrike.boltCount(R);
                    class_243 b = ThunderheadFx.base(s);
                    for (int i = 0; i < count; i++) {
                        float age = t - ThunderheadStrike.boltTime(i, count);
                        if (age < 0) {
                            break;
                        }
                        if (age > 0.9F) {
                            continue;
                        }
                        // Recomputed every frame from the strike seed, the base and R rather than
                        // stored.
                        double[] foot = ThunderheadStrike.boltAt(i, s.seed, b.field_1352, b.field_1350, R);
                        class_243 f = new class_243(foot[0], s.surfaceY, foot[1]);
                        // Each bolt's flicker is keyed by its index through the strike hash and
                        // scaled by 2.2.
                        float k = CloudFlashes.flicker(age, s.hash(i)) * 2.2F;
                        CloudLights.line(f, f.method_1031(0, 220, 0), 150, color(0.78F, 0.84F, 1.0F, k));
                    }
                }
                case UNIT_01 -> {
                    // The light follows the angel, warming and brightening as the heat builds.
                    float heat = Ease.span(t, 6.0F, 22.5F)
                            * (1.0F - Ease.span(t, 23.9F, 24.3F));
                    if (heat > 0) {
                        Choreography.Giant angel = Choreography.unit01().giant("angel");
                        if (angel != null) {
                            Vector3f pos = new Vector3f();
                            // A fresh Quaternionf is passed because the rotation is not used here;
                            // the rig is sampled from 0.5 on, as in register.
                            angel.root(Math.max(0.5F, t), pos, new Quaternionf());
                            class_243 at = Unit01Fx.site(s).toWorld(pos.x, pos.y, pos.z).method_1031(0, 40, 0);
                            // At heat 0 the light is (1, 0.82, 0.55) at strength 0.5 over 200; at
                            // heat 1 it is (1, 0.62, 0.3) at strength 2.7 over 360.
                            float k = 0.5F + 2.2F * heat * heat;
                            CloudLights.point(at, 200 + 160 * heat, color(1.0F, 0.62F + 0.2F * (1 - heat), 0.3F + 0.25F * (1 - heat), k));
                        }
                    }
                }
                default -> {}
            }
        }
    }

    /**
     * Scales the colour by k. k is not capped, so a strength such as 3.0 * flash gives components
     * above 1.
     */
    private static Vector3f color(float r, float g, float b, float k) {
        return new Vector3f(r * k, g * k, b * k);
    }
}
