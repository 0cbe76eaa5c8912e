// Stand-in for the Distant Horizons API's DhApiRenderParam: what DH is about to render with.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

import com.seibel.distanthorizons.coreapi.util.math.Mat4f;

public class DhApiRenderParam {
    /** DH's projection matrix for this frame. */
    public final Mat4f dhProjectionMatrix;

    public DhApiRenderParam(Mat4f dhProjectionMatrix) {
        this.dhProjectionMatrix = dhProjectionMatrix;
    }
}
