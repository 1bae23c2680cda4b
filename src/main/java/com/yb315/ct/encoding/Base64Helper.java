/*
 * Converts strings to and from single-line Base64 of their UTF-8 bytes; for example "hi" becomes
 * "aGk=".
 */
package com.yb315.ct.encoding;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 over the UTF-8 bytes of a string; "" stays "".
 */
public class Base64Helper {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * Input that is not valid Base64 makes android.util.Base64.decode throw
     * IllegalArgumentException.
     */
    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), UTF_8);
    }
}
