/*
 * Checks that the factory keeps a new module under its transport type's name and finds it again by
 * that tag.
 */
package com.quanetia.biometric;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.quanetia.android.biometric.core.device.TransportType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ZKWFPModuleFactoryTest {

    @Test
    public void createdModuleIsFoundByItsTag() {
        ZKWFPModule module = ZKWFPModuleFactory.createFingerprintSensor(RuntimeEnvironment.getApplication(),
                TransportType.USBSCSI, new HashMap<>());
        assertNotNull(module);
        assertSame(module, ZKWFPModuleFactory.getExistingFingerprintSensor("USBSCSI"));
        // TransportType has only USBSCSI, so nothing can be registered under the tag BLUETOOTH.
        assertNull(ZKWFPModuleFactory.getExistingFingerprintSensor("BLUETOOTH"));
    }
}
