/*
 * Checks that SerialDescriptorDefaults, given null, gives an empty annotations result and false
 * for both nullable and inline.
 */
package serialization;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SerialDescriptorDefaultsTest {
    @Test
    public void defaultsGiveNoAnnotationsNotNullableNotInline() {
        assertTrue(SerialDescriptor.SerialDescriptorDefaults.defaultAnnotations(null).isEmpty());
        assertFalse(SerialDescriptor.SerialDescriptorDefaults.defaultIsNullable(null));
        assertFalse(SerialDescriptor.SerialDescriptorDefaults.defaultIsInline(null));
    }
}
