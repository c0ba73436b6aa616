/*
 * Button created from an Action that answers text() with its action name and, when destroyed,
 * drops its action.
 */
package obtator.jtscomponents;

import javax.swing.Action;
import javax.swing.JButton;

import obtator.jutils.StringUtils;
import obtator.jutils.TextSource;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.Destroyable;

public class ActionButton extends JButton implements TextSource, Destroyable {
    private String actionName;

    @Override
    public String text() {
        return actionName;
    }

    /**
     * The component name is set to the tag key only when StringUtils naming is enabled and the
     * action is a TwsButtonAction with a non-null tag. All other cases leave the name unset.
     */
    public ActionButton(final Action action) {
        super(action);
        int[] markers = FlowMarkers.current();
        if (!StringUtils.isNamingEnabled())
            return;
        if (markers == null && !(action instanceof TwsButtonAction))
            return;
        if (action instanceof TwsButtonAction && ((TwsButtonAction) action).getTag() != null)
            setName(((TwsButtonAction) action).getTag().getKey());
    }

    /**
     * In Swing, setAction(null) also detaches the button's listener from the old action, so the
     * action no longer updates this button.
     */
    @Override
    public void destroy() {
        this.setAction(null);
    }
}
