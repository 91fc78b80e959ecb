/*
 * Declares no view id constants; the class body is empty.
 */
package com.dravavia.mythwarspuzzles;

public final class R$id {
}
