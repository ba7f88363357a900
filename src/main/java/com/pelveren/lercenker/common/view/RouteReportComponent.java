/*
 * Shows an end-of-ride summary over playback: from the GPS fixes returned by getInfos and the
 * inherited turns list it builds seven label and value rows, then reveals them one by one on a
 * background image. onResourcesChanged clears the state and rebuilds the rows. prepare calls
 * updateSummaryProgress, which makes the report visible once position reaches three before the
 * last fix and afterwards derives the row count from frameIndex. drawContent paints those rows in
 * compact mode only, onReset hides the report again, and the view never consumes touches.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pelveren.android.base.gpsparser.RMCInfo;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.ReportItemEntity;
import com.pelveren.lercenker.common.entity.TrackGpsEntity;
import com.pelveren.lercenker.common.entity.TurnEntity;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageResources;
import unnamed.ProjectionUtil;

public class RouteReportComponent extends BaseSRComponent {

    private static final float LARGE_RATIO = 0.4f;
    private static final float SMALL_RATIO = 0.3f;
    /**
     * Reference edge, in pixels, for scaling: text size is drawWidth / 560 * 20 and row height is
     * drawHeight / 560 * 60.
     */
    private static final int REFERENCE_SIZE = 560;
    /**
     * Set when playback reaches the report anchor; cleared by onResourcesChanged and onReset.
     */
    private boolean reportVisible;

    private Bitmap reportBitmap = null;
    private Rect bitmapRect = null;
    private Paint textPaint = null;

    //总结显示开始位置
    private int startPosition = 0;
    //总结显示数量
    private int visibleItemCount = 0;

    private Disposable disposable = null;
    /**
     * Rows in display order, filled by buildReportItems; drawContent shows the first
     * visibleItemCount of them.
     */
    private List<ReportItemEntity> reportItems = new ArrayList<>();

    public RouteReportComponent(Context context) {
        super(context);
        init();
    }

    public RouteReportComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RouteReportComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The background image depends on getLanguage; bitmapRect covers all of it, so drawContent
        // stretches the whole image over the draw area.
        reportBitmap = BitmapFactory.decodeResource(getResources(), ImageResources.getLanguageResId(getLanguage()));
        bitmapRect = new Rect(0, 0, reportBitmap.getWidth(), reportBitmap.getHeight());
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
    }

    private void buildReportItems() {
        List<RMCInfo> infoList = getInfos();

        int leftTurnCount = 0;
        int rightTurnCount = 0;
        // Turn modes 1 and 2 count as left, 4 and 5 as right, and any other mode is not counted.
        if (turns != null && turns.size() > 0) {
            for (TurnEntity turn : turns) {
                switch (turn.getTurnMode()) {
                    case 1:
                    case 2:
                        leftTurnCount++;
                        break;
                    case 4:
                    case 5:
                        rightTurnCount++;
                        break;
                    default:
                        break;
                }
            }
        }
        // Altitude starts at 0, so a ride with only negative altitudes shows 0.0 m; the value is
        // printed as a float, such as 120.5 m.
        float maxHeight = 0;
        double beforeSpeed = 0;
        int accelerateTimes = 0;
        int brakeTimes = 0;
        if (infoList != null && infoList.size() > 0) {
            for (int i = 0; i < infoList.size(); i++) {
                //最大高度
                if (infoList.get(i).getAltitude() > maxHeight) {
                    maxHeight = infoList.get(i).getAltitude();
                }
                //加速计数
                if (i < (infoList.size() - 1)) {
                    RMCInfo curr = infoList.get(i);
                    RMCInfo next = infoList.get(i + 1);
                    double velSegment = (next.getSpeed() - curr.getSpeed()) * 1.852 / 36;//单位（m/s2）
                    // Counts a rise followed by a fall, meaning the previous segment is positive
                    // and the current one negative, and a fall followed by a rise as a brake.
                    // Only the signs of velSegment matter, so its scale does not affect the count.
                    // Example: speeds 10, 12, 11 give one speed-up.
                    if (beforeSpeed > 0) {
                        if (velSegment < 0) {
                            accelerateTimes++;
                        }
                    } else if (beforeSpeed < 0) {
                        if (velSegment > 0) {
                            brakeTimes++;
                        }
                    }
                    // A flat segment stores 0 and so breaks a pattern: speeds 10, 12, 12, 11 count
                    // no speed-up.
                    beforeSpeed = velSegment;
                }
            }
        }
        //骑行里程
        float totalLength = 0;
        TrackGpsEntity gpsTransfer = new TrackGpsEntity();
        // With no fixes there is no report.
        RMCInfo defalut = infoList != null && infoList.size() > 0 ? infoList.get(0) : null;
        if (defalut == null) {
            return;
        }
        // The first fix anchors the projection, and every later fix is projected against it before
        // distances are summed.
        ProjectionUtil.init(gpsTransfer, defalut.getLongitude(), defalut.getLatitude(), 10);
        for (int i = 1; i < infoList.size(); i++) {
            RMCInfo prev = infoList.get(i - 1);
            RMCInfo curr = infoList.get(i);
            float prevX = ProjectionUtil.toX(gpsTransfer, prev.getLongitude());
            float prevY = ProjectionUtil.toY(gpsTransfer, prev.getLatitude());
            float currX = ProjectionUtil.toX(gpsTransfer, curr.getLongitude());
            float currY = ProjectionUtil.toY(gpsTransfer, curr.getLatitude());
            // The sum keeps the fractions and is shown in whole metres: 2.7 + 2.7 shows 5.
            totalLength += Math.sqrt(Math.pow((prevX - currX), 2) + Math.pow((prevY - currY), 2));
        }
        //骑行时长
        int frames = infoList.size();
        // The duration is the number of fixes followed by s, so 90 fixes show 90 s.
        String times = getContext().getString(R.string.sr_times_report);
        ReportItemEntity turnLeftITem = new ReportItemEntity(getContext().getString(R.string.sr_summary_turn_left), leftTurnCount + " " + times);
        ReportItemEntity turnRightITem = new ReportItemEntity(getContext().getString(R.string.sr_summary_turn_right), rightTurnCount + " " + times);
        ReportItemEntity accelerateTimesITem = new ReportItemEntity(getContext().getString(R.string.sr_summary_speed_up), accelerateTimes + " " + times);
        ReportItemEntity brakeTimesITem = new ReportItemEntity(getContext().getString(R.string.sr_summary_speed_down), brakeTimes + " " + times);
        ReportItemEntity topHeightITem = new ReportItemEntity(getContext().getString(R.string.sr_summary_climb_height), maxHeight + " m");
        ReportItemEntity totalLengthITem = new ReportItemEntity(getContext().getString(R.string.sr_summary_mileage), (int) totalLength + " m");
        ReportItemEntity frameITem = new ReportItemEntity(getContext().getString(R.string.sr_summary_climb_duration), frames + " " + "s");
        // The order of these adds is the order in which drawContent reveals the rows; with no
        // fixes the method returned earlier and the list stays empty.
        reportItems.add(turnLeftITem);
        reportItems.add(turnRightITem);
        reportItems.add(accelerateTimesITem);
        reportItems.add(brakeTimesITem);
        reportItems.add(topHeightITem);
        reportItems.add(totalLengthITem);
        reportItems.add(frameITem);
    }

    private void updateSummaryProgress(int mode) {
        //展示总结报告
        if (position == getInfos().size() - 3) {
            // Anchors the reveal: rows appear as frameIndex moves past the value recorded here.
            startPosition = frameIndex;
            reportVisible = true;
        }
        //逐个展示项目总结
        if (position > getInfos().size() - 3 && mode == modeCompact) {
            // With startPosition 200 and frameIndex 203, three rows show; drawContent caps the
            // count at the row total.
            visibleItemCount = frameIndex - startPosition;
        }
    }

    @Override
    protected int getCheckedResId() {
        return 0;
    }

    @Override
    protected int getUncheckedResId() {
        return 0;
    }

    @Override
    protected void prepare() {
        super.prepare();
        // Passes the compact mode, so the mode check in updateSummaryProgress always holds from here.
        updateSummaryProgress(modeCompact); //设置总结报告的锚点
    }

    @Override
    public void loadInfos() {
        super.loadInfos();
        // Hidden after each load, whatever the report state.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void release() {
        super.release();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onResourcesChanged() {
        super.onResourcesChanged();
        // Reveal progress is reset before rebuilding, so a new data set starts with no rows shown.
        visibleItemCount = 0;
        startPosition = 0;
        reportVisible = false;
        reportItems.clear();
        buildReportItems();
    }

    @Override
    protected void drawContent(Canvas canvas, int mode) {
        if (reportVisible && mode == modeCompact) {
            // Example: a drawWidth of 280 gives 10-pixel text.
            textPaint.setTextSize(1f * drawWidth / REFERENCE_SIZE * 20);
            //绘制项目总结的背景图片
            Rect drawRect = new Rect(0, 0, drawWidth, drawHeight);
            canvas.drawBitmap(reportBitmap, bitmapRect, drawRect, textPaint);
            //绘制项目总结
            Rect rect = new Rect();
            // Text fills the middle half: names start at a quarter of drawWidth and values at 0.65
            // of it.
            float width = (float) (drawWidth * 0.5);
            float left = (drawWidth - width) / 2f;
            // The first baseline sits at twice rowHeight.
            float rowHeight = 1f * drawHeight / REFERENCE_SIZE * 60;
            // The cap keeps reportItems.get in range once frameIndex has moved past the last row;
            // with an empty list nothing but the background is drawn.
            if (visibleItemCount >= reportItems.size()) {
                visibleItemCount = reportItems.size();
            }
            for (int i = 0; i < visibleItemCount; i++) {
                ReportItemEntity itemEntity = reportItems.get(i);
                String itemName = itemEntity.getITemName();
                String itemValue = String.valueOf(itemEntity.getITemValue());
                textPaint.getTextBounds(itemValue, 0, itemValue.length(), rect);
                // With drawHeight 560, the rows sit on baselines 120, 180, 240 and so on.
                canvas.drawText(itemName, left, rowHeight + rowHeight * (i + 1), textPaint);
                canvas.drawText(itemValue, 0.8f * width + left, rowHeight + rowHeight * (i + 1), textPaint);  // 绘制文本
            }
        }
    }

    @Override
    protected void layoutSelf(int widthMeasureSpec, int heightMeasureSpec) {
        //设置组件的布局
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Both sizes come from the parent width, at 0.4 and 0.3 of it.
        itemWidth = (int) (parentWidth * LARGE_RATIO);
        // A parent width of 1080 gives 432 by 324.
        itemHeight = (int) (parentWidth * SMALL_RATIO);
    }

    @Override
    protected void onReset() {
        super.onReset();
        reportVisible = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false lets touches pass through to the views below.
        return false;
    }
}
