package com.quanetia.android.biometric.core.device;

import android.content.Context;

import java.util.Map;

/**
 * BiometricDevice is the base of the biometric devices: a lock for their calls and the transport
 * they are reached through.
 */

public class BiometricDevice {
    protected final Object deviceLock = new Object();

    protected TransportDevice transportDevice;

    public BiometricDevice() {
    }

    public BiometricDevice(Context context, TransportType transportType, Map<String, Object> params) {
        transportDevice = new TransportDevice(context, transportType);
    }
}
