/*
 * Static-only helpers; emptyList hands back the raw shared empty list, which throws on any attempt
 * to add.
 */
package collections;

import java.util.Collections;
import java.util.List;

/**
 * Shared collection helpers.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** The shared immutable empty list. */
    public static List emptyList() {
        return Collections.emptyList();
    }
}
