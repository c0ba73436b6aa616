/*
 * A JComponent subclass that adds no members of its own.
 */
package obtator.jconnection.ssl;

import javax.swing.JComponent;

class SslSpacer extends JComponent
{
}
