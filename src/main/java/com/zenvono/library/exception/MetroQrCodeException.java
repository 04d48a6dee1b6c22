/*
 * An unchecked QR generation exception that pairs its message with a failure type, which getType
 * returns as given, null included.
 */
package com.zenvono.library.exception;

/**
 * Description：生码异常
 */
public class MetroQrCodeException extends RuntimeException {
    private final MetroQrCodeExcetpionType type;

    public MetroQrCodeException(MetroQrCodeExcetpionType type, String message) {
        super(message);
        this.type = type;
    }

    public MetroQrCodeExcetpionType getType() {
        return type;
    }
}
