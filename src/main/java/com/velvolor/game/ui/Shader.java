/*
 * Static access point for named and preset shader programs. Each call delegates to the instance
 * passed to setInstance, so it must be set before any getter is used, or the call throws
 * NullPointerException.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class Shader{
    private static IShader instance;

    public static void setInstance(IShader instance){
        Shader.instance = instance;
    }

    public interface IShader {
        ShaderProgram get(String name);

        ShaderProgram grayScale();

        ShaderProgram darken();

        ShaderProgram lighten();
    }

    public static ShaderProgram get(String name){
        return instance.get(name);
    }

    public static ShaderProgram grayScale(){
        return instance.grayScale();
    }

    public static ShaderProgram darken(){
        return instance.darken();
    }

    public static ShaderProgram lighten(){
        return instance.lighten();
    }
}
