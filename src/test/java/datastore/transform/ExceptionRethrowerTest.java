/*
 * Checks that the rethrowing failure handler throws back the very TransformFailure it receives,
 * without wrapping or replacing it.
 */
package datastore.transform;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import datastore.TransformFailure;

import org.junit.Test;

public class ExceptionRethrowerTest {
    @Test
    public void onFailureThrowsTheFailureItWasGiven() {
        TransformFailure failure = new TransformFailure("unreadable", null);
        // assertSame, not equality, shows the thrown object is the one passed in.
        assertSame(failure, assertThrows(TransformFailure.class,
                () -> new ExceptionRethrower().onFailure(failure, null)));
    }
}
