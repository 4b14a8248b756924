/*
 * Drives ZKWFPModule over the shadowed USB SCSI library, whose in-memory module answers each
 * command. The tests pin down which refusals come back as numeric codes and which are thrown as
 * ZKWFPModuleException. Each test starts from a reset shadow and a freshly created module opened
 * on index 0. Between calls, fingers are laid on or lifted from the sensor through
 * ShadowUSBScsiComm.
 */
package com.quanetia.biometric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.usbcomm.ShadowUSBScsiComm;
import com.quanetia.biometric.exception.ZKWFPModuleException;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ZKWFPModuleTest {
    private static final byte[] FINGER_A = finger(1);
    private static final byte[] FINGER_B = finger(2);

    private ZKWFPModule module;

    /**
     * Builds a random 192 x 192 image, the sensor size the shadow reports. The same seed always
     * gives the same image, and the shadow tells fingers apart only by the 256-byte template it
     * sums from them.
     */
    static byte[] finger(int seed) {
        byte[] image = new byte[192 * 192];
        new Random(seed).nextBytes(image);
        return image;
    }

    @Before
    public void setUp() throws ZKWFPModuleException {
        ShadowUSBScsiComm.reset();
        module = ZKWFPModuleFactory.createFingerprintSensor(RuntimeEnvironment.getApplication(),
                TransportType.USBSCSI, new HashMap<>());
        module.open(0);
    }

    private void enroll(int id, byte[] finger, byte[] template) throws ZKWFPModuleException {
        // The shadow compares every press with the first, so one finger stays on the sensor
        // through all three steps.
        ShadowUSBScsiComm.putFinger(finger);
        assertEquals(0, module.enrollStart(0, id));
        assertEquals(0, module.enroll1(0));
        assertEquals(0, module.enroll2(0));
        assertEquals(0, module.enroll3(0, template));
    }

    private static int errorCode(ThrowingRunnable call) {
        // Fails unless the call throws ZKWFPModuleException, and returns that exception's code.
        return assertThrows(ZKWFPModuleException.class, call).getErrorCode();
    }

    @Test
    public void openReadsTheModuleIdentity() throws ZKWFPModuleException {
        assertEquals(192, module.getFpImgWidth());
        assertEquals(192, module.getFpImgHeight());
        // The shadow sends the firmware bytes 04 03 02 01, so the expected version reads them last
        // byte first. The serial is the shadow's 16 serial bytes in hex, in the order sent.
        assertEquals("01020304", module.getFirmwareVersion());
        assertEquals("514E542D46502D303030303030303031", module.getSerialNumber());
        assertEquals("v1.0.0", module.getVersion());
        module.close(0);
        assertEquals(ZKWFPModuleStatusCode.ERROR_OPEN_FP_FIRST, errorCode(() -> module.getSerialNumber()));
    }

    @Test
    public void enrollStoresAFingerOrHandsItsTemplateBack() throws ZKWFPModuleException {
        enroll(1, FINGER_A, new byte[256]);
        assertEquals(1, module.getEnrollCount(0));
        assertEquals(4096, module.checkEnrolled(0, 1));
        // Slot 2 is empty, which the shadow refuses with NACK_IS_NOT_USED.
        assertEquals(4100, module.checkEnrolled(0, 2));

        byte[] template = new byte[256];
        // With id -1 the shadow sends the 256-byte template back as a data packet instead of
        // storing it, so the count stays 1.
        enroll(-1, FINGER_A, template);
        assertEquals(1, module.getEnrollCount(0));
        byte[] stored = new byte[512];
        assertEquals(0, module.getTemplate(0, 1, stored));
        // Slot 1 holds the same finger's template padded with zeros, so its first 256 bytes equal
        // the template handed back.
        assertArrayEquals(Arrays.copyOf(stored, 256), template);

        assertEquals(0, module.enrollStart(0, -1));
        module.enroll1(0);
        module.enroll2(0);
        // One read is left. enroll3's ACK arrives, then the shadow drops every handle before the
        // template packet, so reading that packet fails.
        ShadowUSBScsiComm.unplugAfter(1);
        assertEquals(ZKWFPModuleStatusCode.ERROR_READ_DATA, errorCode(() -> module.enroll3(0, new byte[256])));
    }

    @Test
    public void fingerIsSeenAndCaptured() throws ZKWFPModuleException {
        assertFalse(module.isPressFinger(0));
        // After reset no finger is on the sensor, so the capture is refused and comes back as
        // 4114.
        assertEquals(4114, module.captureFinger(0));
        ShadowUSBScsiComm.putFinger(FINGER_A);
        assertTrue(module.isPressFinger(0));
        assertEquals(0, module.captureFinger(0));
    }

    @Test
    public void verifyAndIdentifyMatchTheStoredFinger() throws ZKWFPModuleException {
        enroll(1, FINGER_B, new byte[256]);
        // Putting FINGER_B in slot 1 ahead of FINGER_A makes identify scan past another stored
        // template. FINGER_A, laid last, stays on the sensor for both calls.
        enroll(2, FINGER_A, new byte[256]);
        assertEquals(0, module.verify(0, 2));
        int[] id = new int[1];
        assertEquals(0, module.identify(0, id));
        assertEquals(2, id[0]);
    }

    @Test
    public void deleteRemovesOneIdOrAll() throws ZKWFPModuleException {
        enroll(1, FINGER_A, new byte[256]);
        enroll(2, FINGER_B, new byte[256]);
        assertEquals(0, module.deleteID(0, 1));
        assertEquals(4100, module.checkEnrolled(0, 1));
        assertEquals(0, module.deleteAll(0));
        assertEquals(0, module.getEnrollCount(0));
    }

    @Test
    public void imagesAreTheCapturedFinger() throws ZKWFPModuleException {
        ShadowUSBScsiComm.putFinger(FINGER_A);
        module.captureFinger(0);
        // Lifting the finger after the capture shows that both images come from the captured copy,
        // not the live sensor.
        ShadowUSBScsiComm.liftFinger();
        assertArrayEquals(FINGER_A, module.getRawImage(0));
        byte[] small = module.getImage(0);
        assertEquals(96 * 96, small.length);
        // Row 0 of the 96-wide image covers rows 0 and 1 of the 192-wide one. So column 95
        // averages pixels 190, 191, 382 and 383, and the division truncates.
        int topRight = 2 * 95;
        int mean = ((FINGER_A[topRight] & 0xff) + (FINGER_A[topRight + 1] & 0xff)
                + (FINGER_A[topRight + 192] & 0xff) + (FINGER_A[topRight + 193] & 0xff)) / 4;
        assertEquals(mean, small[95] & 0xff);
    }

    @Test
    public void templateReadOutIsWrittenInUnderAnotherId() throws ZKWFPModuleException {
        enroll(1, FINGER_A, new byte[256]);
        byte[] template = new byte[512];
        assertEquals(0, module.getTemplate(0, 1, template));
        // The shadow takes the template as a command followed by three 167-byte data packets. It
        // fills the slot only after the third packet.
        assertEquals(0, module.setTemplate(0, 3, template));
        ShadowUSBScsiComm.putFinger(FINGER_A);
        assertEquals(0, module.verify(0, 3));

        // As with enroll3, the ACK is still read but the template packet is not.
        ShadowUSBScsiComm.unplugAfter(1);
        assertEquals(ZKWFPModuleStatusCode.ERROR_READ_DATA, errorCode(() -> module.getTemplate(0, 1, template)));
    }

    @Test
    public void systemParamIsWrittenAndReadBack() throws ZKWFPModuleException {
        // Before any write the shadow holds no value for parameter 5 and refuses the read; the
        // test expects 65535 for that case.
        assertEquals(65535, module.readSystemParam(0, 5));
        // The shadow reads the command parameter's low 16 bits as the index and its high 16 bits
        // as the value, so 300 for parameter 5 arrives as 5 | 300 << 16.
        assertEquals(0, module.writeSystemParam(0, 5, 300));
        assertEquals(300, module.readSystemParam(0, 5));
    }

    @Test
    public void systemParamCallsWaitForTheCommandInProgress() throws Exception {
        Field deviceLock = BiometricDevice.class.getDeclaredField("deviceLock");
        deviceLock.setAccessible(true);
        Thread reader = call(() -> module.readSystemParam(0, 5));
        Thread writer = call(() -> module.writeSystemParam(0, 5, 300));
        // Holds the module's own lock from outside. A call that took no lock would run to
        // completion and end TERMINATED rather than BLOCKED.
        synchronized (deviceLock.get(module)) {
            reader.start();
            writer.start();
            // Spins until each thread has either ended or blocked, so the asserts below don't race
            // the threads' start-up.
            while (reader.isAlive() && reader.getState() != Thread.State.BLOCKED
                    || writer.isAlive() && writer.getState() != Thread.State.BLOCKED) {
                Thread.yield();
            }
            assertEquals(Thread.State.BLOCKED, reader.getState());
            assertEquals(Thread.State.BLOCKED, writer.getState());
        }
        // join does not rethrow an error raised inside a thread, so the writer's effect is checked
        // by the read after it.
        reader.join();
        writer.join();
        assertEquals(300, module.readSystemParam(0, 5));
    }

    private static Thread call(ThrowingRunnable call) {
        return new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void unsupportedCallsAnswer4110() throws ZKWFPModuleException {
        // Each of these calls is expected to return 4110 rather than throw.
        assertEquals(4110, module.verifyTemplate(0, 1));
        assertEquals(4110, module.identifyTemplate(0));
        assertEquals(4110, module.makeTemplate(0, new byte[512]));
        assertEquals(4110, module.getDatabaseStart(0));
        assertEquals(4110, module.getDatabaseEnd(0));
    }

    @Test
    public void destroyReleasesTheTransportOnly() throws ZKWFPModuleException {
        module.destroy();
        // The module still answers after destroy, and close and open work afterwards.
        assertEquals(0, module.getEnrollCount(0));
        module.close(0);
        module.open(0);
        assertEquals(192, module.getFpImgWidth());
    }

    @Test
    public void callsBeforeOpenOrAfterCloseFail() throws ZKWFPModuleException {
        // Built directly and never opened.
        ZKWFPModule fresh = new ZKWFPModule(RuntimeEnvironment.getApplication(), TransportType.USBSCSI, null);
        assertEquals(ZKWFPModuleStatusCode.ERROR_OPEN_FP_FIRST, errorCode(() -> fresh.verify(0, 1)));
        // Closing a module that was never opened fails as a write error, not as
        // ERROR_OPEN_FP_FIRST.
        assertEquals(ZKWFPModuleStatusCode.ERROR_WRITE_DATA, errorCode(() -> fresh.close(0)));
        module.close(0);
        assertEquals(ZKWFPModuleStatusCode.ERROR_OPEN_FP_FIRST, errorCode(() -> module.getEnrollCount(0)));
        assertEquals(ZKWFPModuleStatusCode.ERROR_OPEN_FP_FIRST, errorCode(() -> module.readSystemParam(0, 5)));
    }

    @Test
    public void buffersOfTheWrongSizeAnswer4113() throws ZKWFPModuleException {
        // Each buffer has a different size from the one these calls take elsewhere: 256 bytes for
        // enroll3, one id for identify, 512 bytes for templates.
        assertEquals(4113, module.enroll3(0, new byte[512]));
        assertEquals(4113, module.identify(0, new int[2]));
        assertEquals(4113, module.getTemplate(0, 1, new byte[256]));
        assertEquals(4113, module.setTemplate(0, 1, new byte[256]));
    }

    @Test
    public void moduleRefusalsBecomeCodes() throws ZKWFPModuleException {
        int[] id = new int[1];
        // The store is empty, and the shadow checks that before the finger. So identify and
        // deleteAll both get NACK_DB_IS_EMPTY, which becomes 4106.
        assertEquals(4106, module.identify(0, id));
        assertEquals(4106, module.deleteAll(0));
        // Id 99 is outside the shadow's ten slots (NACK_INVALID_POS, 4099). Slot 1 is in range but
        // empty (NACK_IS_NOT_USED, 4100), and verify checks that before the missing finger.
        assertEquals(4099, module.checkEnrolled(0, 99));
        assertEquals(4099, module.deleteID(0, 99));
        assertEquals(4100, module.verify(0, 1));
        assertEquals(4100, module.getTemplate(0, 1, new byte[512]));
        assertEquals(4099, module.setTemplate(0, 99, new byte[512]));

        enroll(1, FINGER_A, new byte[256]);
        // Slot 1 is now taken, so the start is refused with NACK_IS_ALREADY_USED, 4101.
        assertEquals(4101, module.enrollStart(0, 1));
        ShadowUSBScsiComm.putFinger(FINGER_B);
        // FINGER_B's template equals no stored slot, so verify gets 4103 and identify 4104.
        assertEquals(4103, module.verify(0, 1));
        assertEquals(4104, module.identify(0, id));

        assertEquals(0, module.enrollStart(0, 2));
        ShadowUSBScsiComm.liftFinger();
        // The shadow refuses a missing finger before touching the enroll state. The pending
        // enrollment survives, so the next enroll1 succeeds.
        assertEquals(4108, module.enroll1(0));
        ShadowUSBScsiComm.putFinger(FINGER_B);
        assertEquals(0, module.enroll1(0));
        // A repeated step 1 no longer matches the expected step 2, so the shadow refuses it and
        // ends the enrollment.
        assertEquals(4109, module.enroll1(0));
        assertEquals(0, module.enrollStart(0, 2));
        module.enroll1(0);
        module.enroll2(0);
        ShadowUSBScsiComm.putFinger(FINGER_A);
        // A different finger at step 3 no longer equals the first press. The enrollment fails,
        // nothing is stored, and the count stays 1.
        assertEquals(4109, module.enroll3(0, new byte[256]));
        assertEquals(1, module.getEnrollCount(0));
    }

    @Test
    public void otherModuleRefusalsThrow() throws ZKWFPModuleException {
        enroll(1, FINGER_A, new byte[256]);
        ShadowUSBScsiComm.liftFinger();
        // With the finger lifted, the shadow refuses verify, identify and both images, and
        // deleteID 2 finds an empty slot. Unlike captureFinger's 4114 or deleteID 99's 4099, these
        // refusals are thrown.
        assertEquals(ZKWFPModuleStatusCode.ERROR_VERIFY_FAILED, errorCode(() -> module.verify(0, 1)));
        assertEquals(ZKWFPModuleStatusCode.ERROR_IDENTIFY_FAILED, errorCode(() -> module.identify(0, new int[1])));
        assertEquals(ZKWFPModuleStatusCode.ERROR_DELETE_ID_FAILED, errorCode(() -> module.deleteID(0, 2)));
        assertEquals(ZKWFPModuleStatusCode.ERROR_GET_IMAGE_FAILED, errorCode(() -> module.getImage(0)));
        assertEquals(ZKWFPModuleStatusCode.ERROR_GET_RAW_IMAGE_FAILED, errorCode(() -> module.getRawImage(0)));
    }
}
