/*
 * Builds exceptions for fingerprint module failures, each pairing a fixed message with a
 * ZKWFPModuleStatusCode value and, for most, an internal code supplied by the caller. Public
 * static factories pick the message constant and the status code, then call one of the two
 * package-private constructors, which pass everything on to BiometricHandleException. The
 * factories return a new exception instead of throwing it, so a caller writes throw
 * ZKWFPModuleException.readFingerprintSensorFailed(rc). Factories that take no parameter build the
 * exception without an internal error code.
 */
package com.quanetia.biometric.exception;

import com.quanetia.android.biometric.core.exception.BiometricHandleException;
import com.quanetia.biometric.ZKWFPModuleStatusCode;

/**
 * ZKWFPModuleException represents device operation abnormalities
 * in the exception handling chain.
 *
 * You can see due to which error specifically by {@link #getInternalErrorCode()}.
 */

public class ZKWFPModuleException extends BiometricHandleException {

    /**
     * Messages for the -20001 to -20019 status codes. Each factory below pairs one string with its
     * code, so editing a string changes only the exception text and leaves the status code as it
     * is.
     */
    private static final String OPEN_FINGERPRINT_SENSOR_FAILED = "Open fingerprint sensor failed";
    private static final String CLOSE_FINGERPRINT_SENSOR_FAILED = "Close fingerprint sensor failed";
    private static final String CAPTURE_FINGERPRINT_IMAGE_FAILED = "Capture fingerprint image failed";
    private static final String RETRIEVE_FINGERPRINT_TEMPLATE_FAILED = "Retrieve fingerprint template failed";

    private static final String INVALID_FINGERPRINT_DATA = "Invalid fingerprint data";
    private static final String BUFFER_NOT_ENOUGH = "Buffer is not enough when read data";
    private static final String READ_FINGERPRINT_DATA_FAILED = "Read fingerprint data failed";
    private static final String RESPONSE_DATA_FAILED = "Response data failed";
    private static final String OPERATION_TIMEOUT = "Doing fingerprint operation but timeout";
    private static final String CONTROL_FP_DEVICE_FAILED = "Control fingerprint device failed";
    private static final String CANCEL_OPERATION_FAILED = "Cancel operation failed";
    private static final String SET_SYSTEM_OPTION_FAILED = "Set system option failed";

    private static final String INVALID_FINGERPRINT_IMAGE = "Invalid fingerprint image";
    private static final String START_CAPTURE_FP_THREAD_FAILED = "Start fingerprint capture thread failed";
    private static final String STOP_CAPTURE_FP_THREAD_FAILED = "Stop fingerprint capture thread failed";
    private static final String CLEAR_LAST_FP_BUFFER_FAILED = "Clear last fingerprint buffer failed";
    private static final String VERIFYFP_BY_FP = "Verify finger by feature failed";

    // device exception //
    private static final String OPEN_FINGERPRINT_SENSOR_FIRST = "open fingerprint sensor first";
    /**
     * Messages for the -21001 to -21022 device codes, in the same order as those codes. The string
     * for -21001 is on the line above this one.
     */
    private static final String GET_ENROLL_COUNT_FAILED = "get enroll count failed";
    private static final String CHECK_ENROLLED_FAILED = "check enrolled failed";
    private static final String ENROLL_START_FAILED = "enroll start failed";
    private static final String CHECK_ISPRESS_FAILED = "check ispress failed";
    private static final String DELETE_ID_FAILED = "delete id failed";
    private static final String DELETE_ALL_FAILED = "delete all failed";
    private static final String VERIFY_FAILED = "verify failed";
    private static final String IDENTIFY_FAILED = "identify failed";
    private static final String VERIFY_TEMPLATE_FAILED = "verify template failed";
    private static final String IDENTIFY_TEMPLATE_FAILED = "identify template failed";
    private static final String CAPTURE_FINGER_FAILED = "capture finger failed";
    private static final String MAKE_TEMPLATE_FAILED = "make template failed";
    private static final String GET_IMAGE_FAILED = "get image failed";
    private static final String GET_RAW_IMAGE_FAILED = "get raw image failed";
    private static final String GET_TEMPLATE_FAILED = "get template failed";
    private static final String SET_TEMPLATE_FAILED = "set template failed";
    private static final String GET_DATABASE_START_FAILED = "get database start failed";
    private static final String GET_DATABASE_END_FAILED = "get database end failed";
    private static final String ENROLL_FIRST_FAILED = "enroll first failed";
    private static final String ENROLL_SECOND_FAILED = "enroll second failed";
    private static final String ENROLL_THIRD_FAILED = "enroll third failed";

