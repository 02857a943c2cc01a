/*
 * Works like the flat-colour program but also sets gl_PointSize from u_PointSize, so it suits
 * GL_POINTS drawing where each point is pointSize pixels wide. The locations looked up after
 * linking feed setUniforms and VertexMesh's point draw path.
 */
package com.beldaria.a.program;

import android.opengl.GLES20;

public class PointProgram extends ShaderProgram {
    public int mvpLocation;
    public int colorLocation;
    public int pointSizeLocation;
    public int positionLocation;
    
    /**
     * Must run while this program is current; if a uniform is missing its location is -1, and GL
     * silently ignores that set.
     */
    public void setUniforms(float[] mvp, float[] color, float pointSize) {
        GLES20.glUniformMatrix4fv(this.mvpLocation, 1, false, mvp, 0);
        GLES20.glUniform4fv(this.colorLocation, 1, color, 0);
        GLES20.glUniform1f(this.pointSizeLocation, pointSize);
    }
    
    public PointProgram() {
        super("uniform mat4 u_MVP; uniform vec4 u_Color; uniform float u_PointSize; attribute vec4 a_Position; varying vec4 v_Color; void main(){v_Color = u_Color; gl_PointSize = u_PointSize; gl_Position = u_MVP * a_Position;}", "precision mediump float; varying vec4 v_Color; void main(){gl_FragColor = v_Color;}", new String[]{"a_Position"});
        this.mvpLocation = GLES20.glGetUniformLocation(super.program, "u_MVP");
        this.colorLocation = GLES20.glGetUniformLocation(super.program, "u_Color");
        this.pointSizeLocation = GLES20.glGetUniformLocation(super.program, "u_PointSize");
        this.positionLocation = GLES20.glGetAttribLocation(super.program, "a_Position");
    }
    
}
