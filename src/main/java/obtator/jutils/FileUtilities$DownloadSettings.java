package obtator.jutils;

/** do not use a cached version */
public enum FileUtilities$DownloadSettings {
	/**
	 * This is the only constant, so a settings set is either empty or holds just this value.
	 */
	DONT_USE_CACHE
}