    // communication //
    private static final String WRITE_DATA_ERROR = "write data failed";
    /**
     * Together with WRITE_DATA_ERROR above, these are the messages for the -30001 and -30002
     * communication codes.
     */
    private static final String READ_DATA_ERROR = "read data failed";

    /**
     * Package-private, so code outside com.quanetia.biometric.exception cannot call either
     * constructor. It must use the static factories, which keep each message matched to its status
     * code. This form sets no internal error code.
     */
    ZKWFPModuleException(String errorMsg, int errorCode) {
        // Used by the factories that take no int: invalidFingerprintData,
        // bufferNotEnoughWhenReadData, operationTimeout, invalidFingerprintImage, the two thread
        // factories, clearLastFPBuffer and the no-argument verifyFeatureFailed.
        super(errorMsg, errorCode);
    }

    /**
     * Used by every factory that takes an int. The internal code is passed through unchanged, and
     * nothing in this class checks or translates it.
     */
    ZKWFPModuleException(String errorMsg, int errorCode, int internalErrorCode) {
        super(errorMsg, errorCode, internalErrorCode);
    }

    /**
     * Reports a write failure as status -30001 with the message "write data failed". The int is
     * whatever value the caller received.
     */
    public static ZKWFPModuleException writeFingerprintSensorFailed(int internalErrorCode) {
        return new ZKWFPModuleException(WRITE_DATA_ERROR,
                ZKWFPModuleStatusCode.ERROR_WRITE_DATA, internalErrorCode);
    }

    /**
     * Reports status -30002. This is separate from readFingerprintDataFailed further down, which
     * reports -20010, so the factory a caller picks decides which of the two codes a failed read
     * carries.
     */
    public static ZKWFPModuleException readFingerprintSensorFailed(int internalErrorCode) {
        return new ZKWFPModuleException(READ_DATA_ERROR,
                ZKWFPModuleStatusCode.ERROR_READ_DATA, internalErrorCode);
    }

    /**
     * Reports status -21001. The message and code are the same whatever internalErrorCode holds,
     * so callers that need to tell cases apart must read the internal code.
     */
    public static ZKWFPModuleException openFingerprintSensorFirst(int internalErrorCode) {
        return new ZKWFPModuleException(OPEN_FINGERPRINT_SENSOR_FIRST,
                ZKWFPModuleStatusCode.ERROR_OPEN_FP_FIRST, internalErrorCode);
    }

