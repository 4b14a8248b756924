/*
 * Replaces the USB SCSI library's native calls with Java code over static state, so no hardware or
 * native library is reached. That state lives on across tests until reset() clears it.
 */
package com.quanetia.android.usbcomm;

import static com.quanetia.biometric.ZKWFPModuleCommand.*;

import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a device: one attached fingerprint module and its native USB SCSI library
 * zksensorcore, as a Robolectric shadow of USBScsiComm. It answers the driver's command and data
 * packets as the module would, keeps a small template store and the system parameters, and reads
 * the finger that putFinger lays on the sensor. Its state is static; tests call reset().
 */
@Implements(className = "com.quanetia.android.usbcomm.USBScsiComm", isInAndroidSdk = false)
public class ShadowUSBScsiComm {
    public static final int IMAGE_SIZE = 192;
    public static final int STORE_SIZE = 10;
    private static final int NO_ID = Integer.MIN_VALUE;
    private static final byte[] FIRMWARE = {0x04, 0x03, 0x02, 0x01};
    private static final byte[] SERIAL = "QNT-FP-000000001".getBytes();

    private static final Set<Long> handles = new HashSet<>();
    private static final ArrayDeque<byte[]> answers = new ArrayDeque<>();
    private static final byte[][] store = new byte[STORE_SIZE][];
    private static final Map<Integer, Integer> params = new HashMap<>();
    private static long lastHandle;
    private static byte[] finger;
    private static byte[] captured;
    private static int enrollId = NO_ID;
    private static int enrollStep;
    private static byte[] firstPress;
    private static int setTemplateId = NO_ID;
    private static int setTemplatePackets;
    private static byte[] setTemplateData;
    private static int readsBeforeUnplug = -1;

    public static void reset() {
        handles.clear();
        answers.clear();
        Arrays.fill(store, null);
        params.clear();
        finger = null;
        captured = null;
        enrollId = NO_ID;
        setTemplateId = NO_ID;
        readsBeforeUnplug = -1;
    }

    /** Unplugs the module once it has answered the given number of further reads. */
    public static void unplugAfter(int reads) {
        readsBeforeUnplug = reads;
    }

    /** Lays a finger, a 192 x 192 image, on the sensor. */
    public static void putFinger(byte[] image) {
        finger = image.clone();
    }

    public static void liftFinger() {
        finger = null;
    }

