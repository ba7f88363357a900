/*
 * Overlays a bitmap from a subclass on each frame that XMovieFilter draws. On each filter call it
 * asks shouldUpdate whether to upload getBitmap() into the texture it holds. It then draws that
 * texture across the whole viewport, using the program, texture coordinates and blending that the
 * base class set up.
 */
package com.pelveren.media2.watermark.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import unnamed.GlUtil;

public abstract class XBitmapFilter extends XMovieFilter {
    private FloatBuffer quadVertexBuffer = null;
    /**
     * -1 means no texture has been uploaded; filter draws nothing while it holds.
     */
    private int textureId = -1;
    private float[] quadCoords = new float[] {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };

    public XBitmapFilter() {
        // The buffer is direct and in native order so GL can read it; 4 bytes per float gives 32
        // bytes for the 8 coordinates.
        quadVertexBuffer = ByteBuffer.allocateDirect(4 * quadCoords.length)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(quadCoords);
        quadVertexBuffer.position(0);
    }

    public abstract Bitmap getBitmap();

    public abstract boolean shouldUpdate(long currentTimeUs);

    @Override
    public void init(int width, int height) {
        super.init(width, height);
    }

    private boolean updateBitmapTexture(long currentTimeUs) {
        if (!shouldUpdate(currentTimeUs)) {
            return false;
        }
        textureId = GlUtil.loadTexture(getBitmap(), textureId, false);

        return textureId != -1;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (textureId != -1) {
            int[] textures = new int[1];
            textures[0] = textureId;
            GLES20.glDeleteTextures(1, textures, 0);
            // Resetting to -1 makes filter skip drawing and stops a second destroy from deleting
            // the texture again.
            textureId = -1;
        }
    }

    @Override
    public final void filter(long currentTimeUs) {
        super.filter(currentTimeUs);
        // The result is not needed here: when shouldUpdate declines, textureId keeps the last
        // upload and that bitmap is drawn again.
        updateBitmapTexture(currentTimeUs);
        if (textureId == -1) {
            return;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glEnableVertexAttribArray(vertexPositionLocation);
        // Stride 8 is two 4-byte floats. The texture-coordinate array is still enabled and still
        // points at the base textureBuffer, because draw calls filter before disabling it.
        GLES20.glVertexAttribPointer(vertexPositionLocation, 2, GLES20.GL_FLOAT, false, 8, quadVertexBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
