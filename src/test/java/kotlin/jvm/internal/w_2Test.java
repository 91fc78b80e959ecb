/*
 * Tests a property-reference class by subclassing it anonymously over the test's count field.
 * Without a reflected property, invoke is expected to give the value of get, and the delegate,
 * getter and setter accessors are expected to throw KotlinReflectionNotSupportedError. When
 * computeReflected returns a proxy, both getter pairs and both setter pairs are expected to hand
 * back that proxy's objects unchanged.
 */
package kotlin.jvm.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Proxy;

import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.reflect.KCallable;
import kotlin.reflect.KMutableProperty0;
import kotlin.reflect.KProperty0;

import org.junit.Test;

public class w_2Test {
    private int count = 7;

    @Test
    public void invokeGivesGetAndReflectedMembersNeedKotlinReflect() {
        w_2 ref = new w_2(this, w_2Test.class, "count", "getCount()I", 0) {
            public Object get() {
                // receiver holds the object passed first to the constructor, this test, so the
                // cast back to w_2Test succeeds.
                return ((w_2Test) receiver).count;
            }
            public void set(Object value) { }
        };
        // 7 is the initial value of count, read through get.
        assertEquals(7, ref.invoke());
        assertThrows(KotlinReflectionNotSupportedError.class, ref::getDelegate);
        assertThrows(KotlinReflectionNotSupportedError.class, ref::getGetter);
        assertThrows(KotlinReflectionNotSupportedError.class, ref::getSetter);
    }

    @Test
    public void getterAndSetterComeFromTheReflectedProperty() {
        KProperty0.Getter getter = proxy(KProperty0.Getter.class, null, null);
        KMutableProperty0.Setter setter = proxy(KMutableProperty0.Setter.class, null, null);
        // Each proxy answers getGetter and getSetter with the objects given to it and null for
        // every other method.
        KMutableProperty0 reflected = proxy(KMutableProperty0.class, getter, setter);
        w_2 ref = new w_2(this, w_2Test.class, "count", "getCount()I", 0) {
            public Object get() { return count; }
            public void set(Object value) { }
            protected KCallable computeReflected() { return reflected; }
        };
        // assertSame shows the getters pass the reflected objects through without wrapping them.
        assertSame(getter, ref.getGetter());
        assertSame(getter, ref.getGetter_2());
        assertSame(setter, ref.getSetter());
        assertSame(setter, ref.getSetter_2());
    }

    /** An object of the given type whose getGetter and getSetter answer getter and setter. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Object getter, Object setter) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
                (self, method, args) -> method.getName().equals("getGetter") ? getter
                        : method.getName().equals("getSetter") ? setter : null);
    }
}
