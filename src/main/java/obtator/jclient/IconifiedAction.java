/*
 * Base for actions shown as icons, taking the icon either from a UIManager key or from a
 * KeyStroke2 source; each constructor sets one source and leaves the other null. Both label
 * factories attach one shared ReleaseActionListener instance.
 */
package obtator.jclient;

import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

import trader.common.ImageProvider;
import obtator.trader.action.TwsButtonAction;

abstract class IconifiedAction extends TwsButtonAction {
    private String iconKey;
    private KeyStroke2 iconSource2;
    private final MouseListener mouseListener = new ReleaseActionListener(this);

    public JLabel createLabel(){
        JLabel l = new IconLabel(this);
        l.addMouseListener(mouseListener);
        return l;
    }

    @Override
    public Icon getSmallIcon(){
        if (iconKey != null) {
            Object obj = UIManager.get(iconKey);
            ImageProvider icon = null;
            if (obj instanceof Icon) {
                return (Icon) obj;
            } else {
                icon = (ImageProvider) obj;
            }
            return icon == null ? super.getSmallIcon() : icon.getIcon();
        }
        return super.getSmallIcon();
    }

    public ThemedLabel createButton2(){

        // Used with the KeyStroke2 constructor; after the String constructor iconSource2 is null
        // here.
        ThemedLabel l = new ThemedLabel(iconSource2);
        l.addMouseListener(mouseListener);
        return l;
    }

    public IconifiedAction(KeyStroke2 iconSource){
        super((String) null);
        this.iconSource2 = iconSource;
    }

    public IconifiedAction(String iconKey){
        super((String) null);
        this.iconKey = iconKey;
    }
}
