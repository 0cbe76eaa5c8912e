/*
 * Reads cached far-terrain heights from Distant Horizons by reflection, in square cells of 64
 * blocks, and can switch its own rendering off. bind resolves every API class, field and method it
 * needs; hideFarLand, sight and ground do nothing until it succeeds, and any reflective failure
 * sets broken so later calls return their fallbacks. ground answers from the HEIGHTS cache and
 * otherwise queues look on a single daemon thread. look tries the levels from levels() in order
 * and records either the first column top in HEIGHTS or a timestamp in MISSING. groundMax combines
 * ground over a square of cells, and all caches are emptied when the client world object changes.
 */
package com.ralrania.client.compat;

import com.ralrania.Downfall;
import com.ralrania.platform.Platform;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import net.minecraft.class_156;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * Reads Distant Horizons' cached far terrain heights through its API, found by reflection.
 */
public final class DistantHorizonsView {

    /**
     * Side of a height cell in blocks; each cell is sampled once, at its centre.
     */
    private static final int CELL = 64;
    /**
     * Sentinel for "no column found", below any top that column can return.
     */
    private static final int NOTHING = Integer.MIN_VALUE;

    private static final boolean LOADED = Platform.INSTANCE.isModLoaded("distanthorizons");
    /**
     * Volatile because fail can set it on the lookup thread while the game thread reads it.
     */
    private static volatile boolean broken;

    @Nullable
    private static Field configsField;
    @Nullable
    private static Field terrainRepoField;
    @Nullable
    private static Field worldProxyField;
    @Nullable
    private static Method graphics;
    @Nullable
    private static Method chunkRenderDistance;
    @Nullable
    private static Method configValue;
    @Nullable
    private static Method renderingEnabled;
    @Nullable
    private static Method setConfig;
    @Nullable
    private static Method clearConfig;
    /**
     * The state last applied by hideFarLand, so repeated calls with the same value skip the config
     * write.
     */
    private static boolean hidden;

    @Nullable
    private static Method allLevels;
    @Nullable
    private static Method singlePlayerLevel;
    @Nullable
    private static Method wrappedObject;
    @Nullable
    private static Method columnAt;
    @Nullable
    private static Method softCache;
    @Nullable
    private static Field resultSuccess;
    @Nullable
    private static Field resultPayload;
    @Nullable
    private static Field pointTop;
    @Nullable
    private static Field pointState;
    @Nullable
    private static Method stateIsAir;

    /**
     * Soft cache passed to every column query; created on the first lookup and reused after that.
     */
    @Nullable
    private static Object cache;
    private static final ConcurrentHashMap<Long, Integer> HEIGHTS = new ConcurrentHashMap<>();
    /**
     * Cell key mapped to the class_156.method_658() value of its last empty lookup; ground waits
     * RETRY before queueing that cell again.
     */
    private static final ConcurrentHashMap<Long, Long> MISSING = new ConcurrentHashMap<>();
    private static final long RETRY = 3_000L;
    /**
     * Level that answered most recently; levels() puts it first so later lookups usually stop at
     * the first try.
     */
    @Nullable
    private static volatile Object preferred;
    /**
     * Cells queued or running on the lookup thread, capped at 512 in ground so the queue cannot
     * grow without bound.
     */
    private static final Set<Long> PENDING = ConcurrentHashMap.newKeySet();
    @Nullable
    private static ExecutorService lookups;
    /**
     * The world object that HEIGHTS, MISSING and preferred belong to.
     */
    @Nullable
    private static Object heightsFor;
    /**
     * sight and sightAt cache the reach, which is re-read only when more than 2000 clock units
     * have passed.
     */
    private static long sightAt;
    private static int sight = -1;

    private DistantHorizonsView() {}

    /**
     * Turns Distant Horizons' own rendering off, or hands the setting back to its configured value.
     */
    public static void hideFarLand(boolean hide) {
        // Skipping when hide equals hidden means the first call with false does nothing, so an
        // untouched setting is never cleared.
        if (!LOADED || broken || hide == hidden || !bind()) {
            return;
        }
        try {
            Object configs = configsField.get(null);
            if (configs == null) {
                return;
            }
            Object value = renderingEnabled.invoke(graphics.invoke(configs));
            if (hide) {
                setConfig.invoke(value, Boolean.FALSE);
            } else {
                clearConfig.invoke(value);
            }
            // Recorded only after the reflective call returns, so a failed write leaves hidden
            // unchanged.
            hidden = hide;
        } catch (ReflectiveOperationException | RuntimeException e) {
            fail(e);
        }
    }

    /**
     * The far-terrain reach in blocks, or {@code -1} when we don't know it.
     */
    public static int sight() {
        if (!LOADED || broken || !bind()) {
            return -1;
        }
        long now = class_156.method_658();
        // Worked value: a chunk render distance of 128 gives 128 * 16 = 2048 blocks.
        if (now - sightAt > 2_000L) {
            sightAt = now;
            try {
                Object configs = configsField.get(null);
                Object value = configs == null ? null
                        : configValue.invoke(chunkRenderDistance.invoke(graphics.invoke(configs)));
                // Any value that is not an Integer, or a missing config object, makes the reach
                // unknown.
                sight = value instanceof Integer chunks ? chunks * 16 : -1;
            } catch (ReflectiveOperationException | RuntimeException e) {
                fail(e);
                sight = -1;
            }
        }
        return sight;
    }

