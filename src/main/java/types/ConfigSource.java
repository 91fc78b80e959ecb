/*
 * Declares a configuration source whose key-value pairs need no further resolving.
 */
package types;

import java.util.Map;

/**
 * A source of configuration whose values are final as given: entries() gives its key-value pairs.
 */
public interface ConfigSource {
    Map<String, Object> entries();
}
