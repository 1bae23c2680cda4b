/*
 * Provides a null-aware emptiness check and a join over any object array.
 */
package com.yb315.ct.util;

public class StringUtils {
    /**
     * True for null and ""; a blank such as " " is not empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * The elements' string values with separator between them: [12, 34] and ',' give "12,34".
     */
    public static String join(Object[] array, char separator) {
        // An empty array gives "". A null element appears as "null", since StringBuilder.append
        // writes that for null.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(array[i]);
        }
        return builder.toString();
    }
}
