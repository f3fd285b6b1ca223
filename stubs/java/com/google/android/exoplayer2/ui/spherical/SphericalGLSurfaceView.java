// Stand-in for ExoPlayer 2.11's ui.spherical.SphericalGLSurfaceView (moved to video.spherical in
// 2.14): an empty GLSurfaceView so the app's type check compiles.
// PlayerView 2.14 never creates this class, so the check is always false.
package com.google.android.exoplayer2.ui.spherical;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public final class SphericalGLSurfaceView extends GLSurfaceView {
    public SphericalGLSurfaceView(Context context) {
        super(context);
    }

    public SphericalGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
