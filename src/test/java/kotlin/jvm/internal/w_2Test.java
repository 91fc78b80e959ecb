package kotlin.jvm.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import kotlin.jvm.KotlinReflectionNotSupportedError;

import org.junit.Test;

public class w_2Test {
    private int count = 7;

    @Test
    public void invokeGivesGetAndReflectedMembersNeedKotlinReflect() {
        w_2 ref = new w_2(this, w_2Test.class, "count", "getCount()I", 0) {
            public Object get() {
                return ((w_2Test) receiver).count;
            }
        };
        assertEquals(7, ref.invoke());
        assertThrows(KotlinReflectionNotSupportedError.class, ref::getDelegate);
        assertThrows(KotlinReflectionNotSupportedError.class, ref::getGetter);
        assertThrows(KotlinReflectionNotSupportedError.class, ref::getSetter);
    }
}
