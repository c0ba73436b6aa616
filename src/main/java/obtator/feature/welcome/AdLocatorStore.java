/*
 * Keeps ad state in a Properties file named by LOCATOR_KEY under the welcome data directory. The
 * constructor loads it once. Every getter then reads the in-memory copy, and storePayload and
 * refresh write the whole set back to disk. Pending ad data lives under the new.* keys:
 * storePayload fills them, getPayload turns them back into a payload, and isActive compares the
 * stored expiry with the clock. The image icon is built lazily and cached.
 */
package obtator.feature.welcome;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.welcome.ads.AdServices;
import obtator.jutils.ProgramUtils;

public class AdLocatorStore implements AdProvider {
    private final static Logger LOG = LogManager.getLogger(AdLocatorStore.class);
    /**
     * This value is also the file name that locatorPath appends to the data directory.
     */
    public static final String LOCATOR_KEY = "ad.locator"; //$NON-NLS-1$

    public static final String LAST_SHOW_TIME_KEY = "ad.last_show.time"; //$NON-NLS-1$

    public static final String TOOL_ID_KEY = "ad.tool.id"; //$NON-NLS-1$

    public static final String IMAGE_KEY = "ad.image"; //$NON-NLS-1$

    public static final String LAST_DISPLAY_TIME_KEY = "ad.last_display.time"; //$NON-NLS-1$

    public static final String LAST_UPDATE_TIME_KEY = "ad.last_update.time"; //$NON-NLS-1$

    public static final String NEW_EXPIRATION_TIME_KEY = "new.ad.expiration.time"; //$NON-NLS-1$

    public static final String NEW_ID_KEY = "new.ad.id"; //$NON-NLS-1$

    public static final String NEW_IMAGE_PATH_KEY = "new.ad.image.path"; //$NON-NLS-1$

    public static final String NEW_TARGET_KEY = "new.ad.target"; //$NON-NLS-1$

    public static final String NEW_TARGET_ALT_KEY = "new.ad.target_alt"; //$NON-NLS-1$

    @Override
    public String getImage() {
        return properties.getProperty(IMAGE_KEY);
    }

    @Override
    public String getToolId() {
        return properties.getProperty(TOOL_ID_KEY);
    }

    @Override
    public long getLastShowTime() {
        // A missing or non-numeric value reads as 0.
        return parseTime(properties.getProperty(LAST_SHOW_TIME_KEY), 0);
    }

    @Override
    public long getNewExpirationTime() {
        // A missing expiry reads as 0, which makes isActive return false.
        return parseTime(properties.getProperty(NEW_EXPIRATION_TIME_KEY), 0);
    }

    @Override
    public String getNewId() {
        return properties.getProperty(NEW_ID_KEY);
    }

    @Override
    public String getNewImagePath() {
        return properties.getProperty(NEW_IMAGE_PATH_KEY);
    }

    @Override
    public String getNewTarget() {
        return properties.getProperty(NEW_TARGET_KEY);
    }

    @Override
    public String getNewTargetAlt() {
        return properties.getProperty(NEW_TARGET_ALT_KEY);
    }

    private void setImage(final String value) {
        properties.setProperty(IMAGE_KEY, value);
    }

    private void setToolId(final String value) {
        properties.setProperty(TOOL_ID_KEY, value);
    }

    private void setLastUpdateTime(final long time) {
        properties.setProperty(LAST_UPDATE_TIME_KEY, String.valueOf(time));
    }

    private void setLastDisplayTime(final long time) {
        properties.setProperty(LAST_DISPLAY_TIME_KEY, String.valueOf(time));
    }

    /**
     * A null Long is written as the text null, which parseTime later rejects, logs and reads as 0.
     */
    private void setNewExpirationTime(final Long time) {
        properties.setProperty(NEW_EXPIRATION_TIME_KEY, String.valueOf(time));
    }

    private void setNewId(final String value) {
        properties.setProperty(NEW_ID_KEY, value);
    }

    private void setNewImagePath(final String value) {
        properties.setProperty(NEW_IMAGE_PATH_KEY, value);
    }

    private void setNewTarget(final String value) {
        properties.setProperty(NEW_TARGET_KEY, value);
    }

    private void setNewTargetAlt(final String value) {
        properties.setProperty(NEW_TARGET_ALT_KEY, value);
    }

