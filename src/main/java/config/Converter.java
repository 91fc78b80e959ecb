package config;

/**
 * Common type of the value converters (see TypeConverter); it adds no members of its own.
 */
public interface Converter {
}
