/*
 * OpenGL ES helpers for ImageRenderer: builds a shader program, gives an identity matrix, turns a
 * GL error into an exception and binds a texture to a sampler. Must be called on a thread with a
 * current GL context.
 */
package com.fenriro.sdk.internal.gl;

import android.opengl.GLES11Ext;
import android.opengl.Matrix;

import static android.opengl.GLES20.*;

public class GlUtils {

    /**
     * Compiles both shaders and links them into a program; a compile or link failure throws a
     * RuntimeException with GL's info log.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GL_FRAGMENT_SHADER, fragmentSource);
        int program = glCreateProgram();
        glAttachShader(program, vertexShader);
        glAttachShader(program, fragmentShader);
        glLinkProgram(program);
        // The program keeps the shaders; they are freed with it.
        glDeleteShader(vertexShader);
        glDeleteShader(fragmentShader);
        int[] status = new int[1];
        glGetProgramiv(program, GL_LINK_STATUS, status, 0);
        if (status[0] != GL_TRUE) {
            String log = glGetProgramInfoLog(program);
            glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] != GL_TRUE) {
            String log = glGetShaderInfoLog(shader);
            glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    public static float[] getIdentityMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    public static void checkGlError(String op) {
        int error = glGetError();
        if (error != GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Binds the texture to texture unit {@code unit} and points the sampler uniform at that unit.
     */
    public static void setupSampler(int unit, int uniformLocation, int textureId, boolean external) {
        glActiveTexture(GL_TEXTURE0 + unit);
        glBindTexture(external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GL_TEXTURE_2D, textureId);
        glUniform1i(uniformLocation, unit);
    }
}
