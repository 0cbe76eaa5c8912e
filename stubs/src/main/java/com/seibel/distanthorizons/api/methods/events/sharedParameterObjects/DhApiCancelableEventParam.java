// Stand-in for the Distant Horizons API's DhApiCancelableEventParam: the value an event handler is given.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

/**
 * Unlike DH's, this stub offers no way to cancel the event.
 */
public class DhApiCancelableEventParam<T> {
    public final T value;

    public DhApiCancelableEventParam(T value) {
        this.value = value;
    }
}
