package Z0;

/**
 * A callable (function or property) in its reflected form; the common type of every reflected
 * object that E_2.computeReflected gives.
 */
public interface b_2 {
}
