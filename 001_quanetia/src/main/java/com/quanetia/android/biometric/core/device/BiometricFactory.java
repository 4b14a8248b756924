package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * BiometricFactory builds biometric devices and keeps each under its tag, the name of its
 * transport type, so a later device on the same transport takes the tag over.
 */

public class BiometricFactory {
    private static final Map<String, BiometricDevice> devices = new HashMap<>();

    /**
     * Builds the named class through its (Context, TransportType, Map) constructor.
     *
     * @return the new device, or null when the class can't be built
     */
    protected static BiometricDevice createBiometricDevice2(String className, Context context,
                                                            TransportType transportType, Map<String, Object> parameters) {
        try {
            BiometricDevice device = (BiometricDevice) Class.forName(className)
                    .getConstructor(Context.class, TransportType.class, Map.class)
                    .newInstance(context, transportType, parameters);
            synchronized (devices) {
                devices.put(transportType.name(), device);
            }
            return device;
        } catch (ReflectiveOperationException e) {
            LogHelper.e("Create " + className + " failed!Reason: " + e);
            return null;
        }
    }

    protected static BiometricDevice getExistingBiometricDevice(String deviceTag) {
        synchronized (devices) {
            return devices.get(deviceTag);
        }
    }
}
