/*
 * Maps numeric message codes to named message types, with UNKNOWN as the fallback for codes that
 * have no constant.
 */
package obtator.jauthentication;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public enum NsMessageType {
	NS_ERROR_RESPONSE(519),
	NS_AUTH_START(520),
	NS_CONNECT_REQUEST(521),
	NS_DEMO_REQUEST(522),
	NS_CONNECT_RESPONSE(523),
	NS_REDIRECT(524),
	NS_FIX_START(525),
	NS_NEWCOMMPORTTYPE(526),
	NS_BACKUP_HOST(527),
	NS_MISC_URLS_REQUEST(528),
	NS_MISC_URLS_RESPONSE(529),
	NS_TEST_REQUEST(530),
	NS_HEART_BEAT(531),
	NS_SECURE_CONNECT(532),
	NS_SECURE_CONNECTION_START(533),
	NS_SECURE_MESSAGE(534),
	NS_SECURE_ERROR(535),
	NS_PUBLISH_ST_RESPONSE(540),
	UNKNOWN(-1);

	private static final Map<Integer, NsMessageType> s_valueToEnum = new HashMap<>();
	
	static {
		// Filled once during class initialization, after all constants exist. The codes are
		// distinct, so no entry overwrites another, and UNKNOWN is stored under -1.
		Stream.of(values()).forEach(entry -> s_valueToEnum.put(entry.m_value, entry));
	}

	public static NsMessageType fromValue(int value) {
		// Any code without a constant, such as 536, returns UNKNOWN rather than null.
		return (NsMessageType)s_valueToEnum.getOrDefault(Integer.valueOf(value), UNKNOWN);
	}

	NsMessageType(int value) {
		this.m_value = value;
	}

	private final int m_value;

	public int getValue() {
		return this.m_value;
	}
}
