/*
 * Exposes the current data snapshot and a coroutine read within a StoreScope.
 */
package datastore;

import kotlin.coroutines.Continuation;

import scope.StoreScope;

import snapshot.DataSnapshot;

public interface DataStoreReader {
    DataSnapshot getData();

    Object read(StoreScope scope, Continuation continuation);
}
