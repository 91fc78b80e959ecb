/*
 * Static helpers that build a Config from a ConfigSource, from a Lookup, or from parallel key and
 * value lists, and that flatten resolved values into one list. Resolver.resolve is the only
 * transform applied, and a null result means the value did not resolve.
 */
package config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import types.ConfigSource;
import types.Lookup;

import resolver.Resolver;

/**
 * Builds Configs and resolved lists for ConverterKt.
 */
final class ConverterImpl {
    private ConverterImpl() {
    }

    /**
     * Resolves each value in order. A value that resolves to a List adds its elements; one that
     * resolves to a single value is added only when includeSingle is set; one that does not
     * resolve (null) is left out.
     */
    static List resolveList(Resolver resolver, List values, boolean includeSingle) {
        List result = new ArrayList();
        for (Object value : values) {
            Object resolved = resolver.resolve(value);
            // A resolved List is flattened one level. If values a and b resolve to [1, 2] and 3,
            // the result is [1, 2, 3] with includeSingle and [1, 2] without it.
            if (resolved instanceof List) {
                result.addAll((List) resolved);
            } else if (resolved != null && includeSingle) {
                result.add(resolved);
            }
        }
        return result;
    }

    /** The source's pairs as they are: a source's values are already final. */
    static Config buildFromSource(ConfigSource source) {
        Config config = new Config();
        // Entries keep the order in which entries() returns them.
        for (Map.Entry<String, Object> entry : source.entries().entrySet()) {
            config.put(entry.getKey(), entry.getValue());
        }
        return config;
    }

    /** Only resolved values: a key of the lookup whose value does not resolve is left out. */
    static Config buildFromLookup(Resolver resolver, Lookup lookup) {
        return fromLookup(resolver, lookup, false);
    }

    /** Every key of the lookup: its resolved value, or the lookup's own value where none resolves. */
    static Config buildWithLookup(Resolver resolver, Lookup lookup) {
        return fromLookup(resolver, lookup, true);
    }

    /**
     * The listed keys only, each with the source's value when the source has the key, else the value
     * at the same position in values. The two lists must be of one length.
     */
    static Config buildFromLists(ConfigSource source, List keys, List values) {
        if (keys.size() != values.size()) {
            throw new IllegalArgumentException("keys and values differ in length: " + keys.size() + " / " + values.size());
        }
        Map<String, Object> given = source.entries();
        Config config = new Config();
        for (int i = 0; i < keys.size(); i++) {
            // A key that is not a String throws ClassCastException.
            String key = (String) keys.get(i);
            // containsKey is used instead of a null check, so a key the source maps to null keeps
            // that null. For example, keys [a, b], values [1, 2] and source {b=5} give {a=1, b=5}.
            config.put(key, given.containsKey(key) ? given.get(key) : values.get(i));
        }
        return config;
    }

    /**
     * keepRaw decides the fate of a key whose value resolves to null: kept with its unresolved
     * value, or dropped.
     */
    private static Config fromLookup(Resolver resolver, Lookup lookup, boolean keepRaw) {
        Config config = new Config();
        for (String key : lookup.keys()) {
            Object raw = lookup.get(key);
            Object resolved = resolver.resolve(raw);
            if (resolved != null) {
                config.put(key, resolved);
            } else if (keepRaw) {
                config.put(key, raw);
            }
        }
        return config;
    }
}
