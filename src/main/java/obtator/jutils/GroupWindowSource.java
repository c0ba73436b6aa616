/*
 * Abstracts a provider of window groups that can list them, notify them, raise one to the front
 * and report grouping.
 */
package obtator.jutils;

import java.util.List;

import obtator.jclient.IToFrontAsGroupWindow;
import obtator.jclient.WindowMarker;

public interface GroupWindowSource {

  List<? extends WindowMarker> getGroups();
  void notifyGroup(boolean isPassive, Object... notification);
  boolean bringToFront(IToFrontAsGroupWindow groupWindow, boolean isTray);
  boolean isGrouped();
}
