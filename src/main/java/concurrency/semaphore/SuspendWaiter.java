/*
 * Suspends a waiter at a slot index and resumes it later.
 */
package concurrency.semaphore;

import kotlin.coroutines.Continuation;

public interface SuspendWaiter {
    Object await(Object index, Continuation continuation);

    void resume(Object index);
}
