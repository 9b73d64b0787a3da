package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Static access to the app's batch shaders. App installs the implementation in create() and
 * clears it in dispose().
 */
public class Shader {

    public interface IShader {
        ShaderProgram grayScale();

        ShaderProgram darken();

        ShaderProgram lighten();
    }

    private static IShader instance;

    public static void setInstance(IShader shader) {
        instance = shader;
    }

    public static ShaderProgram grayScale() {
        return instance.grayScale();
    }

    public static ShaderProgram darken() {
        return instance.darken();
    }

    public static ShaderProgram lighten() {
        return instance.lighten();
    }
}
