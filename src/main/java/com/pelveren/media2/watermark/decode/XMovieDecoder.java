/*
 * Java half of a movie decoder whose stream probing and control are native methods; video is
 * decoded here with MediaCodec, and audio samples are passed through to the listener.
 * startMovieDecoder starts a RenderThread and waits for its input texture, then builds a
 * SurfaceTexture on that texture and a MediaCodec that outputs into it. decodeVideoFrame queues
 * compressed frames. The render thread drains decoded buffers, draws each through TextureRenderer
 * into an EGL surface supplied by the listener, and reports size, draw and timestamp events to
 * DecoderListener. Configure, complete and error events go through DecoderHandler on a looper
 * thread, and completion is posted only after both audio and video have ended.
 */
package com.pelveren.media2.watermark.decode;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.pelveren.android.base.logger.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLSurface;

import unnamed.CodecUtils;
import unnamed.EglCore;
import unnamed.TextureRenderer;

public class XMovieDecoder {

    private static final int EVENT_PREPARED        = 100;
    private static final int EVENT_COMPLETED       = 101;
    private static final int EVENT_ERROR           = 102;
    private static final int EVENT_SEEK_COMPLETE   = 103;
    private static final int EVENT_BUFFERING_START = 104;
    private static final int EVENT_BUFFERING_END   = 105;
    private static final int EVENT_VIDEO_SIZE = 106;

    /**
     * checkSupport and startMovieDecoder return some of these codes, or zero on success.
     */
    private static final int ERROR_GENERAL = 200;
    private static final int ERROR_CODEC_UNSUPPORTED = 201;
    private static final int ERROR_RENDER_TEXTURE_TIMEOUT = 202;
    private static final int ERROR_RENDER_INTERRUPTED = 203;
    private static final int ERROR_DECODER_CREATE_FAILED = 204;
    private static final int ERROR_INVALID_SIZE = 205;
    private static final int ERROR_INVALID_STATE = 206;

    public static final int INVALID_VALUE = -1;
    /**
     * One millisecond, the wait used for every input and output buffer dequeue.
     */
    private static final long DEQUEUE_TIMEOUT_US = 1000L;

    /**
     * Message codes for DecoderHandler; only MSG_CONFIGURE, MSG_COMPLETE and MSG_ERROR are acted
     * on, others fall to the logged default.
     */
    private static final int MSG_CONFIGURE = 0;
    private static final int MSG_COMPLETE = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_FRAME = 3;
    private static final int MSG_RENDER = 4;
    private static final int MSG_DRAW = 5;
    private static final int MSG_TIMESTAMP = 6;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_STARTED = 2;

    /**
     * Null after release or when no looper exists; every post checks it first.
     */
    private DecoderHandler eventHandler = null;
    private DecoderListener listener;
    /**
     * Set to zero before n_setup; DecoderHandler drops every message while it reads zero.
     */
    private long mNativeContext;
    /**
     * Guards the check-and-set of audioEnded, because the audio path and the render thread can
     * both signal an end.
     */
    private final Object lock = new Object();
    /**
     * Set by whichever stream ends first and cleared by a successful startMovieDecoder.
     */
    private volatile boolean audioEnded;

    private RenderThread renderThread = null;
    /**
     * -1 until the render thread's renderer exists; startMovieDecoder waits for a real id before
     * creating the SurfaceTexture.
     */
    private int renderTextureId = -1;

    private String codecName;
    /**
     * Stored only by a successful checkSupport and used for the codec format, the pbuffer and the
     * renderer size.
     */
    private int videoWidth;
    private int videoHeight;

    // decode state
    private SurfaceTexture surfaceTexture = null;
    private Surface decodeSurface = null;
    private MediaFormat format = null;
    private MediaCodec codec = null;
    /**
     * Becomes true only after codec.start succeeds; the render thread idles until then.
     */
    private boolean codecStarted = false;
    private MediaCodec.BufferInfo bufferInfo = null;

