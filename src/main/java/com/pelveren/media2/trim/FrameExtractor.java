package com.pelveren.media2.trim;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.IOException;

import unnamed.FileUtils;
import unnamed.TaskRunner;

/**
 * 用于从视频中提取图片
 * 一个时刻只保持一个操作，如果要初始化时手动调用{@link #cancel()}
 */
public class FrameExtractor {

    private static final String TAG = "FrameExtractor";

    /**
     * These fields are volatile because getFrame, the TaskRunner worker and cancel touch them from
     * different threads.
     */
    private volatile MediaMetadataRetriever retriever = null;
    private volatile boolean retrieving = false;

    /**
     * 开始截取图片，每秒截一张
     *
     * @param path     视频地址
     * @param listener 图片回调
     */
    public void getFrame(final String path, final FrameListener listener) {
        if (!FileUtils.isFileExists(path) || listener == null) {
            return;
        }
        // Only one extraction runs at a time, and a second call is silently ignored while one is
        // in progress.
        if (retrieving) {
            return;
        }

        retrieving = true;

        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            // A corrupt or unsupported file: the retriever is released and the flag is cleared so
            // a later call can start.
            release(retriever);
            retriever = null;
            retrieving = false;
            return;
        }
        final String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // If there is no duration, the retriever is released and the flag is cleared so a later
        // call can start.
        if (TextUtils.isEmpty(value)) {
            if (retriever != null) {
                release(retriever);
                retriever = null;
            }
            retrieving = false;
            return;
        }

        final MediaMetadataRetriever frameRetriever = retriever;
        TaskRunner.execute(new TaskRunner.Task(TAG, 0L, "") {
            @Override
            public void onExecute() {
                long length = Long.parseLong(value);
                long i = 0;
                while (i < length) {
                    // getFrameAtTime takes microseconds while i counts milliseconds in steps of
                    // 1000. For example, a 3500 ms video yields frames at 0, 1, 2 and 3 seconds.
                    Bitmap originalBitmap;
                    // cancel() releases the retriever under this lock, so once it has run this
                    // worker stops without touching the retriever again.
                    synchronized (FrameExtractor.this) {
                        if (retriever != frameRetriever) {
                            return;
                        }
                        originalBitmap = retriever.getFrameAtTime(i * 1000);
                    }
                    // A second that cannot be decoded gets no thumbnail.
                    if (originalBitmap == null) {
                        i += 1000;
                        continue;
                    }
                    // Width is quartered and height halved, so 1920x1080 becomes 480x540. The
                    // listener receives the scaled copy, and the original is recycled.
                    Bitmap newBitmap = Bitmap.createScaledBitmap(originalBitmap, originalBitmap.getWidth() / 4, originalBitmap.getHeight() / 2, false);
                    originalBitmap.recycle();
                    listener.onAvailable(newBitmap);
                    i += 1000;
                }
                synchronized (FrameExtractor.this) {
                    if (retriever == frameRetriever) {
                        release(retriever);
                        retriever = null;
                        retrieving = false;
                    }
                }
            }
        });

    }

    /**
     * 取消截取图片
     */
    public synchronized void cancel() {
        // The task is cancelled by TAG and the flag is cleared, so getFrame can start again
        // afterwards.
        if (retriever != null) {
            release(retriever);
            retriever = null;
        }
        TaskRunner.cancel(TAG, true);
        retrieving = false;
    }

    /**
     * 截取图片后的回调
     */
    public interface FrameListener {
        void onAvailable(Bitmap bitmap);
    }

    /**
     * MediaMetadataRetriever.release declares IOException on current SDKs; a failed release leaves
     * nothing to undo.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isSupported(int deviceType, String extra) {
        return true;
    }

}