    /**
     * Returns empty properties when the file does not exist. If reading fails, the error is logged
     * and whatever was loaded so far is kept, so a bad file does not abort construction.
     */
    private static Properties loadProperties() {
        final Properties properties = new Properties();
        final File ad_locator = new File(locatorPath());
        if (ad_locator.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(ad_locator);
                properties.load(in);
            } catch (final Exception e) {
                LOG.warn("Unable load ad locator: {}", e.getMessage()); //$NON-NLS-1$
            } finally {
                // The stream is closed in finally so a failed load does not leave the file open.
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                        LOG.warn("Unable close ad locator: {}", e.getMessage()); //$NON-NLS-1$
                    }
                }
            }
        }
        return properties;
    }

    /**
     * Shared by every getter and setter; setters change only this copy until saveProperties runs.
     */
    private final Properties properties;
    /**
     * Cached once built; clear does not reset it.
     */
    private ImageIcon icon;

    public AdLocatorStore() {
        properties = loadProperties();
    }

    /**
     * The path is plain concatenation, so the data directory string must end with a separator for
     * the file to sit inside it.
     */
    public static String locatorPath() {
        return WelcomeScreen.getDataDir() + LOCATOR_KEY;
    }

    /**
     * Overwrites the whole file with the current properties. A failed create is only logged, and
     * the write is still attempted.
     */
    private void saveProperties() {
        final File ad_locator = new File(locatorPath());
        if (!ad_locator.exists()) {
            try {
                ad_locator.createNewFile();
            } catch (final IOException e) {
                LOG.error("Unable create ad locator: {}", e.getMessage());//$NON-NLS-1$
            }
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(ad_locator);
            properties.store(out, "store ad locator"); //$NON-NLS-1$
        } catch (final Exception e) {
            LOG.warn("Unable store ad locator: {}", e.getMessage()); //$NON-NLS-1$
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {
                    LOG.warn("Unable close ad locator: {}", e.getMessage()); //$NON-NLS-1$
                }
            }
        }
    }

    @Override
    public ImageIcon getImageIcon() {
        final String path = getImage();
        final File ad_image = new File(WelcomeScreen.getDataDir() + path);
        // An icon is built only for a non-empty path whose file exists. Otherwise null is returned
        // and later calls try again.
        if (icon == null && path != null && path.length() > 0 && ad_image.exists()) {
            icon = new ImageIcon(WelcomeScreen.getDataDir() + path);
        }
        return icon;
    }

    /**
     * Null or empty text returns the default. Unparseable text such as 12ab is logged and also
     * yields the default, while 1500 yields 1500.
     */
    private long parseTime(final String timeText, final long defaultTime) {
        long result = defaultTime;
        try {
            if (ProgramUtils.isNotEmpty(timeText)) {
                result = Long.parseLong(timeText);
            }
        } catch (final Exception e) {
            LOG.catching(e);
        }
        return result;
    }

    @Override
    public void refresh() {
        // Without a stored tool id there is nothing to reset. Because clear blanks the tool id, a
        // second refresh also returns here.
        if (!ProgramUtils.isNotEmpty(getToolId())) {
            return;
        }
        clear();
        saveProperties();
    }

    /**
     * Only the display and update times, tool id and image are reset; the new.* payload keys and
     * the last show time keep their values.
     */
    private void clear() {
        setLastDisplayTime(0);
        setLastUpdateTime(0);
        setToolId("");//$NON-NLS-1$
        setImage("");//$NON-NLS-1$
    }

    @Override
    public void storePayload(final AdServices.AdImagePayload payload) {
        // Replaces all five pending-ad keys and saves immediately.
        setNewExpirationTime(payload.getExpire());
        setNewId(payload.getId());
        setNewImagePath(payload.getImagePath());
        setNewTarget(payload.getTarget());
        setNewTargetAlt(payload.getTargetAlt());
        saveProperties();
    }

    @Override
    public boolean isActive() {
        // With expiry 5000 and current time 4000 the difference is 1000, so the ad is active;
        // equal values or a missing expiry give false.
        return getNewExpirationTime() - System.currentTimeMillis() > 0L;
    }

    @Override
    public AdServices.AdImagePayload getPayload() {
        // Keys that were never stored come back null, and the expiry comes back as 0.
        final AdServices.AdImagePayload payload = new AdServices.AdImagePayload();
        payload.setId(getNewId())
                .setImagePath(getNewImagePath())
                .setTarget(getNewTarget())
                .setExpire(getNewExpirationTime())
                .setTargetAlt(getNewTargetAlt());
        return payload;
    }
}
