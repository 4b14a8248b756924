package com.quanetia.android.biometric.core.device;

/**
 * BaseStatusCode is the base of the device status code sets.
 */

public class BaseStatusCode {
}
