package com.ralrania.client.atmosphere;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.enums.config.EDhApiDepthDirection;
import com.seibel.distanthorizons.api.enums.config.EDhApiDepthRange;
import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfig;
import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiBlazeTextureWrapper;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeRenderEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;
import com.seibel.distanthorizons.api.objects.DhApiResult;

/**
 * Optional Distant Horizons support. Binds DH's BeforeRender event to hand DH's projection and
 * depth conventions to {@link DistantHorizonsDepth#projection}, toggles vanilla cloud rendering
 * through DH's config, and fetches the DH depth texture (or null).
 */
final class DistantHorizonsHook extends DhApiBeforeRenderEvent {
    /**
     * Instances come only from bind(), which registers one with DH's event bus.
     */
    private DistantHorizonsHook() {}

    static void bind() {
        DhApi.events.bind(DhApiBeforeRenderEvent.class, new DistantHorizonsHook());
    }

    @Override
    public void beforeRender(DhApiCancelableEventParam<DhApiRenderParam> event) {
        DhApiRenderParam render = event.value;
        // With no DH projection this frame, the depth projection is left untouched rather than set
        // from defaults.
        if (render == null || render.dhProjectionMatrix == null) return;
        // These defaults mean forward depth in the -1..1 range. They stay in use when the proxy
        // query below throws.
        boolean reversed = false;
        boolean zeroToOne = false;
        try {
            // If only the second query throws, the direction read here is still kept.
            reversed = DhApi.Delayed.renderProxy.getDepthDirection() == EDhApiDepthDirection.REVERSE_Z;
            zeroToOne = DhApi.Delayed.renderProxy.getDepthRange() == EDhApiDepthRange.ZERO_TO_POS_ONE;
        } catch (IllegalStateException ignored) {
            // DH's render proxy isn't ready yet; fall back to standard depth.
        }
        DistantHorizonsDepth.projection(render.dhProjectionMatrix.getValuesAsArray(), reversed, zeroToOne);
    }

    /**
     * Enable/disable cloud rendering through DH's live config. Returns whether it applied; false
     * when DH's config tree doesn't exist yet.
     */
    static boolean clouds(boolean enabled) {
        IDhApiConfig config = DhApi.Delayed.configs;
        if (config == null) return false;
        IDhApiConfigValue<Boolean> cloudsOn = config.graphics().genericRendering().cloudRenderingEnabled();
        // Enabling clears the override instead of forcing true, so DH's own setting applies again.
        if (enabled) cloudsOn.clearValue();
        else cloudsOn.setValue(false);
        return true;
    }

    /** DH's depth texture as the wrapped Minecraft object, or null. */
    static Object depthTexture() {
        // This call is outside any try, so an IllegalStateException from the proxy reaches the
        // caller.
        DhApiResult<IDhApiBlazeTextureWrapper> result =
                DhApi.Delayed.renderProxy.getDhDepthTextureBlazeWrapper();
        // A failed, empty or missing result all become null, so callers test only for null.
        if (result == null || !result.success || result.payload == null) return null;
        return result.payload.getWrappedMcObject();
    }
}
