/*
 * Toolbar toggle button whose look is described by client properties set here for the UI to read,
 * with colors, gap and label mode taken from its panel configuration.
 */
package obtator.jtscomponents;

import java.awt.Cursor;

import javax.swing.JToggleButton;
import javax.swing.UIManager;

import obtator.jclient.BaseLoginWindow;
import obtator.jtscomponents.plaf.Sized;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;

class ToolbarToggleButton extends JToggleButton implements Sized {
    
	private int index;
    final ToggleButtonPanel config;
    
    public ToolbarToggleButton(ToggleButtonPanel config, String title) {
    	// Buttons made without an index report 0 from getIndex.
    	this(config, title, 0);
    }
    
    public ToolbarToggleButton(ToggleButtonPanel config, String title, int index) {
        super(title);
        this.config = config;
        this.index = index;
        putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        putClientProperty("SUPPRESS_FOCUS_EFFECT", true);
        putClientProperty("ButtonStyle", ModernUIUtils.ButtonStyle.TOGGLE_BUTTON);
        // With labels shown the button is text only and also gets a hand cursor below.
        putClientProperty("textOnly", config.showsLabels());
        applyColors();
        putClientProperty("extraHeight", config.getBorderGap());
        // Each button registers itself with the login window instance when constructed.
        BaseLoginWindow.getInstance().registerComponent(this);
        if(config.showsLabels()){
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));	
        }
    }

    /**
     * Reads both colors afresh from UIManager and the config on each call, so calling it again
     * picks up changes.
     */
    final void applyColors() {
    	putClientProperty("hoverOverColor", UIManager.getColor("ModernToggleButtonhoverOver.background"));
    	putClientProperty("selectedBGColor", config.getSelectedBackground());
    }

	@Override
	public int getIndex() {
		return index;
	}


}
