/*
 * An ActionListener that callers tell, through registerCommand, which command strings to expect.
 */
package obtator.jutils;

import java.awt.event.ActionListener;

/**
 * Action listener of menu items that learns the command keys it will receive.
 */
public interface CommandListener extends ActionListener {

    void registerCommand(String command);
}
