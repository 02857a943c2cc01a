/*
 * Textured shader whose sources are loaded from raw resources through ShaderFactory. It links with
 * the attributes a_Position and a_TexCoordinate, then looks up the matrix, sampler and attribute
 * locations that TexturedMesh uses.
 */
package com.beldaria.a.program;

import android.content.Context;
import android.opengl.GLES20;

import com.beldaria.gl.ShaderFactory;
import com.beldaria.gl.ShaderResources;

public class TextureProgram extends ShaderProgram {
    public int mvpLocation;
    public int textureLocation;
    public int positionLocation;
    public int texCoordLocation;
    
    /**
     * Binds tex to texture unit 0 and points the u_Texture sampler at unit 0, so the unit and the
     * sampler value must stay equal. Call only after glUseProgram with this program.
     */
    public void setUniforms(float[] mvp, int tex) {
        GLES20.glUniformMatrix4fv(this.mvpLocation, 1, false, mvp, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
        GLES20.glUniform1i(this.textureLocation, 0);
    }
    
    public TextureProgram(Context ctx) {
        super(ShaderFactory.loadRawText(ctx, ShaderResources.Raw.tex_vs), ShaderFactory.loadRawText(ctx, ShaderResources.Raw.tex_fs), new String[]{"a_Position", "a_TexCoordinate"});
        this.mvpLocation = GLES20.glGetUniformLocation(super.program, "u_MVP");
        this.textureLocation = GLES20.glGetUniformLocation(super.program, "u_Texture");
        this.positionLocation = GLES20.glGetAttribLocation(super.program, "a_Position");
        this.texCoordLocation = GLES20.glGetAttribLocation(super.program, "a_TexCoordinate");
    }
    
    
}
