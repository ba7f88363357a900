/*
 * Callback pair for orientation switches; implementers learn only which way the screen turned.
 */
package com.pelveren.xplayer;

/**
 * Told when the screen turns to landscape or back to portrait.
 */
public interface IOrientationChanged {

    void onLandscapeOrientation();

    void onPortraitOrientation();
}
