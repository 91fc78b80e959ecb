/*
 * Checks that cancelling one waiter slot of a fresh semaphore segment writes the cancellation
 * marker into that slot alone, leaving every other entry of the acquirers array null.
 */
package concurrency.semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;

public class SemaphoreSegmentTest {
    @Test
    public void onCancellationMarksOnlyThatSlotCancelled() {
        SemaphoreSegment segment = new SemaphoreSegment(0, null, 0);
        // Slot 3 is chosen so the loop below checks slots on both sides of the cancelled one.
        segment.onCancellation(3, null, EmptyCoroutineContext.INSTANCE);
        assertEquals(segment.getNumberOfSlots(), segment.getAcquirers().length());
        for (int i = 0; i < segment.getAcquirers().length(); i++) {
            if (i == 3) {
                assertSame(SemaphoreKt.getCANCELLED(), segment.getAcquirers().get(i));
            } else {
                assertNull(segment.getAcquirers().get(i));
            }
        }
    }
}
