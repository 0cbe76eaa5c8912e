/*
 * Coordinates every strike on the server. cast checks a client button request against config, the
 * worn visor, its cooldown and world state. start then builds the skill's Strike, registers it in
 * ACTIVE, keeps an undo log and sends payloads to the caster and to nearby players. tick advances
 * each registered strike and drops those that finish or throw, while sync, adopt and cancel keep
 * clients current as players arrive or strikes are added elsewhere or stopped. The ACTIVE lookups
 * serve both the busy checks in cast and allowDamage, and all state is static and shared by every
 * caller.
 */
package com.ralrania.strike;

import com.ralrania.Downfall;
import com.ralrania.config.ServerConfig;
import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.registry.ModItems;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.strike.clarke.ClarkeStrike;
import com.ralrania.strike.solitude.SolitudeStrike;
import com.ralrania.strike.unit01.Unit01Event;
import com.ralrania.world.DeadWorld;
import com.ralrania.world.Reaper;
import com.ralrania.world.SolitudeRealm;
import com.ralrania.world.ThirdImpactWorld;
import com.ralrania.world.UndoLog;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

/** Server-side orchestration: button validation, strike lifecycle, synchronization. */
public final class StrikeManager {

    /**
     * Running strikes keyed by id. The linked map keeps insertion order, so tick and every lookup
     * visit strikes oldest first, and the first match a lookup returns is the earliest started.
     */
    private static final Int2ObjectLinkedOpenHashMap<Strike> ACTIVE = new Int2ObjectLinkedOpenHashMap<>();
    /**
     * Per-player undo stacks with the newest log at the head. start trims each stack to undoDepth,
     * and popUndo and peekUndo read the head.
     */
    private static final Map<UUID, Deque<UndoLog>> UNDO = new HashMap<>();
    /**
     * Shared counter for start and nextId(). It starts at 1 and clear() never resets it.
     */
    private static int nextId = 1;

    private StrikeManager() {
    }

    // ---- button -------------------------------------------------------

    public static void cast(class_3222 player, Net.CastPayload p) {
        // Each failed check sends one denial key and returns at once, so the cooldown at the end
        // is applied only to casts that reach start.
        ServerConfig cfg = ServerConfig.get();
        // A skill index outside the table is dropped before Skill.byIndex is called, and no denial
        // is sent.
        if (p.skill() < 0 || p.skill() >= Skill.count()) return;
        Skill skill = Skill.byIndex(p.skill());
        if (!skill.castable()) return;

        // The remote is the head-slot stack, and only when it is a VISOR. Without one the request
        // is ignored silently, and its item later keys the cooldown.
        var remote = remoteOf(player);
        if (remote == null) return;

        if (cfg.requireOp && !player.method_5687(2)) {
            deny(player, "message.downfall.denied.op");
            return;
        }
        if (!player.method_7337() && !cfg.allowSurvival) {
            deny(player, "message.downfall.denied.survival");
            return;
        }
        // Cooldown is tracked per item, so every visor stack shares one recharge.
        if (player.method_7357().method_7904(remote.method_7909())) {
            deny(player, "message.downfall.denied.recharging");
            return;
        }

        // a running film of the caster, or a second Unit-01 / Clarke event, blocks the button
        if (activeFilmOf(player) != null
                || (skill == Skill.UNIT_01 && unit01() != null)
                || (skill == Skill.CLARKE && clarke() != null)) {
            deny(player, "message.downfall.denied.busy");
            return;
        }
        // World-ending skills are refused outside the dimension compared here with the no_sun key,
        // before the dead-world check further down.
        if (skill.endsWorld() && player.method_37908().method_27983() != class_1937.field_25179) {
            deny(player, "message.downfall.denied.no_sun");
            return;
        }
        // Solitude gets the already_dead key in three cases: the wrong dimension, a realm already
        // consumed on this server, or a Solitude strike still running.
        if (skill == Skill.SOLITUDE
                && (player.method_37908().method_27983() != class_1937.field_25179
                    || SolitudeRealm.consumed(player.method_37908().method_8503()) || solitude() != null)) {
            deny(player, "message.downfall.denied.already_dead");
            return;
        }
        if (skill.endsWorld() && DeadWorld.isDead(player.method_37908().method_8503())) {
            deny(player, "message.downfall.denied.already_dead");
            return;
        }

        // NaN coordinates would slip past the distance test below, because any comparison with NaN
        // is false, so non-finite targets are refused first with the same range key.
        class_243 target = p.target();
        if (!Double.isFinite(target.field_1352) || !Double.isFinite(target.field_1351)
                || !Double.isFinite(target.field_1350)) {
            deny(player, "message.downfall.denied.range");
            return;
        }
        // Distance is measured in a straight line from the caster. With maxTargetDistance 256, a
        // target 300 blocks away is denied.
        if (target.method_1022(player.method_19538()) > cfg.maxTargetDistance) {
            deny(player, "message.downfall.denied.range");
            return;
        }

        // Rain of Suns gets four times maxRadius, Tsar Bomba and Clarke get twice, and other
        // skills get maxRadius itself, so maxRadius 32 gives caps of 128, 64 and 32.
        float maxSize = skill == Skill.RAIN_OF_SUNS ? cfg.maxRadius * 4f
                : (skill == Skill.TSAR_BOMBA || skill == Skill.CLARKE ? cfg.maxRadius * 2f : cfg.maxRadius);
        // The strike only ever sees the copy returned by sanitized for this skill and cap, never
        // the raw client params.
        StrikeParams params = p.params().sanitized(skill, maxSize);
        start(player, skill, target, p.yaw(), params);

        // Casters for whom method_7337 is true, the ones exempt from the survival rule, recharge
        // for one second. Others recharge for survivalRechargeSeconds at 20 ticks each, so 30
        // seconds becomes 600 ticks.
        int seconds = player.method_7337() ? 1 : cfg.survivalRechargeSeconds;
        player.method_7357().method_7906(remote.method_7909(), seconds * 20);
    }

