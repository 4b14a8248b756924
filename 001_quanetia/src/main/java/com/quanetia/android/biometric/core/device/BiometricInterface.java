package com.quanetia.android.biometric.core.device;

/**
 * BiometricInterface is the common type of the biometric device interfaces.
 */

public interface BiometricInterface {
}
