// Stand-in for the Distant Horizons API's IDhApiGraphicsConfig: DH's graphics settings.
package com.seibel.distanthorizons.api.interfaces.config.client;

public interface IDhApiGraphicsConfig {
    IDhApiGenericRenderingConfig genericRendering();
}
