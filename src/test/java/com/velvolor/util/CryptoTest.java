/*
 * Checks that Crypto's encrypt and decrypt undo each other and that md5 gives lowercase hex
 * digests.
 */
package com.velvolor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Crypto keeps the remembered login in the preferences and names downloaded asset copies. */
public class CryptoTest {

    private final Crypto crypto = new Crypto();

    @Test
    public void decryptReturnsWhatWasEncrypted() {
        // The accented letters and the non-Latin character make sure text outside ASCII also
        // survives the round trip.
        String login = "0|guest1001|pässwörd ស";
        String encrypted = crypto.encrypt(login);
        assertNotEquals(login, encrypted);
        assertEquals(login, crypto.decrypt(encrypted));
        // Empty text also round-trips.
        assertEquals("", crypto.decrypt(crypto.encrypt("")));
    }

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", crypto.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", crypto.md5(""));
    }
}
