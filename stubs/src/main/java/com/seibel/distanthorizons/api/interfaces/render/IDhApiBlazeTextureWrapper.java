// Stand-in for the Distant Horizons API's IDhApiBlazeTextureWrapper: a DH texture wrapping a game texture object.
package com.seibel.distanthorizons.api.interfaces.render;

public interface IDhApiBlazeTextureWrapper {
    /** The wrapped game texture object. */
    Object getWrappedMcObject();
}
