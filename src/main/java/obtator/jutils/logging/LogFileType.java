/*
 * Each constant pairs a file name prefix with an extension.
 */
package obtator.jutils.logging;

/**
 * The kinds of log files in a log directory, told apart by file name prefix and extension.
 */
public enum LogFileType {
	/**
	 * A plain and an encrypted kind share each prefix, so only the extension separates them; audit
	 * comes only as the encrypted kind.
	 */
	TWS("tws", ".log"),
	TWS_ENCRYPTED("tws", ".ibgzenc"),
	GATEWAY("gateway", ".log"),
	GATEWAY_ENCRYPTED("gateway", ".ibgzenc"),
	AUDIT_ENCRYPTED("audit", ".ibgzenc"),
	API("api", ".log"),
	API_ENCRYPTED("api", ".ibgzenc");

	private final String logPrefix;
	private final String logExtension;

	LogFileType(String logPrefix, String logExtension) {
		this.logPrefix = logPrefix;
		this.logExtension = logExtension;
	}

	public String logPrefix() {
		return logPrefix;
	}

	public String logExtension() {
		return logExtension;
	}
}
