package mivalia;

/**
 * Marks a type whose names must stay as written, because it is loaded or called by name.
 */
public interface DontObfuscate {
}