    private boolean endOfInput = false;

    private native void n_setup();
    private native void n_set_source(String source);
    private native void n_prepare_async();
    private native void n_prepare();
    private native void n_start();
    private native void n_stop();
    private native void n_reset();
    private native void n_release();
    private native long n_get_movie_duration();
    private native int n_get_video_width();
    private native int n_get_video_height();
    private native String n_get_video_codecname();
    private native float n_get_video_fps();
    private native long n_get_video_bitrate();
    private native int n_get_audio_samplerate();
    private native int n_get_audio_nbchannels();
    private native long n_get_audio_bitrate();

    public interface DecoderListener {
        void onConfigure(XMovieDecoder decoder);
        void onComplete(XMovieDecoder decoder);
        void onError(XMovieDecoder decoder, int type, int arg);
        void onAudioSamples(byte[] samples, int size, long presentationTime);
        Surface getSurface();
        void onSize(int width, int height);
        void onDraw(int textureId, long presentationTime);
        void onRenderTimestamp(long presentationTime);
        void onFrameTimestamp(long presentationTime);
        void onDestroy();
    }

    /**
     * Both decoder and the outer instance refer to the same object, since the constructor passes
     * this. Listener callbacks run on the looper given here.
     */
    public class DecoderHandler extends Handler {
        private XMovieDecoder decoder;

        public DecoderHandler(XMovieDecoder decoder, Looper looper) {
            super(looper);
            this.decoder = decoder;
        }

        @Override
        public void handleMessage(Message msg) {
            if (getNativeContext(decoder) == 0) {
                Logger.t("Media2").warn("null reference of native context in event handler");
                return;
            }
            switch (msg.what) {
                case MSG_COMPLETE: {
                    forwardComplete(XMovieDecoder.this, decoder);
                    break;
                }
                case MSG_CONFIGURE: {
                    forwardConfigure(XMovieDecoder.this, decoder);
                    break;
                }
                case MSG_ERROR: {
                    forwardError(XMovieDecoder.this, decoder, msg.arg1, msg.arg2);
                    break;
                }
                default: {
                    Logger.t("Media2").warn("unknow event type");
                    break;
                }
            }
        }
    }

    /**
     * Returns the listener's target surface for rendered frames, or null when no listener is set,
     * which makes the render thread use a pbuffer.
     */
    private Surface requestSurface() {
        if (listener != null) {
            return listener.getSurface();
        }
        return null;
    }

    // caller thread: VideoDecodeRenderThread
    public static class RenderThread extends Thread {
        /**
         * Weak so the thread does not keep the decoder reachable; it is dropped in releaseRender.
         */
        private WeakReference<XMovieDecoder> decoderRef = null;
        private boolean initialized = false;
        /**
         * Written by requestStop from other threads and read by the run loop, hence volatile.
         */
        private volatile boolean finished = false;
        private EglCore eglCore = null;
        private EGLSurface eglSurface = null;
        private TextureRenderer textureRenderer = null;
        /**
         * Timestamp in microseconds of the last dequeued buffer; lastPresentationTime holds the
         * previous one for the ordering check.
         */
        private long presentationTime = -1L;
        private long lastPresentationTime = -1L;
        private boolean outputEos = false;
        private int outputIndex = -1;
        private long startTime = -1L;
        private int frameCount = 0;

        public RenderThread(XMovieDecoder decoder) {
            setName("VideoDecodeRenderThread");
            decoderRef = new WeakReference<>(decoder);
        }

        public static void signalStop(RenderThread renderThread) {
            renderThread.requestStop();
        }

        /**
         * Returns -1 until initRender has created the TextureRenderer; startMovieDecoder polls
         * this from its own thread.
         */
        public static int fetchTextureId(RenderThread renderThread) {
            return renderThread.getTextureId();
        }

        private void requestStop() {
            finished = true;
        }

