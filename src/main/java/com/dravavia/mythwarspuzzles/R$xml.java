/*
 * Declares no xml resource ids; the class body is empty.
 */
package com.dravavia.mythwarspuzzles;

public final class R$xml {
}
