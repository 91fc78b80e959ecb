/*
 * Holds one fixed-size block of waiter slots in a chain of Segment objects, with slots read and
 * written by index through the atomic array. When a waiter at an index is cancelled, its slot is
 * overwritten with the CANCELLED marker.
 */
package concurrency.semaphore;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.Segment;

import java.util.concurrent.atomic.AtomicReferenceArray;

final class SemaphoreSegment extends Segment {
    private final AtomicReferenceArray acquirers;

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
        this.acquirers = new AtomicReferenceArray(SemaphoreKt.getSEGMENT_SIZE());
    }

    public final AtomicReferenceArray getAcquirers() {
        return this.acquirers;
    }

    @Override
    public int getNumberOfSlots() {
        return SemaphoreKt.getSEGMENT_SIZE();
    }

    @Override
    public void onCancellation(int index, Throwable cause, CoroutineContext context) {
        // The marker is stored before onSlotCleaned so the slot already reads as cancelled when
        // the base class counts it.
        getAcquirers().set(index, SemaphoreKt.getCANCELLED());
        onSlotCleaned();
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + ']';
    }
}