        private int getTextureId() {
            if (textureRenderer == null) {
                return -1;
            }
            return textureRenderer.getInputTextureId();
        }

        /**
         * Runs on this thread so the EGL context is current here for all later GL work.
         */
        private void initRender() {
            if (initialized) {
                return;
            }
            // create eglCore
            eglCore = new EglCore();
            eglCore.initialize();

            // may be we do not have surface now, we create another dummy pbuffer surface here
            Surface decodeSurface = null;
            // requestSurface asks the listener, so the window surface targets whatever surface it
            // supplies.
            if (decoderRef.get() != null) {
                decodeSurface = getDecodeSurface(decoderRef.get());
            }
            // Without a target surface, an offscreen pbuffer of the video size keeps the context
            // usable.
            if (decodeSurface == null) {
                // config pbuffer spec
                eglSurface = eglCore.createPbufferSurface(
                        getDecoderWidth(decoderRef.get()),
                        getDecoderHeight(decoderRef.get()));
                Logger.t("Media2").info("create PbufferSurface");
            } else {
                // create window surface with no-null surface
                Logger.t("Media2").info("create WindowSurface");
                eglSurface = eglCore.createWindowSurface(decodeSurface);
            }
            // The context must be current before TextureRenderer.setup creates its GL objects.
            eglCore.makeCurrent(eglSurface);
            initialized = true;

            // create texture renderer
            textureRenderer = new TextureRenderer();
            textureRenderer.setup(
                    getDecoderWidth(decoderRef.get()),
                    getDecoderHeight(decoderRef.get()));

            // Reported after the renderer exists, so the listener can set up its own GL state at
            // the same dimensions.
            if (decoderRef.get() != null) {
                forwardSize(decoderRef.get(),
                        getDecoderWidth(decoderRef.get()), getDecoderHeight(decoderRef.get()));
            }
        }

        /**
         * The listener is told first, while the context is still current, so it can free its GL
         * resources. Then the renderer, surface and context are released in that order.
         */
        private void releaseRender() {
            if (decoderRef.get() != null) {
                notifyListenerDestroy(decoderRef.get());
            }
            // destroy texture renderer
            textureRenderer.release();
            textureRenderer = null;

            // destroy egl core
            if (eglCore != null) {
                // destroy egl surface
                if (eglSurface != null) {
                    // The surface is detached from the context before it is destroyed.
                    eglCore.makeNothingCurrent();
                    eglCore.releaseSurface(eglSurface);
                    eglSurface = null;
                }
                eglCore.release();
                eglCore = null;
            }

            decoderRef = null;
        }

        /**
         * updateTexImage latches the buffer just released by the codec into the input texture, and
         * the renderer draws it. The listener then draws on the output texture, and swapBuffers
         * submits the frame. Only then is the frame timestamp reported, so the consumer drains a
         * frame that was already submitted.
         */
        private void renderFrame() {
            getSurfaceTexture(decoderRef.get()).updateTexImage();
            textureRenderer.beginFrame();
            if (decoderRef.get() != null) {
                forwardRenderTimestamp(decoderRef.get(), presentationTime);
            }
            textureRenderer.endFrame();
            if (decoderRef.get() != null) {
                forwardDraw(decoderRef.get(), textureRenderer.getOutputTextureId(), presentationTime);
            }
            eglCore.swapBuffers(eglSurface);
            if (decoderRef.get() != null) {
                forwardFrameTimestamp(decoderRef.get(), presentationTime);
            }
        }

