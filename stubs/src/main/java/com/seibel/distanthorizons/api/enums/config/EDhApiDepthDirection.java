// Stand-in for the Distant Horizons API's EDhApiDepthDirection: the direction DH writes depth in.
package com.seibel.distanthorizons.api.enums.config;

public enum EDhApiDepthDirection {
    REVERSE_Z
}
