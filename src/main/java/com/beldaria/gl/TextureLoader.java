/*
 * Turns a drawable resource into a GL texture: it generates a name, decodes the bitmap at its
 * stored size, binds it to GL_TEXTURE_2D, sets linear filtering and uploads level 0. It needs a
 * current GL context and leaves the new texture bound.
 */
package com.beldaria.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureLoader {
    /**
     * Decodes the drawable and uploads it as a linear-filtered GL texture; returns its name.
     */
    public static int load(Context context, int drawableId) {
        final int[] names = new int[1];
        GLES20.glGenTextures(1, names, 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Disabling scaling keeps the file's pixel size, so screen density cannot change the
        // texture's dimensions.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, names[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The upload copies the pixels into GL, so the bitmap can be freed at once.
        bitmap.recycle();
        return names[0];
    }
}
