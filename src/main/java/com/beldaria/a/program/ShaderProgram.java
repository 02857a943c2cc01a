package com.beldaria.a.program;

import com.beldaria.gl.ShaderFactory;

public abstract class ShaderProgram {
    
    
    public int program;
    final int vertexShader;
    final int fragmentShader;
    
    /**
     * Subclasses query locations right after this, so linking happens here. attribs lists the
     * attribute names passed to the link.
     */
    public ShaderProgram(String vertexCode, String fragmentCode, String[] attribs) {
        this.fragmentShader = ShaderFactory.compileShader(35632, fragmentCode);
        this.vertexShader = ShaderFactory.compileShader(35633, vertexCode);
        this.program = ShaderFactory.linkProgram(this.vertexShader, this.fragmentShader, attribs);
    }
    
}
