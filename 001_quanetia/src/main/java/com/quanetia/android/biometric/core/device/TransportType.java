package com.quanetia.android.biometric.core.device;

/**
 * TransportType names the ways a biometric device is reached.
 */

public enum TransportType {
    USBSCSI
}
