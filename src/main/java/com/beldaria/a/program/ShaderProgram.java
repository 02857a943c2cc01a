/*
 * Compiles the fragment and vertex sources and links them through ShaderFactory, keeping the
 * shader and program handles. These are GL calls, so subclasses must be constructed on a thread
 * with a current GL context, and they read locations only after this constructor has linked
 * program.
 */
package com.beldaria.a.program;

import android.opengl.GLES20;

import com.beldaria.gl.ShaderFactory;

public abstract class ShaderProgram {
    
    
    public int program;
    final int vertexShader;
    final int fragmentShader;
    
    public ShaderProgram(String vertexCode, String fragmentCode, String[] attribs) {
        this.fragmentShader = ShaderFactory.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode);
        this.vertexShader = ShaderFactory.compileShader(GLES20.GL_VERTEX_SHADER, vertexCode);
        this.program = ShaderFactory.linkProgram(this.vertexShader, this.fragmentShader, attribs);
    }
    
}