        @SuppressLint("WrongConstant")
        private void drainOutput() {
            // End of stream was seen on the previous pass. The thread reports -1 as the frame
            // timestamp, counts video as ended for completion, and stops the loop.
            if (outputEos) {
                Logger.t("Media2").info("video decode finish");
                if (decoderRef.get() != null) {
                    forwardFrameTimestamp(decoderRef.get(), -1L);
                }
                if (decoderRef.get() != null) {
                    forwardEndOfStream(decoderRef.get());
                }
                requestStop();
                return;
            }

            // Negative results, such as no buffer within 1 ms or a format change, are ignored; the
            // loop just calls again.
            if ((outputIndex = getCodec(decoderRef.get()).dequeueOutputBuffer(
                    getBufferInfo(decoderRef.get()), DEQUEUE_TIMEOUT_US)) >= 0) {
                presentationTime = getBufferInfo(decoderRef.get()).presentationTimeUs;
                // render=true sends the buffer to the SurfaceTexture even when the ordering check
                // below skips drawing it.
                getCodec(decoderRef.get()).releaseOutputBuffer(outputIndex, true);
                // The first frame seeds the reference, so it is always rendered.
                if (lastPresentationTime < 0L) {
                    lastPresentationTime = presentationTime;
                }
                // only frames that do not go back in time are rendered
                if (lastPresentationTime <= presentationTime) {
                    renderFrame();
                }
                // Updated even for skipped frames. With timestamps 0, 40000, 30000, 70000, the
                // 30000 frame is skipped but becomes the reference, so 70000 is still rendered.
                lastPresentationTime = presentationTime;
                // The EOS flag is acted on at the next call, after this buffer has been handled.
                if ((getBufferInfo(decoderRef.get()).flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputEos = true;
                    Logger.t("Media2").info("decode end of video stream!");
                }
            }
        }

        @Override
        public void run() {
            super.run();
            initRender();
            while (!finished) {
                // Before the codec starts there is nothing to drain, so it polls every 10 ms. Once
                // finished is set, the loop exits and releaseRender runs on this thread.
                if (decoderRef.get() != null && !isCodecStarted(decoderRef.get())) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    drainOutput();
                }
            }
            Logger.t("Media2").info("render thread exit success");
            releaseRender();
        }
    }

