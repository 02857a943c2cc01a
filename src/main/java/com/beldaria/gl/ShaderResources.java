package com.beldaria.gl;

import com.beldaria.geomaster.R;

/**
 * The shader sources kept as raw resources.
 */
public final class ShaderResources {
    public static final class Raw {
        public static final int tex_vs = R.raw.tex_vs;
        public static final int tex_fs = R.raw.tex_fs;
    }
}
