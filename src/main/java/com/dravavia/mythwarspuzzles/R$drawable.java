/*
 * Exposes the integer resource id of the icon drawable as a mutable static field.
 */
package com.dravavia.mythwarspuzzles;

public final class R$drawable {
    public static int icon = 2131230826;
}
