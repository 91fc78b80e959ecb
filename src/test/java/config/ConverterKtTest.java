/*
 * Exercises the converter helpers that resolve raw values and build Config objects from sources,
 * key and value lists, and lookups, using one lambda resolver for every case. The resolver's three
 * outcomes (a list, null, an upper-cased string) let each assertion tell flattened, kept and
 * dropped values apart.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import resolver.Resolver;
import types.ConfigSource;
import types.Lookup;

public class ConverterKtTest {
    // "group" stands for two values, "bad" resolves to nothing, anything else to its upper case.
    private final Resolver resolver = value -> "group".equals(value) ? List.of("a", "b")
            : "bad".equals(value) ? null : value.toString().toUpperCase();

    @Test
    public void resolveListFlattensListsKeepsSinglesOnlyWhenAskedAndDropsUnresolved() {
        List values = List.of("x", "group", "bad");
        // With the flag true, "x" gives "X", "group" is spliced in as "a" and "b", and "bad"
        // resolves to null and is dropped, so three items remain in input order.
        assertEquals(List.of("X", "a", "b"), ConverterKt.resolveList(resolver, values, true));
        // With the flag false the single "X" is left out too, so only the flattened list elements
        // remain.
        assertEquals(List.of("a", "b"), ConverterKt.resolveList(resolver, values, false));
    }

    @Test
    public void configsAreBuiltFromSourcesListsAndLookups() {
        ConfigSource source = () -> Map.of("k", 1);
        assertEquals(1, ConverterKt.createFromSource(source).get("k"));

        // Keys and values are paired by position, and the source's own "k" keeps 1 over the listed
        // 9 while "m" takes 2.
        Config fromLists = ConverterKt.createFromLists(source, List.of("k", "m"), List.of(9, 2));
        assertEquals(1, fromLists.get("k"));
        assertEquals(2, fromLists.get("m"));

        Map<String, Object> raw = new LinkedHashMap<>();
        raw.put("x", "x");
        raw.put("y", "bad");
        Lookup lookup = new Lookup() {
            public Collection<String> keys() {
                return raw.keySet();
            }

            public Object get(String key) {
                return raw.get(key);
            }
        };
        // The strict build leaves "y" unset because "bad" resolves to null.
        Config strict = ConverterKt.createFromLookup(resolver, lookup);
        assertEquals("X", strict.get("x"));
        assertNull(strict.get("y"));
        // The lenient build keeps the raw value "bad" when resolution gives nothing, while "x" is
        // still resolved to "X".
        Config lenient = ConverterKt.createWithLookup(resolver, lookup);
        assertEquals("X", lenient.get("x"));
        assertEquals("bad", lenient.get("y"));
    }
}
