/*
 * Reads one key from a BaseIniFile at every call rather than caching it, so it reflects later
 * loads and puts. It falls back to the given default when the file or key is absent.
 */
package obtator.jsetting;

/**
 * One key of a section of a jts.ini file, with the value used when the key is absent.
 */
public class SettingEntry {

    private final BaseIniFile file;
    private final String section;
    private final String key;
    private final String defaultValue;

    public SettingEntry(BaseIniFile file, String section, String key, String defaultValue) {
        this.file = file;
        this.section = section;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        String value = file == null ? null : file.getValue(section, key);
        return value == null ? defaultValue : value;
    }

    public String read() {
        return getValue();
    }

    public String getString() {
        return getValue();
    }

    public int getInt() {
        try {
            // Any RuntimeException gives 0, not the default. That covers both a non-number such as
            // "abc" and a null default.
            return Integer.parseInt(getValue().trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** "1" and "true" (any case) are true. */
    public boolean getBoolean() {
        String value = getValue();
        // A null default reads as false.
        return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
    }
}
