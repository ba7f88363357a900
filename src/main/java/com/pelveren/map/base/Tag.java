/*
 * Supplies the shared log tag, the simple class name of XMap.
 */
package com.pelveren.map.base;

/**
 * 标签
 */
public interface Tag {

    String TAG = XMap.class.getSimpleName();

}
