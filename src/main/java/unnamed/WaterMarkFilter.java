/*
 * Renders the overlay picture that is laid over each video frame. init runs once with the frame
 * size and creates one reused bitmap and canvas. shouldUpdate then gets each frame's time and
 * stores the times that start a new 0.1 s step. getBitmap reads the last stored time and has every
 * component draw the fix for that second. The fix list from setInfos is swapped and read under the
 * instance lock, while the component list is only appended to.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.lercenker.common.view.BaseSRComponent;
import com.pelveren.media2.watermark.filter.XBitmapFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the shown overlay components over the video frames. The overlay picture is redrawn ten
 * times a second of video (the components' frame animations count in these steps) from the fix of
 * the frame's second.
 */
public class WaterMarkFilter extends XBitmapFilter {

    /**
     * Frame times are in microseconds, so one step is 0.1 s: 1 250 000 µs and 1 299 999 µs both
     * give step 12.
     */
    private static final long STEP_US = 100000L;

    private final List<BaseSRComponent> components = new ArrayList<>();
    private List<RMCInfo> infos;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Starts at -1 so the first frame, at time 0 (step 0), always counts as a new step.
     */
    private long lastStep = -1;
    private long currentTimeUs;
    /**
     * Incremented before each draw, so the first drawn step gets index 0; it counts drawn steps,
     * not seconds.
     */
    private int frameIndex = -1;

    public void addComponent(BaseSRComponent component) {
        components.add(component);
    }

    public synchronized void setInfos(List<RMCInfo> infos) {
        this.infos = infos;
    }

    @Override
    public void init(int width, int height) {
        super.init(width, height);
        // Full-frame ARGB buffer that every draw reuses; init must run before getBitmap, which
        // needs both the bitmap and the canvas.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        for (BaseSRComponent component : components) {
            // Components are told once the frame size is known, so they can rebuild whatever
            // depends on it.
            component.onResourcesChanged();
        }
    }

    @Override
    public boolean shouldUpdate(long currentTimeUs) {
        long step = currentTimeUs / STEP_US;
        if (step == lastStep) {
            return false;
        }
        lastStep = step;
        this.currentTimeUs = currentTimeUs;
        return true;
    }

    @Override
    public synchronized Bitmap getBitmap() {
        // Cleared on every call, so nothing from the previous step remains where the components
        // now draw nothing.
        bitmap.eraseColor(Color.TRANSPARENT);
        // With no fixes the overlay stays fully transparent and the frame index does not advance.
        if (!InfoConverter.isNotEmpty(infos)) {
            return bitmap;
        }
        frameIndex++;
        // The fix index is the whole second of the frame time, clamped to the last fix: at 3 700
        // 000 µs with 3 fixes, 3 becomes 2, so video that runs past the track keeps showing its
        // final fix.
        int position = (int) Math.min(currentTimeUs / 1000000L, infos.size() - 1);
        for (BaseSRComponent component : components) {
            component.setFrameIndex(frameIndex);
            component.setPosition(position);
            component.setInfo(infos.get(position));
            component.drawOnFrame(canvas);
        }
        return bitmap;
    }
}
