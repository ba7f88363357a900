package com.pelveren.map.base;

/**
 * 地图覆盖物接口
 */
public interface IXOverlay {
}
