/*
 * Holds one shared two-element int array. getFlags returns that array itself, so every caller sees
 * any write to it.
 */
package obtator.jtscomponents.plaf;

/**
 * Shared feature flags of the painters; set once when the class loads.
 */
public final class FeatureFlags {
    private static int[] flags = new int[2];

    private FeatureFlags() {
    }

    public static int[] getFlags() {
        return flags;
    }
}
