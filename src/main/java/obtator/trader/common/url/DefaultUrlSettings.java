/*
 * Copies the [Urls] section into a plain key-to-value map when constructed; the registry argument
 * is used only for the log line.
 */
package obtator.trader.common.url;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jsetting.JtsSettings;
import obtator.jutils.IniSection;

/**
 * The URL settings a registry starts with: the keys of the [Urls] section of Jts.ini, for example
 * region_webserver or sso.
 */
class DefaultUrlSettings extends HashMap<String, String> {
    private static final Logger logger = LogManager.getLogger(DefaultUrlSettings.class);
    private static final long serialVersionUID = 1L;

    static final String SECTION = "Urls";

    DefaultUrlSettings(final UrlRegistry registry) {
        final IniSection section = JtsSettings.getInstance().getSection(SECTION, false);
        // A missing section leaves the map empty, and 0 is logged.
        if (section != null) {
            for (final String key : section.getKeys()) {
                put(key, section.getValue(key));
            }
        }
        logger.info("{} URL settings from Jts.ini for region {}", size(), registry.getRegion());
    }
}
