/*
 * Draws an android.media.Image holding YUV 4:2:0 planes as an RGB quad that fills the viewport,
 * using OpenGL ES. The constructor must run on a thread with a current GL context, and that
 * context must support ES 3.0 because draw sets GL_UNPACK_ROW_LENGTH. It fills three vertex
 * buffers, builds the shader program, caches its attribute and uniform locations and creates three
 * textures. Every draw call uploads the Y, U and V planes into those textures again, then renders
 * the quad while the fragment shader converts each sample with the BT.709 rows passed as uniforms.
 */
package com.fenriro.sdk.internal.gl;

import android.media.Image;
import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class ImageRenderer {

    /**
     * Texture coordinates as (u, v) pairs, matched by index to RECTANGLE_VERTEX, so the corner
     * (-1, -1) samples (0, 0).
     */
    private static final float[] RECTANGLE_TEXTURE_UV = new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] RECTANGLE_TEXTURE_UV_SWAP = new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Four x, y, z corners in triangle-strip order covering clip space from -1 to 1, so two
     * triangles fill the viewport.
     */
    private static final float[] RECTANGLE_VERTEX = new float[]{-1.f, -1.f, 0f, 1.f, -1.f, 0f, -1.f, 1.f, 0f, 1.f, 1.f, 0f};

    // BT.709 full-range YUV to RGB conversion, one vec4 (Y, U, V coefficients and offset) per output channel
    private static final float[] MAT_CVT_FROM_BT709_FULL_RANGE_TO_RGB = {
            1f, 0f, 1.5748f, -0.7904878f,
            1f, -0.18732427f, -0.46812427f, 0.32900947f,
            1f, 1.8556f, 0f, -0.93143845f,
    };

    private static final String SHADER_VERTEX = "uniform mat4 uTextureMatrix;\n" +
            "uniform mat4 uVertexMatrix;\n" +
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texCoord;\n" +
            "varying vec2 v_texCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uVertexMatrix * a_position;\n" +
            "  vec4 texCoord = vec4(a_texCoord, 0.0, 1.0);\n" +
            "  v_texCoord = (uTextureMatrix * texCoord).xy;\n" +
            "}\n";

    /**
     * Each plane is sampled only through .r, which for GL_LUMINANCE and GL_LUMINANCE_ALPHA
     * textures is the first byte of each texel.
     */
    private static final String SHADER_FRAG_709_EN_FULL_RANGE =
            "precision highp float;\n" +
            "varying vec2 v_texCoord;\n" +
            "uniform sampler2D s_baseMapY;\n" +
            "uniform sampler2D s_baseMapCh1;\n" +
            "uniform sampler2D s_baseMapCh2;\n" +
            "uniform vec4 v_cvtR;\n" +
            "uniform vec4 v_cvtG;\n" +
            "uniform vec4 v_cvtB;\n" +
            "void main() {\n" +
            "  float y = texture2D(s_baseMapY, v_texCoord).r;\n" +
            "  float tu = texture2D(s_baseMapCh1, v_texCoord).r;\n" +
            "  float tv = texture2D(s_baseMapCh2, v_texCoord).r;\n" +
            "  vec3 yuv = vec3(y, tu, tv); \n" +
            "  vec3 rgb = vec3 (\n" +
            "    dot(yuv, v_cvtR.xyz) + v_cvtR.w, \n" +
            "    dot(yuv, v_cvtG.xyz) + v_cvtG.w, \n" +
            "    dot(yuv, v_cvtB.xyz) + v_cvtB.w); \n" +
            "  gl_FragColor = vec4(rgb, 1.0);\n" +
            "}\n";

    /**
     * GL reads the raw memory, so the buffer is direct and in native byte order at 4 bytes per
     * float; rewind puts the position back at 0 so GL reads from the first float.
     */
    private static final FloatBuffer createFloatBuffer(final float[] data) {
        final ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
        bb.order(ByteOrder.nativeOrder());
        final FloatBuffer fb = bb.asFloatBuffer();
        fb.put(data);
        fb.rewind();
        return fb;
    }

    /**
     * Leaves the buffer bound to GL_ARRAY_BUFFER; draw binds each buffer again before using it.
     */
    public static void loadBufferData(final int bufferId, final float[] data) {
        final FloatBuffer floatBuffer = createFloatBuffer(data);
        glBindBuffer(GL_ARRAY_BUFFER, bufferId);
        glBufferData(GL_ARRAY_BUFFER, 4 * data.length, floatBuffer, GL_STATIC_DRAW);
    }

    /**
     * Only names the textures and sets linear filtering with edge clamping; no storage is
     * allocated here, because draw sizes each texture through glTexImage2D on every call.
     */
    public static void makeTextures(final int[] textures) {
        glGenTextures(textures.length, textures, 0);
        for (int textureId : textures) {
            // A generated name of 0 means generation failed, so the constructor aborts with a
            // RuntimeException.
            if (textureId == 0) {
                throw new RuntimeException("Error loading texture.");
            }

            glBindTexture(GL_TEXTURE_2D, textureId);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        }
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    /**
     * Locations are looked up once in the constructor and reused on every draw call.
     */
    private final int mAttributePosition;
    private final int mAttributeTextureCoord;

    private final int mUniformVertexMatrix;
    private final int mUniformTextureMatrix;

    private final int mUniformSamplerY;
    private final int mUniformSamplerCh1;
    private final int mUniformSamplerCh2;

    private final int mUniformCvtR;
    private final int mUniformCvtG;
    private final int mUniformCvtB;

    /**
     * Index 0 holds the Y plane, 1 the first chroma plane and 2 the second.
     */
    private final int[] mTextures = new int[3];
    /**
     * Index 0 holds the positions, 1 the texture coordinates and 2 the vertically flipped texture
     * coordinates.
     */
    private final int[] mVBO = new int[3];
    protected final int mProgramHandle;

    private final float[] mIdentity;

    public ImageRenderer() {
        glGenBuffers(3, mVBO, 0);

        loadBufferData(mVBO[0], RECTANGLE_VERTEX);
        loadBufferData(mVBO[1], RECTANGLE_TEXTURE_UV);
        loadBufferData(mVBO[2], RECTANGLE_TEXTURE_UV_SWAP);

        mProgramHandle = GlUtils.loadProgram(SHADER_VERTEX, SHADER_FRAG_709_EN_FULL_RANGE);

        mAttributePosition = glGetAttribLocation(mProgramHandle, "a_position");
        mAttributeTextureCoord = glGetAttribLocation(mProgramHandle, "a_texCoord");

        mUniformVertexMatrix = glGetUniformLocation(mProgramHandle, "uVertexMatrix");
        mUniformTextureMatrix = glGetUniformLocation(mProgramHandle, "uTextureMatrix");

        mUniformSamplerY = glGetUniformLocation(mProgramHandle, "s_baseMapY");
        mUniformSamplerCh1 = glGetUniformLocation(mProgramHandle, "s_baseMapCh1");
        mUniformSamplerCh2 = glGetUniformLocation(mProgramHandle, "s_baseMapCh2");

        mUniformCvtR = glGetUniformLocation(mProgramHandle, "v_cvtR");
        mUniformCvtG = glGetUniformLocation(mProgramHandle, "v_cvtG");
        mUniformCvtB = glGetUniformLocation(mProgramHandle, "v_cvtB");

        mIdentity = GlUtils.getIdentityMatrix();

        makeTextures(mTextures);

        GlUtils.checkGlError("LOAD");
    }

    public void draw(Image image) {
        Image.Plane plane = image.getPlanes()[0]; //Y
        glBindTexture(GL_TEXTURE_2D, mTextures[0]);
        // Row length is counted in texels. A one-byte luminance texel makes rowStride equal to it,
        // so with width 1280 and rowStride 1344 the 64 padding bytes at the end of each row are
        // skipped.
        GLES30.glPixelStorei(GLES30.GL_UNPACK_ROW_LENGTH, plane.getRowStride());
        glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, image.getWidth(), image.getHeight(), 0, GL_LUMINANCE,
                GL_UNSIGNED_BYTE, plane.getBuffer().position(0));

        // Planes 1 and 2 are the chroma planes at half width and half height; integer division
        // gives a width of 1281 a chroma width of 640.
        for (int i = 1; i < 3; i++) {
            Image.Plane uvPlane = image.getPlanes()[i];

            // A pixel stride of 2 means the U and V bytes interleave. GL_LUMINANCE_ALPHA then
            // packs two bytes per texel, and each plane's buffer starts on its own channel, so .r
            // reads the right component.
            int format = uvPlane.getPixelStride() == 1 ? GLES30.GL_LUMINANCE : GLES30.GL_LUMINANCE_ALPHA;
            // Interleaved rows must be expressed in two-byte texels, so a rowStride of 1280 with
            // pixelStride 2 gives a row length of 640.
            int rowStride = uvPlane.getPixelStride() == 1 ? uvPlane.getRowStride() : uvPlane.getRowStride() / uvPlane.getPixelStride();
            glBindTexture(GL_TEXTURE_2D, mTextures[i]);
            GLES30.glPixelStorei(GLES30.GL_UNPACK_ROW_LENGTH, rowStride);
            glTexImage2D(GL_TEXTURE_2D, 0, format, image.getWidth() / 2, image.getHeight() / 2, 0, format,
                    GL_UNSIGNED_BYTE, uvPlane.getBuffer().position(0));
        }

        /*--------- DRAWING STARTS HERE ---------*/
        glUseProgram(mProgramHandle);

        glBindBuffer(GL_ARRAY_BUFFER, mVBO[0]);
        // The stride of 12 bytes is three floats per vertex.
        glVertexAttribPointer(mAttributePosition, 3, GL_FLOAT, false, 3 * 4, 0);//4 bytes per float
        glEnableVertexAttribArray(mAttributePosition);

        // Texture coordinates
        glBindBuffer(GL_ARRAY_BUFFER, mVBO[1]);
        glVertexAttribPointer(mAttributeTextureCoord, 2, GL_FLOAT, false, 2 * 4, 0);
        glEnableVertexAttribArray(mAttributeTextureCoord);

        // Vertex transformation matrix.
        glUniformMatrix4fv(mUniformVertexMatrix, 1, false, mIdentity, 0);
        // Texture transformation matrix.
        glUniformMatrix4fv(mUniformTextureMatrix, 1, false, mIdentity, 0);

        // Texture units 0 to 2 carry the Y, first chroma and second chroma planes, in the order
        // the shader's samplers expect.
        GlUtils.setupSampler(0, mUniformSamplerY, mTextures[0], false);
        GlUtils.setupSampler(1, mUniformSamplerCh1, mTextures[1], false);
        GlUtils.setupSampler(2, mUniformSamplerCh2, mTextures[2], false);

        // Offsets 0, 4 and 8 pick the R, G and B rows of the four-float conversion table.
        glUniform4fv(mUniformCvtR, 1, MAT_CVT_FROM_BT709_FULL_RANGE_TO_RGB, 0);
        glUniform4fv(mUniformCvtG, 1, MAT_CVT_FROM_BT709_FULL_RANGE_TO_RGB, 4);
        glUniform4fv(mUniformCvtB, 1, MAT_CVT_FROM_BT709_FULL_RANGE_TO_RGB, 8);

        // Four strip vertices form the two triangles of the quad.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

        // Attributes, the array buffer and the program are reset so later GL code starts from
        // unbound state.
        glDisableVertexAttribArray(mAttributePosition);
        glDisableVertexAttribArray(mAttributeTextureCoord);
        glBindBuffer(GL_ARRAY_BUFFER, 0);

        glUseProgram(0);

    }
}
