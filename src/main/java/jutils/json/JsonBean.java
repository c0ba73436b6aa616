package jutils.json;

/**
 * Marks a type that JsonBinder may fill from JSON: a no-argument constructor and plain fields.
 */
public interface JsonBean {
}
