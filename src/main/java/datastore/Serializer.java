/*
 * Reads and writes stored values through streams in coroutine form and supplies a default value;
 * reading may throw TransformFailure and writing IOException.
 */
package datastore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.coroutines.Continuation;

public interface Serializer {
    Object getDefaultValue();

    Object readFrom(InputStream input, Continuation continuation) throws TransformFailure;

    Object writeTo(Object value, OutputStream output, Continuation continuation) throws IOException;
}
