/*
 * Builds an mp4 file from two encoders. The caller runs prepare, draws each frame into
 * getInputSurface and then calls drainVideoEncoder with that frame's time, and feeds PCM through
 * writeAudioSamples. To end, it calls signalVideoEndOfStream and drainVideoEncoder(-1), and passes
 * writeAudioSamples a buffer of 0 bytes. Encoded samples wait in pending until every expected
 * track has been added, because MediaMuxer takes tracks only before start; the muxer is then
 * started and the backlog written. Once both streams reach end of stream, onFinished fires, and
 * stop closes the file. The public methods that touch the codecs are synchronized on this object.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes the frames drawn into its input surface (video) and the PCM samples handed to it
 * (16-bit, to AAC) and writes both into an mp4 file with MediaMuxer. The frames' times come from
 * the caller (drainVideoEncoder), since an EGL10 surface cannot stamp them.
 * Listener.onProgress reports a failure while writing (type: the stream, 0 video 1 audio; arg: a
 * negative code); the progress itself is read with getProgress().
 */
public class AudioVideoMuxer {

    /**
     * 10 ms, used when waiting for a video output buffer or an audio input buffer.
     */
    private static final long TIMEOUT_US = 10000L;
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AUDIO = 1;

    public interface Listener {
        void onFinished(AudioVideoMuxer muxer);

        void onProgress(AudioVideoMuxer muxer, int type, int arg);
    }

