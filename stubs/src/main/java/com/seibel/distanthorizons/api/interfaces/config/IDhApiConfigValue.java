// Stand-in for the Distant Horizons API's IDhApiConfigValue: one live config value that an API user may override.
package com.seibel.distanthorizons.api.interfaces.config;

public interface IDhApiConfigValue<T> {
    /** Overrides the value. */
    void setValue(T value);

    /** Drops the override, so DH's own setting applies again. */
    void clearValue();
}
