/*
 * Parses an INI file into IniSection objects and writes them back. load fills a map keyed by
 * lower-cased section name. The getters and putEntry read and change that map in memory, and save
 * writes every section to the path recorded by the last load. All access to the map goes through
 * methods synchronized on the instance, so one file object can be shared between threads.
 */
package obtator.jsetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.IniSection;

/**
 * An INI file: named sections of key=value lines. Section and key names ignore case.
 */
public class BaseIniFile {
    private static final Logger LOG = LogManager.getLogger(BaseIniFile.class);

    /**
     * Keys are lower-cased names, while each IniSection keeps the name as first seen. Insertion
     * order is kept, so save writes sections in the order they were first met.
     */
    private final Map<String, IniSection> sections = new LinkedHashMap<>();

    private String path;

    /**
     * Reads the file, replacing what was held. A missing or unreadable file gives false and
     * leaves no sections.
     */
    public synchronized boolean load(String path) {
        // The path is recorded even when the file is missing, so a later save creates the file at
        // this path.
        this.path = path;
        sections.clear();
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        // ISO-8859-1 maps every byte to one char, so no byte sequence can make decoding fail.
        try (BufferedReader reader = Files.newBufferedReader(new File(path).toPath(), StandardCharsets.ISO_8859_1)) {
            IniSection section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                // Whitespace inside brackets is trimmed, so "[ Logon ]" gives "Logon". A repeated
                // header merges into the existing section.
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = getSection(line.substring(1, line.length() - 1).trim(), true);
                } else if (section != null && line.indexOf('=') > 0) {
                    int eq = line.indexOf('=');
                    section.putValue(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            return true;
        } catch (IOException e) {
            LOG.error("cannot read {}", path, e);
            return false;
        }
    }

    /** Writes all sections back to the file last loaded. */
    public synchronized boolean save() {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // If the directories cannot be created, opening the stream fails and save returns false.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // FileOutputStream truncates an existing file before the sections are written.
        try (OutputStream out = new FileOutputStream(file)) {
            for (IniSection section : sections.values()) {
                section.writeTo(out);
            }
            return true;
        } catch (IOException e) {
            LOG.error("cannot write {}", path, e);
            return false;
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * The lookup uses toLowerCase() in the default locale, so "LOGON" and "logon" find the same
     * section. With create false, an absent section gives null.
     */
    public synchronized IniSection getSection(String name, boolean create) {
        IniSection section = sections.get(name.toLowerCase());
        if (section == null && create) {
            section = new IniSection(name);
            sections.put(name.toLowerCase(), section);
        }
        return section;
    }

    public synchronized String getValue(String section, String key) {
        IniSection s = getSection(section, false);
        return s == null ? null : s.getValue(key);
    }

    /** A null value removes the key. */
    public synchronized void putEntry(String section, String key, String value) {
        // The section is created if absent, even when the value is null.
        getSection(section, true).putValue(key, value);
    }

    /**
     * order() returns the number passed to the constructor. It equals ordinal() for these
     * constants, but it stays the same if the constants are reordered.
     */
    static enum SupportsLANToken {

        PEER_HOST(0),
        PEER_IPV4(1),
        LAST_SEEN(2),
        LAST_USED(3);
        /**
         * Fixed position of each token, from 0 for PEER_HOST up to 3 for LAST_USED.
         */
        private final int m_order;


        final int order() {
            return m_order;
        }

        SupportsLANToken(int m_order) {
            this.m_order = m_order;
        }
    }

    /**
     * As with SupportsLANToken, order() is the explicit constructor number, not the declaration
     * position.
     */
    static enum SupportsSslToken {

        PEER_HOST(0),
        SSL_RECORD_AVAILABILITY(1),
        SSL_RECORD_LAST_CHECKED(2),
        SSL_RECORD_LAST_USED(3);
        /**
         * Fixed position of each token, from 0 for PEER_HOST up to 3 for SSL_RECORD_LAST_USED.
         */
        private final int m_order;


        final int order() {
            return m_order;
        }

        SupportsSslToken(int m_order) {
            this.m_order = m_order;
        }
    }
}
