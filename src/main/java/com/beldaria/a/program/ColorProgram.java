/*
 * Flat-colour shader: u_MVP transforms every vertex, and every fragment gets the single u_Color
 * value passed through the v_Color varying. The constructor builds the program through
 * ShaderProgram, then looks up the locations that setUniforms and the meshes use.
 */
package com.beldaria.a.program;

import android.opengl.GLES20;

public class ColorProgram extends ShaderProgram {
    
    public int colorLocation;
    public int mvpLocation;
    public int positionLocation;
    
    /**
     * Call after glUseProgram with this program. mvp is 16 floats in column-major order; color is
     * four floats RGBA.
     */
    public void setUniforms(float[] mvp, float[] color) {
        GLES20.glUniformMatrix4fv(this.mvpLocation, 1, false, mvp, 0);
        GLES20.glUniform4fv(this.colorLocation, 1, color, 0);
    }
    
    public ColorProgram() {
        super("uniform mat4 u_MVP; uniform vec4 u_Color; attribute vec4 a_Position; varying vec4 v_Color; void main(){v_Color = u_Color; gl_Position = u_MVP * a_Position;}", "precision mediump float; varying vec4 v_Color; void main(){gl_FragColor = v_Color;}", new String[]{"a_Position"});
        this.mvpLocation = GLES20.glGetUniformLocation(super.program, "u_MVP");
        this.colorLocation = GLES20.glGetUniformLocation(super.program, "u_Color");
        this.positionLocation = GLES20.glGetAttribLocation(super.program, "a_Position");
    }
}
