package config;

/**
 * The type a TypeConverter serializes a value as; TypeConverter.serialize only passes it on.
 */
public interface TypeInfo {
}
