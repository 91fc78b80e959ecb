/*
 * Performs a coroutine write within a StoreScope, returning its result as an Object.
 */
package datastore;

import kotlin.coroutines.Continuation;

import scope.StoreScope;

public interface DataStoreWriter {
    Object write(StoreScope scope, Continuation continuation);
}
