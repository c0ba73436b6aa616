/*
 * Binds a JSON text to a new instance of a given class in two passes. The static parse methods
 * first walk the Jackson token stream into a tree of HashMaps, ArrayLists and Strings, so every
 * scalar, numbers and booleans included, becomes text. An instance then copies matching entries
 * onto the target's declared fields by reflection, recursing for nested objects and arrays and
 * turning text into numbers or booleans through the shared CONVERTERS table. The strict flag
 * chosen per call decides whether a value that cannot be bound raises an exception or leaves the
 * field at its constructed value.
 */
package jutils.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JsonBinder {

    private static final Logger LOG = LogManager.getLogger(JsonBinder.class);

    /**
     * Lenient binding: values that cannot be converted are skipped instead of failing the call.
     */
    public static <T extends JsonBean> T fromJson(String json, Class<T> type) throws JsonException {
        return fromJson(json, type, false);
    }

    public static <T extends JsonBean> T fromJson(String json, Class<T> type, boolean strict) throws JsonException {
        // Any failure, whether from Jackson, reflection or a strict check, reaches the caller as a
        // JsonException wrapping the cause.
        try {
            JsonFactory factory = new JsonFactory();
            JsonParser jParser = factory.createParser(json);
            // The parser starts before the first token, so parseObject's first read consumes the
            // outer START_OBJECT, which is ignored because no field name has been seen yet.
            Map<String, Object> root = parseObject(jParser);
            return type.cast(new JsonBinder(strict).mapToObject(root, type));
        } catch (Exception e) {
            throw new JsonException("Unable to parse JSON", e);
        }
    }

    private JsonBinder(boolean strict) {
        this.strict = strict;
    }

    /**
     * Reads tokens until the END_OBJECT of the object just entered, pairing each FIELD_NAME with
     * the value after it. Nested objects and arrays recurse and return once their own end token is
     * consumed, so the loop resumes at the next field. A repeated key keeps the last value.
     */
    private static Map<String, Object> parseObject(JsonParser jParser) throws IOException {
        Map<String, Object> root = new HashMap<>();
        String name = null;
        JsonToken token = jParser.nextToken();
        for (; !JsonToken.END_OBJECT.equals(token); token = jParser.nextToken()) {

            if (JsonToken.FIELD_NAME.equals(token)) {
                name = jParser.getCurrentName();
                continue;
            }

            if (name != null) {
                if (JsonToken.START_OBJECT.equals(token)) {
                    //new object to parse
                    root.put(name, parseObject(jParser));
                } else if (JsonToken.START_ARRAY.equals(token)) {
                        root.put(name, parseArray(jParser));

                } else {
                    // Scalars are stored as text, e.g. 42 becomes "42" and true becomes "true"; a
                    // JSON null stores null.
                    root.put(name, jParser.getValueAsString());
                }
            }
        }
        return root;
    }

    /**
     * Same walk as parseObject for an array entered just after its START_ARRAY; elements keep
     * their order, which convertValue relies on when filling array slots.
     */
    private static List<Object> parseArray(JsonParser jParser) throws IOException {

        List<Object> root = new ArrayList<>();

        JsonToken token = jParser.nextToken();

        for (; !JsonToken.END_ARRAY.equals(token); token = jParser.nextToken()) {

            if (JsonToken.START_OBJECT.equals(token)) {
                root.add(parseObject(jParser));
            }
            else if (JsonToken.START_ARRAY.equals(token)) {
                root.add(parseArray(jParser));
            }
            else {
                root.add(jParser.getValueAsString());
            }
        }

        return root;
    }

    @SuppressWarnings("unchecked")
    private Object mapToObject(Map<?, ?> json, Class<?> type)
            throws ReflectiveOperationException, IllegalArgumentException, SecurityException, JsonException {
        LOG.debug("JSON: receiving json " + json.toString());
        // Requires an accessible no-argument constructor; otherwise a ReflectiveOperationException
        // is thrown.
        Object obj = type.getDeclaredConstructor().newInstance();
        // Only fields declared on type itself are considered, not inherited ones, each matched to
        // a key of exactly the same name; keys with no matching field are ignored.
        for (Field f : type.getDeclaredFields()) {
            String name = f.getName();

            if (!json.containsKey(name)) {
                LOG.debug("JSON: obj doesn't have " + name);
                continue;
            }
            boolean accessible = f.isAccessible();
            if (!accessible) {
                // Lets private fields be written by f.set below.
                f.setAccessible(true);
            }
            Object value = json.get(name);
            Class<?> fieldType = f.getType();
            
            Object convertedValue = null;

            // A nested object is bound to the field's declared type; if that type cannot be
            // instantiated, lenient mode leaves convertedValue null so the field keeps its
            // constructed value.
            if (value instanceof Map) {
                try {
                    convertedValue = mapToObject((Map<?, ?>) value, fieldType);
                } catch (ReflectiveOperationException e) {
                    if (strict) {
                        throw e;
                    }
                    LOG.debug("JSON: cannot bind object to " + name);
                }
            }
            else if (value != null) {
                convertedValue = convertValue(fieldType, value);
            }
            
            // Three outcomes: a converted value is written, a JSON null clears a reference field,
            // and anything else, such as "abc" for an int field or null for a primitive, is
            // skipped, or rejected in strict mode.
            if (convertedValue != null) {
                f.set(obj, convertedValue);
                LOG.debug("JSON: set " + convertedValue + " to " + name);
            }
            else if (value == null && !fieldType.isPrimitive()) {
                f.set(obj, null);
                LOG.debug("JSON: set null to " + name);
            }
            else if (strict) {
                throw new JsonException(describeSetFailure(f, type, value));
            }
        }
        
        return obj;
    }

    /**
     * Returns the value converted to fieldType, or null when no conversion applies; callers treat
     * null as failure.
     */
    private Object convertValue(Class<?> fieldType, Object value)
            throws IllegalArgumentException,
                   SecurityException,
                   ReflectiveOperationException,
                   JsonException { 
        
        if (value instanceof String) {
            if (fieldType == String.class) {
                return value;
            }
            
            else if (Number.class.isAssignableFrom(fieldType) || fieldType == Boolean.class || fieldType.isPrimitive()) {
                // Primitives without an entry, such as char, and Number types without one, such as
                // BigDecimal, get null. Boolean text parses leniently, so "yes" gives false rather
                // than failing.
                ValueParser parser = CONVERTERS.get(fieldType);
                if (parser == null) {
                    return null;
                }
                try {
                    // Decimal text for an integral type fails here, e.g. "3.5" for int, as does
                    // out-of-range text, e.g. "300" for byte.
                    return parser.apply((String) value);
                } catch (NumberFormatException e) {
                    LOG.debug("JSON: NumberFormatException for " + value);
                    return null;
                }
            }
            
            return null;
        }
        
        else if (value instanceof List) {
            // JSON arrays bind only to Java array fields; a List field gets null and is treated as
            // unconvertible.
            if (!fieldType.isArray()) {
                return null;
            }
            Class<?> componentType = fieldType.getComponentType();
            int i = 0;
            List<?> values = (List<?>) value;
            // Sizing the array from the list keeps index i aligned with each element, e.g.
            // ["1","x","3"] into int[] gives {1, 0, 3} because "x" fails and its slot keeps the
            // default.
            Object array = Array.newInstance(componentType, values.size());
            for (Object innerValue : values) {
                Object convertedInnerValue = null;
                if (innerValue instanceof Map) {
                    try {
                        convertedInnerValue = mapToObject((Map<?, ?>) innerValue, componentType);
                    } catch (ReflectiveOperationException e) {
                        if (strict) {
                            throw e;
                        }
                        LOG.debug("JSON: cannot bind element to " + componentType.getName());
                    }
                }
                else {
                    // Nested lists recurse here for multi-dimensional arrays, and null elements
                    // come back as null.
                    convertedInnerValue = convertValue(componentType, innerValue);
                }
                
                // unconvertible elements leave their slot at the default value
                if (convertedInnerValue != null) {
                    Array.set(array, i, convertedInnerValue);
                }
                i++;
            }
            return array;
        }
        
        return null;
    }

    /**
     * Builds the strict-mode error text from the field's type and name, the target class and the
     * raw value.
     */
    private static String describeSetFailure(Field f, Class<?> type, Object value) {
        return String.format("Cannot set %s field %s in class %s to %s", f.getType(), f.getName(), type.getName(), value);
    }

    /**
     * Set once per fromJson call; makes reflective binding failures and unassignable values throw
     * instead of being skipped.
     */
    private final boolean strict;

    /**
     * Filled once in the static initializer and only read afterwards, keyed by both boxed and
     * primitive classes so either field kind finds a parser.
     */
    private static final HashMap<Class<?>, ValueParser> CONVERTERS = new HashMap<>();
    /**
     * Static flag shared by all callers, written by setBypass and read by isBypass and isChecked.
     */
    private static boolean bypass;

    static {
        CONVERTERS.put(Byte.class, s -> Byte.parseByte(s));
        CONVERTERS.put(byte.class, s -> Byte.parseByte(s));
        CONVERTERS.put(Short.class, s -> Short.parseShort(s));
        CONVERTERS.put(short.class, s -> Short.parseShort(s));
        CONVERTERS.put(Integer.class, s -> Integer.parseInt(s));
        CONVERTERS.put(int.class, s -> Integer.parseInt(s));
        CONVERTERS.put(Long.class, s -> Long.parseLong(s));
        CONVERTERS.put(long.class, s -> Long.parseLong(s));
        CONVERTERS.put(Float.class, s -> Float.parseFloat(s));
        // Resets the shared flag to false while the class initializes.
        setBypass(false);
        CONVERTERS.put(float.class, s -> Float.parseFloat(s));
        CONVERTERS.put(Double.class, s -> Double.parseDouble(s));
        CONVERTERS.put(double.class, s -> Double.parseDouble(s));
        CONVERTERS.put(Boolean.class, s -> "true".equals(s) || "1".equals(s));
        CONVERTERS.put(boolean.class, s -> "true".equals(s) || "1".equals(s));
    }

    public static void setBypass(boolean b) {
        bypass = b;
    }

    public static boolean isBypass() {
        return bypass;
    }

    public static boolean isChecked() {
        return !isBypass();
    }

}
