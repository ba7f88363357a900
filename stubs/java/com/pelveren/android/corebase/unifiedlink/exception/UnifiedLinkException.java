package com.pelveren.android.corebase.unifiedlink.exception;

/**
 * Replacement for the maker's camera link library: a failure reported by the link or the camera.
 * Codes: 100 not connected, 101 request disposed, 400 bad parameter, 402 no card, 403 storage
 * full, 404 write failed, 406 no TF card to copy to, 409 wrong mode or state, 412 source file
 * missing.
 */
public class UnifiedLinkException extends Exception {

    private final int code;

    public UnifiedLinkException(int code) {
        this(code, "unifiedlink error " + code);
    }

    public UnifiedLinkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
