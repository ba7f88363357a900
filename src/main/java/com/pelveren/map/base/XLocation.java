package com.pelveren.map.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 地图定位类
 */
public abstract class XLocation implements IXLocation {


    /**
     * 定位模式
     */
    @Retention(RetentionPolicy.CLASS)
    public static @interface Priority {
        /**
         * These are plain int constants, and setPriority does not check that a value is one of
         * them.
         */
        int HIGH_ACCURACY = 0;
        int POWER_SAVING = 1;
        int LOW_POWER = 2;
    }

    /**
     * This is in milliseconds, and setInterval never lets it go below 1000.
     */
    protected int minInterval = 1000;
    protected int priority = Priority.POWER_SAVING;
    public XLocationCallback locationCallback;

    /**
     * 释放地图资源
     */
    @Override
    public void release() {
        locationCallback = null;
    }

    /**
     * 设置定位时间间隔。默认间隔为1000毫秒。
     *
     * @param interval 间隔时间(毫秒)
     * @return XLocation
     */
    public XLocation setInterval(int interval) {
        // Values below 1000, including zero and negatives, become 1000. For example, 500 becomes
        // 1000, while 2500 stays 2500.
        this.minInterval = Math.max(interval, 1000);
        return this;
    }

    /**
     * 添加位置改变监听器
     *
     * @param locationCallback 监听器
     * @return XLocation
     */
    public XLocation setLocationCallback(XLocationCallback locationCallback) {
        this.locationCallback = locationCallback;
        return this;
    }

    /**
     * 设置定位模式
     *
     * @param priority 定位模式
     * @return XLocation
     */
    public XLocation setPriority(@Priority int priority) {
        this.priority = priority;
        return this;
    }

}
