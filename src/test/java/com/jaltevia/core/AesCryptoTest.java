/*
 * Checks that AesCrypto round-trips text with 16- and 32-byte keys and that decrypting with a
 * different key throws AEADBadTagException.
 */
package com.jaltevia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import javax.crypto.AEADBadTagException;

import org.junit.Test;

public class AesCryptoTest {
    private static String key(int bytes, int fill) {
        // All bytes equal fill, so fills 1 and 2 give two distinct keys of the same length.
        byte[] raw = new byte[bytes];
        java.util.Arrays.fill(raw, (byte) fill);
        return Base64.encodeToString(raw, Base64.DEFAULT);
    }

    @Test
    public void decryptGivesTextBackOnlyWithTheSameKey() throws Exception {
        for (int bytes : new int[] {16, 32}) {
            // encrypt takes the text first and the key second, while decrypt takes the key first.
            String cipher = AesCrypto.encrypt("hello, world", key(bytes, 1));
            assertEquals("hello, world", AesCrypto.decrypt(key(bytes, 1), cipher));
            assertThrows(AEADBadTagException.class, () -> AesCrypto.decrypt(key(bytes, 2), cipher));
        }
    }
}
