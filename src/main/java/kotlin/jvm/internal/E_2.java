package kotlin.jvm.internal;

import kotlin.jvm.KotlinReflectionNotSupportedError;

/**
 * Base of the callable references: keeps the receiver, owner, name, signature and flags it is
 * made with, and gives the reflected form that computeReflected() makes, computed once.
 */
public abstract class E_2 implements Z0.b_2 {
    protected final Object receiver;
    protected final Class owner;
    protected final String name;
    protected final String signature;
    protected final int flags;

    private Z0.b_2 reflected;

    public E_2(Object receiver, Class owner, String name, String signature, int flags) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }

    protected abstract Z0.b_2 computeReflected();

    /**
     * Without kotlin-reflect the reflected form is the reference itself, which cannot answer for
     * itself; as in the Kotlin runtime, that ends in KotlinReflectionNotSupportedError.
     */
    protected Z0.b_2 getReflected() {
        Z0.b_2 result = reflected;
        if (result == null) {
            result = computeReflected();
            reflected = result;
        }
        if (result == this) {
            throw new KotlinReflectionNotSupportedError();
        }
        return result;
    }
}
