/*
 * Closes any Closeable quietly: null is skipped and close exceptions are swallowed.
 */
package com.ixvira.core.utils;

import java.io.Closeable;

public class StreamUtils {

    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
}
