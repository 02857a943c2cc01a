/*
 * Holds 2D positions and texture coordinates in native-order direct float buffers and draws them
 * with a TextureProgram. draw makes the program current, points its position and
 * texture-coordinate attributes at the buffers, sets the matrix and texture uniforms, then calls
 * glDrawArrays with the mode given at construction.
 */
package com.beldaria.a.mesh;

import android.opengl.GLES20;

import com.beldaria.a.program.TextureProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TexturedMesh {
    /**
     * Column-major 4x4 identity and opaque white RGBA, for callers that need a neutral matrix or
     * colour.
     */
    public static final float[] IDENTITY_MATRIX={1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    
  public static final float[] WHITE_COLOR={1.0F, 1.0F, 1.0F, 1.0F};
  
  private final FloatBuffer vertexBuffer;
    private final int drawMode;
    private final FloatBuffer texCoordBuffer;
    private final int vertexCount;
    
    /**
     * Uniforms go to the current program, so glUseProgram must come before setUniforms.
     */
    public void draw(TextureProgram pro, float[] mvpMatrix, int tex) {
        GLES20.glUseProgram(pro.program);
        this.bindAttributes(pro);
        pro.setUniforms(mvpMatrix, tex);
        GLES20.glDrawArrays(this.drawMode, 0, this.vertexCount);
    }
    
    private void bindAttributes(TextureProgram pro) {
        ((Buffer) this.vertexBuffer).position(0);
        // Each buffer is rewound first because glVertexAttribPointer reads from the buffer's
        // current position; each vertex is two tightly packed floats.
        GLES20.glVertexAttribPointer(pro.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(pro.positionLocation);
        ((Buffer) this.texCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(pro.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        GLES20.glEnableVertexAttribArray(pro.texCoordLocation);
    }
    
    public TexturedMesh(float[] vertexData, float[] texCoordinatesData, int drawMode) {
        this.drawMode = drawMode;
        // Two floats per vertex, so 8 floats for a quad give 4 vertices. The texture coordinates
        // must supply the same count, because the draw uses only this one.
        this.vertexCount = vertexData.length / 2;
        this.vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer.put(vertexData)).position(0);
        this.texCoordBuffer = ByteBuffer.allocateDirect(texCoordinatesData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.texCoordBuffer.put(texCoordinatesData)).position(0);
    }
    
}
