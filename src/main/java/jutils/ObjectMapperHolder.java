/*
 * Holds one shared Jackson ObjectMapper, as an enum singleton, and wraps it for converting objects
 * to and from JSON text. The mapper writes compact output, leaves out null fields and ignores
 * unknown properties when reading. It reads and writes fields directly rather than through getters
 * and setters.
 */
package jutils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * <p>Singleton provider of a configured jackson ObjectMapper.</p>
 *
 */
public enum ObjectMapperHolder {
    INSTANCE;

    /**
     * The visibility settings apply in order: first every accessor is turned off, then fields of
     * any access level are turned back on, so private fields are mapped and getters are ignored.
     */
    private final ObjectMapper mapper =
        new ObjectMapper()
            .configure(SerializationFeature.INDENT_OUTPUT, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    public ObjectMapper get() {
        return mapper;
    }

    public String toJson(final Object o) throws JsonProcessingException {
        return mapper.writeValueAsString(o);
    }

    /**
     * The class comes first here, the reverse of readValue's order. Malformed JSON or a type
     * mismatch raises JsonProcessingException.
     */
    public <T> T fromJson(final Class<T> clazz, final String json)
        throws JsonProcessingException
    {
        return mapper.readValue(json, clazz);
    }
}
