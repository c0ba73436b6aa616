/*
 * Contract for windows that are brought forward together as a group. It pairs plain show and
 * to-front calls with Jts and internal variants, and exposes state queries for frame state,
 * visibility, activity, minimizing and snapping. It also covers focus and always-on-top settings,
 * identifying strings, and the backing DesktopFrame.
 */
package obtator.jclient;

import obtator.desktop.DesktopFrame;

/**
 * interface for all windows that should receive 'toFront' events from group toFront.
 */
public interface IToFrontAsGroupWindow extends WindowMarker {

    void toFrontJts();

    void setVisibleJts(boolean visible);

    void setVisible(boolean visible);

    void toFront();

    int frameState();

    boolean isVisible();

    boolean isActive();

    String getTitle();

    boolean isMinimized();

    boolean onTop();

    boolean destroyed();

    void setAlwaysOnTop(boolean always);

    boolean isAlwaysOnTop();

    boolean getFocusableWindowState();

    void setFocusableWindowState(boolean ffws);

    void internalSetVisible(boolean b);

    void internalToFront();

    void setAutoRequestFocus(boolean autoRequestFocus);

    boolean isAutoRequestFocus();

    boolean groupSnapped();

    /**
     * Implementations may act as a parent unless they override this default to return false.
     */
    default boolean canBeParent() {
        return true;
    }

    String containerMarker();

    String desktopTabName();

    String windowTag();

    String windowTagSecondary();

    DesktopFrame internalFrame();
}
