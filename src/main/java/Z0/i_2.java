package Z0;

/**
 * A mutable property.
 */
public interface i_2 extends b_2 {

    /** The getter of a property. */
    interface a_2 extends b_2 {
    }
}
