/*
 * Static entry points that build Config objects from a source, a lookup or parallel key and value
 * lists, and that resolve lists. Each method only forwards its arguments to the matching
 * ConverterImpl method and returns that result unchanged.
 */
package config;

import java.util.List;

import types.ConfigSource;
import types.Lookup;

import resolver.Resolver;

public abstract class ConverterKt {

    public static final List resolveList(Resolver resolver, List values, boolean includeSingle) {
        return ConverterImpl.resolveList(resolver, values, includeSingle);
    }

    public static final Config createFromSource(ConfigSource source) {
        return ConverterImpl.buildFromSource(source);
    }

    public static final Config createFromLookup(Resolver resolver, Lookup lookup) {
        return ConverterImpl.buildFromLookup(resolver, lookup);
    }

    public static final Config createWithLookup(Resolver resolver, Lookup lookup) {
        return ConverterImpl.buildWithLookup(resolver, lookup);
    }

    public static final Config createFromLists(ConfigSource source, List keys, List values) {
        return ConverterImpl.buildFromLists(source, keys, values);
    }
}
