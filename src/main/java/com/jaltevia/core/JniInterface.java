/*
 * A lazily created singleton that holds a context. init reports true only after hisoka has stored
 * a non-null context.
 */
package com.jaltevia.core;

import android.content.Context;

/**
 * The bridge to the SDK's native part: hisoka hands it the application, after which the native
 * side counts as ready.
 */
public class JniInterface {

    private static JniInterface instance;
    private Context application;

    /**
     * Synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized JniInterface getInstance() {
        if (instance == null) {
            instance = new JniInterface();
        }
        return instance;
    }

    /**
     * The context is kept as given, and passing null makes init return false again.
     */
    public void hisoka(Context context) {
        this.application = context;
    }

    public boolean init() {
        return application != null;
    }
}
