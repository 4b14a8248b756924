/*
 * Drives a fingerprint module through the transport that BiometricDevice supplies, using request
 * and reply exchanges. For each operation, zkwfpSendData packs a command and an optional parameter
 * into mWriteBuffer, writeBuffer sends it, and readBuffer reads a fixed-length reply into
 * mReadBuffer. Byte 8 of the reply decides the outcome, and on a NACK bytes 4 and 5 select a
 * return code. Some commands also read or write a further data block: device information, an
 * image, a template or template chunks. Command methods require mHandle, which only open sets and
 * only on a USB SCSI transport. Each device exchange holds deviceLock because the buffers and
 * packet objects are fields that every call reuses.
 */
package com.quanetia.biometric;

import android.content.Context;

import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.usbcomm.USBScsiComm;
import com.quanetia.biometric.exception.ZKWFPModuleException;
import com.quanetia.biometric.meta.ZKWFPData;
import com.quanetia.biometric.meta.ZKWFPSendData;
import com.quanetia.biometric.utils.ToolUtils;

import java.util.Arrays;
import java.util.Map;

/**
 * Holds the state of one open device. open sets mHandle, the image size, the firmware version and
 * the serial number, and later calls read them. ID carries the id from enrollStart to enroll3.
 * Transport failures and unlisted NACK reasons throw ZKWFPModuleException, while known refusals
 * are returned as ZKWFPModuleCommand codes.
 */
public class ZKWFPModule extends BiometricDevice implements ZKWFPModuleInterface {

    /**
     * Log tag
     */
    private final String TAG = ZKWFPModule.class.getSimpleName();

    /**
     * Fingerprint device driver version
     */
    private String version = "v1.0.0";

    /**
     * USB adapter handle
     */
    private long mHandle = 0;

    /**
     * The original data package
     */
    private ZKWFPSendData zkwfpSendData = new ZKWFPSendData();

    /**
     * The original data package
     */
    private ZKWFPData zkwfpData = new ZKWFPData();

    /**
     * Write buffer
     */
    private byte[] mWriteBuffer = new byte[ZKWFPModuleCommand.DEF_SEND_LEN];

    /**
     * Read buffer
     */
    private byte[] mReadBuffer = new byte[ZKWFPModuleCommand.DEF_SEND_LEN];

    /**
     * Fingerprint module information buffer
     */
    private byte[] mDevInfoBuffer = new byte[ZKWFPModuleCommand.DEF_DEVINFO_DATA_LEN];

    /**
     * Data buffer
     */
    private byte[] mDataBuffer = new byte[ZKWFPModuleCommand.DEF_DATA_LEN];

    /**
     * Small fingerprint image buffer
     */
    private byte[] mSmallImageBuffer;

    /**
     * Normal fingerprint image buffer
     */
    private byte[] mNomalImageBuffer;

    /**
     * GetTemplate() buffer
     */
    private byte[] mGetTemplateBuffer = new byte[ZKWFPModuleCommand.DEF_GET_TEMPLATE_DATA_LEN];

    /**
     * SetTemplate() buffer
     */
    private byte[] mSetTemplateBuffer = new byte[ZKWFPModuleCommand.DEF_SET_TEMPLATE_DATA_LEN];

    /**
     * Record ID
     */
    private int ID = 0;

    /**
     * Fingerprint image width
     */
    private int FpImgWidth = 0;

    /**
     * Fingerprint image height
     */
    private int FpImgHeight = 0;

    /**
     * Fingerprint firmware version
     */
    private String FirmwareVersion;

    /**
     * Fingerprint serial number
     */
    private String SerialNumber;

    /**
     * enroll3 reads this after an ACK to decide whether to read the template block back into the
     * caller's array.
     */
    public int getID() {
        return ID;
    }

    /**
     * enrollStart calls this with its id. Calling it directly with -1 also makes the next ACKed
     * enroll3 read the template back.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public ZKWFPModule() {
    }

    /**
     * Passes the context, transport type and parameters to the superclass. writeBuffer, readBuffer
     * and open later branch on transportDevice.getType().
     */
    public ZKWFPModule(Context context, TransportType transportType, Map<String, Object> params) {
        super(context, transportType, params);
    }

