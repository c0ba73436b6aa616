/*
 * Declares an empty marker interface that adds no members to the one it extends.
 */
package jutils;

public interface Marker2 extends mivalia.DontObfuscate
{
}
