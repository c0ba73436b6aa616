/*
 * Panel whose NORTH area holds either the "SIMULATED TRADING" label or an empty block of the
 * label's size. The label is white on a UIManager colour. In wide layout it repeats the text three
 * times and uses a font derived from the font helper.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import obtator.Dimens;
import obtator.trader.common.ComponentHelper;

/**
* Banner panel showing the simulated trading label.
*/
class SimulatedTradingBanner extends JPanel {

    /**
     * The text is chosen once, when the panel is created; a later change of layout mode does not
     * update it.
     */
    private final JLabel bannerLabel = new JLabel(
            LauncherMode.isWideLayout() ? " SIMULATED TRADING   SIMULATED TRADING   SIMULATED TRADING " :
                    "SIMULATED TRADING");

    SimulatedTradingBanner(){
        super(new BorderLayout(0, 0));
        setupLabel();

    }
    private void setupLabel(){
        bannerLabel.setForeground(Color.WHITE);
        final Font labelFont = UIManager.getFont("Label.font");
        ComponentHelper.applyLabelStyle(bannerLabel);
        // Wide layout sizes the font at Dimens.unit()/2 + 2, e.g. 12 for a unit of 20; otherwise
        // the plain label font is kept.
        if (LauncherMode.isWideLayout()){
            // use our font for banner text
            bannerLabel.setFont(BaseLoginWindow.getFontHelper().deriveFont(labelFont, Dimens.unit()/2 + 2));
        } else {
            bannerLabel.setFont(labelFont);
        }

        bannerLabel.setBackground(UIManager.getColor("SimulatedTradingBanner.background"));
        bannerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // JLabel is transparent by default, so it must be opaque for its background colour to
        // show.
        bannerLabel.setOpaque(true);
    }

    void setBannerShown(boolean isShown) {
        // Clearing first keeps exactly one child in NORTH after every call.
        removeAll();
        if (isShown) {
            add(bannerLabel, BorderLayout.NORTH);
        }
        // The placeholder takes the label's current height, and its width only in wide layout. A
        // label never laid out reports 0×0, so hiding before the banner was ever shown leaves no
        // space.
        if (!isShown) {
            // add a dummy area with the same size as the banner label

            final Dimension dim = new Dimension(LauncherMode.isWideLayout() ? bannerLabel.getWidth() : 0, bannerLabel.getHeight());
            add(Box.createRigidArea(dim), BorderLayout.NORTH);
            // A transparent panel lets the parent show through when only the placeholder is
            // present.
            setOpaque(false);
        } else {
            setOpaque(true);
        }
        // Revalidating and repainting make the layout pick up the swapped child.
        revalidate();
        repaint();
    }
}
