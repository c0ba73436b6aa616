/*
 * Subclasses Swing's TransferHandler without adding or overriding anything.
 */
package obtator.jutils;

import javax.swing.TransferHandler;

class NoopTransferHandler extends TransferHandler {
}
