package com.pelveren.android.corebase.unifiedlink.entity;

/**
 * Replacement for the maker's camera link library: one choice of a camera command. value is the
 * machine value ("ON", "3MIN"), param what is sent to the camera, display the label, extra a
 * second label ("30fps") or null.
 */
public class Option {

    private final String value;
    private final String param;
    private final String display;
    private final String extra;

    public Option(String value, String param, String display, String extra) {
        this.value = value;
        this.param = param;
        this.display = display;
        this.extra = extra;
    }

    public String getValue() {
        return value;
    }

    public String getParam() {
        return param;
    }

    public String getDisplay() {
        return display;
    }

    public String getExtra() {
        return extra;
    }
}
