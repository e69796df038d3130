/*
 * Builds recolouring ShaderPrograms for SpriteBatch drawing: one shared vertex shader plus a
 * fragment shader that multiplies the vertex colour by the texel and then applies a named colour
 * rule. get looks the name up in the rule table, compiles the program on its first request and
 * caches it in this instance, so later calls return the same program. The three named methods are
 * shortcuts for get.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * SpriteBatch-compatible programs that recolour what the batch draws. Each is
 * compiled when first asked for (a GL context is needed) and kept.
 */
public class ShaderImpl implements Shader.IShader {
    /**
     * Attribute names come from ShaderProgram's constants so that they match SpriteBatch's mesh.
     * The 255/254 alpha factor is the same one SpriteBatch's default shader uses, restoring the
     * alpha lost when the colour is packed into a float.
     */
    private static final String VERTEX = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
            + "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
            + "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "  v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
            + "  v_color.a = v_color.a * (255.0/254.0);\n"
            + "  v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "  gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
            + "}\n";

    private static final Map<String, String> COLOUR_RULES = new HashMap<>();

    static {
        // Uses the Rec. 601 luma weights, which sum to 1, so white stays white and pure red
        // becomes 0.299 grey.
        COLOUR_RULES.put("grayScale", "c.rgb = vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114)));");
        // Scales each channel by 0.7: 0.5 becomes 0.35.
        COLOUR_RULES.put("darken", "c.rgb *= 0.7;");
        // Moves each channel 30% of the way to 1: 0.5 becomes 0.65.
        COLOUR_RULES.put("lighten", "c.rgb += (1.0 - c.rgb) * 0.3;");
    }

    private final Map<String, ShaderProgram> programs = new HashMap<>();

    @Override
    public ShaderProgram get(String name) {
        ShaderProgram program = programs.get(name);
        String rule = COLOUR_RULES.get(name);
        // A name with no rule and no cached program falls through and returns null.
        if (program == null && rule != null) {
            program = new ShaderProgram(VERTEX, "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
                    + "varying vec4 v_color;\n"
                    + "varying vec2 v_texCoords;\n"
                    + "uniform sampler2D u_texture;\n"
                    + "void main() {\n"
                    + "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
                    + "  " + rule + "\n"
                    + "  gl_FragColor = c;\n"
                    + "}\n");
            // A program that fails to compile throws with the GL log and is not cached, so the
            // next call compiles again.
            if (!program.isCompiled()) throw new GdxRuntimeException("Error compiling shader " + name + ": " + program.getLog());
            programs.put(name, program);
        }
        return program;
    }

    @Override
    public ShaderProgram grayScale() {
        return get("grayScale");
    }

    @Override
    public ShaderProgram darken() {
        return get("darken");
    }

    @Override
    public ShaderProgram lighten() {
        return get("lighten");
    }
}
