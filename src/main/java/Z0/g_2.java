package Z0;

/**
 * The setter of a mutable property.
 */
public interface g_2 extends b_2 {
}
