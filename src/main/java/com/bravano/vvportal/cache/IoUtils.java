/*
 * Closes a Closeable, skipping null and swallowing any IOException so callers need no try block.
 */
package com.bravano.vvportal.cache;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
