package com.velvolor.util;

import java.io.InputStream;

/**
 * Stand-in for the 3DES asset decryption that AndroidApp.createInternalInputStream routes
 * assets through. It does NO decryption: the assets ship plain, and createInputStream returns the
 * stream it is given as is.
 */
public class GDT3DESCrypto {

    public static InputStream createInputStream(InputStream in) {
        return in;
    }
}
