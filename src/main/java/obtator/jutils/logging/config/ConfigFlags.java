/*
 * Gives out one shared static array: flags() returns the reference, not a copy.
 */
package obtator.jutils.logging.config;

/**
 * Switches of the logging filters; unset (null) keeps them filtering as their comments describe.
 */
final class ConfigFlags {
	private static int[] flags;

	private ConfigFlags() {
	}

	static int[] flags() {
		return flags;
	}
}
