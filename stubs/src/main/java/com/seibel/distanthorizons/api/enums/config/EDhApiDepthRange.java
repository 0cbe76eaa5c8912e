// Stand-in for the Distant Horizons API's EDhApiDepthRange: the range of DH's clip-space depth.
package com.seibel.distanthorizons.api.enums.config;

public enum EDhApiDepthRange {
    ZERO_TO_POS_ONE
}
