/*
 * Re-encodes the movie at the input path into the output path, letting an XMovieFilter draw onto
 * every decoded video frame on the way. XMovieDecoder decodes the input and calls back through
 * decoderListener. It renders frames into the surface from getSurface, which is the muxer's input
 * surface, and passes audio samples straight to AudioVideoMuxer. Decoder and muxer results become
 * messages on handler, so WaterMarkProcessListener callbacks run on the looper thread picked in
 * the constructor. onPrepared follows a successful muxer prepare, and onComplete follows the
 * muxer's onFinished.
 */
package com.pelveren.media2.watermark;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.media2.watermark.decode.XMovieDecoder;
import com.pelveren.media2.watermark.filter.XMovieFilter;

import unnamed.AudioVideoMuxer;

public class XWaterMark {

    static {
        // Loaded when the class is initialised, before the constructor can create the decoder and
        // muxer.
        System.loadLibrary("watermark");
    }

    /**
     * Message codes posted to handler; MSG_ERROR carries the error type in arg1 and the detail in
     * arg2.
     */
    private static final int MSG_PREPARED = 0;
    private static final int MSG_COMPLETE = 1;
    private static final int MSG_ERROR = 2;

    private String inputPath;
    private String outputPath;

    private WaterMarkProcessListener listener;
    private WaterMarkHandler handler = null;

    private XMovieDecoder decoder;
    private AudioVideoMuxer muxer;
    private XMovieFilter filter;