    /** Starts Third Impact at the site unless it already happened or is running. */
    @Nullable
    public static Strike thirdImpact(class_3222 player, class_243 site, float yaw) {
        // Returns null and starts nothing when the server already records a Third Impact or one is
        // in ACTIVE. Otherwise it starts one with default params rather than client ones.
        if (ThirdImpactWorld.happened(player.method_37908().method_8503())) {
            return null;
        }
        for (Strike s : ACTIVE.values()) {
            if (s.skill == Skill.THIRD_IMPACT) return null;
        }
        return start(player, Skill.THIRD_IMPACT, site, yaw, StrikeParams.defaults(Skill.THIRD_IMPACT));
    }

    public static Strike start(class_3222 player, Skill skill, class_243 target, float yaw, StrikeParams params) {
        // start performs no checks of its own, so callers must validate first, as cast and
        // thirdImpact do.
        class_3218 sw = player.method_51469();
        // Each strike takes a fresh id and a seed from the level's random source, and the seed
        // travels in the strike's payload (see cancel).
        int id = nextId++;
        long seed = sw.method_8409().method_43055();

        // An undo log is made only when undo is enabled, the skill is castable and it does not end
        // the world. Otherwise log is null and the strike keeps no undo record.
        UndoLog log = ServerConfig.get().undo && !skill.endsWorld() && skill.castable()
                ? new UndoLog(id, player.method_5667(), sw.method_27983(), skill.code, sw.method_8510()) : null;

        Strike s = switch (skill) {
            case CORING_BEAM -> new CoringBeamStrike(id, sw, player, target, yaw, params, seed, log);
            case UNDERTOW -> new UndertowStrike(id, sw, player, target, yaw, params, seed, log);
            case JAVELIN -> new JavelinStrike(id, sw, player, target, yaw, params, seed, log);
            case RAIN_OF_SUNS -> new RainOfSunsStrike(id, sw, player, target, yaw, params, seed, log);
            case SUN_RAY -> new SunRayStrike(id, sw, player, target, yaw, params, seed, log);
            case NEUTRON_PULSE -> new NeutronPulseStrike(id, sw, player, target, yaw, params, seed, log);
            case ATLAS_COLLAPSE -> new AtlasCollapseStrike(id, sw, player, target, yaw, params, seed, log);
            case ABSOLUTE_ZERO -> new AbsoluteZeroStrike(id, sw, player, target, yaw, params, seed, log);
            case HELIOS_ARRAY -> new HeliosArrayStrike(id, sw, player, target, yaw, params, seed, log);
            case THUNDERHEAD -> new ThunderheadStrike(id, sw, player, target, yaw, params, seed, log);
            case VULCAN -> new VulcanStrike(id, sw, player, target, yaw, params, seed, log);
            case GUILLOTINE -> new GuillotineStrike(id, sw, player, target, yaw, params, seed, log);
            case MOONFALL -> new MoonfallStrike(id, sw, player, target, yaw, params, seed, log);
            case PALE_CHOIR -> new PaleChoirStrike(id, sw, player, target, yaw, params, seed, log);
            case LAST_HOUR -> new LastHourStrike(id, sw, player, target, yaw, params, seed, log);
            case RAMIEL -> new RamielStrike(id, sw, player, target, yaw, params, seed, log);
            case TSAR_BOMBA -> new TsarBombaStrike(id, sw, player, target, yaw, params, seed, log);
            case FIRST_IMPACT -> new FirstImpactStrike(id, sw, player, target, yaw, params, seed, log);
            case UNIT_01 -> new Unit01Event(id, sw, player, target, yaw, params, seed, log);
            case CLARKE -> new ClarkeStrike(id, sw, player, target, yaw, params, seed, log);
            // SolitudeStrike is the only constructor not handed the log.
            case SOLITUDE -> new SolitudeStrike(id, sw, player, target, yaw, params, seed);
            case THIRD_IMPACT -> new ThirdImpactStrike(id, sw, player, target, yaw, params, seed, log);
        };
        // start() runs before the put, so a strike that throws here is never registered and tick
        // never sees it, though its id is already used.
        s.start();
        ACTIVE.put(id, s);

        if (log != null) {
            Deque<UndoLog> stack = UNDO.computeIfAbsent(player.method_5667(), u -> new ArrayDeque<>());
            stack.addFirst(log);
            // The oldest logs are dropped once the stack exceeds undoDepth, which is never treated
            // as below 1, so undoDepth 0 keeps one log and 3 keeps three.
            while (stack.size() > Math.max(1, ServerConfig.get().undoDepth)) {
                stack.removeLast();
            }
        }

        sw.method_43128(s.params.film() ? player : null, player.method_23317(), player.method_23318(),
                player.method_23321(), ModSounds.REMOTE_PRESS.comp_349(), class_3419.field_15248, 1f, 1f);

        // The caster always receives the payload. Other players in this level receive it only
        // within reach() of the target.
        for (class_3222 watcher : sw.method_18456()) {
            if (watcher == player || watcher.method_19538().method_1022(target) <= s.reach()) {
                Platform.INSTANCE.send(watcher, s.payloadFor(watcher));
            }
        }

        Downfall.LOGGER.info("{} pressed the button: {} at {} (size {}, speed {})",
                player.method_5477().getString(), skill.code, target, params.size(), params.speed());
        return s;
    }

