// Stand-in for the Distant Horizons API's IDhApiGenericRenderingConfig: DH's generic rendering settings.
package com.seibel.distanthorizons.api.interfaces.config.client;

import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue;

public interface IDhApiGenericRenderingConfig {
    /** Whether DH draws clouds. */
    IDhApiConfigValue<Boolean> cloudRenderingEnabled();
}
