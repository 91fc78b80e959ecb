/*
 * Refuses to run below API 21 by throwing IllegalStateException, and otherwise only records that
 * install has run; a null context or a repeated call returns at once.
 */
package compat;

import android.content.Context;
import android.os.Build;

/**
 * The multidex-style installer. On the API levels this app runs on (21 and up) the runtime
 * already loads every dex file of the APK, so there is nothing left to install.
 */
public final class CompatInstaller {

    private static boolean installed;

    private CompatInstaller() {
    }

    public static synchronized void install(Context context) {
        if (installed || context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new IllegalStateException("API " + Build.VERSION.SDK_INT + " needs secondary dex files installed");
        }
        installed = true;
    }
}
