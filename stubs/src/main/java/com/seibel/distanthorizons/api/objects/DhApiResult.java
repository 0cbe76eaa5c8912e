// Stand-in for the Distant Horizons API's DhApiResult: whether a DH API call succeeded, and what it gave.
package com.seibel.distanthorizons.api.objects;

/**
 * Unlike DH's, this stub carries no message.
 */
public class DhApiResult<T> {
    public final boolean success;
    public final T payload;

    public DhApiResult(boolean success, T payload) {
        this.success = success;
        this.payload = payload;
    }
}
