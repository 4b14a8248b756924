/*
 * Keeps matchers in a static map under handles that init hands out in rising order, each holding
 * id-sorted template copies, a parameter map and a threshold starting at 50. Scoring counts equal
 * bytes at the same positions and divides by the longer template, so 10 and 8 bytes with 6 matches
 * give 600 / 10 = 60. Base64 string variants decode and delegate, and a null or undecodable
 * string, an empty template or an unknown handle yields 0. identify reports ids scoring at least
 * the threshold, best first, up to the length of ids.
 */
package com.quanetia.biometric;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the native template-matching library behind ZKFingerMatch13Native, as a Robolectric
 * shadow: a plain matcher that scores two templates 0 to 100 by the share of equal bytes over the
 * longer one. Like USBScsiComm, calls answer 1 when done and 0 when they fail (an unknown handle,
 * a null or empty template, text that is not Base64). Its state is static; tests call reset().
 */
@Implements(className = "com.quanetia.biometric.ZKFingerMatch13Native", isInAndroidSdk = false)
public class ShadowZKFingerMatch13Native {
    private static final Map<Long, Matcher> matchers = new HashMap<>();
    private static long lastHandle;

    private static class Matcher {
        final Map<Integer, byte[]> templates = new TreeMap<>();
        final Map<Integer, Integer> parameters = new HashMap<>();
        int threshold = 50;
    }

    public static void reset() {
        matchers.clear();
    }

    @Implementation
    protected static long init() {
        matchers.put(++lastHandle, new Matcher());
        return lastHandle;
    }

    @Implementation
    protected static int free(long handle) {
        return matchers.remove(handle) == null ? 0 : 1;
    }

    @Implementation
    protected static String version() {
        return "stand-in matcher 1.0";
    }

    @Implementation
    protected static int setIdentifyThreshold(long handle, int threshold) {
        Matcher matcher = matchers.get(handle);
        if (matcher == null) {
            return 0;
        }
        matcher.threshold = threshold;
        return 1;
    }

    @Implementation
    protected static int setParameter(long handle, int code, int value) {
        Matcher matcher = matchers.get(handle);
        if (matcher == null) {
            return 0;
        }
        matcher.parameters.put(code, value);
        return 1;
    }

    @Implementation
    protected static int verify(long handle, byte[] template1, byte[] template2) {
        if (!matchers.containsKey(handle) || empty(template1) || empty(template2)) {
            return 0;
        }
        return score(template1, template2);
    }

    @Implementation
    protected static int verifyBase64Str(long handle, String template1, String template2) {
        return verify(handle, decode(template1), decode(template2));
    }

    @Implementation
    protected static int dbAdd(long handle, int id, byte[] template) {
        Matcher matcher = matchers.get(handle);
        if (matcher == null || empty(template)) {
            return 0;
        }
        matcher.templates.put(id, template.clone());
        return 1;
    }

    @Implementation
    protected static int dbAddBase64Str(long handle, int id, String template) {
        return dbAdd(handle, id, decode(template));
    }

    @Implementation
    protected static int dbDel(long handle, int id) {
        Matcher matcher = matchers.get(handle);
        return matcher == null || matcher.templates.remove(id) == null ? 0 : 1;
    }

    @Implementation
    protected static int dbClear(long handle) {
        Matcher matcher = matchers.get(handle);
        if (matcher == null) {
            return 0;
        }
        matcher.templates.clear();
        return 1;
    }

    @Implementation
    protected static int dbCount(long handle) {
        Matcher matcher = matchers.get(handle);
        return matcher == null ? 0 : matcher.templates.size();
    }

    /** Fills ids and scores with the stored ids that reach the threshold, best first. */
    @Implementation
    protected static int identify(long handle, byte[] template, int[] ids, int[] scores, boolean[] flags, byte[] output) {
        Matcher matcher = matchers.get(handle);
        if (matcher == null || empty(template)) {
            return 0;
        }
        List<int[]> found = new ArrayList<>();
        for (Map.Entry<Integer, byte[]> entry : matcher.templates.entrySet()) {
            int score = score(template, entry.getValue());
            if (score >= matcher.threshold) {
                found.add(new int[]{entry.getKey(), score});
            }
        }
        found.sort((a, b) -> b[1] - a[1]);
        int count = Math.min(found.size(), ids.length);
        for (int i = 0; i < count; i++) {
            ids[i] = found.get(i)[0];
            scores[i] = found.get(i)[1];
        }
        return count;
    }

    @Implementation
    protected static int identifyBase64Str(long handle, String template, int[] ids, int[] scores, boolean[] flags,
                                           StringBuffer output) {
        return identify(handle, decode(template), ids, scores, flags, null);
    }

    @Implementation
    protected static int verifyById(long handle, int id, byte[] template, boolean[] flags, byte[] output) {
        Matcher matcher = matchers.get(handle);
        if (matcher == null || !matcher.templates.containsKey(id)) {
            return 0;
        }
        return verify(handle, template, matcher.templates.get(id));
    }

    @Implementation
    protected static int verifyByIdBase64Str(long handle, int id, byte[] template, boolean[] flags,
                                             StringBuffer output) {
        return verifyById(handle, id, template, flags, null);
    }

    private static boolean empty(byte[] template) {
        return template == null || template.length == 0;
    }

    private static byte[] decode(String template) {
        try {
            return template == null ? null : Base64.getDecoder().decode(template);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int score(byte[] template1, byte[] template2) {
        int equal = 0;
        for (int i = 0; i < Math.min(template1.length, template2.length); i++) {
            equal += template1[i] == template2[i] ? 1 : 0;
        }
        return equal * 100 / Math.max(template1.length, template2.length);
    }
}
