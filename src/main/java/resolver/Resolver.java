/*
 * Declares one step that turns a raw configuration value into its final value.
 */
package resolver;

/**
 * Turns a raw configuration value into its final value: a single value, or a List when it stands
 * for several. Returns null when the value cannot be resolved.
 */
public interface Resolver {
    Object resolve(Object value);
}
