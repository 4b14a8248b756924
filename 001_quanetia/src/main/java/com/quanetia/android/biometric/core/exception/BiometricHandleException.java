package com.quanetia.android.biometric.core.exception;

/**
 * BiometricHandleException carries a status code and, when given, the lower-layer result as its
 * internal error code (0 when not given).
 */

public class BiometricHandleException extends Exception {

    private final int errorCode;

    private final int internalErrorCode;

    public BiometricHandleException(String errorMsg, int errorCode) {
        this(errorMsg, errorCode, 0);
    }

    public BiometricHandleException(String errorMsg, int errorCode, int internalErrorCode) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.internalErrorCode = internalErrorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getInternalErrorCode() {
        return internalErrorCode;
    }
}
