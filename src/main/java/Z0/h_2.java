package Z0;

/**
 * A mutable property without receiver argument: readable as a j_2, with getSetter() giving its
 * setter.
 */
public interface h_2 extends j_2, i_2 {

    a_2 getSetter();

    /** The setter of a mutable property without receiver argument. */
    interface a_2 extends g_2 {
    }
}
