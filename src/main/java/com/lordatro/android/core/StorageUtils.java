/*
 * Returns the app's private cache directory from the context; no subfolder is created here.
 */
package com.lordatro.android.core;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    private StorageUtils() {
    }

    public static File getCacheDirectory(final Context pContext) {
        return pContext.getCacheDir();
    }
}
