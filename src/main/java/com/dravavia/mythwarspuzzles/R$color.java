/*
 * Holds no color resource ids; the class body is empty.
 */
package com.dravavia.mythwarspuzzles;

public final class R$color {
}
