/*
 * Maps the format's integer version numbers 1 to 3 to constants; forVersion scans every constant
 * and throws IllegalArgumentException for any other number, such as 0 or 4.
 */
package obtator.jutils.ibgzenc;

import java.util.stream.Stream;

public enum IbgzencVersion {
	VERSION_1(1),
	VERSION_2(2),
	VERSION_3(3);

	private final int m_value;

	private IbgzencVersion(int value) {
		m_value = value;
	}

	public static IbgzencVersion forVersion(int version) {
		return Stream.of(values())
				.filter(v -> v.m_value == version)
				.findAny()
				.orElseThrow(() -> new IllegalArgumentException("Unknown version: " + version));
	}

	public int getValue() {
		return m_value;
	}
}
