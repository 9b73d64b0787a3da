/*
 * Provides three batch shaders that share one vertex shader and one fragment template. The
 * template's %s is filled with an RGB expression before compiling, and the sampled alpha is kept
 * as it is. Each getter compiles its program the first time it is called and returns that same
 * instance on every later call.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Batch shaders that recolour what they draw: grey, darker or lighter. Each is compiled on first
 * use, on the GL thread.
 */
public class ShaderImpl implements Shader.IShader {

    public static final String VERTEX = "attribute vec4 a_position;\n"
            + "attribute vec4 a_color;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "    v_color = a_color;\n"
            + "    v_texCoords = a_texCoord0;\n"
            + "    gl_Position = u_projTrans * a_position;\n"
            + "}\n";

    /**
     * The %s receives a vec3 expression over c, which is the vertex tint times the texture sample.
     */
    private static final String FRAGMENT = "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "void main() {\n"
            + "    vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
            + "    gl_FragColor = vec4(%s, c.a);\n"
            + "}\n";

    private ShaderProgram grayScale, darken, lighten;

    @Override
    public ShaderProgram grayScale() {
        if (grayScale == null) {
            // Luminance weights: a pure red pixel (1, 0, 0) becomes 0.299 in every channel.
            grayScale = create("vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114)))");
        }
        return grayScale;
    }

    @Override
    public ShaderProgram darken() {
        if (darken == null) {
            darken = create("c.rgb * 0.7");
        }
        return darken;
    }

    @Override
    public ShaderProgram lighten() {
        if (lighten == null) {
            // The min clamps bright colours, so a channel of 0.9 gives 1.17 and is cut to 1.0.
            lighten = create("min(c.rgb * 1.3, 1.0)");
        }
        return lighten;
    }

    private static ShaderProgram create(String rgb) {
        return new ShaderProgram(VERTEX, String.format(FRAGMENT, rgb));
    }
}
