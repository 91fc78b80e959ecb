package Z0;

/**
 * A property without receiver argument: get() reads it, getGetter() gives its getter, and
 * getDelegate() the object it is delegated to.
 */
public interface j_2 extends b_2 {

    Object get();

    Object getDelegate();

    a_2 getGetter();

    /** The getter of a property without receiver argument. */
    interface a_2 extends i_2.a_2 {
    }
}
