/*
 * Popup list of removable entries shown under an owner component. The constructor copies the item
 * list and builds one row per item, with a remove button, a title label and glue, widened to at
 * least the owner's inner width. show() first sizes the popup from the rows plus its own border
 * insets, then places it directly below the owner. Rows, buttons and popup events each get this
 * menu passed to package-level helper objects.
 */
package obtator.jtscomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;

import obtator.Dimens;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.KeyboardIcons;
import trader.common.ImageProvider;

public class ButtonPopupMenu extends JPopupMenu
{
    final private static Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    /**
     * Unscaled side in pixels of the remove icon and its button.
     */
    private static int iconSize = 12;
    
    final JPanel itemPanel = new JPanel();
    /**
     * Horizontal and vertical thickness of the popup border, captured once and added to the item
     * panel size in resizeToContent.
     */
    private final Dimension chromeSize;
    final ActionHandler primaryHandler;
    final ActionHandler secondaryHandler;
    private final Font font;
    final List<GradientPanel> rows = new ArrayList<GradientPanel>();
    final List<MenuItemData> items;
    private final JComponent owner;
    
    /**
     * Returns the menu's own copy, not the list given to the constructor.
     */
    public List<MenuItemData> getItems(){
        return items;
    }
    
    
    public ButtonPopupMenu(JComponent owner, List<MenuItemData> items_, ActionHandler primaryHandler, ActionHandler secondaryHandler) {
        this(owner, items_, primaryHandler, secondaryHandler, null);
    }
    
    public ButtonPopupMenu(final JComponent owner, List<MenuItemData> items_, final ActionHandler primaryHandler, 
    		final ActionHandler secondaryHandler, Font font) {
        super();
        this.items = new ArrayList<MenuItemData>(items_);
        this.secondaryHandler = secondaryHandler;
        this.owner = owner;
        this.primaryHandler = primaryHandler;
        this.setLayout(new BorderLayout());
        this.add(itemPanel, BorderLayout.LINE_START);
        this.itemPanel.setLayout(new BoxLayout(itemPanel, BoxLayout.Y_AXIS));
        this.itemPanel.setBorder(BorderFactory.createEmptyBorder());
        this.itemPanel.setBackground(Color.RED);
        this.font = font;
       
        // The popup border must be non-null here, since its insets are read at once.
        final Insets borderInsets = this.getBorder().getBorderInsets(this);
        this.chromeSize = new Dimension(borderInsets.left + borderInsets.right, borderInsets.top + borderInsets.bottom);
        
        itemPanel.setOpaque(false);
        for (final MenuItemData def : items) {
           final GradientPanel row = new GradientPanel(new DialogHideTask(this, def));
            
            rows.add(row);
            AbstractButton button = createButton();
            button.addActionListener(new RemoveItemListener(this, row, def));
            JLabel label = createLabel(def.getTitle());
            label.setBorder(emptyBorder);
            row.add(button);
            row.add(label);
            row.add(Box.createHorizontalGlue());
            row.setAlignmentX(Component.LEFT_ALIGNMENT);
            row.setOpaque(false);
           
            // Rows get at least the owner's width minus its side insets: an owner 200 wide with
            // insets of 5 gives 190, so a row preferring 120 widens to 190 and one preferring 230
            // stays at 230.
            final int minIdealRowWidth = owner.getSize().width - owner.getInsets().left - owner.getInsets().right;
            int idealWidth = row.getPreferredSize().width > minIdealRowWidth ? 
            			row.getPreferredSize().width : minIdealRowWidth;
            row.setPreferredSize(new Dimension(idealWidth, row.getPreferredSize().height));
            itemPanel.add(row);
        }
        this.addPopupMenuListener(new PopupDestroyListener(this));
    }

    
    @Override
    public void show() {
        resizeToContent();
        // A y equal to the owner's height puts the popup's top edge at the owner's bottom edge.
        super.show(owner, 0, owner.getBounds().height);
    }
    
    final void resizeToContent() {
        // Clearing the preferred size makes the panel measure its rows again rather than return a
        // fixed value.
        this.itemPanel.setPreferredSize(null);
        Dimension panelSize = this.itemPanel.getPreferredSize();
        Dimension size = new Dimension(panelSize.width + chromeSize.width, panelSize.height + chromeSize.height);
        // The popup is never narrower than the owner's full bounds width.
        final int minIdealWidth = owner.getBounds().width;
        int idealWidth = size.width > minIdealWidth ? size.width : minIdealWidth;
        setPopupSize(idealWidth, size.height);
    }
     
    private static Icon scaleIcon(Icon icon){
    	float scaleFactor = Dimens.getScaleFactor();
    	// Unscaled or non-ImageIcon icons pass through; others become a square whose side
    	// Dimens.scale derives from the icon height and iconSize.
    	if(scaleFactor == 1f || !(icon instanceof ImageIcon)){
    		return icon;
    	}
    	ImageIcon imageIcon = (ImageIcon) icon;
    	int newHeight = Dimens.scale(imageIcon.getIconHeight(), iconSize);
    	Image image = imageIcon.getImage().getScaledInstance(newHeight, newHeight, Image.SCALE_SMOOTH);
    	return new ImageIcon(image);
    }
    
    private JLabel createLabel(String title) {
        JLabel label = new JLabel(title);
        final int fontSize = Dimens.getFontSize();
        // StringUtils.isNull(font) picks between the default label font resized to
        // Dimens.getFontSize(), or 12 when that is 0, and the constructor's font.
        label.setFont(StringUtils.isNull(font) ? label.getFont().deriveFont((float)(fontSize!=0?fontSize:12)) : font);
        label.setForeground(Color.BLACK);
        return label;
    }
    
    private static AbstractButton createButton() {
        JButton button = new JButton();
        button.setBorder(ComponentFactory.createScaledBorder(2,2,2,2,Dimens.getScaleFactor()));
        ImageProvider icon = KeyboardIcons.REMOVE_ICON;
        button.setIcon(scaleIcon(icon.getIcon()));
        button.setRolloverIcon(scaleIcon(icon.getRolloverIcon()));
        button.setPressedIcon(scaleIcon(icon.getPressedIcon()));
        // Truncated square side: a scale factor of 1.5 gives 12 * 1.5 = 18 pixels.
        int buttonSize = (int)(iconSize * Dimens.getScaleFactor());
    	button.setPreferredSize(new Dimension(buttonSize, buttonSize));
        button.setMinimumSize(new Dimension(buttonSize, buttonSize));
        // The custom UI skips the pressed fill and focus ring; with the transparent background and
        // unfilled content area, the icon is what shows.
        button.setUI(new NoPaintButtonUI());
        button.setBackground(new Color(255, 255, 255, 0));
        (button).setOpaque(true);
        ((AbstractButton) button).setContentAreaFilled(false);
        ((AbstractButton) button).setBorder(null);
        return button;
    }
}
