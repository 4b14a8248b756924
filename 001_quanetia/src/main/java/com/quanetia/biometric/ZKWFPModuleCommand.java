/*
 * Holds the fingerprint module's command bytes, reply bytes, reply codes and fixed length and
 * timeout values as static constants. It has no state, instances or logic, so other code reads
 * these values by name.
 */
package com.quanetia.biometric;

/**
 * ZKWFPModuleCommand is used to define all the commands about ZKWFPModule.
 */

public class ZKWFPModuleCommand {
    /**
     * Opcodes are stored as byte, so each one is cast from an int literal. Codes 0x01 to 0x04
     * cover opening, closing, the USB check and the baud rate change.
     */
    public final static byte       CMD_OPEN                    = (byte)0x01;
    public final static byte       CMD_CLOSE                   = (byte)0x02;
    public final static byte       CMD_CHECK_USB               = (byte)0x03;
    public final static byte       CMD_CHANGE_BAUDRATE         = (byte)0x04;

    /**
     * The enrollment opcodes run without gaps from 0x20 to 0x26. So CMD_START_ENROLL + 1, + 2 and
     * + 3 give CMD_ENROLL1, CMD_ENROLL2 and CMD_ENROLL3 (0x23, 0x24, 0x25).
     */
    public final static byte       CMD_GET_ENROLL_COUNT        = (byte)0x20;
    public final static byte       CMD_CHECK_ENROLLED          = (byte)0x21;
    public final static byte       CMD_START_ENROLL            = (byte)0x22;
    public final static byte       CMD_ENROLL1                 = (byte)0x23;
    public final static byte       CMD_ENROLL2                 = (byte)0x24;
    public final static byte       CMD_ENROLL3                 = (byte)0x25;
    public final static byte       CMD_ISPRESS_FINGER          = (byte)0x26;

    /**
     * Deletion opcodes sit in the 0x40 row, matching in the 0x50 row and capture in the 0x60 row.
     * Template and database opcodes follow at 0x70 to 0x73.
     */
    public final static byte       CMD_DELETE_ID               = (byte)0x40;
    public final static byte       CMD_DELETE_ALL              = (byte)0x41;
    public final static byte       CMD_VERIFY                  = (byte)0x50;
    public final static byte       CMD_IDENTIFY                = (byte)0x51;
    public final static byte       CMD_VERIFY_TEMPLATE         = (byte)0x52;
    public final static byte       CMD_IDENTIFY_TEMPLATE       = (byte)0x53;
    public final static byte       CMD_CAPTURE_FINGER          = (byte)0x60;
    public final static byte       CMD_MAKE_TEMPLATE           = (byte)0x61;
    public final static byte       CMD_GET_IMAGE               = (byte)0x62;
    public final static byte       CMD_GET_RAW_IMAGE           = (byte)0x63;

    public final static byte       CMD_GET_TEMPLATE            = (byte)0x70;
    public final static byte       CMD_SET_TEMPLATE            = (byte)0x71;
    public final static byte       CMD_GET_DATABASE_START      = (byte)0x72;
    public final static byte       CMD_GET_DATABASE_END        = (byte)0x73;

    /**
     * 0x86 and 0x87 are above 0x7F, so the byte casts make them negative: -122 and -121. An int
     * holding the unsigned value 134 will not equal CMD_WRITE unless it is also cast to byte or
     * the constant is masked with 0xFF.
     */
    public final static byte       CMD_WRITE                   = (byte)0x86;
    public final static byte       CMD_READ                    = (byte)0x87;

    /**
     * 0x30 and 0x31 fit in a signed byte, so ACK and NACK compare equal whether held as a byte or
     * an int.
     */
    public final static byte       CMD_ACK                     = (byte)0x30;
    public final static byte       CMD_NACK                    = (byte)0x31;

    /**
     * Reply codes are ints. NACK_SUCCESS is 0, and the error codes below run without gaps from
     * 0x1000 to 0x1012, that is 4096 to 4114.
     */
    public final static int        NACK_SUCCESS                = 0x0000;
    /**
     * 0xffff is the int 65535, not -1. A 16-bit code read into a short, or into a sign-extended
     * int, must be masked with 0xFFFF before it can equal this constant.
     */
    public final static int        NACK_FAIL                   = 0xffff;
    public final static int        NACK_ENROLLED               = 0x1000;
    public final static int        NACK_TIMEOUT                = 0x1001;
    public final static int        NACK_INVALID_BAUDRATE       = 0x1002;
    public final static int        NACK_INVALID_POS            = 0x1003;
    public final static int        NACK_IS_NOT_USED            = 0x1004;
    public final static int        NACK_IS_ALREADY_USED        = 0x1005;
    public final static int        NACK_COMM_ERR               = 0x1006;
    public final static int        NACK_VERIFY_FAILED          = 0x1007;
    public final static int        NACK_IDENTIFY_FAILED        = 0x1008;
    public final static int        NACK_DB_IS_FULL             = 0x1009;
    public final static int        NACK_DB_IS_EMPTY            = 0x100a;
    public final static int        NACK_TURN_ERR               = 0x100b;
    public final static int        NACK_BAD_FINGER             = 0x100c;
    public final static int        NACK_ENROLL_FAILED          = 0x100d;
    public final static int        NACK_IS_NOT_SUPPORTED       = 0x100e;
    public final static int        NACK_DEV_ERR                = 0x100f;
    public final static int        NACK_CAPTURE_CANCELED       = 0x1010;
    public final static int        NACK_INVALID_PARAM          = 0x1011;
    public final static int        NACK_FINGER_IS_NOT_PRESSED  = 0x1012;

    /**
     * These are only true and false under other names.
     */
    public final static boolean    NACK_TRUE                   = true;
    public final static boolean    NACK_FALSE                  = false;

    /**
     * Some lengths are written as sums. DEF_DEVINFO_DATA_LEN works out to 30 and DEF_DATA_LEN to
     * 262.
     */
    public final static int        DEF_SEND_LEN                = 12;
    public final static int        DEF_DEVINFO_DATA_LEN        = 26 + 4;
    public final static int        DEF_DATA_LEN                = 256 + 6;
    /**
     * Timeout units are not stated here. DEF_COMMAND_BIG_TIMEOUT, at 2500, is a little over three
     * times DEF_COMMAND_TIMEOUT.
     */
    public final static int        DEF_COMMAND_TIMEOUT         = 800;
    public final static int        DEF_COMMAND_BIG_TIMEOUT     = 2500;
    public final static int        DEF_SMALL_IMAGE             = 9222;
    public final static int        DEF_NOMAL_IMAGE             = 36870;

    /**
     * DEF_GET_TEMPLATE_DATA_LEN is 518, which is DEF_TEMPLATE_LEN plus 6.
     * DEF_SET_TEMPLATE_DATA_LEN is 174 and DEF_FPDATA_LEN is 176, both built on the same base of
     * 170.
     */
    public final static int        DEF_GET_TEMPLATE_DATA_LEN   = 512 + 6;
    public final static int        DEF_SET_TEMPLATE_DATA_LEN   = 170 + 4;
    public final static int        DEF_TEMPLATE_LEN            = 512;
    public final static int        DEF_ENROLL_LEN              = 256;
    public final static int        DEF_FPDATA_LEN              = 170 + 6;
}