    /**
     * Only the strike's own caster can end its film, and unknown ids or other players are ignored.
     * Clearing filmRunning lifts the busy block in cast and the damage rule in allowDamage.
     */
    public static void filmDone(class_3222 player, int id) {
        Strike s = ACTIVE.get(id);
        if (s != null && s.caster.equals(player.method_5667())) {
            s.filmRunning = false;
        }
    }

    // ---- tick ---------------------------------------------------------

    public static void tick(MinecraftServer server) {
        // Removing through the iterator lets strikes be dropped mid-pass. A strike whose tick
        // throws is logged and removed without checking isDone, so one failure does not halt the
        // others.
        Iterator<Strike> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            Strike s = it.next();
            try {
                s.tick();
            } catch (RuntimeException e) {
                Downfall.LOGGER.error("Strike {} failed", s.id, e);
                it.remove();
                continue;
            }
            if (s.isDone()) it.remove();
        }
    }

    public static void sync(class_3222 player) {
        for (Strike s : ACTIVE.values()) {
            // Unlike the send loop in start, this one compares levels first, because distance
            // alone ignores dimension.
            if (s.level == player.method_37908() && player.method_19538().method_1022(s.target) <= s.reach()) {
                Platform.INSTANCE.send(player, s.payloadFor(player));
            }
        }
    }

    // ---- rules --------------------------------------------------------

    /** Players shielded by Third Impact take no damage; a caster in a running film only takes erasure and kill damage. */
    public static boolean allowDamage(class_1309 entity, class_1282 source) {
        // Third Impact shielding is checked first, and any one protecting strike blocks all damage
        // to that player.
        if (entity instanceof class_3222 player) {
            for (Strike s : ACTIVE.values()) {
                if (s instanceof ThirdImpactStrike third && third.protects(player)) return false;
            }
        }
        // During the player's own running film, only Reaper.ERASED and the two class_8111 types
        // get through, and every other source is refused.
        if (entity instanceof class_3222 player && activeFilmOf(player) != null) {
            return source.method_49708(Reaper.ERASED) || source.method_49708(class_8111.field_42347)
                    || source.method_49708(class_8111.field_44869);
        }
        return true;
    }

    @Nullable
    public static Strike activeFilmOf(class_3222 player) {
        // Returns the earliest-started strike of this caster that is still in film mode, or null.
        for (Strike s : ACTIVE.values()) {
            if (s.filmRunning && s.caster.equals(player.method_5667())) return s;
        }
        return null;
    }

    // ---- plumbing for the dramaturgies --------------------------------

    /** Starts and registers an externally built strike. */
    public static void adopt(Strike s) {
        // Uses the same start-then-register order as start, but adds no undo log, sound or
        // cooldown. The caster is sent the payload only when within reach, like any other watcher.
        s.start();
        ACTIVE.put(s.id, s);
        for (class_3222 watcher : s.level.method_18456()) {
            if (watcher.method_19538().method_1022(s.target) <= s.reach()) {
                Platform.INSTANCE.send(watcher, s.payloadFor(watcher));
            }
        }
    }

    /**
     * Draws from the same counter as start, so ids for strikes built elsewhere and passed to adopt
     * do not collide.
     */
    public static int nextId() {
        return nextId++;
    }

    public static boolean solitudeRunning() {
        return solitude() != null;
    }

    @Nullable
    public static Strike solitude() {
        // Matches on skill, not type, and returns the earliest-started Solitude strike.
        for (Strike s : ACTIVE.values()) {
            if (s.skill == Skill.SOLITUDE) return s;
        }
        return null;
    }

    @Nullable
    public static ClarkeStrike clarke() {
        // Matches on type and returns the earliest-started instance.
        for (Strike s : ACTIVE.values()) {
            if (s instanceof ClarkeStrike c) return c;
        }
        return null;
    }

    @Nullable
    public static Unit01Event unit01() {
        for (Strike s : ACTIVE.values()) {
            if (s instanceof Unit01Event u) return u;
        }
        return null;
    }

    public static void cancel(Strike s) {
        // Removes the strike first, then lets Unit-01 and Solitude strikes run their own cancel or
        // release, and clears film mode so the caster stops counting as busy. Every player in the
        // level, at any distance, then receives a final payload carrying the strike's data, the
        // fixed 10_000_000 value and false.
        ACTIVE.remove(s.id);
        if (s instanceof Unit01Event u) u.cancel();
        if (s instanceof SolitudeStrike sol) sol.release();
        s.filmRunning = false;
        Net.StrikePayload dead = new Net.StrikePayload(
                s.id, s.skill.ordinal(), s.caster, s.target, s.yaw, s.params, s.seed, s.surfaceY, 10_000_000, false);
        for (class_3222 watcher : s.level.method_18456()) {
            Platform.INSTANCE.send(watcher, dead);
        }
    }

    // ---- undo ---------------------------------------------------------

    @Nullable
    public static UndoLog popUndo(UUID player) {
        // Popping removes the newest log, while peek leaves it in place. Both return null when the
        // player never had a stack or it is empty.
        Deque<UndoLog> stack = UNDO.get(player);
        return stack == null ? null : stack.pollFirst();
    }

    @Nullable
    public static UndoLog peekUndo(UUID player) {
        Deque<UndoLog> stack = UNDO.get(player);
        return stack == null ? null : stack.peekFirst();
    }

    // ---- helpers ------------------------------------------------------

    public static int activeCount() {
        return ACTIVE.size();
    }

    /**
     * Drops all strikes without calling cancel, so no final payloads are sent and no release or
     * cancel hooks run.
     */
    public static void clear() {
        ACTIVE.clear();
        UNDO.clear();
    }

    @Nullable
    private static class_1799 remoteOf(class_3222 player) {
        // Only the head equipment slot is read, so a visor counts as the remote only while worn
        // there.
        class_1799 head = player.method_6118(class_1304.field_6169);
        return head.method_31574(ModItems.VISOR) ? head : null;
    }

    /**
     * Sends only the message key, with no formatted text.
     */
    private static void deny(class_3222 player, String key) {
        Platform.INSTANCE.send(player, new Net.DeniedPayload(key));
    }
}
