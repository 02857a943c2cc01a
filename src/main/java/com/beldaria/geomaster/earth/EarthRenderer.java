/*
 * Drives the EarthModel singleton from the GL thread. Surface creation enables back-face culling
 * and standard alpha blending, sets a dark green clear color and loads the model's resources. Size
 * changes update the viewport and the model. Each frame clears color and depth, then lets the
 * model draw.
 */
package com.beldaria.geomaster.earth;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EarthRenderer implements GLSurfaceView.Renderer {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glClearColor(0.0f, 0.23f, 0.0f, 1.0f);

        // Runs again whenever the GL context is recreated, so the resources are reloaded for the
        // new context.
        EarthModel.getInstance().loadResources();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        EarthModel.getInstance().updateProjection(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        EarthModel.getInstance().drawFrame();
    }
}
