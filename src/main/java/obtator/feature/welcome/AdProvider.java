/*
 * Declares what the welcome screen needs from an ad source: stored image and tool fields, the
 * pending ad payload fields, an expiry check, and saving or refreshing that state.
 */
package obtator.feature.welcome;

import javax.swing.ImageIcon;

import obtator.feature.welcome.ads.AdServices;

public interface AdProvider {

    String getImage();

    String getToolId();

    long getNewExpirationTime();

    String getNewId();

    String getNewImagePath();

    String getNewTarget();

    String getNewTargetAlt();

    long getLastShowTime();

    ImageIcon getImageIcon();

    boolean isActive();

    AdServices.AdImagePayload getPayload();

    void storePayload(AdServices.AdImagePayload payload);

    void refresh();

}
