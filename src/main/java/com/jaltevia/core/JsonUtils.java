/*
 * Two stateless helpers. escape produces text for the inside of a JSON string literal, and
 * normalizeJson reorders Gson object keys in place, recursively, so that the same data always
 * serializes the same way.
 */
package com.jaltevia.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * JSON text helpers: escaping a value for a JSON string, and putting an object's keys in order.
 */
public abstract class JsonUtils {

    /** The text with quotes, backslashes and control characters escaped as in a JSON string. */
    public static String escape(String str) {
        // null gives "" rather than "null", and no surrounding quotes are added.
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /** Sorts the keys of every object in the element, nested ones included, in place. */
    public static void normalizeJson(JsonElement element) {
        if (element == null) {
            return;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // Keys are copied first so the object is not changed while its key set is iterated.
            // The sort uses String order, which puts upper case before lower case, so "B" sorts
            // ahead of "a".
            List<String> keys = new ArrayList<String>(object.keySet());
            Collections.sort(keys);
            List<JsonElement> values = new ArrayList<JsonElement>();
            for (String key : keys) {
                // Every key is removed before any is added back. Gson's object keeps insertion
                // order, and putting a key that is still present would leave it in its old place.
                values.add(object.remove(key));
            }
            for (int i = 0; i < keys.size(); i++) {
                normalizeJson(values.get(i));
                object.add(keys.get(i), values.get(i));
            }
        } else if (element.isJsonArray()) {
            // Array elements keep their order, and only the objects inside them are sorted.
            // Primitives and nulls are left as they are.
            for (JsonElement item : (JsonArray) element) {
                normalizeJson(item);
            }
        }
    }
}
