/*
 * Keeps one process-wide table from name to map, and logs each registration together with the
 * map's current entry count.
 */
package obtator.jutils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named maps kept for monitoring; each registration is reported to the given logger.
 */
class Registry {
    private static final Map<String, Map<?, ?>> MONITORED = new ConcurrentHashMap<>();

    private Registry() {
    }

    static void register(Map<?, ?> map, String name, MessageLogger logger) {
        // A second registration under the same name replaces the first. A null name or map throws
        // NullPointerException, because ConcurrentHashMap accepts no nulls.
        MONITORED.put(name, map);
        if (logger.isEnabled()) {
            logger.log("Monitoring " + name + " (" + map.size() + " entries)");
        }
    }
}
