// Stand-in for the Distant Horizons API's IDhApiEventInjector: binds handlers to DH's events.
package com.seibel.distanthorizons.api.interfaces.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface IDhApiEventInjector {
    /** Adds {@code handler} to the handlers of the event type {@code eventType}. */
    <T> void bind(Class<T> eventType, T handler);

    /** The stand-in's injector: the handlers bound to each event type, in the order bound. */
    final class Bindings implements IDhApiEventInjector {
        private final Map<Class<?>, List<Object>> handlers = new LinkedHashMap<>();

        @Override
        public synchronized <T> void bind(Class<T> eventType, T handler) {
            // Handlers are only stored; unlike Distant Horizons, this stub never fires them.
            handlers.computeIfAbsent(eventType, t -> new ArrayList<>()).add(handler);
        }
    }
}
