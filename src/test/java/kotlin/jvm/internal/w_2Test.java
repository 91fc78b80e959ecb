package kotlin.jvm.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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

    @Test
    public void getterAndSetterComeFromTheReflectedProperty() {
        Z0.j_2.a_2 getter = new Z0.j_2.a_2() { };
        Z0.h_2.a_2 setter = new Z0.h_2.a_2() { };
        Z0.h_2 reflected = new Z0.h_2() {
            public Object get() { return null; }
            public Object getDelegate() { return null; }
            public Z0.j_2.a_2 getGetter() { return getter; }
            public Z0.h_2.a_2 getSetter() { return setter; }
        };
        w_2 ref = new w_2(this, w_2Test.class, "count", "getCount()I", 0) {
            public Object get() { return count; }
            protected Z0.b_2 computeReflected() { return reflected; }
        };
        assertSame(getter, ref.getGetter());
        assertSame(getter, ref.getGetter_2());
        assertSame(setter, ref.getSetter());
        assertSame(setter, ref.getSetter_2());
    }
}
