package com.jaltevia.core;

/**
 * Stand-in for the app's hidden string table. The real table is the project's own hidden part;
 * here every entry is an opaque placeholder made from its index, pairwise distinct, none a part
 * of another, with no character that is special in a regex, a replacement or a format string.
 * strings and values are one table under two names; paths is a second one.
 */
public final class StringTable {

    private static final int SIZE = 400;

    public static String[] strings = table("st");
    public static String[] values = strings;
    public static String[] paths = table("pt");

    private StringTable() {
    }

    public static synchronized void init() {
        if (strings == null || strings.length < SIZE) {
            strings = table("st");
            paths = table("pt");
        }
        values = strings;
    }

    private static String[] table(String prefix) {
        String[] entries = new String[SIZE];
        for (int i = 0; i < SIZE; i++) {
            entries[i] = prefix + (i < 10 ? "00" : i < 100 ? "0" : "") + i + "q";
        }
        return entries;
    }
}
