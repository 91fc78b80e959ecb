/*
 * e returns the reference it is given, unchanged, as a KMutableProperty0; nothing is created or
 * looked up.
 */
package kotlin.jvm.internal;

import kotlin.reflect.KMutableProperty0;

/**
 * Gives the reflected forms of references. kotlin-reflect is not on the class path, so, as in
 * the Kotlin runtime without it, a reference's reflected form is the reference itself.
 */
public final class K_2 {
    private K_2() {
    }

    public static KMutableProperty0 e(w_2 reference) {
        return reference;
    }
}
