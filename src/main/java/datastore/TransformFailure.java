/*
 * Checked exception carrying a message and the underlying cause, both passed to Exception
 * unchanged.
 */
package datastore;

/**
 * Checked failure of a data-store transform: Serializer.readFrom reports unreadable input with it
 * and DataStoreTransform.onFailure receives it.
 */
public class TransformFailure extends Exception {
    public TransformFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
