/*
 * Checks the matcher's in-memory template database through the shadowed native calls: adding raw
 * and Base64 templates, ranking matches by score, the identify threshold, deletion and freeing a
 * handle.
 */
package com.quanetia.biometric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ZKFingerMatch13NativeTest {

    @Before
    public void setUp() {
        // The shadow keeps static state, so each test starts from an empty matcher.
        ShadowZKFingerMatch13Native.reset();
    }

    @Test
    public void matcherIdentifiesAboveItsThreshold() {
        byte[] template = new byte[512];
        new Random(7).nextBytes(template);
        byte[] half = template.clone();
        // Only the first 256 of the 512 bytes change, and a byte of 0xff wraps to 0x00, which
        // still differs. So half shares exactly half its bytes with template.
        for (int i = 0; i < 256; i++) {
            half[i]++;
        }
        long handle = ZKFingerMatch13Native.init();
        assertEquals(1, ZKFingerMatch13Native.dbAdd(handle, 1, half));
        assertEquals(1, ZKFingerMatch13Native.dbAddBase64Str(handle, 2, Base64.getEncoder().encodeToString(template)));
        assertEquals(0, ZKFingerMatch13Native.dbAddBase64Str(handle, 3, "not Base64!"));

        int[] ids = new int[3];
        int[] scores = new int[3];
        assertEquals(2, ZKFingerMatch13Native.identify(handle, template, ids, scores, new boolean[1], new byte[1]));
        assertArrayEquals(new int[]{2, 1, 0}, ids);
        // Matches come best first: 100 for the identical template and 50 for half. The unused
        // third slot stays 0.
        assertArrayEquals(new int[]{100, 50, 0}, scores);
        assertEquals(50, ZKFingerMatch13Native.verifyById(handle, 1, template, new boolean[1], new byte[1]));

        assertEquals(1, ZKFingerMatch13Native.setIdentifyThreshold(handle, 51));
        Arrays.fill(ids, 0);
        // At threshold 51, template's score of 50 against half drops out, leaving only half's own
        // entry, id 1. The Arrays.fill above stops earlier ids from passing this check.
        assertEquals(1, ZKFingerMatch13Native.identify(handle, half, ids, scores, new boolean[1], new byte[1]));
        assertEquals(1, ids[0]);

        assertEquals(1, ZKFingerMatch13Native.dbDel(handle, 2));
        // A second delete of the same id answers 0.
        assertEquals(0, ZKFingerMatch13Native.dbDel(handle, 2));
        assertEquals(1, ZKFingerMatch13Native.dbCount(handle));
        assertEquals(1, ZKFingerMatch13Native.free(handle));
        // After free, the handle counts no templates.
        assertEquals(0, ZKFingerMatch13Native.dbCount(handle));
    }
}