    public XMovieDecoder() {
        // initialize native callback handler
        Looper looper;
        // The handler uses the caller's looper, or the main looper when the caller has none; with
        // neither, posted events are dropped.
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new DecoderHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new DecoderHandler(this, looper);
        } else {
            eventHandler = null;
        }
        // native setup
        mNativeContext = 0;
        n_setup();
    }

    public long getMovieDuration() {
        return n_get_movie_duration();
    }

    public int getVideoWidth() {
        return n_get_video_width();
    }

    public int getVideoHeight() {
        return n_get_video_height();
    }

    /**
     * Set only by a successful checkSupport; null before that.
     */
    public String getCodecName() {
        return codecName;
    }

    public float getVideoFps() {
        return n_get_video_fps();
    }

    public long getVideoBitrate() {
        return n_get_video_bitrate();
    }

    public void prepare() {
        n_prepare();
    }

    public void prepareAsync() {
        n_prepare_async();
    }

    public void release() {
        // Pending messages are removed and the handler nulled first, so nothing more is posted or
        // delivered; the listener is dropped last.
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
            eventHandler = null;
        }
        n_release();
        listener = null;
    }

    public void reset() {
        n_reset();
    }

    public void start() {
        n_start();
    }

    public void stop() {
        n_stop();
    }

    public void setListener(DecoderListener listener) {
        this.listener = listener;
    }

    /**
     * what becomes the message code, so only values equal to MSG_CONFIGURE, MSG_COMPLETE or
     * MSG_ERROR reach the listener. For MSG_ERROR, arg1 and arg2 become the error type and detail.
     */
    public void postEventFromNative(int what, int arg1, int arg2, Object obj) {
        if (eventHandler != null) {
            Message m = eventHandler.obtainMessage(what, arg1, arg2, obj);
            eventHandler.sendMessage(m);
        }
    }

    public void setSource(String source) {
        n_set_source(source);
    }

    public int getAudioSampleRate() {
        return n_get_audio_samplerate();
    }

    public int getAudioChannels() {
        return n_get_audio_nbchannels();
    }

    public long getAudioBitrate() {
        return n_get_audio_bitrate();
    }

    private void onAudioSamples(byte[] buffer, int bytes, long presentationTime) {
        // A zero byte count marks the end of audio, and that empty call is still forwarded to the
        // listener.
        if (bytes == 0) {
            Logger.t("Media2").info("audio decode finish");
            signalAudioEnded();
        }
        dispatchAudioSamples(buffer, bytes, presentationTime);
    }

    // the second stream to finish posts the completion event
    private void signalAudioEnded() {
        // The first end sets the flag, and the second posts MSG_COMPLETE. For example, if audio
        // ends first, its call sets audioEnded, and the render thread's end of video then posts
        // the completion; the reverse order also gives one completion.
        synchronized (lock) {
            if (audioEnded) {
                if (eventHandler != null) {
                    Message m = eventHandler.obtainMessage(MSG_COMPLETE, 0, 0, null);
                    eventHandler.sendMessage(m);
                }
            } else {
                audioEnded = true;
            }
        }
    }

    private void dispatchComplete(XMovieDecoder decoder) {
        if (listener != null) {
            listener.onComplete(decoder);
        }
    }

    private void dispatchDestroy() {
        if (listener != null) {
            listener.onDestroy();
        }
    }

    private void dispatchConfigure(XMovieDecoder decoder) {
        if (listener != null) {
            listener.onConfigure(decoder);
        }
    }

    private void dispatchError(XMovieDecoder decoder, int type, int arg) {
        if (listener != null) {
            listener.onError(decoder, type, arg);
        }
    }

    private void dispatchAudioSamples(byte[] buffer, int bytes, long presentationTime) {
        if (listener != null) {
            listener.onAudioSamples(buffer, bytes, presentationTime);
        }
    }

    private void dispatchFrameTimestamp(long presentationTime) {
        if (listener != null) {
            listener.onFrameTimestamp(presentationTime);
        }
    }

    private void dispatchRenderTimestamp(long presentationTime) {
        if (listener != null) {
            listener.onRenderTimestamp(presentationTime);
        }
    }

    private void dispatchDraw(int textureId, long presentationTime) {
        if (listener != null) {
            listener.onDraw(textureId, presentationTime);
        }
    }

    private void dispatchSize(int width, int height) {
        if (listener != null) {
            listener.onSize(width, height);
        }
    }

    /**
     * Every step is null-guarded, so this works after a partial setup and on repeated calls; flush
     * and stop run only when the codec was started.
     */
    private void releaseCodec() {
        if (codec != null) {
            if (codecStarted) {
                codec.flush();
                codec.stop();
                codecStarted = false;
            }
            codec.release();
            codec = null;
        }
        if (decodeSurface != null) {
            decodeSurface.release();
            decodeSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        format = null;
        bufferInfo = null;
    }

    private int checkSupport(String codecName, int width, int height) {
        // Non-positive dimensions give ERROR_INVALID_SIZE. ERROR_CODEC_UNSUPPORTED is returned
        // when CodecUtils is unavailable or rejects the codec. The fields are stored only on
        // success, which prepareDecoder relies on.
        if (width <= 0 || height <= 0) {
            return ERROR_INVALID_SIZE;
        }
        if (CodecUtils.isAvailable()) {
            boolean isSupport = CodecUtils.isCodecSupported(codecName, false);
            if (isSupport) {
                this.codecName = codecName;
                this.videoWidth = width;
                this.videoHeight = height;
                return 0;
            } else {
                Logger.t("Media2").warn("codec: %s not support", codecName);
                return ERROR_CODEC_UNSUPPORTED;
            }
        }
        Logger.t("Media2").warn("codec: %s not support", codecName);
        return ERROR_CODEC_UNSUPPORTED;
    }

    private int startMovieDecoder(byte[] extraData, int extraSize) {
        // start render thread and validate render texture id
        startRenderThread();
        long totalTime = 0;
        // Polls every 10 ms. totalTime counts only sleeps, so after 300 failed waits (3000 ms) the
        // next miss stops the thread and returns ERROR_RENDER_TEXTURE_TIMEOUT.
        while ((renderTextureId = RenderThread.fetchTextureId(renderThread)) == -1) {
            if (totalTime >= 3000) {
                Logger.t("Media2").warn("get render texture id timeout");
                stopRenderThread();
                return ERROR_RENDER_TEXTURE_TIMEOUT;
            }
            try {
                Thread.sleep(10);
                totalTime += 10;
            } catch (InterruptedException e) {
                Logger.t("Media2").error(e, "catch an exception while getting render texture id");
                stopRenderThread();
                return ERROR_RENDER_INTERRUPTED;
            }
        }
        Logger.t("Media2").info("get render texture id: %d", renderTextureId);
        // create video decoder
        boolean success = prepareDecoder(extraData, extraSize);
        // A failed decoder setup has already released its own resources, leaving only the render
        // thread to stop.
        if (!success) {
            Logger.t("Media2").error("create video decoder failed");
            stopRenderThread();
            return ERROR_DECODER_CREATE_FAILED;
        }
        // Cleared only after success, so a new run needs both streams to end again before it
        // completes.
        endOfInput = false;
        audioEnded = false;
        Logger.t("Media2").info("start movie decoder success");
        return 0;
    }

    private void stopMovieDecoder() {
        // stop render thread
        stopRenderThread();
        // reset decoder
        releaseCodec();
        // reset render texture id
        renderTextureId = -1;

        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        Logger.t("Media2").info("stop movie decoder success");
    }

    private void startRenderThread() {
        // Does nothing if a thread already exists; stopRenderThread nulls the field so the next
        // start creates a fresh one.
        if (renderThread == null) {
            renderThread = new RenderThread(this);
            renderThread.start();
        }
    }

    private void stopRenderThread() {
        if (renderThread != null) {
            RenderThread.signalStop(renderThread);
            try {
                // Joining waits for releaseRender to finish, including the listener's onDestroy.
                renderThread.join();
            } catch (InterruptedException e) {
                Logger.t("Media2").error(e, "catch an exception on exit RenderThread");
            }
            renderThread = null;
        }
    }

    private boolean prepareDecoder(byte[] extraData, int extraSize) {
        String mimeType = CodecUtils.getMimeType(codecName);
        if (TextUtils.isEmpty(mimeType)) {
            Logger.t("Media2").error("unknow mimetype: %s", codecName);
            return false;
        }

        // Codec input format from the stored size; extraData, when present, is passed as csd-0
        // codec-specific data.
        format = MediaFormat.createVideoFormat(mimeType, videoWidth, videoHeight);
        if (extraData != null && extraSize != 0) {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(extraData));
        }

        // create decode surface
        try {
            // Built on the render thread's input texture, so decoded frames land where the
            // renderer reads them.
            surfaceTexture = new SurfaceTexture(renderTextureId);
            decodeSurface = new Surface(surfaceTexture);
        } catch (Exception e) {
            Logger.t("Media2").error(e, "catch en exception while creating decode surface");
            releaseCodec();
            return false;
        }

        return startDecoder(mimeType);
    }

    private boolean startDecoder(String mimeType) {
        try {
            bufferInfo = new MediaCodec.BufferInfo();
            codec = MediaCodec.createDecoderByType(mimeType);
            // Output goes to decodeSurface instead of byte buffers. codecStarted is set last, so
            // the render thread only drains a running codec.
            codec.configure(format, decodeSurface, null, 0);
            codec.start();
            codecStarted = true;
        } catch (IOException | RuntimeException e) {
            Logger.t("Media2").error(e, "catch an exception while configuring MediaCodec Decoder");
            releaseCodec();
            return false;
        }
        return true;
    }

    private int decodeVideoFrame(byte[]buffer, int size, long presentationTime) {
        // A size of 0 means end of input. Returns 0 when queued, 1 when no input buffer freed up
        // within 1 ms (the frame is not queued), and 2 when the codec returned no buffer.
        endOfInput = size == 0;
        // fill input buffer
        int inputIndex = getCodec(this).dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
        // At end of input it retries without limit so the end-of-stream marker is always queued;
        // ordinary frames get a single 1 ms attempt.
        while (inputIndex < 0 && endOfInput) {
            inputIndex = getCodec(this).dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
        }
        if (inputIndex < 0) {
            return 1;
        }
        ByteBuffer inputBuffer = getCodec(this).getInputBuffer(inputIndex);
        if (inputBuffer == null) {
            return 2;
        }
        if (size == 0) {
            ((Buffer) inputBuffer).clear();
            // An empty buffer flagged end-of-stream with time 0 tells the codec no more input
            // follows.
            getCodec(this).queueInputBuffer(
                    inputIndex,
                    0, 0,
                    0L,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            ((Buffer) inputBuffer).clear();
            // put throws BufferOverflowException if size exceeds the input buffer's capacity.
            inputBuffer.put(buffer, 0, size);
            getCodec(this).queueInputBuffer(
                    inputIndex,
                    0, size,
                    presentationTime,
                    0);
        }
        return 0;
    }

    /**
     * These static accessors let RenderThread, a static nested class, and DecoderHandler reach the
     * decoder's private state and dispatch methods.
     */
    public static long getNativeContext(XMovieDecoder decoder) {
        return decoder.mNativeContext;
    }

    public static void notifyListenerDestroy(XMovieDecoder decoder) {
        decoder.dispatchDestroy();
    }

    public static boolean isCodecStarted(XMovieDecoder decoder) {
        return decoder.codecStarted;
    }

    public static SurfaceTexture getSurfaceTexture(XMovieDecoder decoder) {
        return decoder.surfaceTexture;
    }

    public static Surface getDecodeSurface(XMovieDecoder decoder) {
        return decoder.requestSurface();
    }

    public static MediaCodec getCodec(XMovieDecoder decoder) {
        return decoder.codec;
    }

    public static MediaCodec.BufferInfo getBufferInfo(XMovieDecoder decoder) {
        return decoder.bufferInfo;
    }

    public static int getDecoderWidth(XMovieDecoder decoder) {
        return decoder.videoWidth;
    }

    public static int getDecoderHeight(XMovieDecoder decoder) {
        return decoder.videoHeight;
    }

    public static void forwardFrameTimestamp(XMovieDecoder decoder, long presentationTime) {
        decoder.dispatchFrameTimestamp(presentationTime);
    }

    public static void forwardRenderTimestamp(XMovieDecoder decoder, long presentationTime) {
        decoder.dispatchRenderTimestamp(presentationTime);
    }

    public static void forwardComplete(XMovieDecoder owner, XMovieDecoder decoder) {
        owner.dispatchComplete(decoder);
    }

    public static void forwardConfigure(XMovieDecoder owner, XMovieDecoder decoder) {
        owner.dispatchConfigure(decoder);
    }

    public static void forwardError(XMovieDecoder owner, XMovieDecoder decoder, int type, int arg) {
        owner.dispatchError(decoder, type, arg);
    }

    public static void forwardDraw(XMovieDecoder decoder, int textureId, long presentationTime) {
        decoder.dispatchDraw(textureId, presentationTime);
    }

    /**
     * Called by the render thread at video end of stream. It takes the same path as the end of
     * audio, so completion needs both.
     */
    public static void forwardEndOfStream(XMovieDecoder decoder) {
        decoder.signalAudioEnded();
    }

    public static void forwardSize(XMovieDecoder decoder, int width, int height) {
        decoder.dispatchSize(width, height);
    }
}