    /**
     * The far-terrain height at a cell's centre, or the fallback until its real column has been read.
     */
    public static double ground(double x, double z, double fallback) {
        if (!LOADED || broken || !bind()) {
            return fallback;
        }
        var world = class_310.method_1551().field_1687;
        // Compared by identity; a new world object drops heights read for the previous one.
        if (world != heightsFor) {
            HEIGHTS.clear();
            MISSING.clear();
            preferred = null;
            heightsFor = world;
        }
        // Packs the x cell index into the high 32 bits and the z index into the low 32; the mask
        // stops a negative z from sign-extending over x, e.g. z index -1 becomes
        // 0x00000000FFFFFFFF.
        long cell = ((long) class_3532.method_15357(x / CELL) << 32)
                ^ (class_3532.method_15357(z / CELL) & 0xFFFFFFFFL);
        Integer height = HEIGHTS.get(cell);
        if (height != null) {
            return height;
        }
        Long missed = MISSING.get(cell);
        if (missed != null && class_156.method_658() - missed < RETRY) {
            return fallback;
        }
        // PENDING.add returns false for a cell already queued, so each cell has at most one lookup
        // in flight.
        if (PENDING.size() < 512 && PENDING.add(cell)) {
            // Centre of the cell, e.g. index 2 gives 2 * 64 + 32 = 160.
            int cx = class_3532.method_15357(x / CELL) * CELL + CELL / 2;
            int cz = class_3532.method_15357(z / CELL) * CELL + CELL / 2;
            executor().execute(() -> look(cell, cx, cz));
        }
        // The caller gets the fallback now; a later call reads the stored height once look has
        // finished.
        return fallback;
    }

    /**
     * The highest known far-terrain level across the cells within reach, or NaN unless every one is known.
     */
    public static double groundMax(double x, double z, double reach) {
        double top = Double.NEGATIVE_INFINITY;
        boolean all = true;
        for (int cx = class_3532.method_15357((x - reach) / CELL); cx <= class_3532.method_15357((x + reach) / CELL); cx++) {
            for (int cz = class_3532.method_15357((z - reach) / CELL); cz <= class_3532.method_15357((z + reach) / CELL); cz++) {
                // NaN as the fallback marks cells that are unknown, pending, or unavailable
                // because Distant Horizons is missing or broken; every cell asked about also gets
                // queued for lookup.
                double y = ground(cx * CELL + CELL / 2.0, cz * CELL + CELL / 2.0, Double.NaN);
                if (Double.isNaN(y)) {
                    all = false;
                } else {
                    top = Math.max(top, y);
                }
            }
        }
        // Any unknown cell makes the whole answer NaN, so a partial maximum is never returned.
        return all && top != Double.NEGATIVE_INFINITY ? top : Double.NaN;
    }

