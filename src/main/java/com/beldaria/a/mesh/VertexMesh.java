/*
 * Stores 3D vertex positions in a float buffer and draws them with either a ColorProgram, which
 * gives the whole mesh one colour, or a PointProgram, which adds a point size. Both draw paths
 * make the program current, bind only the position attribute, set uniforms and call glDrawArrays
 * with the stored mode. Positions come either from a float array copied into a direct native-order
 * buffer, or from a caller's ByteBuffer viewed as floats. A colour array, when given, is copied
 * into its own buffer.
 */
package com.beldaria.a.mesh;

import android.opengl.GLES20;

import com.beldaria.a.program.ColorProgram;
import com.beldaria.a.program.PointProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexMesh {
    public static final float[] IDENTITY_MATRIX={1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    
    public static final float[] WHITE_COLOR={1.0F, 1.0F, 1.0F, 1.0F};
    
    private final FloatBuffer vertexBuffer;
    private final int drawMode;
    private final FloatBuffer colorBuffer;
    private final int vertexCount;
    
    private void bindAttributes(ColorProgram pro) {
        ((Buffer) this.vertexBuffer).position(0);
        // Three floats per vertex; GL supplies w = 1 for the shader's vec4 a_Position.
        GLES20.glVertexAttribPointer(pro.positionLocation, 3, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(pro.positionLocation);
    }
    
    private void bindAttributes(PointProgram pro) {
        ((Buffer) this.vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(pro.positionLocation, 3, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(pro.positionLocation);
    }
    
    public void draw(ColorProgram pro, float[] mvpMatrix, float[] color) {
        GLES20.glUseProgram(pro.program);
        this.bindAttributes(pro);
        pro.setUniforms(mvpMatrix, color);
        GLES20.glDrawArrays(this.drawMode, 0, this.vertexCount);
    }
    
    public void draw(PointProgram pro, float[] mvpMatrix, float[] color, float pointSize) {
        GLES20.glUseProgram(pro.program);
        this.bindAttributes(pro);
        pro.setUniforms(mvpMatrix, color, pointSize);
        GLES20.glDrawArrays(this.drawMode, 0, this.vertexCount);
    }
    
    public VertexMesh(float[] vertices, int drawMode, float[] colors) {
        this.drawMode = drawMode;
        // Three floats per vertex, so 9 floats give 3 vertices; integer division drops a trailing
        // partial vertex.
        this.vertexCount = vertices.length / 3;
        this.vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer.put(vertices)).position(0);
        if(colors != null) {
            this.colorBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer) this.colorBuffer.put(colors)).position(0);
        } else {
            this.colorBuffer = null;
        }
    }
    
    public VertexMesh(ByteBuffer byteBuffer, int drawMode, float[] colors) {
        this.drawMode = drawMode;
        // Remaining bytes divided by 12, the size of three 4-byte floats: 120 bytes from position
        // 0 give 10 vertices.
        this.vertexCount = (byteBuffer.limit() - byteBuffer.position()) / 12;
        // The float view starts at byteBuffer's current position and keeps its byte order, so the
        // caller must have set native order.
        this.vertexBuffer = byteBuffer.asFloatBuffer();
        if(colors != null) {
            this.colorBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer) this.colorBuffer.put(colors)).position(0);
        } else {
            this.colorBuffer = null;
        }
    }
    
}
