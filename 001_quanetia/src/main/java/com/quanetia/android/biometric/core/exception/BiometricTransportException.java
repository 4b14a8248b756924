package com.quanetia.android.biometric.core.exception;

/**
 * BiometricTransportException is thrown by the transport a device is reached through.
 */

public class BiometricTransportException extends BiometricHandleException {

    public BiometricTransportException(String errorMsg, int errorCode) {
        super(errorMsg, errorCode);
    }
}
