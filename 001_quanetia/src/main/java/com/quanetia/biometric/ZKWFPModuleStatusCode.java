/*
 * Declares negative int status codes for fingerprint module failures in three blocks: the -21000s,
 * the -30000s and the -20000s. The class extends BaseStatusCode, and ZKWFPModuleException pairs
 * each code it uses with a message.
 */
package com.quanetia.biometric;

import com.quanetia.android.biometric.core.device.BaseStatusCode;

/**
 * ZKWFPModuleStatusCode defines a set of result status code.
 */

public class ZKWFPModuleStatusCode extends BaseStatusCode {

    // device exception //
    public static final int ERROR_COMM_BEGIN = -21000;
    /**
     * The device block counts down one step per operation, from -21001 to -21022, in the same
     * order as the matching ZKWFPModuleException factories. ERROR_COMM_BEGIN, at -21000, sits just
     * above the first code.
     */
    public static final int ERROR_OPEN_FP_FIRST = -21001;
    public static final int ERROR_GET_ENROLL_COUNT_FAILED = -21002;
    public static final int ERROR_CHECK_ENROLLED_FAILED = -21003;
    public static final int ERROR_START_ENROLL_FAILED = -21004;
    public static final int ERROR_CHECK_ISPRESS_FAILED = -21005;
    public static final int ERROR_DELETE_ID_FAILED = -21006;
    public static final int ERROR_DELETE_ALL_FAILED = -21007;
    public static final int ERROR_VERIFY_FAILED = -21008;
    public static final int ERROR_IDENTIFY_FAILED = -21009;
    public static final int ERROR_VERIFY_TEMPLATE_FAILED = -21010;
    public static final int ERROR_IDENTIFY_TEMPLATE_FAILED = -21011;
    public static final int ERROR_CAPTURE_FINGER_FAILED = -21012;
    public static final int ERROR_MAKE_TEMPLATE_FAILED = -21013;
    public static final int ERROR_GET_IMAGE_FAILED = -21014;
    public static final int ERROR_GET_RAW_IMAGE_FAILED = -21015;
    public static final int ERROR_GET_TEMPLATE_FAILED = -21016;
    public static final int ERROR_SET_TEMPLATE_FAILED = -21017;
    public static final int ERROR_GET_DATABASE_START_FAILED = -21018;
    public static final int ERROR_GET_DATABASE_END_FAILED = -21019;
    public static final int ERROR_ENROLL_FIRST_FAILED = -21020;
    public static final int ERROR_ENROLL_SECOND_FAILED = -21021;
    public static final int ERROR_ENROLL_THIRD_FAILED = -21022;

    // communication exception //
    public static final int ERROR_WRITE_DATA = -30001;
    /**
     * There are two communication codes: -30001 for a write and -30002 for a read. No value is
     * shared between the three blocks, so each code names exactly one failure.
     */
    public static final int ERROR_READ_DATA = -30002;

    /**
     * This block runs without gaps from -20001 to -20019 and covers open, close, capture, thread,
     * buffer, timeout and feature failures.
     */
    public static final int ERROR_OPEN_FP_FAILED = -20001;
    public static final int ERROR_CLOSE_FP_FAILED = -20002;
    public static final int ERROR_CAPTURE_FP_IMAGE_FAILED = -20003;
    public static final int ERROR_RETRIEVE_FP_TEMPLATE_FAILED = -20004;
    public static final int ERROR_START_FP_CAPTURE_THREAD_FAILED = -20005;
    public static final int ERROR_STOP_FP_CAPTURE_THREAD_FAILED = -20006;
    public static final int ERROR_DESTROY_FP_FAILED = -20007;
    public static final int ERROR_INVALID_DATA = -20008;
    public static final int ERROR_BUFFER_NOT_ENOUGH = -20009;
    public static final int ERROR_READ_FP_DATA_FAILED = -20010;
    public static final int ERROR_OPERATION_TIMEOUT = -20011;
    public static final int ERROR_INVALID_IMAGE = -20012;
    public static final int ERROR_RESPONSE_DATA_FAILED = -20013;
    public static final int ERROR_CONTROL_FP_DEVICE_FAILED = -20014;
    /**
     * ZKWFPModuleException.cancelOperationFailed refers to this constant by this exact name, so
     * renaming it means changing that reference too.
     */
    public static final int ERROR_CANCEL_OPERAIONT_FAILED = -20015;
    public static final int ERROR_SET_SYSTEM_OPTION_FAILED = -20016;
    public static final int ERROR_LAST_FP_BUFFER_FAILED = -20017;
    public static final int ERROR_VERIFY_FP_BY_FEATURE_FAILED = -20018;
    /**
     * ERROR_UPLOAD_FEATURE_FAILED, at -20019, ends the block, so the next unused value below it is
     * -20020.
     */
    public static final int ERROR_UPLOAD_FEATURE_FAILED = -20019;

}
