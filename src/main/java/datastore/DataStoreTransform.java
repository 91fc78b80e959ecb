/*
 * Coroutine-style callback given a TransformFailure; its result comes back as an Object.
 */
package datastore;

import kotlin.coroutines.Continuation;

public interface DataStoreTransform {
    Object onFailure(TransformFailure cause, Continuation continuation);
}
