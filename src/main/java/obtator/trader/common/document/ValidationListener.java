/*
 * Listeners receive the DocumentSource whose state changed.
 */
package obtator.trader.common.document;

import java.util.EventListener;

/**
 * Told when a validated document's accepted or complete state changes.
 */
public interface ValidationListener extends EventListener {

    void validationChanged(DocumentSource source);
}