    /**
     * Created lazily on first use; the daemon thread does not keep the JVM alive at exit.
     */
    private static ExecutorService executor() {
        ExecutorService current = lookups;
        if (current == null) {
            current = Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "Downfall Distant Horizons lookups");
                thread.setDaemon(true);
                return thread;
            });
            lookups = current;
        }
        return current;
    }

    /**
     * Runs on the lookup thread; its only ways back to the game thread are HEIGHTS, MISSING,
     * preferred and PENDING.
     */
    private static void look(long cell, int x, int z) {
        try {
            Object repo = terrainRepoField.get(null);
            if (repo == null) {
                return;
            }
            if (cache == null) {
                cache = softCache.invoke(repo);
            }
            int top = NOTHING;
            Object answered = null;
            // Levels are tried in order and the first one with a non-air column wins.
            for (Object level : levels()) {
                top = column(repo, level, x, z);
                if (top != NOTHING) {
                    answered = level;
                    break;
                }
            }
            if (top == NOTHING) {
                MISSING.put(cell, class_156.method_658());
                return;
            }
            HEIGHTS.put(cell, top);
            // A success clears any earlier miss for the cell.
            MISSING.remove(cell);
            if (answered != preferred) {
                preferred = answered;
                Downfall.LOGGER.info("Reading Distant Horizons' far terrain from its {}",
                        answered.getClass().getSimpleName());
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            if (e instanceof InvocationTargetException invocation
                    && invocation.getCause() instanceof IllegalStateException) {
                return; // an IllegalStateException from Distant Horizons skips this lookup without giving up
            }
            fail(e);
        } finally {
            // Always releases the cell, including on early return or failure, so ground can queue
            // it again.
            PENDING.remove(cell);
        }
    }

    private static int column(Object repo, Object level, int x, int z)
            throws ReflectiveOperationException {
        // A null result, a failed result or a payload that is not an array counts as no column.
        Object result = columnAt.invoke(repo, level, x, z, cache);
        int top = NOTHING;
        if (result == null || !resultSuccess.getBoolean(result)
                || !(resultPayload.get(result) instanceof Object[] points)) {
            return top;
        }
        // The top is the highest topYBlockPos among non-null, non-air points; an all-air column
        // stays NOTHING.
        for (Object point : points) {
            if (point == null) {
                continue;
            }
            Object state = pointState.get(point);
            if (state == null || (Boolean) stateIsAir.invoke(state)) {
                continue;
            }
            top = Math.max(top, pointTop.getInt(point));
        }
        return top;
    }

    /**
     * Order is the preferred level first, then the single-player level when method_1496 is true,
     * then loaded levels whose wrapped class_1937 has the same method_27983 value as the client
     * world; out.contains keeps each level listed once.
     */
    private static List<Object> levels() throws ReflectiveOperationException {
        List<Object> out = new ArrayList<>();
        Object first = preferred;
        if (first != null) {
            out.add(first);
        }
        Object proxy = worldProxyField.get(null);
        class_638 client = class_310.method_1551().field_1687;
        // With no proxy or client world, only the preferred level, if any, is tried.
        if (proxy == null || client == null) {
            return out;
        }
        if (class_310.method_1551().method_1496()) {
            try {
                Object single = singlePlayerLevel.invoke(proxy);
                if (single != null && !out.contains(single)) {
                    out.add(single);
                }
            } catch (InvocationTargetException ignored) {
                // Ignored; the loaded levels are tried next.
            }
        }
        for (Object candidate : (Iterable<?>) allLevels.invoke(proxy)) {
            if (out.contains(candidate)) {
                continue;
            }
            if (wrappedObject.invoke(candidate) instanceof class_1937 wrapped
                    && wrapped.method_27983().equals(client.method_27983())) {
                out.add(candidate);
            }
        }
        return out;
    }

    /**
     * Only the first failure is logged; after that every entry point returns its fallback.
     */
    private static void fail(Exception e) {
        if (!broken) {
            broken = true;
            Downfall.LOGGER.warn("Couldn't read Distant Horizons' far terrain; far-off effects will keep to the normal distance", e);
        }
    }

    private static boolean bind() {
        // stateIsAir is assigned last, so a non-null value means every earlier lookup succeeded.
        if (stateIsAir != null) {
            return true;
        }
        try {
            Class<?> delayed = Class.forName("com.seibel.distanthorizons.api.DhApi$Delayed");
            Class<?> configType = Class.forName("com.seibel.distanthorizons.api.interfaces.config.IDhApiConfig");
            Class<?> graphicsType = Class.forName("com.seibel.distanthorizons.api.interfaces.config.client.IDhApiGraphicsConfig");
            Class<?> valueType = Class.forName("com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue");
            Class<?> proxyType = Class.forName("com.seibel.distanthorizons.api.interfaces.world.IDhApiWorldProxy");
            Class<?> levelType = Class.forName("com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper");
            Class<?> unsafeType = Class.forName("com.seibel.distanthorizons.api.interfaces.IDhApiUnsafeWrapper");
            Class<?> repoType = Class.forName("com.seibel.distanthorizons.api.interfaces.data.IDhApiTerrainDataRepo");
            Class<?> cacheType = Class.forName("com.seibel.distanthorizons.api.interfaces.data.IDhApiTerrainDataCache");
            Class<?> resultType = Class.forName("com.seibel.distanthorizons.api.objects.DhApiResult");
            Class<?> pointType = Class.forName("com.seibel.distanthorizons.api.objects.data.DhApiTerrainDataPoint");
            Class<?> stateType = Class.forName("com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper");
            configsField = delayed.getField("configs");
            terrainRepoField = delayed.getField("terrainRepo");
            worldProxyField = delayed.getField("worldProxy");
            graphics = configType.getMethod("graphics");
            chunkRenderDistance = graphicsType.getMethod("chunkRenderDistance");
            configValue = valueType.getMethod("getValue");
            renderingEnabled = graphicsType.getMethod("renderingEnabled");
            setConfig = valueType.getMethod("setValue", Object.class);
            clearConfig = valueType.getMethod("clearValue");
            allLevels = proxyType.getMethod("getAllLoadedLevelWrappers");
            singlePlayerLevel = proxyType.getMethod("getSinglePlayerLevel");
            wrappedObject = unsafeType.getMethod("getWrappedMcObject");
            columnAt = repoType.getMethod("getColumnDataAtBlockPos", levelType, int.class, int.class, cacheType);
            softCache = repoType.getMethod("createSoftCache");
            resultSuccess = resultType.getField("success");
            resultPayload = resultType.getField("payload");
            pointTop = pointType.getField("topYBlockPos");
            pointState = pointType.getField("blockStateWrapper");
            stateIsAir = stateType.getMethod("isAir");
            return true;
        } catch (ReflectiveOperationException | LinkageError e) {
            // broken stops bind from being retried on every call after a partial or failed lookup.
            broken = true;
            Downfall.LOGGER.warn("Distant Horizons is installed but its API isn't the one expected; far-off effects will keep to the normal distance", e);
            return false;
        }
    }
}
