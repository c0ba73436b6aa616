/*
 * Stores one INI section as a Hashtable that maps each lower-cased key to an Entry holding the
 * key's original spelling and its value. Lookups, removal and insertion all lower-case the key
 * first, so keys match regardless of case. writeTo serialises the section as a bracketed header
 * followed by key=value lines.
 */
package obtator.jutils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A section of an INI file: a hashtable of key/value entries, looked up by lower-case key.
 */
public class IniSection extends Hashtable<String, obtator.jutils.Entry> {
	public static final String NEWLINE = "\r\n";

	private String sectionName;

	public IniSection(String sectionName) {
		this.sectionName = sectionName;
	}

	public void writeTo(OutputStream out) throws IOException {
		// getBytes uses the platform default charset, and entries come out in Hashtable
		// enumeration order, not insertion order.
		out.write(("[" + this.sectionName + "]" + NEWLINE).getBytes());
		Enumeration<obtator.jutils.Entry> it = this.elements();
		while (it.hasMoreElements()) {
			obtator.jutils.Entry entry = it.nextElement();
			String keyValue = entry.key + "=" + entry.value + NEWLINE;
			out.write(keyValue.getBytes());
		}
		// A blank line ends the section, separating it from the next one written to the same
		// stream.
		out.write(NEWLINE.getBytes());
	}

	public obtator.jutils.Entry getEntry(String key) {
		// A null key throws NullPointerException from toLowerCase.
		return super.get(key.toLowerCase());
	}

	public String getValue(String key) {
		obtator.jutils.Entry entry = this.getEntry(key);
		return entry == null ? null : entry.value;
	}

	public Object removeEntry(String key) {
		return super.remove(key.toLowerCase());
	}

	public boolean containsEntry(String key) {
		return super.containsKey(key.toLowerCase());
	}

	public void putValue(String key, String value) {
		// A null value deletes any existing entry instead of storing one.
		if (value == null) {
			this.removeEntry(key);
		} else {
			if (key == null) {
				// A null key becomes a random number string, so the value is still stored under
				// its own key.
				key = String.valueOf(Math.random());
			}
			obtator.jutils.Entry entry = new obtator.jutils.Entry(key, value);
			// Only the map key is lower-cased; the Entry keeps the original spelling, which
			// writeTo and getKeys return.
			super.put(key.toLowerCase(), entry);
		}
	}

	/**
	 * Moves the value of an entry to a new key. Does nothing if there is no value under the current name.
	 *
	 * @param oldName current name
	 * @param newName new name
	 */
	public void renameEntry(String oldName, String newName) {
		String value = this.getValue(oldName);
		if (value == null) {
			return;
		} else {
			// Removing before putting matters: if newName equals oldName ignoring case, removing
			// afterwards would delete the value just stored.
			this.removeEntry(oldName);
		}
		this.putValue(newName, value);
	}

	public Vector<String> getValues() {
		Vector<String> values = new Vector<String>();
		for (Enumeration<obtator.jutils.Entry> enumeration = this.elements(); enumeration.hasMoreElements(); ) {
			obtator.jutils.Entry entry = enumeration.nextElement();
			values.add(entry.value);
		}
		return values;
	}

	public Vector<String> getKeys() {
		Vector<String> keys = new Vector<String>();
		for (Enumeration<obtator.jutils.Entry> enumeration = this.elements(); enumeration.hasMoreElements(); ) {
			obtator.jutils.Entry entry = enumeration.nextElement();
			keys.add(entry.key);
		}
		return keys;
	}

	public Vector<obtator.jutils.Entry> getEntries() {
		Vector<obtator.jutils.Entry> keys = new Vector<obtator.jutils.Entry>();
		for (Enumeration<obtator.jutils.Entry> enumeration = this.elements(); enumeration.hasMoreElements(); ) {
			obtator.jutils.Entry entry = enumeration.nextElement();
			keys.add(entry);
		}
		return keys;
	}
}
