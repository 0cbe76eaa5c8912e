// Stand-in for the Distant Horizons API's IDhApiRenderProxy: DH's depth conventions and depth texture.
package com.seibel.distanthorizons.api.interfaces.render;

import com.seibel.distanthorizons.api.enums.config.EDhApiDepthDirection;
import com.seibel.distanthorizons.api.enums.config.EDhApiDepthRange;
import com.seibel.distanthorizons.api.objects.DhApiResult;

public interface IDhApiRenderProxy {
    EDhApiDepthDirection getDepthDirection();

    EDhApiDepthRange getDepthRange();

    DhApiResult<IDhApiBlazeTextureWrapper> getDhDepthTextureBlazeWrapper();
}
