/*
 * Renders an input GL texture as a full-viewport quad with a pass-through texture shader, then
 * gives subclasses a hook to draw over it. init must run first: it stores the viewport size, sizes
 * the pixel read buffer, turns on alpha blending, compiles the program and looks up its locations.
 * draw then sets the shared program and vertex state, draws, calls filter and unbinds.
 * writePixelToFile reads the drawn frame back and saves it as a JPEG under external storage.
 */
package com.pelveren.media2.watermark.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Environment;

import com.pelveren.android.base.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import unnamed.GlUtil;

public class XMovieFilter {

    /**
     * Passes the position through unchanged and hands the texture coordinate to the fragment
     * shader, which samples the bound texture at it.
     */
    private final String vertexShaderSource =
            "attribute vec4 vertexPosition;\n" +
                    "attribute vec2 texturePosition;\n" +
                    "varying vec2 sharedTexturePosition;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    sharedTexturePosition = texturePosition;\n" +
                    "    gl_Position = vertexPosition;\n" +
                    "}\n";

    private final String fragmentShaderSource =
            "precision mediump float;\n" +
                    "varying vec2 sharedTexturePosition;\n" +
                    "uniform sampler2D sampler2DObject;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(sampler2DObject, sharedTexturePosition);\n" +
                    "}\n";

    /**
     * Corners are in triangle-strip order, so (-1,-1),(1,-1),(-1,1) and (1,-1),(-1,1),(1,1) form
     * two triangles that cover the whole clip square.
     */
    private final float[] vertexCoords = new float[] {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };

    /**
     * These pair with vertexCoords by index. t is 1 at the bottom edge (y=-1) and 0 at the top, so
     * texture row 0 lands at the top of the viewport.
     */
    private final float[] textureCoords = new float[] {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    public FloatBuffer vertexBuffer = null;
    public FloatBuffer textureBuffer = null;

    private int programId;
    /**
     * XBitmapFilter uses this location to feed its own quad to the same program.
     */
    public int vertexPositionLocation;
    public int texturePositionLocation;
    private int samplerLocation;

    private int width = 0;
    private int height = 0;
    private ByteBuffer pixelBuffer;

    public XMovieFilter() {
        // 4 * 8 is eight floats of four bytes each.
        vertexBuffer = ByteBuffer.allocateDirect(4 * 8)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexCoords);
        vertexBuffer.position(0);
        textureBuffer = ByteBuffer.allocateDirect(4 * 8)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(textureCoords);
        textureBuffer.position(0);
    }

    public void draw(int textureId, long currentTimeUs) {
        // Uses the size stored by init; before init both values are 0.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        GLES20.glUseProgram(programId);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glEnableVertexAttribArray(vertexPositionLocation);
        GLES20.glVertexAttribPointer(vertexPositionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);

        GLES20.glEnableVertexAttribArray(texturePositionLocation);
        GLES20.glVertexAttribPointer(texturePositionLocation, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Runs while the program, the texture-coordinate array and blending are still active, so
        // subclass overlays draw with the same state. Moving it after the disables below would
        // leave texturePosition with no bound array.
        filter(currentTimeUs);

        GLES20.glDisableVertexAttribArray(vertexPositionLocation);
        GLES20.glDisableVertexAttribArray(texturePositionLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        // Four bytes per pixel, matching the GL_RGBA/GL_UNSIGNED_BYTE read in writePixelToFile.
        pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);

        GLES20.glEnable(GLES20.GL_BLEND);
        // The result is src*srcAlpha + dst*(1-srcAlpha), so a pixel with alpha 0.25 adds a quarter
        // of its colour over what draw already put down.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        programId = GlUtil.createProgram(vertexShaderSource, fragmentShaderSource);
        // On failure the attribute and sampler lookups are skipped, leaving them at their default
        // of 0.
        if (programId == 0) {
            Logger.t("Media2").error("filter: create program failed");
            return;
        }
        vertexPositionLocation = GLES20.glGetAttribLocation(programId, "vertexPosition");
        texturePositionLocation = GLES20.glGetAttribLocation(programId, "texturePosition");
        samplerLocation = GLES20.glGetUniformLocation(programId, "sampler2DObject");
    }

    /**
     * Called by draw after the base quad. It is empty here, so a plain XMovieFilter only copies
     * the input texture.
     */
    public void filter(long currentTimeUs) {

    }

    public void writePixelToFile(int index) {

        long start = System.currentTimeMillis();
        // Reads width * height * 4 bytes, e.g. 1280x720 gives 3,686,400, the size init gives
        // pixelBuffer.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        Logger.t("Media2").error("read pixels cost time: %d", (System.currentTimeMillis() - start));

        // 写到文件
        File file = new File(Environment.getExternalStorageDirectory(), "Download/Pixels/img" + index + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            start = System.currentTimeMillis();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Logger.t("Media2").info("createBitmap cost time: %d" + (System.currentTimeMillis() - start));
            bmp.copyPixelsFromBuffer(pixelBuffer);
            Logger.t("Media2").info("copyPixels cost time: %d" + (System.currentTimeMillis() - start));
            // Quality 10 on the 0–100 JPEG scale.
            bmp.compress(Bitmap.CompressFormat.JPEG, 10, fos);
            Logger.t("Media2").info("compress cost time: %d" + (System.currentTimeMillis() - start));
            fos.flush();
            bmp.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream on both the success and the exception paths.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.t("Media2").error("write bitmap cost time: %d", (System.currentTimeMillis() - start));

        // Resets position and limit so the next read starts at the beginning of the buffer.
        pixelBuffer.clear();

    }

    public void destroy() {

    }
}
