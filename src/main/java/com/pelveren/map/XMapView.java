/*
 * A RelativeLayout that hosts one XMap chosen by init and passes the IXMap operations and
 * lifecycle calls on to it. setOnMapReadyCallback must come before init, because init hands the
 * current callback to the map's constructor. Before init or after onDestroy, each method returns
 * null or does nothing. onDestroy removes the map's view, destroys the map and drops the callback.
 */
package com.pelveren.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.map.base.IXMap;
import com.pelveren.map.base.IXMapLifecycle;
import com.pelveren.map.base.IXMarker;
import com.pelveren.map.base.IXOverlay;
import com.pelveren.map.base.Tag;
import com.pelveren.map.base.XMap;

import java.util.List;

/**
 * 地图View
 */
public class XMapView extends RelativeLayout
        implements IXMap, IXMapLifecycle {

    /**
     * Null until init and again after onDestroy; every forwarding method checks it.
     */
    private XMap currentMap = null;

    /**
     * 地图初始化回调
     */
    private IXMap.OnMapReadyCallback readyCallback;

    public XMapView(Context context) {
        super(context);
    }

    public XMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A callback set after init never reaches the map that is already built.
     */
    public void setOnMapReadyCallback(IXMap.OnMapReadyCallback callback) {
        this.readyCallback = callback;
    }

    /**
     * 初始化地图类型
     *
     * @param mapType 选择的地图类型：1 百度地图，2 谷歌地图
     */
    public void init(int mapType) {
        // Any other mapType keeps the previous map; if there is none, the next statement
        // dereferences null and throws.
        if (mapType == 1) {
            this.currentMap = new XBaiduMap(getContext(), readyCallback);
        } else if (mapType == 2) {
            this.currentMap = new XGoogleMap(getContext(), readyCallback);
        }
        // The map view fills this layout; for Baidu, the ready callback has already run by this
        // point.
        this.addView(currentMap.getMapView(), new LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 该地图View
     * 要选择使用的是什么地图
     */
    @Override
    public View getMapView() {
        // Before init this logs and returns null instead of throwing.
        if (currentMap == null) {
            Logger.t(Tag.TAG).error("initialize first");
            return null;
        }
        return currentMap.getMapView();
    }

    /**
     * 添加标记
     */
    @Override
    public IXMarker addMarker(double latitude, double longitude, int resId) {
        // Unlike getMapView, this returns null without logging.
        if (currentMap == null) {
            return null;
        }
        return currentMap.addMarker(latitude, longitude, resId);
    }

    /**
     * 画线
     */
    @Override
    public IXOverlay drawPolyline(List<Double> latitudeList, List<Double> longitudeList, int lineWidth, int color) {
        if (currentMap == null) {
            return null;
        }
        return currentMap.drawPolyline(latitudeList, longitudeList, lineWidth, color);
    }

    /**
     * 设置地图的位置
     */
    @Override
    public void setMapStatus(double latitude, double longitude) {
        if (currentMap != null) {
            currentMap.setMapStatus(latitude, longitude);
        }
    }

    /**
     * create
     */
    @Override
    public void onCreate() {
        // The host must call the lifecycle methods; the Google map uses all six, the Baidu map
        // only resume, pause and destroy.
        if (currentMap != null) {
            currentMap.onCreate();
        }
    }

    /**
     * 启动
     */
    @Override
    public void onStart() {
        if (currentMap != null) {
            currentMap.onStart();
        }
    }

    /**
     * 恢复
     */
    @Override
    public void onResume() {
        if (currentMap != null) {
            currentMap.onResume();
        }
    }

    /**
     * 暂停
     */
    @Override
    public void onPause() {
        if (currentMap != null) {
            currentMap.onPause();
        }
    }

    /**
     * 停止
     */
    @Override
    public void onStop() {
        if (currentMap != null) {
            currentMap.onStop();
        }
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        if (currentMap != null) {
            // The view is removed before onDestroy because both maps null their mapView there,
            // after which getMapView would return null.
            removeView(currentMap.getMapView());
            currentMap.onDestroy();
            currentMap = null;
        }
        // The callback is dropped too, so a later init without a new setOnMapReadyCallback gets
        // none.
        readyCallback = null;
    }
}
