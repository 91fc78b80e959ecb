package datastore.transform;

import kotlin.coroutines.Continuation;

import datastore.DataStoreTransform;
import datastore.TransformFailure;

/**
 * A {@link DataStoreTransform} that rethrows the {@link TransformFailure} it receives.
 */
public final class ExceptionRethrower implements DataStoreTransform {
    @Override
    public Object onFailure(TransformFailure cause, Continuation continuation) {
        // sneakyThrow always throws, so this throw is never reached; it only satisfies the return
        // type.
        throw sneakyThrow(cause);
    }

    // Rethrows the given throwable without requiring it to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the checked TransformFailure escape without a throws clause at
        // the call site.
        throw (T) thrown;
    }
}