    /**
     * An empty __staticInitializer__ makes Robolectric run nothing in place of the class's own
     * static initializer.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long open(Object context) {
        if (!(context instanceof UsbManager)) {
            return 0;
        }
        handles.add(++lastHandle);
        return lastHandle;
    }

    @Implementation
    protected static int close(long handle) {
        return handles.remove(handle) ? 1 : 0;
    }

    @Implementation
    protected static int write(long handle, byte[] data, int offset, int length) {
        if (!handles.contains(handle)) {
            return 0;
        }
        answers.clear();
        byte[] packet = Arrays.copyOfRange(data, offset, offset + length);
        boolean framed = length > 6 && le(packet, length - 2, 2) == sum(packet, length - 2)
                && packet[2] == 0x01 && packet[3] == 0x00;
        if (framed && length == 12 && packet[0] == 0x55 && packet[1] == (byte) 0xaa) {
            setTemplateId = NO_ID;
            command(packet[8], le(packet, 4, 4));
        } else if (framed && length == DEF_SET_TEMPLATE_DATA_LEN && packet[0] == 0x5a && packet[1] == (byte) 0xa5
                && setTemplateId != NO_ID) {
            System.arraycopy(packet, 4, setTemplateData, 167 * setTemplatePackets, 167);
            if (++setTemplatePackets == 3) {
                store[setTemplateId] = setTemplateData;
                setTemplateId = NO_ID;
            }
            ack(0);
        } else {
            nack(NACK_COMM_ERR);
        }
        return 1;
    }

    @Implementation
    protected static int read(long handle, byte[] data, int offset, int length) {
        if (readsBeforeUnplug == 0) {
            handles.clear();
        } else if (readsBeforeUnplug > 0) {
            readsBeforeUnplug--;
        }
        if (!handles.contains(handle) || answers.isEmpty()) {
            return 0;
        }
        byte[] block = answers.poll();
        System.arraycopy(block, 0, data, offset, Math.min(block.length, length));
        return 1;
    }

    private static void command(byte cmd, int param) {
        int id = param;
        boolean inStore = id >= 0 && id < STORE_SIZE;
        int unused = !inStore ? NACK_INVALID_POS : store[id] == null ? NACK_IS_NOT_USED : 0;
        int noFinger = finger == null ? NACK_FINGER_IS_NOT_PRESSED : 0;
        switch (cmd) {
            case CMD_OPEN: {
                byte[] info = new byte[24];
                System.arraycopy(FIRMWARE, 0, info, 0, 4);
                putLe(info, 4, IMAGE_SIZE, 2);
                putLe(info, 6, IMAGE_SIZE, 2);
                System.arraycopy(SERIAL, 0, info, 8, 16);
                ack(0);
                data(info);
                break;
            }
            case CMD_CLOSE:
                ack(0);
                break;
            case CMD_GET_ENROLL_COUNT:
                ack(count());
                break;
            case CMD_CHECK_ENROLLED:
                answer(unused);
                break;
            case CMD_START_ENROLL:
                if (id != -1 && unused != NACK_IS_NOT_USED) {
                    nack(unused == 0 ? NACK_IS_ALREADY_USED : unused);
                } else if (answer(count() == STORE_SIZE ? NACK_DB_IS_FULL : 0)) {
                    enrollId = id;
                    enrollStep = 1;
                }
                break;
            case CMD_ENROLL1:
            case CMD_ENROLL2:
            case CMD_ENROLL3:
                enroll(cmd - CMD_ENROLL1 + 1);
                break;
            case CMD_ISPRESS_FINGER:
                answer(noFinger);
                break;
            case CMD_CAPTURE_FINGER:
                if (answer(noFinger)) {
                    captured = finger.clone();
                }
                break;
            case CMD_VERIFY:
                answer(unused != 0 ? unused : noFinger != 0 ? noFinger
                        : Arrays.equals(store[id], stored(template(finger))) ? 0 : NACK_VERIFY_FAILED);
                break;
            case CMD_IDENTIFY:
                identify();
                break;
            case CMD_DELETE_ID:
                if (answer(unused)) {
                    store[id] = null;
                }
                break;
            case CMD_DELETE_ALL:
                if (answer(count() == 0 ? NACK_DB_IS_EMPTY : 0)) {
                    Arrays.fill(store, null);
                }
                break;
            case CMD_GET_IMAGE:
            case CMD_GET_RAW_IMAGE:
                if (answer(captured == null ? NACK_FINGER_IS_NOT_PRESSED : 0)) {
                    data(cmd == CMD_GET_RAW_IMAGE ? captured : quarter(captured));
                }
                break;
            case CMD_GET_TEMPLATE:
                if (answer(unused)) {
                    data(store[id]);
                }
                break;
            case CMD_SET_TEMPLATE:
                if (answer(inStore ? 0 : NACK_INVALID_POS)) {
                    setTemplateId = id;
                    setTemplatePackets = 0;
                    setTemplateData = new byte[DEF_TEMPLATE_LEN];
                }
                break;
            case CMD_WRITE:
                params.put(param & 0xffff, param >>> 16);
                ack(0);
                break;
            case CMD_READ:
                Integer value = params.get(param & 0xffff);
                if (value == null) {
                    nack(NACK_INVALID_PARAM);
                } else {
                    ack((param & 0xffff) | value << 16);
                }
                break;
            default:
                nack(NACK_IS_NOT_SUPPORTED);
        }
    }

    private static void enroll(int step) {
        if (finger == null) {
            nack(NACK_BAD_FINGER);
            return;
        }
        byte[] press = template(finger);
        if (step == 1) {
            firstPress = press;
        } else if (!Arrays.equals(press, firstPress)) {
            firstPress = null;
        }
        if (enrollId == NO_ID || step != enrollStep || step == 3 && firstPress == null) {
            enrollId = NO_ID;
            nack(NACK_ENROLL_FAILED);
            return;
        }
        ack(0);
        if (step < 3) {
            enrollStep++;
            return;
        }
        if (enrollId == -1) {
            data(press);
        } else {
            store[enrollId] = stored(press);
        }
        enrollId = NO_ID;
    }

    private static void identify() {
        if (count() == 0) {
            nack(NACK_DB_IS_EMPTY);
        } else if (finger == null) {
            nack(NACK_FINGER_IS_NOT_PRESSED);
        } else {
            byte[] template = stored(template(finger));
            for (int id = 0; id < STORE_SIZE; id++) {
                if (Arrays.equals(store[id], template)) {
                    ack(id);
                    return;
                }
            }
            nack(NACK_IDENTIFY_FAILED);
        }
    }

    private static int count() {
        int count = 0;
        for (byte[] template : store) {
            count += template == null ? 0 : 1;
        }
        return count;
    }

    /** A finger's 256-byte template: byte i sums the pixels of the image's i-th run of 144. */
    private static byte[] template(byte[] image) {
        byte[] template = new byte[DEF_ENROLL_LEN];
        int run = image.length / DEF_ENROLL_LEN;
        for (int i = 0; i < image.length; i++) {
            template[i / run] += image[i];
        }
        return template;
    }

