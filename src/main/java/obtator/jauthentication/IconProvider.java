/*
 * Supplies a Swing Icon, as passed to AuthListener.onErrorWithIcon.
 */
package obtator.jauthentication;

import javax.swing.Icon;

public interface IconProvider
{
    Icon getIcon();
}
