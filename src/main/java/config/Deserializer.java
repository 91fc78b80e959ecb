package config;

/**
 * The reader a TypeConverter resolves a string with; TypeConverter.resolve only passes it on.
 */
public interface Deserializer {
}
