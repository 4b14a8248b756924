/*
 * Runs the module through its whole life as an app would. It opens the module and reads its
 * identity, enrolls two fingers, verifies and identifies on the sensor, and copies a template to a
 * new id. It then matches templates read from the module in the software matcher and closes. It
 * prints each result instead of asserting, and resets both shadows first because their state is
 * static.
 */
package com.quanetia.biometric;

import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.usbcomm.ShadowUSBScsiComm;
import com.quanetia.biometric.exception.ZKWFPModuleException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The library's example: the app's part, with the Application as its Context. The fingers are
 * laid on the stand-in module (ShadowUSBScsiComm) as a person would lay them on the sensor, and the
 * matcher's templates are the ones read from the module.
 * Run it with: mvn -B -q test -Dtest=ZKWFPModuleExample
 */
@RunWith(RobolectricTestRunner.class)
public class ZKWFPModuleExample {

    @Test
    public void run() throws ZKWFPModuleException {
        ShadowUSBScsiComm.reset();
        ShadowZKFingerMatch13Native.reset();
        ZKWFPModule module = ZKWFPModuleFactory.createFingerprintSensor(RuntimeEnvironment.getApplication(),
                TransportType.USBSCSI, new HashMap<>());
        module.open(0);
        System.out.println("Opened: " + module.getFpImgWidth() + " x " + module.getFpImgHeight()
                + ", firmware " + module.getFirmwareVersion() + ", serial " + module.getSerialNumber()
                + ", driver " + module.getVersion());

        // finger(seed) is deterministic, so these are the same images as ZKWFPModuleTest's
        // FINGER_A and FINGER_B.
        byte[] first = ZKWFPModuleTest.finger(1);
        byte[] second = ZKWFPModuleTest.finger(2);
        enroll(module, 1, first);
        enroll(module, 2, second);
        System.out.println("Enrolled: " + module.getEnrollCount(0));

        // The second finger is still on the sensor from its enrollment, so both verify against id
        // 2 and identify see it.
        System.out.println("Verify the second finger as id 2: " + module.verify(0, 2));
        int[] id = new int[1];
        System.out.println("Identify: " + module.identify(0, id) + ", id " + id[0]);

        // Templates travel in 512-byte buffers here, while enroll3 takes a 256-byte one.
        byte[] template = new byte[512];
        System.out.println("Read template 1: " + module.getTemplate(0, 1, template));
        System.out.println("Write it in as id 3: " + module.setTemplate(0, 3, template));
        // 4096 is the value ZKWFPModuleTest expects from checkEnrolled for an enrolled id.
        System.out.println("Id 3 enrolled: " + (module.checkEnrolled(0, 3) == 4096));

        byte[] template2 = new byte[512];
        module.getTemplate(0, 2, template2);
        // The matcher's database gets templates 1 and 2 as read from the module, and is then asked
        // to identify template2 among them.
        long matcher = ZKFingerMatch13Native.init();
        ZKFingerMatch13Native.dbAdd(matcher, 1, template);
        ZKFingerMatch13Native.dbAdd(matcher, 2, template2);
        int[] ids = new int[1];
        int[] scores = new int[1];
        int found = ZKFingerMatch13Native.identify(matcher, template2, ids, scores, new boolean[1], new byte[1]);
        System.out.println("Matcher (" + ZKFingerMatch13Native.version() + ") found " + found
                + ": id " + ids[0] + ", score " + scores[0]);
        ZKFingerMatch13Native.free(matcher);

        module.close(0);
        module.destroy();
        System.out.println("Closed and destroyed");
    }

    private static void enroll(ZKWFPModule module, int id, byte[] finger) throws ZKWFPModuleException {
        ShadowUSBScsiComm.putFinger(finger);
        int result = module.enrollStart(0, id);
        // Each step runs only while every earlier one returned 0. The first nonzero result is
        // carried unchanged to the print.
        result = result == 0 ? module.enroll1(0) : result;
        result = result == 0 ? module.enroll2(0) : result;
        // For an id other than -1 the shadow stores the template in its slot instead of sending it
        // back. So this buffer only has to be the 256 bytes enroll3 accepts.
        result = result == 0 ? module.enroll3(0, new byte[256]) : result;
        System.out.println("Enroll id " + id + ": " + result);
    }
}
