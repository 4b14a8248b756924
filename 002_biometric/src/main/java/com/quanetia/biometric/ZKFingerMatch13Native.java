/*
 * Declares static native entry points into a fingerprint-matching library, so the class holds no
 * Java state and all matching runs in native code. Every method except init and version takes a
 * long handle, the type that init returns.
 */
package com.quanetia.biometric;

public class ZKFingerMatch13Native {
    public static final int FIX_TEMPLATE_LEN = 1552;

    public static native int dbAdd(long handle, int id, byte[] template);
    public static native int dbAddBase64Str(long handle, int id, String template);
    public static native int dbClear(long handle);
    public static native int dbCount(long handle);
    public static native int dbDel(long handle, int id);
    public static native int free(long handle);
    public static native long init();
    public static native int setIdentifyThreshold(long handle, int threshold);
    public static native int setParameter(long handle, int code, int value);
    public static native int verify(long handle, byte[] template1, byte[] template2);
    public static native int verifyBase64Str(long handle, String template1, String template2);
    public static native String version();

    /**
     * The Base64 variants take text templates and write their output into a StringBuffer, and the
     * two variants below take byte arrays. The callers supply the ids, scores and flags arrays,
     * which native code can fill.
     */
    public static native int identifyBase64Str(long handle, String template, int[] ids, int[] scores, boolean[] flags, StringBuffer output);
    public static native int verifyByIdBase64Str(long handle, int id, byte[] template, boolean[] flags, StringBuffer output);

    public static native int identify(long handle, byte[] template, int[] ids, int[] scores, boolean[] flags, byte[] output);
    public static native int verifyById(long handle, int id, byte[] template, boolean[] flags, byte[] output);
}