    private static byte[] stored(byte[] template) {
        return Arrays.copyOf(template, DEF_TEMPLATE_LEN);
    }

    /** The image at a quarter of its size, each pixel the mean of its 2 x 2 block. */
    private static byte[] quarter(byte[] image) {
        int half = IMAGE_SIZE / 2;
        byte[] small = new byte[half * half];
        for (int y = 0; y < half; y++) {
            for (int x = 0; x < half; x++) {
                int p = 2 * y * IMAGE_SIZE + 2 * x;
                small[y * half + x] = (byte) (((image[p] & 0xff) + (image[p + 1] & 0xff)
                        + (image[p + IMAGE_SIZE] & 0xff) + (image[p + IMAGE_SIZE + 1] & 0xff)) / 4);
            }
        }
        return small;
    }

    /** ACK when refusal is 0, else NACK with it; true for ACK. */
    private static boolean answer(int refusal) {
        if (refusal == 0) {
            ack(0);
        } else {
            nack(refusal);
        }
        return refusal == 0;
    }

    private static void ack(int param) {
        reply(CMD_ACK, param);
    }

    private static void nack(int code) {
        reply(CMD_NACK, code);
    }

    private static void reply(byte status, int param) {
        byte[] body = new byte[6];
        putLe(body, 0, param, 4);
        body[4] = status;
        answers.add(frame(0x55, 0xaa, body));
    }

    private static void data(byte[] payload) {
        answers.add(frame(0x5a, 0xa5, payload));
    }

    private static byte[] frame(int head0, int head1, byte[] body) {
        byte[] packet = new byte[body.length + 6];
        packet[0] = (byte) head0;
        packet[1] = (byte) head1;
        packet[2] = 0x01;
        System.arraycopy(body, 0, packet, 4, body.length);
        putLe(packet, packet.length - 2, sum(packet, packet.length - 2), 2);
        return packet;
    }

    private static int sum(byte[] packet, int end) {
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += packet[i] & 0xff;
        }
        return sum & 0xffff;
    }

    private static int le(byte[] bytes, int offset, int count) {
        int value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = value << 8 | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    private static void putLe(byte[] bytes, int offset, int value, int count) {
        for (int i = 0; i < count; i++) {
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
