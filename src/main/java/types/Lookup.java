/*
 * Declares key-based access to raw configuration values that still await resolving.
 */
package types;

import java.util.Collection;

/**
 * Raw configuration values by key, still to be resolved: keys() names them and get(key) gives
 * each (null when absent).
 */
public interface Lookup {
    Collection<String> keys();

    Object get(String key);
}
