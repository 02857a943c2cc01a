/*
 * Wraps the GLES20 steps for building a shader program: compileShader and linkProgram return the
 * GL object name even when the compile or link fails, having only logged the info log. loadRawText
 * reads a whole raw resource as one UTF-8 string. The GL calls need a current GL context on the
 * calling thread.
 */
package com.beldaria.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Compiles shaders, links programs and reads shader text from raw resources.
 */
public class ShaderFactory {
    private static final String TAG = "ShaderFactory";

    public static int compileShader(int type, String code) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        final int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A zero status means failure; the shader name is returned either way.
        if (status[0] == 0) {
            Log.e(TAG, "compileShader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /**
     * Binds the attribute names to locations 0, 1, ... in the given order, then links.
     */
    public static int linkProgram(int vertexShader, int fragmentShader, String[] attribs) {
        final int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        // Bindings take effect only at the next link, so they are set before glLinkProgram;
        // attribs[0] gets location 0, and so on.
        for (int i = 0; i < attribs.length; i++) {
            GLES20.glBindAttribLocation(program, i, attribs[i]);
        }
        GLES20.glLinkProgram(program);
        final int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "linkProgram: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    public static String loadRawText(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