    /**
     * Callbacks arrive on different threads. getSurface, onSize, onDraw, onFrameTimestamp and
     * onDestroy come from the decoder's render thread, and onConfigure, onComplete and onError
     * come from the decoder's event handler. Listener results are therefore posted to handler
     * rather than called directly.
     */
    private XMovieDecoder.DecoderListener decoderListener = new XMovieDecoder.DecoderListener() {
        @Override
        public Surface getSurface() {
            // The render thread wraps this in an EGL window surface, so each swapped frame goes
            // into the muxer's input; null makes it fall back to an offscreen pbuffer.
            return muxer == null ? null : muxer.getInputSurface();
        }

        @Override
        public void onSize(int width, int height) {
            if (filter != null) {
                // Called after the render thread's GL context is current and its renderer is set
                // up at the video size, so the filter can create GL resources here.
                filter.init(width, height);
            }
        }

        @Override
        public void onRenderTimestamp(long presentationTime) {
        }

        @Override
        public void onDraw(int textureId, long timeStampMillis) {
            if (filter != null) {
                // -1 is the decoder's end-of-stream marker, so such calls draw nothing.
                if (timeStampMillis != -1L) {
                    filter.draw(textureId, timeStampMillis);
                }
            }
        }

        @Override
        public void onAudioSamples(byte[] samples, int bytes, long presentationTime) {
            if (muxer != null) {
                muxer.writeAudioSamples(samples, bytes, presentationTime);
            }
        }

        @Override
        public void onFrameTimestamp(long presentationTime) {
            if (muxer != null) {
                // The render thread sends -1 once decoded video reaches end of stream, and the
                // encoder is signalled before the final drain. Any other value follows a buffer
                // swap and drains the frame just submitted.
                if (presentationTime == -1L) {
                    muxer.signalVideoEndOfStream();
                }
                muxer.drainVideoEncoder(presentationTime);
            }
        }

        @Override
        public void onConfigure(XMovieDecoder decoder) {
            if (muxer != null) {
                // The muxer is configured from the decoder's stream properties. A nonzero result
                // is reported as an error with type 0 and the result as detail; zero leads to
                // onPrepared.
                int result = muxer.prepare(
                        decoder.getCodecName(),
                        decoder.getAudioSampleRate(),
                        decoder.getAudioChannels(),
                        decoder.getAudioBitrate(),
                        decoder.getVideoWidth(),
                        decoder.getVideoHeight(),
                        decoder.getVideoFps(),
                        decoder.getVideoBitrate(),
                        decoder.getMovieDuration(),
                        outputPath);
                if (result != 0) {
                    if (handler != null) {
                        Message msg = handler.obtainMessage(MSG_ERROR, 0, result);
                        handler.sendMessage(msg);
                    }
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_PREPARED);
                    }
                }
            }
        }

        @Override
        public void onComplete(XMovieDecoder decoder) {
            Logger.t("Media2").info("media decode complete");
            // Only stops the decoder; the listener's onComplete comes from the muxer's onFinished
            // instead.
            decoder.stop();
        }

        @Override
        public void onError(XMovieDecoder decoder, int type, int arg) {
            Logger.t("Media2").error("decode error, event type: %d, detail: %d", type, arg);
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_ERROR, type, arg);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onDestroy() {
            if (filter != null) {
                // Sent by the render thread before it tears down its EGL context, so the filter
                // can free GL objects while the context is still current.
                filter.destroy();
            }
        }
    };

    private AudioVideoMuxer.Listener muxerListener = new AudioVideoMuxer.Listener() {
        @Override
        public void onFinished(AudioVideoMuxer audioVideoMuxer) {
            Logger.t("Media2").info("media muxer complete");
            // The muxer is stopped before MSG_COMPLETE is posted, so the listener hears of
            // completion after muxing has ended.
            audioVideoMuxer.stop();
            if (handler != null) {
                handler.sendEmptyMessage(MSG_COMPLETE);
            }
        }

        @Override
        public void onProgress(AudioVideoMuxer audioVideoMuxer, int type, int arg) {
            // Every progress event is logged and forwarded to the listener as MSG_ERROR with its
            // type and arg.
            Logger.t("Media2").error("muxer error, event type: %d, detail: %d", type, arg);
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_ERROR, type, arg);
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Inner class so it reads the outer listener field at delivery time; a listener set after an
     * event was posted still receives it.
     */
    public class WaterMarkHandler extends Handler {
        private XWaterMark watermark;

        public WaterMarkHandler(XWaterMark watermark, Looper looper) {
            super(looper);
            this.watermark = watermark;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PREPARED:
                    if (listener != null) {
                        listener.onPrepared(watermark);
                    }
                    break;
                case MSG_COMPLETE:
                    if (listener != null) {
                        listener.onComplete(watermark);
                    }
                    break;
                case MSG_ERROR:
                    if (listener != null) {
                        listener.onError(watermark, msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    Logger.t("Media2").error("unknow event type");
                    break;
            }
        }
    }

    public interface WaterMarkProcessListener {
        void onPrepared(XWaterMark watermark);
        void onComplete(XWaterMark watermark);
        void onError(XWaterMark watermark, int type, int arg);
    }

    /**
     * The handler uses the calling thread's looper, or the main looper when the caller has none,
     * and all listener callbacks run on that thread.
     */
    public XWaterMark() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            handler = new WaterMarkHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new WaterMarkHandler(this, looper);
        } else {
            handler = null;
        }
        decoder = new XMovieDecoder();
        decoder.setListener(decoderListener);
        muxer = new AudioVideoMuxer();
        muxer.setListener(muxerListener);
    }

    public float getProgress() {
        // -1 when no muxer exists, otherwise the muxer's own progress value.
        return muxer == null ? -1.0f : muxer.getProgress();
    }

    public void prepareAsync() {
        // A missing path makes this return with no callback at all, so neither onPrepared nor
        // onError follows.
        if (TextUtils.isEmpty(inputPath)) {
            return;
        }
        if (TextUtils.isEmpty(outputPath)) {
            return;
        }
        if (decoder != null) {
            decoder.prepareAsync();
        }
    }

    /**
     * handler is nulled after its queue is cleared, so events raised later by the decoder or muxer
     * are not delivered.
     */
    public void release() {
        if (muxer != null) {
            muxer.stop();
        }
        if (decoder != null) {
            decoder.release();
        }
        clearMessages();
        handler = null;
    }

    public void reset() {
        // Queued messages are removed first so an onPrepared, onComplete or onError from the old
        // run is not delivered after the reset.
        clearMessages();
        if (muxer != null) {
            muxer.stop();
        }
        if (decoder != null) {
            decoder.reset();
        }
    }

    public void setFilter(XMovieFilter filter) {
        if (filter == null) {
            // A null argument installs a default XMovieFilter. Before the first call, filter is
            // null and the frame callbacks skip filtering.
            filter = new XMovieFilter();
        }
        this.filter = filter;
    }

    public void setInput(String inputPath) {
        this.inputPath = inputPath;
        // The path reaches the decoder at once, while outputPath is only read when the decoder
        // configures the muxer.
        decoder.setSource(inputPath);
    }

    public void setOutput(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setWaterMarkProcessListener(WaterMarkProcessListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (decoder != null) {
            decoder.start();
        }
    }

    public void stop() {
        // Same steps as reset, but the decoder is stopped instead of reset.
        clearMessages();
        if (muxer != null) {
            muxer.stop();
        }
        if (decoder != null) {
            decoder.stop();
        }
    }

    private void clearMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private static boolean isSupported(int format, String codecName) {
        return true;
    }
}
