// Stand-in for the Distant Horizons API's DhApi: the entry point the mod's optional DH hook reads.
// Distant Horizons is absent here (FabricLoader reports it so): the delayed parts stay null, as DH
// leaves them until it has loaded.
package com.seibel.distanthorizons.api;

import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfig;
import com.seibel.distanthorizons.api.interfaces.events.IDhApiEventInjector;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy;

public final class DhApi {
    private DhApi() {
    }

    /** Where event handlers are bound. */
    public static final IDhApiEventInjector events = new IDhApiEventInjector.Bindings();

    /** The parts DH sets up only once it has loaded; null until then. */
    public static final class Delayed {
        private Delayed() {
        }

        public static IDhApiConfig configs;
        public static IDhApiRenderProxy renderProxy;
    }
}