    private Listener listener;
    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    private Surface inputSurface;
    private MediaMuxer muxer;
    /**
     * Stays -1 until the encoder reports its output format, at which point addTrack supplies the
     * index.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    private boolean videoEnded;
    private boolean audioEnded;
    /**
     * True before a successful prepare and after stop; while it is set, the write and drain
     * methods return at once.
     */
    private boolean stopped = true;
    /**
     * The expected length in milliseconds, read only by getProgress.
     */
    private long durationMs;
    /**
     * The last video time written, in microseconds. It is reused for a frame when no queued time
     * is left, and getProgress reads it.
     */
    private long lastVideoPtsUs;
    /**
     * Frame times in the order they were given to drainVideoEncoder; each encoded frame takes the
     * oldest one.
     */
    private final ArrayDeque<Long> framePts = new ArrayDeque<>();
    /**
     * Each entry is {track index, copied data, copied BufferInfo}, held until the muxer starts.
     */
    private final List<Object[]> pending = new ArrayList<>();
    /**
     * Reused for every dequeue, so draining allocates nothing per frame.
     */
    private final MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * 0 on success; -1 no encoder for the codec on this device, -2 a video this muxer cannot take
     * (size, rate), -3 the output file cannot be made, -4 no audio encoder.
     */
    public synchronized int prepare(String codecName, int audioSampleRate, int audioChannels, long audioBitrate,
                                    int width, int height, float fps, long videoBitrate, long duration,
                                    String outputPath) {
        // The codec name must map to a MIME type and the device must list an encoder for it;
        // otherwise the result is -1 and nothing is created.
        String mimeType = CodecUtils.getMimeType(codecName);
        if (mimeType.isEmpty() || !CodecUtils.isCodecSupported(codecName, true)) {
            return -1;
        }
        if (width <= 0 || height <= 0) {
            return -2;
        }
        durationMs = duration;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // The default bitrate is width * height * 4, so 1280x720 gives 3,686,400; the long
            // multiply avoids int overflow before the cast. A frame rate of 29.97 rounds to 30,
            // and a non-positive rate also becomes 30.
            format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (videoBitrate > 0 ? videoBitrate : width * height * 4L));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps > 0 ? Math.round(fps) : 30);
            // A key frame interval of 1 second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoEncoder = MediaCodec.createEncoderByType(mimeType);
            videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires the input surface to be created after configure and before
            // start.
            inputSurface = videoEncoder.createInputSurface();
            videoEncoder.start();
        } catch (IOException | RuntimeException e) {
            // A failed step releases whatever was already built. stopped stays true, so later
            // write and drain calls do nothing.
            release();
            return -1;
        }
        // Audio is set up only when both the sample rate and the channel count are positive;
        // otherwise the file has video only.
        if (audioSampleRate > 0 && audioChannels > 0) {
            try {
                MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, audioSampleRate, audioChannels);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (audioBitrate > 0 ? audioBitrate : 128000));
                audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                audioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                audioEncoder.start();
            } catch (IOException | RuntimeException e) {
                release();
                return -4;
            }
        }
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            release();
            return -3;
        }
        // Without an audio encoder, audio counts as already ended, so finishing waits on video
        // alone.
        audioEnded = audioEncoder == null;
        videoEnded = false;
        stopped = false;
        return 0;
    }

    /** Hands PCM samples to the audio encoder; 0 bytes ends the audio. */
    public synchronized void writeAudioSamples(byte[] buffer, int bytes, long presentationTimeUs) {
        if (stopped || audioEncoder == null) {
            return;
        }
        try {
            // While no input buffer is free, draining output lets the encoder accept more; this
            // loop only ends once a buffer is obtained.
            int index = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
            while (index < 0) {
                drainAudio();
                index = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
            }
            ByteBuffer input = audioEncoder.getInputBuffer(index);
            input.clear();
            // The same bytes value is the queued size, so buffer must hold at least that many
            // bytes and they must fit in the codec's input buffer.
            if (bytes > 0) {
                input.put(buffer, 0, bytes);
            }
            audioEncoder.queueInputBuffer(index, 0, bytes, presentationTimeUs,
                    bytes == 0 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            drainAudio();
            // After the end-of-stream flag, draining repeats until the encoder emits its own
            // end-of-stream buffer, so all audio is written before finishIfDone checks.
            while (bytes == 0 && !audioEnded) {
                drainAudio();
            }
            finishIfDone();
        } catch (RuntimeException e) {
            // A codec or muxer failure is reported to the listener as type 1, code -3, and the
            // call then returns normally.
            fail(TYPE_AUDIO, -3);
        }
    }

    public synchronized void signalVideoEndOfStream() {
        if (!stopped && videoEncoder != null) {
            videoEncoder.signalEndOfInputStream();
        }
    }

    /** Takes the encoded frames out; presentationTimeUs stamps the frame just drawn, -1 ends. */
    public synchronized void drainVideoEncoder(long presentationTimeUs) {
        if (stopped || videoEncoder == null) {
            return;
        }
        // Negative times are not queued. -1 instead makes the loop below keep dequeuing until the
        // end-of-stream buffer.
        if (presentationTimeUs >= 0) {
            framePts.add(presentationTimeUs);
        }
        try {
            // Given a frame time, the loop stops at the first dequeue that returns neither a
            // buffer nor a format change. Given -1, it runs until the end-of-stream flag.
            do {
                int index = videoEncoder.dequeueOutputBuffer(videoInfo, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The encoder's format arrives before its first frame; adding the track here
                    // may complete the set and start the muxer.
                    videoTrack = muxer.addTrack(videoEncoder.getOutputFormat());
                    startMuxerIfReady();
                } else if (index >= 0) {
                    ByteBuffer output = videoEncoder.getOutputBuffer(index);
                    // Codec-config and empty buffers are not written and do not consume a queued
                    // frame time.
                    if ((videoInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && videoInfo.size > 0) {
                        Long pts = framePts.poll();
                        // Frames take the queued times in order: frames drawn at 0 and 33333 µs
                        // are written with those times. When the queue is empty, the previous time
                        // is repeated.
                        videoInfo.presentationTimeUs = pts != null ? pts : lastVideoPtsUs;
                        lastVideoPtsUs = videoInfo.presentationTimeUs;
                        write(videoTrack, output, videoInfo);
                    }
                    videoEncoder.releaseOutputBuffer(index, false);
                    // The flag is read from videoInfo, which stays valid after the buffer itself
                    // is released.
                    if ((videoInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        videoEnded = true;
                    }
                } else if (presentationTimeUs >= 0) {
                    break;
                }
            } while (!videoEnded);
            finishIfDone();
        } catch (RuntimeException e) {
            // A failure is reported as type 0, code -3.
            fail(TYPE_VIDEO, -3);
        }
    }

    private void drainAudio() {
        int index;
        // A timeout of 0 takes only the output that is ready. The loop returns on
        // INFO_TRY_AGAIN_LATER or right after the end-of-stream buffer. Audio keeps the timestamps
        // given to queueInputBuffer.
        while ((index = audioEncoder.dequeueOutputBuffer(audioInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                audioTrack = muxer.addTrack(audioEncoder.getOutputFormat());
                startMuxerIfReady();
            } else if (index >= 0) {
                if ((audioInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && audioInfo.size > 0) {
                    write(audioTrack, audioEncoder.getOutputBuffer(index), audioInfo);
                }
                audioEncoder.releaseOutputBuffer(index, false);
                if ((audioInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    audioEnded = true;
                    return;
                }
            }
        }
    }

    private void startMuxerIfReady() {
        // The muxer is ready when the video track exists and, if there is an audio encoder, the
        // audio track too; a video format that arrives first waits for the audio one.
        if (videoTrack >= 0 && (audioEncoder == null || audioTrack >= 0)) {
            muxer.start();
            muxerStarted = true;
            // The backlog is written in arrival order, which may interleave the two tracks.
            for (Object[] sample : pending) {
                muxer.writeSampleData((Integer) sample[0], (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
            }
            pending.clear();
        }
    }

    /** Before both tracks are known the samples wait in a copy. */
    private void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Position and limit frame exactly this sample's bytes for writeSampleData or the copy.
        data.position(info.offset);
        data.limit(info.offset + info.size);
        if (muxerStarted) {
            muxer.writeSampleData(track, data, info);
            return;
        }
        // The codec buffer is released right after this call, so before the muxer starts its bytes
        // are copied, with the copy's offset reset to 0.
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        copy.put(data);
        copy.flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        pending.add(new Object[]{track, copy, copyInfo});
    }

    private void finishIfDone() {
        // The !stopped test keeps the finish callback from firing once stop has run.
        if (videoEnded && audioEnded && !stopped && listener != null) {
            listener.onFinished(this);
        }
    }

    private void fail(int type, int code) {
        if (listener != null) {
            listener.onProgress(this, type, code);
        }
    }

    /** Percent of the video written (0..100); negative when the length is unknown. */
    public float getProgress() {
        if (durationMs <= 0) {
            return -1f;
        }
        // Example: lastVideoPtsUs of 15,000,000 with durationMs of 60,000 gives 15,000 ms * 100 /
        // 60,000 = 25; the result never exceeds 100.
        return Math.min(100f, lastVideoPtsUs / 1000f * 100f / durationMs);
    }

    /** Ends the file and frees the encoders; safe to call again. */
    public synchronized void stop() {
        // The flag is set before releasing, so writes and drains that come after stop return at
        // once.
        stopped = true;
        release();
    }

    private void release() {
        if (videoEncoder != null) {
            // stop throws on a codec that was never started; that case is ignored so the release
            // still happens.
            try {
                videoEncoder.stop();
            } catch (RuntimeException ignored) {
                // not started
            }
            videoEncoder.release();
            videoEncoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (audioEncoder != null) {
            try {
                audioEncoder.stop();
            } catch (RuntimeException ignored) {
                // not started
            }
            audioEncoder.release();
            audioEncoder = null;
        }
        if (muxer != null) {
            try {
                // A muxer is stopped only if it was started, since stopping an unstarted
                // MediaMuxer throws.
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (RuntimeException ignored) {
                // nothing written
            }
            muxer.release();
            muxer = null;
        }
        muxerStarted = false;
        // Tracks and queues are reset so a later prepare starts from a clean state.
        videoTrack = audioTrack = -1;
        framePts.clear();
        pending.clear();
    }
}