    /**
     * From here to enrollFingerprintSensorFingerThirdFailed, each factory maps one device
     * operation to its own code, one step down per method, in ZKWFPModuleStatusCode order. For
     * example, this one gives -21002 and the last gives -21022.
     */
    public static ZKWFPModuleException getFingerprintSensorEnrollCountFailed(int internalErrorCode) {
        return new ZKWFPModuleException(GET_ENROLL_COUNT_FAILED,
                ZKWFPModuleStatusCode.ERROR_GET_ENROLL_COUNT_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException checkFingerprintSensorEnrolledFailed(int internalErrorCode) {
        return new ZKWFPModuleException(CHECK_ENROLLED_FAILED,
                ZKWFPModuleStatusCode.ERROR_CHECK_ENROLLED_FAILED, internalErrorCode);
    }

    /**
     * Reports status -21004 with the message "enroll start failed". The words in the method name
     * come in a different order from ENROLL_START_FAILED, but the pairing is one to one.
     */
    public static ZKWFPModuleException startFingerprintSensorEnrollFailed(int internalErrorCode) {
        return new ZKWFPModuleException(ENROLL_START_FAILED,
                ZKWFPModuleStatusCode.ERROR_START_ENROLL_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException checkFingerprintSensorIsPressFailed(int internalErrorCode) {
        return new ZKWFPModuleException(CHECK_ISPRESS_FAILED,
                ZKWFPModuleStatusCode.ERROR_CHECK_ISPRESS_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException deleteFingerprintSensorIDFailed(int internalErrorCode) {
        return new ZKWFPModuleException(DELETE_ID_FAILED,
                ZKWFPModuleStatusCode.ERROR_DELETE_ID_FAILED, internalErrorCode);
    }

    /**
     * Uses DELETE_ALL_FAILED and -21007, not the single-ID code -21006 that
     * deleteFingerprintSensorIDFailed reports.
     */
    public static ZKWFPModuleException deleteFingerprintSensorAllIDFailed(int internalErrorCode) {
        return new ZKWFPModuleException(DELETE_ALL_FAILED,
                ZKWFPModuleStatusCode.ERROR_DELETE_ALL_FAILED, internalErrorCode);
    }

    /**
     * Reports status -21008. This is distinct from verifyFingerprintSensorTemplateFailed (-21010)
     * and from verifyFeatureFailed (-20018) at the end of the class.
     */
    public static ZKWFPModuleException verifyFingerprintSensorFailed(int internalErrorCode) {
        return new ZKWFPModuleException(VERIFY_FAILED,
                ZKWFPModuleStatusCode.ERROR_VERIFY_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException identifyFingerprintSensorFailed(int internalErrorCode) {
        return new ZKWFPModuleException(IDENTIFY_FAILED,
                ZKWFPModuleStatusCode.ERROR_IDENTIFY_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException verifyFingerprintSensorTemplateFailed(int internalErrorCode) {
        return new ZKWFPModuleException(VERIFY_TEMPLATE_FAILED,
                ZKWFPModuleStatusCode.ERROR_VERIFY_TEMPLATE_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException identifyFingerprintSensorTemplateFailed(int internalErrorCode) {
        return new ZKWFPModuleException(IDENTIFY_TEMPLATE_FAILED,
                ZKWFPModuleStatusCode.ERROR_IDENTIFY_TEMPLATE_FAILED, internalErrorCode);
    }

    /**
     * Reports -21012. captureFingerprintImageFailed further down uses -20003 and a different
     * message, so the two capture failures differ only by the factory chosen.
     */
    public static ZKWFPModuleException captureFingerprintSensorFingerFailed(int internalErrorCode) {
        return new ZKWFPModuleException(CAPTURE_FINGER_FAILED,
                ZKWFPModuleStatusCode.ERROR_CAPTURE_FINGER_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException makeFingerprintSensorFingerTemplateFailed(int internalErrorCode) {
        return new ZKWFPModuleException(MAKE_TEMPLATE_FAILED,
                ZKWFPModuleStatusCode.ERROR_MAKE_TEMPLATE_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException getFingerprintSensorFingerImageFailed(int internalErrorCode) {
        return new ZKWFPModuleException(GET_IMAGE_FAILED,
                ZKWFPModuleStatusCode.ERROR_GET_IMAGE_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException getFingerprintSensorFingerRawImageFailed(int internalErrorCode) {
        return new ZKWFPModuleException(GET_RAW_IMAGE_FAILED,
                ZKWFPModuleStatusCode.ERROR_GET_RAW_IMAGE_FAILED, internalErrorCode);
    }

    /**
     * Reports -21016 for a template read. retrieveFingerprintTemplateFailed further down reports
     * -20004 instead.
     */
    public static ZKWFPModuleException getFingerprintSensorFingerTemplateFailed(int internalErrorCode) {
        return new ZKWFPModuleException(GET_TEMPLATE_FAILED,
                ZKWFPModuleStatusCode.ERROR_GET_TEMPLATE_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException setFingerprintSensorFingerTemplateFailed(int internalErrorCode) {
        return new ZKWFPModuleException(SET_TEMPLATE_FAILED,
                ZKWFPModuleStatusCode.ERROR_SET_TEMPLATE_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException getFingerprintSensorFingerDatabaseStartFailed(int internalErrorCode) {
        return new ZKWFPModuleException(GET_DATABASE_START_FAILED,
                ZKWFPModuleStatusCode.ERROR_GET_DATABASE_START_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException getFingerprintSensorFingerDatabaseEndFailed(int internalErrorCode) {
        return new ZKWFPModuleException(GET_DATABASE_END_FAILED,
                ZKWFPModuleStatusCode.ERROR_GET_DATABASE_END_FAILED, internalErrorCode);
    }

    /**
     * The three enroll-step factories give -21020, -21021 and -21022, in step order.
     */
    public static ZKWFPModuleException enrollFingerprintSensorFingerFirstFailed(int internalErrorCode) {
        return new ZKWFPModuleException(ENROLL_FIRST_FAILED,
                ZKWFPModuleStatusCode.ERROR_ENROLL_FIRST_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException enrollFingerprintSensorFingerSecondFailed(int internalErrorCode) {
        return new ZKWFPModuleException(ENROLL_SECOND_FAILED,
                ZKWFPModuleStatusCode.ERROR_ENROLL_SECOND_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException enrollFingerprintSensorFingerThirdFailed(int internalErrorCode) {
        return new ZKWFPModuleException(ENROLL_THIRD_FAILED,
                ZKWFPModuleStatusCode.ERROR_ENROLL_THIRD_FAILED, internalErrorCode);
    }

    /**
     * From here on, the factories use the -20001 to -20019 codes. This one gives -20001, not the
     * -21001 that openFingerprintSensorFirst gives.
     */
    public static ZKWFPModuleException openFingerprintSensorFailed(int internalErrorCode) {
        return new ZKWFPModuleException(OPEN_FINGERPRINT_SENSOR_FAILED,
                ZKWFPModuleStatusCode.ERROR_OPEN_FP_FAILED, internalErrorCode);
    }

    /**
     * Reports status -20002 along with the caller's internal code.
     */
    public static ZKWFPModuleException closeFingerprintSensorFailed(int internalErrorCode) {
        return new ZKWFPModuleException(CLOSE_FINGERPRINT_SENSOR_FAILED,
                ZKWFPModuleStatusCode.ERROR_CLOSE_FP_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException captureFingerprintImageFailed(int internalErrorCode) {
        return new ZKWFPModuleException(CAPTURE_FINGERPRINT_IMAGE_FAILED,
                ZKWFPModuleStatusCode.ERROR_CAPTURE_FP_IMAGE_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException retrieveFingerprintTemplateFailed(int internalErrorCode) {
        return new ZKWFPModuleException(RETRIEVE_FINGERPRINT_TEMPLATE_FAILED,
                ZKWFPModuleStatusCode.ERROR_RETRIEVE_FP_TEMPLATE_FAILED, internalErrorCode);
    }

    /**
     * Takes no internal code, so it goes through the two-argument constructor and sets only the
     * message and status -20008.
     */
    public static ZKWFPModuleException invalidFingerprintData() {
        return new ZKWFPModuleException(INVALID_FINGERPRINT_DATA,
                ZKWFPModuleStatusCode.ERROR_INVALID_DATA);
    }

    /**
     * Reports status -20009 and is likewise built without an internal code.
     */
    public static ZKWFPModuleException bufferNotEnoughWhenReadData() {
        return new ZKWFPModuleException(BUFFER_NOT_ENOUGH,
                ZKWFPModuleStatusCode.ERROR_BUFFER_NOT_ENOUGH);
    }

    /**
     * Reports status -20010 with an internal code. The -30002 read failure comes from
     * readFingerprintSensorFailed.
     */
    public static ZKWFPModuleException readFingerprintDataFailed(int internalErrorCode) {
        return new ZKWFPModuleException(READ_FINGERPRINT_DATA_FAILED,
                ZKWFPModuleStatusCode.ERROR_READ_FP_DATA_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException responseDataFailed(int internalErrorCode) {
        return new ZKWFPModuleException(RESPONSE_DATA_FAILED,
                ZKWFPModuleStatusCode.ERROR_RESPONSE_DATA_FAILED, internalErrorCode);
    }

    /**
     * Built without an internal code, so a timeout carries only status -20011 and its message.
     */
    public static ZKWFPModuleException operationTimeout() {
        return new ZKWFPModuleException(OPERATION_TIMEOUT,
                ZKWFPModuleStatusCode.ERROR_OPERATION_TIMEOUT);
    }

    public static ZKWFPModuleException controlFingerprintDeviceFailed(int internalErrorCode) {
        return new ZKWFPModuleException(CONTROL_FP_DEVICE_FAILED,
                ZKWFPModuleStatusCode.ERROR_CONTROL_FP_DEVICE_FAILED, internalErrorCode);
    }

    /**
     * Reports status -20015 along with the caller's internal code.
     */
    public static ZKWFPModuleException cancelOperationFailed(int internalErrorCode) {
        return new ZKWFPModuleException(CANCEL_OPERATION_FAILED,
                ZKWFPModuleStatusCode.ERROR_CANCEL_OPERAIONT_FAILED, internalErrorCode);
    }

    public static ZKWFPModuleException setSystemOptionFailed(int internalErrorCode) {
        return new ZKWFPModuleException(SET_SYSTEM_OPTION_FAILED,
                ZKWFPModuleStatusCode.ERROR_SET_SYSTEM_OPTION_FAILED, internalErrorCode);
    }

    /**
     * Reports status -20012 with no internal code.
     */
    public static ZKWFPModuleException invalidFingerprintImage() {
        return new ZKWFPModuleException(INVALID_FINGERPRINT_IMAGE,
                ZKWFPModuleStatusCode.ERROR_INVALID_IMAGE);
    }

    /**
     * Neither thread factory takes an internal code. This one gives -20005, and
     * stopCaptureThreadFailed gives -20006.
     */
    public static ZKWFPModuleException startCaptureThreadFailed() {
        return new ZKWFPModuleException(START_CAPTURE_FP_THREAD_FAILED,
                ZKWFPModuleStatusCode.ERROR_START_FP_CAPTURE_THREAD_FAILED);
    }

    public static ZKWFPModuleException stopCaptureThreadFailed() {
        return new ZKWFPModuleException(STOP_CAPTURE_FP_THREAD_FAILED,
                ZKWFPModuleStatusCode.ERROR_STOP_FP_CAPTURE_THREAD_FAILED);
    }

    /**
     * Only builds the failure exception, with status -20017 and the clear-buffer message. It does
     * not clear anything itself.
     */
    public static ZKWFPModuleException clearLastFPBuffer() {
        return new ZKWFPModuleException(CLEAR_LAST_FP_BUFFER_FAILED,
                ZKWFPModuleStatusCode.ERROR_LAST_FP_BUFFER_FAILED);
    }

    /**
     * Both overloads share one message and status -20018. This one sets no internal code.
     */
    public static ZKWFPModuleException verifyFeatureFailed() {
        return new ZKWFPModuleException(VERIFYFP_BY_FP,
                ZKWFPModuleStatusCode.ERROR_VERIFY_FP_BY_FEATURE_FAILED);
    }

    /**
     * Passes intErrorCode through the three-argument constructor, so this overload differs from
     * the one above only by carrying that value.
     */
    public static ZKWFPModuleException verifyFeatureFailed(int intErrorCode) {
        return new ZKWFPModuleException(VERIFYFP_BY_FP,
                ZKWFPModuleStatusCode.ERROR_VERIFY_FP_BY_FEATURE_FAILED, intErrorCode);
    }
}
