/*
 * Coroutine-based migration: decide if current data needs migrating, migrate it, then clean up.
 */
package datastore;

import kotlin.coroutines.Continuation;

public interface DataMigration {
    Object cleanUp(Continuation continuation);

    Object migrate(Object currentData, Continuation continuation);

    Object shouldMigrate(Object currentData, Continuation continuation);
}