    /**
     * Reports success as 1, the only value callers accept. On USB SCSI it writes through mHandle,
     * ignoring index and timeout, and returns USBScsiComm.write's own result. On other transports,
     * a write that returns without an exception counts as 1. A BiometricTransportException is
     * printed and becomes 0, so callers see a failed write rather than the exception.
     */
    private int writeBuffer(int index, byte[] buffer, int length, int timeout) {
        // The transport type is checked on every call, using the same test open uses to decide
        // whether to set up mHandle.
        if (TransportType.USBSCSI == transportDevice.getType()) {
            return USBScsiComm.write(mHandle, buffer, 0, length);
        } else {
            try {
                transportDevice.write(index, buffer, length, timeout);
                return 1;
            } catch (BiometricTransportException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Fills buffer from index 0 with up to length bytes. The USB SCSI path returns
     * USBScsiComm.read's result unchanged and ignores index and timeout. Any other path returns
     * transportDevice.read's result, or 0 after printing a BiometricTransportException. Callers
     * compare the result with 1.
     */
    private int readBuffer(int index, byte[] buffer, int length, int timeout) {
        if (TransportType.USBSCSI == transportDevice.getType()) {
            return USBScsiComm.read(mHandle, buffer, 0, length);
        } else {
            int ret = 0;
            try {
                ret = transportDevice.read(index, buffer, length, timeout);
            } catch (BiometricTransportException e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * Initialises and opens the transport. On USB SCSI it then obtains mHandle and runs a
     * three-step exchange: send CMD_OPEN, read a status reply, then read a device information
     * block. Each failure in that exchange closes and frees the transport before throwing. On
     * other transports the method returns right after transportDevice.open, and mHandle stays as
     * it was.
     */
    @Override
    public void open(int idx) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            LogHelper.i("open fingerprint...");
            try {
                // init must come before open. If either throws a BiometricTransportException, the
                // catch below still calls close and free before rethrowing as
                // openFingerprintSensorFailed.
                transportDevice.init();

                transportDevice.open(idx); // open device

                if (TransportType.USBSCSI == transportDevice.getType()) {
                    // A zero handle means the SCSI channel could not be opened. This is the only
                    // place mHandle is assigned, and command methods check it before any exchange.
                    mHandle = USBScsiComm.open(transportDevice.getConnectionService());
                    if (0 == mHandle) {
                        transportDevice.close(idx);
                        transportDevice.free(idx);
                        throw ZKWFPModuleException.openFingerprintSensorFailed(0);
                    }
                    /// Test USB connection, send FPModuleInfo package
                    zkwfpSendData.free();
                    // Every method resets the shared zkwfpSendData before setting its own command
                    // and parameter, because the same object builds every request. CMD_OPEN
                    // carries no parameter.
                    zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_OPEN);
                    zkwfpSendData.setParam(null);
                    zkwfpSendData.packet(mWriteBuffer);
                    int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
                    if (ret != 1) {
                        transportDevice.close(idx);
                        transportDevice.free(idx);
                        throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
                    }
                    // Zeroing the reply buffer first means bytes the device does not send read as
                    // 0 rather than as leftovers of an earlier reply, including the status at
                    // offset 8.
                    Arrays.fill(mReadBuffer, (byte) 0);
                    ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 800);
                    if (ret != 1) {
                        transportDevice.close(idx);
                        transportDevice.free(idx);
                        throw ZKWFPModuleException.readFingerprintSensorFailed(0);
                    }
                    // Status byte 8 of a reply: 48 ('0') means success, 49 ('1') means error
                    if (mReadBuffer[8] != ZKWFPModuleCommand.CMD_ACK) {
                        transportDevice.close(idx);
                        transportDevice.free(idx);
                        throw ZKWFPModuleException.openFingerprintSensorFailed(0);
                    }
                    Arrays.fill(mDevInfoBuffer, (byte) 0);
                    // The device information block is a separate read after the ACK. If it fails,
                    // open still succeeds, and the width, height, version and serial fields keep
                    // their earlier values, which are 0 and null on a first open.
                    ret = readBuffer(idx, mDevInfoBuffer, mDevInfoBuffer.length, 800);
                    if (ret == 1) {
                        // Width is decoded from bytes 8 and 9 and height from bytes 10 and 11.
                        // getImage and getRawImage size their buffers from these two values, so
                        // both must be set before an image is requested.
                        FpImgWidth = ToolUtils.byteArrayToInt(Arrays.copyOfRange(mDevInfoBuffer, 8, 10));
                        FpImgHeight = ToolUtils.byteArrayToInt(Arrays.copyOfRange(mDevInfoBuffer, 10, 12));
                        // The firmware version comes from bytes 4 to 7 and the serial number from
                        // the 16 bytes 12 to 27. Each is turned into a string by a ToolUtils hex
                        // helper and cached for the getters.
                        FirmwareVersion = ToolUtils.bytesToReverseHexString(Arrays.copyOfRange(mDevInfoBuffer, 4, 8),
                                0, 4);
                        SerialNumber = ToolUtils.bytesToHexString(Arrays.copyOfRange(mDevInfoBuffer, 12, 28),
                                0, 16);
                        LogHelper.i("Firmware Version:" + FirmwareVersion);
                        LogHelper.i("Width:" + FpImgWidth + " Height:" + FpImgHeight);
                        LogHelper.i("SerialNumber:" + SerialNumber);
                    }
                }
            } catch (BiometricTransportException e) {
                // Errors from this cleanup are only printed. The caller receives
                // openFingerprintSensorFailed carrying the internal error code of the original
                // exception.
                try {
                    transportDevice.close(idx);
                    transportDevice.free(idx);
                } catch (BiometricTransportException e1) {
                    e1.printStackTrace();
                }
                LogHelper.e("Open sensor " + idx + " failed!Reason: " + e.getMessage() +
                        "Internal error code: " + e.getErrorCode() );
                throw ZKWFPModuleException.openFingerprintSensorFailed(e.getInternalErrorCode());
            }
        }
    }

    @Override
    public void close(int idx) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            LogHelper.i("close fingerprint...");
            // The close command is sent before the transport is released. A failed write is thrown
            // after the transport is released and mHandle cleared. No reply is read.
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_CLOSE);
            zkwfpSendData.setParam(null);
            zkwfpSendData.packet(mWriteBuffer);
            // The write result is held until the end. A transport error from close or free is
            // thrown first, as closeFingerprintSensorFailed, and a failed write is reported only
            // if cleanup succeeded.
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            try {
                transportDevice.close(idx);
                transportDevice.free(idx);
                // Once mHandle is cleared, every command method and cached-value getter throws
                // openFingerprintSensorFirst until open runs again.
                USBScsiComm.close(mHandle);
                mHandle = 0;
            } catch (BiometricTransportException e) {
                LogHelper.e("Close sensor " + idx + " failed!Reason: " + e.getMessage() +
                        "Internal error code: " + e.getErrorCode() );
                throw ZKWFPModuleException.closeFingerprintSensorFailed(e.getInternalErrorCode());
            }
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
        }
    }

    /**
     * Sends CMD_GET_ENROLL_COUNT and returns the count as the int decoded from reply bytes 4 to 7.
     * The reply is read with an 800 timeout.
     */
    @Override
    public int getEnrollCount(int idx) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("getEnrollCount...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_GET_ENROLL_COUNT);
            zkwfpSendData.setParam(null);
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 800);
            // No NACK is decoded here. Any status other than ACK throws
            // readFingerprintSensorFailed, the same as a failed read.
            if (ret != 1 || mReadBuffer[8] != ZKWFPModuleCommand.CMD_ACK) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            return ToolUtils.bytesToInt(Arrays.copyOfRange(mReadBuffer, 4, 8), 0);
        }
    }

    /**
     * Returns a code rather than a boolean. ACK gives NACK_ENROLLED. A NACK with bytes 4 and 5
     * equal to 0x03 and 0x10 gives NACK_INVALID_POS, and 0x04 and 0x10 gives NACK_IS_NOT_USED. Any
     * other NACK throws, and a status that is neither ACK nor NACK returns NACK_FAIL.
     */
    @Override
    public int checkEnrolled(int idx, int id) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("checkEnrolled...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_CHECK_ENROLLED);
            // The id becomes the command parameter through ToolUtils.int2BytesArray. enrollStart,
            // deleteID, verify, getTemplate, setTemplate and readSystemParam encode their int
            // argument the same way.
            zkwfpSendData.setParam(ToolUtils.int2BytesArray(id));
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                return ZKWFPModuleCommand.NACK_ENROLLED;
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                if (mReadBuffer[4] == 0x03 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_INVALID_POS;
                } else if (mReadBuffer[4] == 0x04 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_IS_NOT_USED;
                } else {
                    throw ZKWFPModuleException.checkFingerprintSensorEnrolledFailed(0);
                }
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    /**
     * Sends CMD_START_ENROLL with id and returns 0 on ACK. NACK reasons 0x03, 0x05 and 0x09, each
     * followed by 0x10, return NACK_INVALID_POS, NACK_IS_ALREADY_USED and NACK_DB_IS_FULL. Other
     * reasons throw startFingerprintSensorEnrollFailed.
     */
    @Override
    public int enrollStart(int idx, int id) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("enrollStart...");
            // ID is stored before anything is sent, so it changes even if the exchange then fails
            // or throws. enroll3 uses it later, and an id of -1 makes enroll3 fetch the template.
            setID(id);
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_START_ENROLL);
            zkwfpSendData.setParam(ToolUtils.int2BytesArray(id));
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                return 0;
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                if (mReadBuffer[4] == 0x03 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_INVALID_POS;
                } else if (mReadBuffer[4] == 0x05 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_IS_ALREADY_USED;
                } else if (mReadBuffer[4] == 0x09 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_DB_IS_FULL;
                } else {
                    throw ZKWFPModuleException.startFingerprintSensorEnrollFailed(0);
                }
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    /**
     * Sends CMD_ISPRESS_FINGER with an 800 reply timeout. Only transport failures throw. The
     * answer comes from the status byte alone.
     */
    @Override
    public boolean isPressFinger(int idx) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("isPressFinger...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_ISPRESS_FINGER);
            zkwfpSendData.setParam(null);
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            // Any status other than ACK, a NACK included, gives false, so no NACK reason is ever
            // decoded here.
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Sends CMD_DELETE_ID with id. Returns 0 on ACK and NACK_INVALID_POS for reason 0x03 0x10, and
     * throws deleteFingerprintSensorIDFailed for any other NACK.
     */
    @Override
    public int deleteID(int idx, int id) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("deleteID...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_DELETE_ID);
            zkwfpSendData.setParam(ToolUtils.int2BytesArray(id));
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            // This reply is awaited with 2500 instead of the 800 used by open, getEnrollCount,
            // checkEnrolled, enrollStart, isPressFinger and captureFinger. Every later command in
            // the class also uses 2500.
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                return 0;
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                if (mReadBuffer[4] == 0x03 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_INVALID_POS;
                } else {
                    throw ZKWFPModuleException.deleteFingerprintSensorIDFailed(0);
                }
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    /**
     * Sends CMD_DELETE_ALL without a parameter and returns 0 on ACK.
     */
    @Override
    public int deleteAll(int idx) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("deleteAll...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_DELETE_ALL);
            zkwfpSendData.setParam(null);
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                return 0;
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                // Reason 0x0A 0x10 is returned as NACK_DB_IS_EMPTY rather than thrown. identify
                // maps the same reason the same way.
                if (mReadBuffer[4] == 0x0A && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_DB_IS_EMPTY;
                } else {
                    throw ZKWFPModuleException.deleteFingerprintSensorAllIDFailed(0);
                }
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    /**
     * Sends CMD_VERIFY with id. A mismatch is a return code, not an exception: reasons 0x03, 0x04
     * and 0x07 with 0x10 give NACK_INVALID_POS, NACK_IS_NOT_USED and NACK_VERIFY_FAILED. Only
     * unlisted NACK reasons throw verifyFingerprintSensorFailed.
     */
    @Override
    public int verify(int idx, int id) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("verify...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_VERIFY);
            zkwfpSendData.setParam(ToolUtils.int2BytesArray(id));
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                return 0;
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                if (mReadBuffer[4] == 0x03 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_INVALID_POS;
                } else if (mReadBuffer[4] == 0x04 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_IS_NOT_USED;
                } else if (mReadBuffer[4] == 0x07 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_VERIFY_FAILED;
                } else {
                    throw ZKWFPModuleException.verifyFingerprintSensorFailed(0);
                }
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    /**
     * id is an output array. On ACK the matched id, decoded from reply bytes 4 to 7 like
     * getEnrollCount's count, is written to id[0] and 0 is returned. A NACK with 0x08 0x10 returns
     * NACK_IDENTIFY_FAILED, and one with 0x0A 0x10 returns NACK_DB_IS_EMPTY.
     */
    @Override
    public int identify(int idx, int[] id) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            // The length check runs after the mHandle check and before anything is sent, so a
            // wrong-sized array costs no device exchange. A null array throws NullPointerException
            // here.
            if (id.length != 1) {
                return ZKWFPModuleCommand.NACK_INVALID_PARAM;
            }
            LogHelper.i("identify...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_IDENTIFY);
            zkwfpSendData.setParam(null);
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                id[0] = ToolUtils.bytesToInt(Arrays.copyOfRange(mReadBuffer, 4, 8), 0);
                return 0;
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                if (mReadBuffer[4] == 0x0A && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_DB_IS_EMPTY;
                } else if (mReadBuffer[4] == 0x08 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_IDENTIFY_FAILED;
                } else {
                    throw ZKWFPModuleException.identifyFingerprintSensorFailed(0);
                }
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    /**
     * Returns NACK_IS_NOT_SUPPORTED at once, without checking mHandle, taking deviceLock or
     * contacting the device.
     */
    @Override
    public int verifyTemplate(int idx, int id) throws ZKWFPModuleException {
        return ZKWFPModuleCommand.NACK_IS_NOT_SUPPORTED;
    }

    /**
     * Like verifyTemplate, this returns NACK_IS_NOT_SUPPORTED whether or not the device is open.
     */
    @Override
    public int identifyTemplate(int idx) throws ZKWFPModuleException {
        return ZKWFPModuleCommand.NACK_IS_NOT_SUPPORTED;
    }

    /**
     * Sends CMD_CAPTURE_FINGER with an 800 reply timeout and returns 0 on ACK.
     */
    @Override
    public int captureFinger(int idx) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("captureFinger...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_CAPTURE_FINGER);
            zkwfpSendData.setParam(null);
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                return 0;
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                // A missing finger, reason 0x12 0x10, is returned as NACK_FINGER_IS_NOT_PRESSED so
                // a caller can retry. Any other refusal throws
                // captureFingerprintSensorFingerFailed.
                if (mReadBuffer[4] == 0x12 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_FINGER_IS_NOT_PRESSED;
                } else {
                    throw ZKWFPModuleException.captureFingerprintSensorFingerFailed(0);
                }
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    /**
     * Returns NACK_IS_NOT_SUPPORTED and leaves template unchanged.
     */
    @Override
    public int makeTemplate(int idx, byte[] template) throws ZKWFPModuleException {
        return ZKWFPModuleCommand.NACK_IS_NOT_SUPPORTED;
    }

    /**
     * Performs two reads after the command: a status reply, then on ACK the image block. A NACK
     * throws. The method returns null if the block read fails or if the status is neither ACK nor
     * NACK.
     */
    @Override
    public byte[] getImage(int idx) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("getImage...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_GET_IMAGE);
            zkwfpSendData.setParam(null);
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                // The block buffer is created on the first ACKed call from FpImgWidth and
                // FpImgHeight at that moment, then cleared and reused. A later open that reports
                // another size does not resize it.
                if (mSmallImageBuffer == null) {
                    // The block holds a quarter of the full pixel count plus 6 framing bytes. For
                    // width 200 and height 300 that is 200 * 300 / 4 + 6 = 15006 bytes.
                    mSmallImageBuffer = new byte[FpImgWidth * FpImgHeight / 4 + 6];
                } else {
                    Arrays.fill(mSmallImageBuffer, (byte) 0);
                }
                ret = readBuffer(idx, mSmallImageBuffer, mSmallImageBuffer.length, 2500);
                if (ret == 1) {
                    // The result drops the first 4 and last 2 bytes, so 15006 - 6 = 15000 bytes in
                    // the example above. Arrays.copyOfRange returns a new array, so the caller's
                    // result is unaffected when the buffer is reused.
                    return Arrays.copyOfRange(mSmallImageBuffer, 4, mSmallImageBuffer.length - 2);
                }
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                throw ZKWFPModuleException.getFingerprintSensorFingerImageFailed(0);
            }
            return null;
        }
    }

    /**
     * Follows the same exchange as getImage with CMD_GET_RAW_IMAGE, but the block covers the full
     * width times height plus 6. Width 200 and height 300 give a 60006-byte buffer and a
     * 60000-byte result.
     */
    @Override
    public byte[] getRawImage(int idx) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("getRawImage...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_GET_RAW_IMAGE);
            zkwfpSendData.setParam(null);
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                if (mNomalImageBuffer == null) {
                    // Like the small buffer, this one is sized once from the dimensions open
                    // cached and is not resized afterwards.
                    mNomalImageBuffer = new byte[FpImgWidth * FpImgHeight + 6];
                } else {
                    Arrays.fill(mNomalImageBuffer, (byte) 0);
                }
                ret = readBuffer(idx, mNomalImageBuffer, mNomalImageBuffer.length, 2500);
                if (ret == 1) {
                    // Bytes 4 to length - 3 are returned as a new array, dropping the same 4
                    // leading and 2 trailing bytes as getImage.
                    return Arrays.copyOfRange(mNomalImageBuffer, 4, mNomalImageBuffer.length - 2);
                }
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                throw ZKWFPModuleException.getFingerprintSensorFingerRawImageFailed(0);
            }
            return null;
        }
    }

    /**
     * Fills the caller's template in place and returns a code rather than an array. On ACK a
     * second block is read and copied in, and 0 is returned. NACK reasons 0x03 and 0x04 with 0x10
     * give NACK_INVALID_POS and NACK_IS_NOT_USED, other NACKs throw, and an unknown status returns
     * NACK_FAIL.
     */
    @Override
    public int getTemplate(int idx, int id, byte[] template) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            // template must be exactly DEF_TEMPLATE_LEN long. Any other length returns
            // NACK_INVALID_PARAM before anything is sent.
            if (template.length != ZKWFPModuleCommand.DEF_TEMPLATE_LEN) {
                return ZKWFPModuleCommand.NACK_INVALID_PARAM;
            }
            LogHelper.i("getTemplate...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_GET_TEMPLATE);
            zkwfpSendData.setParam(ToolUtils.int2BytesArray(id));
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                Arrays.fill(mGetTemplateBuffer, (byte) 0);
                // The template block follows the status reply. A failed read of it throws, like a
                // failed status read.
                ret = readBuffer(idx, mGetTemplateBuffer, mGetTemplateBuffer.length, 2500);
                if (ret != 1) {
                    throw ZKWFPModuleException.readFingerprintSensorFailed(0);
                }
                // Copies mGetTemplateBuffer.length - 6 bytes starting at offset 4 into
                // template[0], skipping 4 leading and 2 trailing bytes like the image blocks.
                System.arraycopy(mGetTemplateBuffer, 4, template, 0, mGetTemplateBuffer.length - 6);
                return 0;
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                if (mReadBuffer[4] == 0x03 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_INVALID_POS;
                } else if (mReadBuffer[4] == 0x04 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_IS_NOT_USED;
                } else {
                    throw ZKWFPModuleException.getFingerprintSensorFingerTemplateFailed(0);
                }
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    /**
     * Works in two phases. CMD_SET_TEMPLATE with id must be ACKed before any template bytes are
     * sent. The data then goes out in chunks, and the first chunk that is not ACKed ends the call
     * with a code or an exception. A NACK to the opening command returns NACK_INVALID_POS for 0x03
     * 0x10 and throws otherwise.
     */
    @Override
    public int setTemplate(int idx, int id, byte[] template) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            // The check runs before the opening command, so a wrong-sized template never starts
            // the exchange.
            if (template.length != ZKWFPModuleCommand.DEF_TEMPLATE_LEN) {
                return ZKWFPModuleCommand.NACK_INVALID_PARAM;
            }
            LogHelper.i("setTemplate...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_SET_TEMPLATE);
            zkwfpSendData.setParam(ToolUtils.int2BytesArray(id));
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                if (template.length != ZKWFPModuleCommand.DEF_TEMPLATE_LEN) {
                    return ZKWFPModuleCommand.NACK_FAIL;
                }
                // The template is sent in three chunks, each acknowledged by the device
                for (int i = 0; i < 3; i++) {
                    zkwfpData.free();
                    // Chunk i covers template bytes 167 * i up to but not including 167 * (i + 1),
                    // which gives 0–166, 167–333 and 334–500, or 501 bytes in three rounds. Each
                    // chunk is packed by zkwfpData into mSetTemplateBuffer and written with a 2500
                    // timeout.
                    zkwfpData.setParam(Arrays.copyOfRange(template, 167 * (i), 167 * (i + 1)));
                    zkwfpData.packet(mSetTemplateBuffer);
                    ret = writeBuffer(idx, mSetTemplateBuffer, mSetTemplateBuffer.length, 2500);
                    if (ret != 1) {
                        throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
                    }
                    Arrays.fill(mReadBuffer, (byte) 0);
                    ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
                    if (ret != 1) {
                        throw ZKWFPModuleException.readFingerprintSensorFailed(0);
                    }
                    // Each chunk needs its own ACK before the next is sent. NACK reasons 0x06 and
                    // 0x0F with 0x10 return NACK_COMM_ERR and NACK_DEV_ERR. Any other NACK, or a
                    // status that is neither ACK nor NACK, throws
                    // setFingerprintSensorFingerTemplateFailed.
                    if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                        continue;
                    } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                        if (mReadBuffer[4] == 0x06 && mReadBuffer[5] == 0x10) {
                            return ZKWFPModuleCommand.NACK_COMM_ERR;
                        } else if (mReadBuffer[4] == 0x0F && mReadBuffer[5] == 0x10) {
                            return ZKWFPModuleCommand.NACK_DEV_ERR;
                        } else {
                            throw ZKWFPModuleException.setFingerprintSensorFingerTemplateFailed(0);
                        }
                    } else {
                        throw ZKWFPModuleException.setFingerprintSensorFingerTemplateFailed(0);
                    }
                }
                // Reached only after all three chunks were ACKed.
                return 0;
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                if (mReadBuffer[4] == 0x03 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_INVALID_POS;
                } else {
                    throw ZKWFPModuleException.setFingerprintSensorFingerTemplateFailed(0);
                }
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    @Override
    public int getDatabaseStart(int idx) throws ZKWFPModuleException {
        return ZKWFPModuleCommand.NACK_IS_NOT_SUPPORTED;
    }

    @Override
    public int getDatabaseEnd(int idx) throws ZKWFPModuleException {
        return ZKWFPModuleCommand.NACK_IS_NOT_SUPPORTED;
    }

    /**
     * First of three enrollment steps that share one NACK mapping. Reason 0x0D gives
     * NACK_ENROLL_FAILED, 0x0C gives NACK_BAD_FINGER and 0x05 gives NACK_IS_ALREADY_USED, each
     * followed by 0x10. Only the exception thrown for other reasons differs between the steps.
     */
    @Override
    public int enroll1(int idx) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("enroll1...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_ENROLL1);
            zkwfpSendData.setParam(null);
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                return 0;
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                if (mReadBuffer[4] == 0x0D && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_ENROLL_FAILED;
                } else if (mReadBuffer[4] == 0x0C && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_BAD_FINGER;
                } else if (mReadBuffer[4] == 0x05 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_IS_ALREADY_USED;
                } else {
                    throw ZKWFPModuleException.enrollFingerprintSensorFingerFirstFailed(0);
                }
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    /**
     * Same as enroll1 except for CMD_ENROLL2 and the exception thrown for unlisted NACK reasons,
     * enrollFingerprintSensorFingerSecondFailed.
     */
    @Override
    public int enroll2(int idx) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("enroll2...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_ENROLL2);
            zkwfpSendData.setParam(null);
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                return 0;
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                if (mReadBuffer[4] == 0x0D && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_ENROLL_FAILED;
                } else if (mReadBuffer[4] == 0x0C && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_BAD_FINGER;
                } else if (mReadBuffer[4] == 0x05 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_IS_ALREADY_USED;
                } else {
                    throw ZKWFPModuleException.enrollFingerprintSensorFingerSecondFailed(0);
                }
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    /**
     * Uses the same NACK mapping as enroll1 and enroll2. template is an output buffer that is
     * written only when ID is -1 and the status is ACK, and it is left untouched on every other
     * path.
     */
    @Override
    public int enroll3(int idx, byte[] template) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            // The template must be exactly 256 bytes even when ID is not -1 and nothing is copied
            // into it. 256 is mDataBuffer's 262 bytes minus 6 framing bytes.
            if (template.length != ZKWFPModuleCommand.DEF_ENROLL_LEN) {
                return ZKWFPModuleCommand.NACK_INVALID_PARAM;
            }
            LogHelper.i("enroll3...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_ENROLL3);
            zkwfpSendData.setParam(null);
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                // With ID -1 the device returns the template instead of storing it
                if (getID() == -1) {
                    Arrays.fill(mDataBuffer, (byte) 0);
                    // ID holds the id last passed to enrollStart or setID and stays 0 until one of
                    // them runs. A failed read of the template block throws.
                    ret = readBuffer(idx, mDataBuffer, mDataBuffer.length, 2500);
                    if (ret != 1) {
                        throw ZKWFPModuleException.readFingerprintSensorFailed(0);
                    }
                    // Block bytes 4 to 259 land in template[0] to template[255], so the copy fills
                    // the array exactly.
                    System.arraycopy(mDataBuffer, 4, template, 0, mDataBuffer.length - 6);
                }
                return 0;
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                if (mReadBuffer[4] == 0x0D && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_ENROLL_FAILED;
                } else if (mReadBuffer[4] == 0x0C && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_BAD_FINGER;
                } else if (mReadBuffer[4] == 0x05 && mReadBuffer[5] == 0x10) {
                    return ZKWFPModuleCommand.NACK_IS_ALREADY_USED;
                } else {
                    throw ZKWFPModuleException.enrollFingerprintSensorFingerThirdFailed(0);
                }
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    /**
     * Returns the value open cached, without taking deviceLock or contacting the device. It throws
     * while mHandle is 0. getFpImgHeight, getFirmwareVersion and getSerialNumber follow the same
     * pattern.
     */
    @Override
    public int getFpImgWidth() throws ZKWFPModuleException {
        if (0 == mHandle) {
            throw ZKWFPModuleException.openFingerprintSensorFirst(0);
        }
        return FpImgWidth;
    }

    @Override
    public int getFpImgHeight() throws ZKWFPModuleException {
        if (0 == mHandle) {
            throw ZKWFPModuleException.openFingerprintSensorFirst(0);
        }
        return FpImgHeight;
    }

    /**
     * May return null if the device information read in open failed on a first open, even though
     * mHandle is set.
     */
    @Override
    public String getFirmwareVersion() throws ZKWFPModuleException {
        if (0 == mHandle) {
            throw ZKWFPModuleException.openFingerprintSensorFirst(0);
        }
        return FirmwareVersion;
    }

    @Override
    public String getSerialNumber() throws ZKWFPModuleException {
        if (0 == mHandle) {
            throw ZKWFPModuleException.openFingerprintSensorFirst(0);
        }
        return SerialNumber;
    }

    /**
     * Returns the driver's own version field. It does not check mHandle, so it works before open.
     */
    @Override
    public String getVersion() throws ZKWFPModuleException {
        return version;
    }

    /**
     * Sends CMD_READ with type as the parameter. Any refusal or unknown status returns NACK_FAIL
     * rather than throwing, and only transport failures throw.
     */
    @Override
    public int readSystemParam(int idx, int type) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("readSystemParam...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_READ);
            zkwfpSendData.setParam(ToolUtils.int2BytesArray(type));
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                // The value is the two reply bytes at offsets 6 and 7 decoded by byteArrayToInt,
                // unlike getEnrollCount, which uses the four bytes at offsets 4 to 7.
                return ToolUtils.byteArrayToInt(Arrays.copyOfRange(mReadBuffer, 6, 8));
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                return ZKWFPModuleCommand.NACK_FAIL;
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    /**
     * Sends CMD_WRITE with a 4-byte parameter built from type and value. It returns 0 on ACK and
     * NACK_FAIL for any other status, and throws only when the transport fails.
     */
    @Override
    public int writeSystemParam(int idx, int type, int value) throws ZKWFPModuleException {
        synchronized (deviceLock) {
            if (0 == mHandle) {
                throw ZKWFPModuleException.openFingerprintSensorFirst(0);
            }
            LogHelper.i("writeSystemParam...");
            zkwfpSendData.free();
            zkwfpSendData.setCommand(ZKWFPModuleCommand.CMD_WRITE);
            byte[] data = new byte[4];
            byte[] param = ToolUtils.int2BytesArray2(value);
            byte[] index = ToolUtils.int2BytesArray2(type);
            // The first two bytes of int2BytesArray2(type) go to offsets 0 and 1 and the first two
            // of int2BytesArray2(value) to offsets 2 and 3. The byte order within each pair is
            // whatever int2BytesArray2 produces.
            System.arraycopy(index, 0, data, 0, 2);
            System.arraycopy(param, 0, data, 2, 2);
            zkwfpSendData.setParam(data);
            zkwfpSendData.packet(mWriteBuffer);
            int ret = writeBuffer(idx, mWriteBuffer, mWriteBuffer.length, 800);
            if (ret != 1) {
                throw ZKWFPModuleException.writeFingerprintSensorFailed(0);
            }
            Arrays.fill(mReadBuffer, (byte) 0);
            ret = readBuffer(idx, mReadBuffer, mReadBuffer.length, 2500);
            if (ret != 1) {
                throw ZKWFPModuleException.readFingerprintSensorFailed(0);
            }
            // A NACK is not decoded here; it gives NACK_FAIL, the same as an unknown status.
            if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_ACK) {
                return 0;
            } else if (mReadBuffer[8] == ZKWFPModuleCommand.CMD_NACK) {
                return ZKWFPModuleCommand.NACK_FAIL;
            }
            return ZKWFPModuleCommand.NACK_FAIL;
        }
    }

    /**
     * Releases the transport under deviceLock. It does not send CMD_CLOSE or reset mHandle; close
     * is the method that does both.
     */
    @Override
    public void destroy() {
        synchronized (deviceLock) {
            transportDevice.destroy();
        }
    }
}
