/*
 * Stream helpers: one reads a whole Reader into a String, the other closes without throwing.
 */
package com.lordatro.android.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

public class IOUtils {

    private IOUtils() {
    }

    /**
     * Reads to the end in chunks of at most 4096 chars and leaves the reader open, so the caller
     * still closes it, e.g. with closeQuietly. A 10000-char input takes at least three reads.
     */
    public static String toString(final Reader pReader) throws IOException {
        final StringBuilder result = new StringBuilder();
        final char[] buffer = new char[4096];
        int read;
        while ((read = pReader.read(buffer)) != -1) {
            result.append(buffer, 0, read);
        }
        return result.toString();
    }

    /**
     * Null is ignored, and a failing close is swallowed.
     */
    public static void closeQuietly(final Closeable pCloseable) {
        if (pCloseable != null) {
            try {
                pCloseable.close();
            } catch (final IOException pException) {
                // ignored
            }
        }
    }
}
