package obtator.trader.common.document;

import javax.swing.event.ChangeListener;

/**
 * Told when the value in a numeric document changes.
 */
public interface ValueChangeListener extends ChangeListener {
}
