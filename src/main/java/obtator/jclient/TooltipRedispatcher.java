package obtator.jclient;

import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

import obtator.iserver.ServerBridgeFactory;

/**
 * Resends the last saved {@link MouseEvent} to its source component while a tooltip
 * is showing.
 */
class TooltipRedispatcher {
  private MouseEvent lastEvent;

  /**
   * Tells whether the tooltip state should be checked at all.
   *
   * @return {@code true} unless the server bridge reports the check as disabled
   */
  private static boolean isTooltipCheckEnabled() {
    int[] guard = ManagedDialog.getGuardState();
    // Despite its name, this first holds the server's "disabled" flag. It is inverted when there
    // is no guard state.
    boolean enabled = ServerBridgeFactory.getBridge().isTooltipCheckDisabled();
    if (guard == null) {
      enabled = !enabled;
    }

    return enabled;
  }

  /**
   * Saves the received event for possible redispatching.
   *
   * @param lastEvent the event to save
   */
  private void setLastEvent(MouseEvent lastEvent) {
    this.lastEvent = lastEvent;
  }

  /**
   * Determines whether a tooltip is currently being displayed. Note: only recognizes tooltips
   * managed by {@link ToolTipManager}, read through its private {@code tipShowing} field.
   *
   * @return {@code true} when a tooltip is currently showing, {@code false} otherwise
   */
  static boolean isTipShowing() {
    int[] guard = ManagedDialog.getGuardState();
    boolean tipShowing = isTooltipCheckEnabled();
    if (guard == null) {
      if (!tipShowing) {
        return false;
      }
      tipShowing = false;
    }

    try {
      // Reads a private field by reflection. On any failure the preset value stays, which is false
      // when there is no guard state.
      Field tipShowingField = ToolTipManager.sharedInstance().getClass().getDeclaredField("tipShowing");
      tipShowingField.setAccessible(true);
      tipShowing = tipShowingField.getBoolean(ToolTipManager.sharedInstance());
    } catch (Exception e) {
    }

    return tipShowing;
  }

  /**
   * Redispatches the saved event if a tooltip is currently being displayed.
   */
  void redispatchEvent() {
    int[] guard = ManagedDialog.getGuardState();
    // Exceptions from the check or the dispatch are swallowed, so a failed redispatch never
    // reaches the caller.
    try {
      // Nothing happens until an event has been saved and a tooltip is showing.
      if (lastEvent != null && isTipShowing()) {
        Object source = ToolTipManager.sharedInstance();
        if (guard == null) {
          if (source == null) {
            return;
          }
          // The event goes back to its own source, and only when that source is a JComponent.
          source = lastEvent.getSource();
          if (!(source instanceof JComponent)) {
            return;
          }
        }
        JComponent component = (JComponent) source;
        // components marked as blocked are skipped
        if (guard != null || component.getClientProperty("Blocked") == null) {
          component.dispatchEvent(lastEvent);
        }
      }
    } catch (Exception e) {
    }
  }
}
