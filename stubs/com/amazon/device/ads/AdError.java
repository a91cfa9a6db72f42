// Stand-in for Amazon Publisher Services, an ad service that can't be reached here.
package com.amazon.device.ads;

public final class AdError {
    private final String code;
    private final String message;

    public AdError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
