/*
 * Exposes two constants through static getters: the int 16 and one shared Symbol named CANCELLED,
 * created once when the class loads.
 */
package concurrency.semaphore;

import kotlinx.coroutines.internal.Symbol;

/**
 * Constants of the semaphore's segments: the number of slots a segment holds, and the marker a
 * cancelled slot holds.
 */
public final class SemaphoreKt {
    private static final int SEGMENT_SIZE = 16;
    private static final Symbol CANCELLED = new Symbol("CANCELLED");

    private SemaphoreKt() {
    }

    public static int getSEGMENT_SIZE() {
        return SEGMENT_SIZE;
    }

    public static Symbol getCANCELLED() {
        return CANCELLED;
    }
}
