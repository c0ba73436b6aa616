/*
 * A synthetic MOUSE_CLICKED event built from a release event.
 */
package obtator.jutils;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A click made up from a press and a nearby release, so ClickTracker can tell it from real ones.
 */
class ClickEvent extends MouseEvent {

    ClickEvent(MouseEvent release) {
        // Source, time, modifiers, position and button come from the release; the click count is 1
        // and it is not a popup trigger.
        super((Component) release.getSource(), MOUSE_CLICKED, release.getWhen(), release.getModifiersEx(),
                release.getX(), release.getY(), 1, false, release.getButton());
    }
}
