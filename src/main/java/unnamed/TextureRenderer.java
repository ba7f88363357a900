/*
 * Owns the GL objects for one copy pass and runs it in stages: setup compiles the pass-through
 * program, creates the external input texture, an RGBA output texture of the given size and a
 * frame buffer with that output attached; beginFrame draws one full-viewport quad from the input
 * into the frame buffer; endFrame unbinds everything so later drawing goes to the window surface.
 * Every call must run on the thread whose GL context is current, and getInputTextureId only
 * returns a usable id after setup. release deletes the objects and resets the ids to -1.
 */
package unnamed;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the decoder's external (SurfaceTexture) texture into a plain 2D texture through a frame
 * buffer, with the picture's top row in the texture's row 0 (the way XMovieFilter reads it).
 * SurfaceTexture's usual transform (a vertical flip) is assumed.
 */
public class TextureRenderer {

    /**
     * Passes positions through unchanged and hands each corner's texture coordinate to the
     * fragment stage.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec2 texCoord;\n" +
            "varying vec2 coord;\n" +
            "void main() {\n" +
            "    coord = texCoord;\n" +
            "    gl_Position = position;\n" +
            "}\n";
    /**
     * Sampling an external texture needs the OES extension directive and the samplerExternalOES
     * type; a plain sampler2D cannot read it.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 coord;\n" +
            "uniform samplerExternalOES sampler;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sampler, coord);\n" +
            "}\n";
    /**
     * Corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right), covering
     * the whole viewport in clip space.
     */
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** Buffer coordinates: with the flip undone, frame buffer row 0 takes the picture's top row. */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * Size of the output texture and of the viewport used while drawing into it.
     */
    private int width;
    private int height;
    /**
     * -1 marks an object not yet created; release tests frameBufferId for that.
     */
    private int inputTextureId = -1;
    private int outputTextureId = -1;
    private int frameBufferId = -1;
    private int program;
    private int positionLocation;
    private int texCoordLocation;
    private FloatBuffer positionBuffer;
    private FloatBuffer texCoordBuffer;

    public void setup(int width, int height) {
        this.width = width;
        this.height = height;
        positionBuffer = floatBuffer(POSITIONS);
        texCoordBuffer = floatBuffer(TEX_COORDS);
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        // Attribute locations are looked up once here and reused every frame.
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "texCoord");

        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        // External textures only accept clamp-to-edge wrapping and no mipmaps, so the same linear,
        // clamped settings are applied to both textures.
        setLinearClamp(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        int[] output = new int[1];
        GLES20.glGenTextures(1, output, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, output[0]);
        // A null data pointer allocates width × height RGBA storage without filling it; each
        // beginFrame overwrites all of it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        setLinearClamp(GLES20.GL_TEXTURE_2D);

        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        // Attaching the output texture as colour attachment 0 makes draws into this frame buffer
        // land in that texture.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, output[0], 0);
        // Both bindings are reset so setup leaves no frame buffer or 2D texture bound for other
        // code.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        frameBufferId = frameBuffer[0];
        outputTextureId = output[0];
        inputTextureId = ids[0];
    }

    /** Linear filtering and edge clamping for the texture bound to target. */
    private static void setLinearClamp(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, in native byte order as GL expects for client-side arrays.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(values);
        // put advances the position; rewinding to 0 makes GL read from the first value.
        buffer.position(0);
        return buffer;
    }

    /** The external texture the decoder's SurfaceTexture is built on; -1 until setup. */
    public int getInputTextureId() {
        return inputTextureId;
    }

    /** The 2D texture the last frame was drawn into. */
    public int getOutputTextureId() {
        return outputTextureId;
    }

    /** Draws the latched decoder frame into the output texture. */
    public void beginFrame() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        // The viewport must match the output texture, not the window, or the frame would fill only
        // part of it.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTextureId);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Two floats per vertex with an 8-byte stride, read straight from the direct buffer.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, positionBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        // Four vertices as a triangle strip make two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Back to the window surface. */
    public void endFrame() {
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void release() {
        // Guarded so a second release, or one without setup, deletes nothing.
        if (frameBufferId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            GLES20.glDeleteTextures(2, new int[]{inputTextureId, outputTextureId}, 0);
            GLES20.glDeleteProgram(program);
        }
        frameBufferId = inputTextureId = outputTextureId = -1;
    }
}
