/*
 * Keeps Distant Horizons' terrain data in step with a changed chunk when that mod is present, and
 * reaches its API only by reflection. bind resolves five reflective handles on first use and keeps
 * them in static fields. chunkChanged then reads the repository and world proxy, finds the level
 * wrapper whose wrapped object is the given level, and asks the repository to overwrite that
 * chunk. A failure while binding, or an unexpected failure during an update, sets broken and
 * switches the bridge off for the rest of the run.
 */
package com.ralrania.compat;

import com.ralrania.Downfall;
import com.ralrania.platform.Platform;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.class_2818;
import net.minecraft.class_3218;

/**
 * Keeps Distant Horizons' LOD cache in step with changed chunks, reaching its API only through
 * reflection so nothing breaks when it isn't installed.
 */
public final class DistantHorizons {
    private static final boolean LOADED = Platform.INSTANCE.isModLoaded("distanthorizons");
    /**
     * Set by a bind failure or an unexpected update failure and never cleared, so active() and
     * chunkChanged stay off from then on.
     */
    private static boolean broken;

    @Nullable private static Field terrainRepo;
    @Nullable private static Field worldProxy;
    @Nullable private static Method allLevels;
    @Nullable private static Method wrappedObject;
    @Nullable private static Method overwrite;

    private DistantHorizons() {}

    public static boolean active() {
        return LOADED && !broken;
    }

    public static void chunkChanged(class_3218 level, class_2818 chunk) {
        // LOADED is tested first, so no Distant Horizons class is looked up when the mod is
        // absent; bind runs lazily on the first change.
        if (!LOADED || broken || !bind()) return;
        try {
            Object repo = terrainRepo.get(null);
            Object proxy = worldProxy.get(null);
            // A null repository or proxy skips only this change and does not mark the bridge
            // broken, so later changes try again.
            if (repo == null || proxy == null) return;

            Object wrapper = null;
            for (Object candidate : (Iterable<?>) allLevels.invoke(proxy)) {
                // Wrappers are matched by identity, so a level with no wrapper among the loaded
                // ones leaves wrapper null and nothing is sent.
                if (wrappedObject.invoke(candidate) == level) {
                    wrapper = candidate;
                    break;
                }
            }
            if (wrapper != null) {
                // The chunk and level are packed into a fresh Object[] that is passed as the
                // method's single Object[] parameter.
                overwrite.invoke(repo, wrapper, new Object[]{chunk, level});
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // An IllegalStateException thrown inside DH is skipped quietly; any other failure
            // disables the bridge after a single warning.
            if (e instanceof InvocationTargetException invocation
                    && invocation.getCause() instanceof IllegalStateException) return;
            broken = true;
            Downfall.LOGGER.warn(
                "Couldn't update Distant Horizons' terrain after a strike; far-away views may show the old land",
                e
            );
        }
    }

    private static boolean bind() {
        // overwrite is assigned last below, so a non-null value means all five handles resolved.
        if (overwrite != null) return true;
        try {
            Class<?> delayed = Class.forName("com.seibel.distanthorizons.api.DhApi$Delayed");
            Class<?> repoType = Class.forName("com.seibel.distanthorizons.api.interfaces.data.IDhApiTerrainDataRepo");
            Class<?> proxyType = Class.forName("com.seibel.distanthorizons.api.interfaces.world.IDhApiWorldProxy");
            Class<?> levelType = Class.forName("com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper");
            Class<?> unsafeType = Class.forName("com.seibel.distanthorizons.api.interfaces.IDhApiUnsafeWrapper");

            terrainRepo = delayed.getField("terrainRepo");
            worldProxy = delayed.getField("worldProxy");
            allLevels = proxyType.getMethod("getAllLoadedLevelWrappers");
            wrappedObject = unsafeType.getMethod("getWrappedMcObject");
            overwrite = repoType.getMethod("overwriteChunkDataAsync", levelType, Object[].class);
            return true;
        } catch (ReflectiveOperationException | LinkageError e) {
            broken = true;
            Downfall.LOGGER.warn(
                "Distant Horizons is installed but its API isn't the one expected; far-away views won't update after strikes",
                e
            );
            return false;
        }
    }
}
