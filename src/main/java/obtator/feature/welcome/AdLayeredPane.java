/*
 * Holds an ad image component in a layered pane and positions it itself at layout time, pinning it
 * near the bottom edge on the left or right side according to the login dialog alignment setting.
 */
package obtator.feature.welcome;

import java.awt.Dimension;

import javax.swing.JLayeredPane;

import obtator.feature.welcome.ads.AdImageContainer;
import obtator.jclient.LoginDialogsMgr;

class AdLayeredPane extends JLayeredPane {
    final AdImageContainer adComponent;

    AdLayeredPane(AdImageContainer adComponent) {
        this.adComponent = adComponent;
    }

    /**
     * Anchors the ad at the bottom-left or bottom-right corner of the pane.
     */
    @Override
    public void doLayout() {
        // The size is set first because both position formulas below read the ad's resulting width
        // and height.
        adComponent.setSize(adComponent.getCellSize());
        if (LoginDialogsMgr.isLeftAligned()) {
            // With padding 10, gap 20, a 300-high pane and a 100-high ad, the ad lands at x 10, y
            // 180.
            adComponent.setLocation(adComponent.getPadding(), getSize().height - adComponent.getSize().height - adComponent.getGap());
            return;
        }
        adComponent.setLocation(getSize().width - adComponent.getSize().width - adComponent.getPadding(), getSize().height - adComponent.getSize().height - adComponent.getGap());
    }
}
