/*
 * Loads the native zksensorcore library once at class load, then offers static native open, write,
 * read and close calls that share a long handle.
 */
package com.quanetia.android.usbcomm;

public class USBScsiComm {
    public static final int USBSCSI_COMMAND_FAIL		= 0;
    public static final int USBSCSI_COMMAND_SUCCESS		= 1;

    static {
        System.loadLibrary("zksensorcore");
    }

    public native static long open(Object context);

    public native static int close(long handle);

    public native static int write(long handle, byte[] data, int offset, int length);

    public native static int read(long handle, byte[] data, int offset, int length);
}
