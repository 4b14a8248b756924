package com.quanetia.biometric;

import android.content.Context;

import com.quanetia.android.biometric.core.device.BiometricFactory;
import com.quanetia.android.biometric.core.device.TransportType;

import java.util.Map;

/**
 * ZKWFPModuleFactory is a factory that is used to create and
 * retrieve ZKWFPModules.
 */

public final class ZKWFPModuleFactory extends BiometricFactory {

    /**
     * Create a ZKWFPModule instance.
     *
     * @param context       Android's interacting context
     * @param transportType the transportation type of ZKWFPModule
     * @param parameters    other parameters
     * @return a instance of ZKWFPModule
     */
    public static ZKWFPModule createFingerprintSensor(Context context, TransportType transportType, Map<String, Object> parameters) {
        // The cast holds only if the base factory builds the class named here. Otherwise this line
        // throws ClassCastException.
        return (ZKWFPModule) createBiometricDevice2(ZKWFPModule.class.getCanonicalName(), context,
                transportType, parameters);
    }

    /**
     * Retrieve an existing ZKWFPModule
     *
     * @param deviceTag identify a ZKWFPModule
     * @return existing ZKWFPModule with deviceTag
     */
    public static ZKWFPModule getExistingFingerprintSensor(String deviceTag) {
        // A null lookup result passes the cast as null, but a tag that belongs to another device
        // type throws ClassCastException.
        return (ZKWFPModule) getExistingBiometricDevice(deviceTag);
    }

}
