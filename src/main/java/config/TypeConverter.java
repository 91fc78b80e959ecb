/*
 * Converter that resolves values from strings and serializes them back to strings.
 */
package config;

public interface TypeConverter extends Converter {

    Object resolve(Deserializer deserializer, String string);

    String serialize(TypeInfo type, Object value);
}
