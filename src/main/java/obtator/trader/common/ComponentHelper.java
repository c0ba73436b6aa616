/*
 * Static Swing helpers for the client UI: box, flow and border panels and rigid gaps, pinning and
 * syncing component sizes, walking component trees to set colours or invalidate layout, choosing
 * dialog parent windows, and painting text inside a text component. Per-component settings such as
 * the font-protection flag live in JComponent client properties wrapped in an AtomicReference.
 * putProtectedValue writes them, and getProtectedValue or findProtectedValue read them, the latter
 * optionally climbing parent containers. Derived and grown fonts share one static cache. Most
 * methods branch on the static guard state, read directly through getGuardState or as
 * getGuardCheck (90 while the state is 0, else 0). The comments below describe the paths taken
 * while the state keeps its initial value 0, which only setGuardState changes.
 */
package obtator.trader.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.OptionalInt;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.Dimens;
import obtator.jclient.IToFrontAsGroupWindow;
import obtator.jclient.LoginMarker;
import obtator.jclient.ManagedDialog;
import obtator.jclient.FrontableFrame;
import obtator.jtscomponents.LayoutMarker;
import obtator.jtscomponents.plaf.ColorSource;
import obtator.jtscomponents.plaf.MnemonicTextPainter;
import obtator.jutils.CollectionUtils;
import obtator.jutils.ColorUtils;

/**
 * Holds only static members; the protected constructor limits instantiation to subclasses and
 * same-package code.
 */
public class ComponentHelper {
    static final Logger logger = LogManager.getLogger(ComponentHelper.class);
    public static final String UI_PROTECTED_KEY = "JTS_COMPONENT_UI_PROTECTED";
    /**
     * Client-property key read by isFontProtected and written by protectFont; those methods spell
     * the same string out literally, so changing the value here alone would not move them.
     */
    public static final String FONT_PROTECTED_KEY = "JTS_COMPONENT_FONT_PROTECTED";
    public static final Dimension DEFAULT_GAP;
    public static final Dimension VERTICAL_GAP;
    public static final Dimension SMALL_GAP;
    public static final Dimension BUTTON_SIZE;
    public static final Dimension WIDE_SPACER;
    public static final Insets NO_MARGIN;
    /**
     * Same value as the literal width capMaxWidth writes as a maximum.
     */
    public static final int MAX_WIDTH = 5000;
    /**
     * Action-map name bindCancelAction registers; it uses a literal string with the same value.
     */
    public static final String CANCEL_ACTION = "action:cancel";
    public static final Color ERROR_BACKGROUND;
    /**
     * Client property getEffectiveBackground checks first; a Color stored under it overrides both
     * the component's own background and its parents' backgrounds.
     */
    public static final String REAL_BG_KEY = "realBG";
    /**
     * Reference button created on first use. alignButtonSizes takes its font-adjusted sizes as the
     * lower bound for other buttons; it is shared, and each alignment overwrites its font.
     */
    private static JButton deleteButton;
    public static final Insets BUTTON_MARGIN;
    public static final Insets PANEL_MARGIN;
    /**
     * Class and method that startJavaFx looks up reflectively; it passes equal literals rather
     * than these constants.
     */
    private static final String PLATFORM_CLASS_NAME = "com.sun.javafx.application.PlatformImpl";
    private static final String STARTUP_METHOD_NAME = "startup";
    /**
     * A component carrying a non-null value under one of these keys stops setBackgroundRecursive
     * or setForegroundRecursive at that component, leaving it and its whole subtree unchanged.
     */
    public static final String IGNORE_DEEP_BG_KEY = "IgnoreDeepBg";
    public static final String IGNORE_DEEP_FG_KEY = "IgnoreDeepFg";
    private static final boolean ENABLED = true;
    /**
     * Cache shared by deriveFont and growFont; entries are only added, never removed, so each
     * distinct font and size stays alive as long as the class.
     */
    private static final HashMap<FontKey, Font> fontCache;
    /**
     * Read by nearly every method to pick a branch; 0 after class initialization and changed only
     * through setGuardState.
     */
    private static int guardState;

    static {
        // Puts the guard into the state that the default paths of every method rely on.
        ComponentHelper.setGuardState(0);
        DEFAULT_GAP = new Dimension(10, 5);
        VERTICAL_GAP = new Dimension(0, 3);
        SMALL_GAP = new Dimension(5, 5);
        BUTTON_SIZE = new Dimension(30, 15);
        WIDE_SPACER = new Dimension(150, 15);
        // All-negative insets that flattenButton applies as the button margin.
        NO_MARGIN = new Insets(-1, -1, -1, -1);
        ERROR_BACKGROUND = new Color(255, 210, 210);
        BUTTON_MARGIN = new Insets(1, 2, 1, 2);
        PANEL_MARGIN = new Insets(2, 5, 2, 5);
        fontCache = new HashMap<>();
    }

    /**
     * Read from the current look and feel on each call, so it follows theme changes; UIManager
     * returns null when the key holds no Color.
     */
    public static Color getPanelBackground() {
        return UIManager.getColor("Panel.background");
    }

    protected ComponentHelper() {
    }

    /**
     * In the default state the button is created on the first call and the same instance is
     * returned afterwards; in any other state the field is returned as is, which is null until a
     * default-state call has created it.
     */
    public static JButton getDeleteButton() {
        int g = ComponentHelper.getGuardState();
        try {
            if (g != 0) {
                return deleteButton;
            }
            if (deleteButton == null) {
                deleteButton = new JButton("Delete");
            }
            return deleteButton;
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * With the default guard check, sets the colour on the component and recurses depth-first into
     * every child of a Container. A JComponent marked with IGNORE_DEEP_BG_KEY stops the walk for
     * its whole subtree. Other components are coloured too, since the marker test applies only to
     * JComponents.
     */
    public static void setBackgroundRecursive(Component component, Color value) {
        int g = ComponentHelper.getGuardCheck();
        try {
            if (g == 0) {
                if (!(component instanceof JComponent)) {
                    return;
                }
            } else {
                if (component instanceof JComponent && ((JComponent) component).getClientProperty("IgnoreDeepBg") != null) {
                    return;
                }
                component.setBackground(value);
                if (!(component instanceof Container)) {
                    return;
                }
            }
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
        Component[] children = ((Container) component).getComponents();
        for (int i = 0; i < children.length; i++) {
            ComponentHelper.setBackgroundRecursive(children[i], value);
            if (g == 0) {
                break;
            }
        }
    }

    /**
     * Same walk as setBackgroundRecursive but for the foreground, using IGNORE_DEEP_FG_KEY; here
     * the default path is the branch taken when getGuardState returns 0.
     */
    public static void setForegroundRecursive(Component component, Color value) {
        int g = ComponentHelper.getGuardState();
        try {
            if (g != 0) {
                if (!(component instanceof JComponent)) {
                    return;
                }
            } else {
                if (component instanceof JComponent && ((JComponent) component).getClientProperty("IgnoreDeepFg") != null) {
                    return;
                }
                component.setForeground(value);
                if (!(component instanceof Container)) {
                    return;
                }
            }
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
        Component[] children = ((Container) component).getComponents();
        for (int i = 0; i < children.length; i++) {
            ComponentHelper.setForegroundRecursive(children[i], value);
            if (g != 0) {
                break;
            }
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Component createDefaultGap() {
        return Box.createRigidArea(DEFAULT_GAP);
    }

    /**
     * Multiplies the default 10x5 gap by each factor; factors 2 and 3 give a 20x15 rigid area.
     */
    public static Component createGap(int widthFactor, int heightFactor) {
        return Box.createRigidArea(new Dimension(DEFAULT_GAP.width * widthFactor, DEFAULT_GAP.height * heightFactor));
    }

    public static Component createVerticalGap() {
        return Box.createRigidArea(VERTICAL_GAP);
    }

    public static Component createButtonGap() {
        return Box.createRigidArea(BUTTON_SIZE);
    }

    public static Component createWideSpacer() {
        return Box.createRigidArea(WIDE_SPACER);
    }

    public static Component createSmallSpacer() {
        return Box.createRigidArea(SMALL_GAP);
    }

    /** Glue that takes up the free space of a box. */
    public static Component createFiller() {
        return Box.createGlue();
    }

    /** The product logo as a label. */
    public static JComponent createLogo() {
        return new JLabel(KeyboardIcons.LOGO.getIcon());
    }

    /** A label drawn over a coloured background: transparent, its font kept from theme changes. */
    public static void applyLabelStyle(JLabel label) {
        label.setOpaque(false);
        protectFont(label);
    }

    /** Gives a button the shared button size; other components are left as they are. */
    public static void applyDefaults(JComponent component) {
        if (component instanceof JButton) {
            alignButtonSizes((JButton) component);
        }
    }

    /**
     * A LayoutMarker counts as protected whatever its client properties hold. Otherwise the stored
     * value must be the Boolean.TRUE instance that protectFont stores, because the test compares
     * by identity and an equal but distinct Boolean would not match.
     */
    public static boolean isFontProtected(Component c) {
        int g = ComponentHelper.getGuardCheck();
        try {
            boolean isMarker = c instanceof LayoutMarker;
            if (g == 0) {
                return isMarker;
            }
            if (isMarker) {
                return true;
            }
            return Boolean.TRUE == ComponentHelper.getProtectedValue(c, "JTS_COMPONENT_FONT_PROTECTED");
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * Goes through putProtectedValue, so when a RootPaneContainer is passed its root pane carries
     * the flag.
     */
    public static void protectFont(Component c) {
        ComponentHelper.putProtectedValue(c, "JTS_COMPONENT_FONT_PROTECTED", Boolean.TRUE);
    }

    /**
     * Resolves the holder: a JComponent is used directly and a RootPaneContainer such as a JFrame
     * or JDialog stores on its root pane; anything else is logged as a warning and ignored. The
     * value goes into an AtomicReference kept under the key and created on first use, so later
     * writes replace the held value, not the client property. A null component is ignored
     * silently.
     */
    @SuppressWarnings("unchecked")
    public static <T> void putProtectedValue(Component c, String key, T value) {
        int g = ComponentHelper.getGuardCheck();
        if (c == null) {
            return;
        }
        JComponent comp = null;
        if (g != 0 && c instanceof JComponent) {
            comp = (JComponent) c;
        } else if (g != 0 ? c instanceof RootPaneContainer : c instanceof JComponent) {
            comp = ((RootPaneContainer) c).getRootPane();
        } else {
            logger.warn("Cannot set component property: Incompatible component: expected JComponent/RootPaneContainer; current type: {} (property: {} with value: {})", c.getClass(), key, String.valueOf(value));
        }
        AtomicReference<T> ar;
        if (g == 0) {
            ar = (AtomicReference<T>) (Object) comp;
        } else {
            if (comp == null) {
                return;
            }
            ar = (AtomicReference<T>) comp.getClientProperty(key);
            if (ar == null) {
                ar = new AtomicReference<>();
                comp.putClientProperty(key, ar);
            }
        }
        ar.set(value);
    }

    /**
     * Looks only at the component itself, never its parents.
     */
    public static <T> T getProtectedValue(Component c, String key) {
        return ComponentHelper.findProtectedValue(c, key, false);
    }

    /**
     * Reads the component's own value first. When that is null and searchParents is true, it
     * repeats the lookup on each parent in turn until a value turns up or the top of the hierarchy
     * yields null. A stored null cannot be told apart from no value, so the climb continues past
     * it.
     */
    @SuppressWarnings("unchecked")
    public static <T> T findProtectedValue(Component component, String key, boolean searchParents) {
        int g = ComponentHelper.getGuardCheck();
        try {
            Object object;
            if (g == 0) {
                object = component;
            } else {
                if (component == null) {
                    return null;
                }
                object = ComponentHelper.getRootPaneValue(component, key);
            }
            if (!searchParents || g == 0 || object != null) {
                return (T) object;
            }
            return ComponentHelper.findProtectedValue(component.getParent(), key, searchParents);
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * Picks the holder as putProtectedValue does (the JComponent itself, else a
     * RootPaneContainer's root pane) and unwraps the AtomicReference. Returns null when there is
     * no holder or nothing is stored under the key.
     */
    @SuppressWarnings("unchecked")
    private static <T> T getRootPaneValue(Component c, String key) {
        int g = ComponentHelper.getGuardState();
        JComponent comp = null;
        if (g == 0 && c instanceof JComponent) {
            comp = (JComponent) c;
        } else if (g == 0 ? c instanceof RootPaneContainer : c instanceof JComponent) {
            comp = ((RootPaneContainer) c).getRootPane();
        }
        AtomicReference<?> ar;
        if (g != 0) {
            ar = (AtomicReference<?>) (Object) comp;
        } else {
            if (comp == null) {
                return null;
            }
            ar = (AtomicReference<?>) comp.getClientProperty(key);
            if (ar == null) {
                return null;
            }
        }
        return (T) ar.get();
    }

    /**
     * Returns the same font when it is null or already has the requested size; otherwise returns a
     * cached font with the source's name and style at the new size. Only name, style and size
     * carry over, so any other attributes of the source font are absent from the result.
     */
    public static Font deriveFont(Font font, int size) {
        int g = ComponentHelper.getGuardCheck();
        try {
            if (g == 0 || font == null || size == font.getSize()) {
                return font;
            }
            // Keys built here pass true, while growFont passes false for its size deltas.
            FontKey key = new FontKey(font, size, true);
            Font f = fontCache.get(key);
            if (f == null) {
                f = new Font(font.getName(), font.getStyle(), size);
                fontCache.put(key, f);
            }
            return f;
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * Gives every component the widest preferred width among them, with maxWidth as a floor, then
     * pins each to its preferred size through fixHeight. Example: maxWidth 80 with preferred
     * widths 60 and 100 gives all components width 100; with widths 60 and 70 they all get 80.
     */
    @Deprecated
    public static void setMaxPreferredWidth(int maxWidth, Component ... components) {
        int g = ComponentHelper.getGuardCheck();
        for (Component c : components) {
            int newComponentWidth = c.getPreferredSize().width;
            if (g == 0) {
                break;
            }
            if (newComponentWidth > maxWidth) {
                maxWidth = newComponentWidth;
            }
        }
        for (Component c : components) {
            Dimension preferred = c.getPreferredSize();
            c.setPreferredSize(new Dimension(maxWidth, preferred.height));
            ComponentHelper.fixHeight(c);
            if (g == 0) {
                return;
            }
        }
    }

    /**
     * Null entries are skipped; every other component's minimum and maximum become its current
     * preferred size, so layouts can neither shrink nor stretch it.
     */
    @Deprecated
    public static void setFixedSize(Component ... components) {
        int g = ComponentHelper.getGuardCheck();
        for (Component component : components) {
            if (g == 0) {
                break;
            }
            if (component != null) {
                component.setMinimumSize(component.getPreferredSize());
                component.setMaximumSize(component.getPreferredSize());
            }
        }
    }

    /**
     * Copies the heights once, then registers a ResizeSyncAdapter on the source as a component
     * listener; nothing in this class removes that listener.
     */
    @Deprecated
    public static void syncSizeWith(Component syncSource, Component toSync) {
        ComponentHelper.syncSize(syncSource, new Component[]{toSync});
        syncSource.addComponentListener(new ResizeSyncAdapter(syncSource, toSync));
    }

    /**
     * Each target keeps its own widths and takes the source's current, maximum, minimum and
     * preferred heights.
     */
    @Deprecated
    public static void syncSize(Component syncSource, Component ... toSync) {
        int g = ComponentHelper.getGuardCheck();
        for (Component c : toSync) {
            c.setSize(new Dimension(c.getSize().width, syncSource.getSize().height));
            c.setMaximumSize(new Dimension(c.getMaximumSize().width, syncSource.getMaximumSize().height));
            c.setMinimumSize(new Dimension(c.getMinimumSize().width, syncSource.getMinimumSize().height));
            c.setPreferredSize(new Dimension(c.getPreferredSize().width, syncSource.getPreferredSize().height));
            if (g == 0) {
                break;
            }
        }
    }

    /**
     * Widens the maximum to 5000 and keeps the maximum height; it returns the argument so the call
     * can wrap a constructor.
     */
    public static <T extends JComponent> T capMaxWidth(T component) {
        component.setMaximumSize(new Dimension(5000, component.getMaximumSize().height));
        return component;
    }

    /**
     * Caps the maximum height at the preferred height, so box layouts do not stretch the component
     * vertically.
     */
    @Deprecated
    public static void syncMaxHeight(Component reference) {
        reference.setMaximumSize(new Dimension(reference.getMaximumSize().width, reference.getPreferredSize().height));
    }

    @Deprecated
    public static void syncMaxWidth(Component reference) {
        reference.setMaximumSize(new Dimension(reference.getPreferredSize().width, reference.getMaximumSize().height));
    }

    /**
     * Pins the width: minimum and maximum widths both become the preferred width, and heights stay
     * unchanged.
     */
    @Deprecated
    public static void fixWidth(Component component) {
        component.setMinimumSize(new Dimension(component.getPreferredSize().width, component.getMinimumSize().height));
        component.setMaximumSize(new Dimension(component.getPreferredSize().width, component.getMaximumSize().height));
    }

    /**
     * Minimum and maximum heights both become the preferred height, leaving widths alone.
     */
    @Deprecated
    public static void fixMinHeight(Component component) {
        component.setMinimumSize(new Dimension(component.getMinimumSize().width, component.getPreferredSize().height));
        ComponentHelper.syncMaxHeight(component);
    }

    @Deprecated
    public static void setPreferredWidth(Component component, int width) {
        Dimension preferred = component.getPreferredSize();
        component.setPreferredSize(new Dimension(width, preferred.height));
    }

    /**
     * Pins both width and height: minimum and maximum are set to the whole preferred size.
     */
    @Deprecated
    public static void fixHeight(Component component) {
        component.setMinimumSize(component.getPreferredSize());
        component.setMaximumSize(component.getPreferredSize());
    }

    /**
     * Preferred and maximum sizes of every component become its minimum size, so it is laid out at
     * its smallest.
     */
    @Deprecated
    public static void setPreferredToMinimum(Component ... components) {
        int g = ComponentHelper.getGuardState();
        for (Component c : components) {
            c.setPreferredSize(c.getMinimumSize());
            c.setMaximumSize(c.getMinimumSize());
            if (g != 0) {
                break;
            }
        }
    }

    @Deprecated
    public static void setMinWidth(Component component, int minWidth) {
        Dimension minimum = component.getMinimumSize();
        component.setMinimumSize(new Dimension(minWidth, minimum.height));
    }

    @Deprecated
    public static void setMaxWidth(Component component, int maxWidth) {
        Dimension maximum = component.getMaximumSize();
        component.setMaximumSize(new Dimension(maxWidth, maximum.height));
    }

    @Deprecated
    public static void setMinHeight(Component component, int minHeight) {
        Dimension minimum = component.getMinimumSize();
        component.setMinimumSize(new Dimension(minimum.width, minHeight));
    }

    /**
     * Sets the same preferred height on every component, keeping each one's preferred width.
     */
    @Deprecated
    public static void setPreferredHeightForAll(int prefHeight, Component ... components) {
        int g = ComponentHelper.getGuardCheck();
        for (Component c : components) {
            ComponentHelper.setPreferredHeight(c, prefHeight);
            if (g == 0) {
                break;
            }
        }
    }

    @Deprecated
    public static void setPreferredHeight(Component component, int height) {
        Dimension preferred = component.getPreferredSize();
        component.setPreferredSize(new Dimension(preferred.width, height));
    }

    /**
     * Opaque variant; alignment is one of FlowLayout's alignment constants.
     */
    public static JPanel wrapInFlowPanel(Component component, int hGap, int vGap, int alignment) {
        return ComponentHelper.wrapInFlowPanelOpaque(component, hGap, vGap, alignment, true);
    }

    /**
     * FlowLayout takes the alignment first and the horizontal and vertical gaps after it, hence
     * the reordered arguments.
     */
    public static JPanel wrapInFlowPanelOpaque(Component component, int hGap, int vGap, int alignment, boolean opaque) {
        JPanel wrapper = new JPanel(new FlowLayout(alignment, hGap, vGap));
        wrapper.add(component);
        wrapper.setOpaque(opaque);
        return wrapper;
    }

    /**
     * Sets the shared margin, then only raises the button's minimum and preferred sizes toward
     * those of the reference Delete button drawn in the same font. Example: a preferred width of
     * 40 against a reference preferred width of 60 becomes 60, while a 90-wide button keeps 90.
     * Each width and height is compared and adjusted separately.
     */
    @Deprecated
    public static void alignButtonSizes(JButton button) {
        button.setMargin(BUTTON_MARGIN);
        JButton reference = ComponentHelper.getDeleteButton();
        int g = ComponentHelper.getGuardCheck();
        // Copying the font first makes the reference sizes match this button's font, and it also
        // changes the shared reference button for later calls.
        reference.setFont(button.getFont());
        if (g == 0) {
            if (button.getMinimumSize().width < reference.getPreferredSize().width) {
                button.setPreferredSize(new Dimension(button.getPreferredSize().width, reference.getPreferredSize().height));
            }
            return;
        }
        // The minimum width is raised to the reference's minimum width, even though the comparison
        // is against its preferred width.
        if (button.getMinimumSize().width < reference.getPreferredSize().width) {
            button.setMinimumSize(new Dimension(reference.getMinimumSize().width, button.getMinimumSize().height));
        }
        if (button.getPreferredSize().width < reference.getPreferredSize().width) {
            button.setPreferredSize(new Dimension(reference.getPreferredSize().width, button.getPreferredSize().height));
        }
        if (button.getMinimumSize().height < reference.getPreferredSize().height) {
            button.setMinimumSize(new Dimension(button.getMinimumSize().width, reference.getMinimumSize().height));
        }
        if (button.getPreferredSize().height < reference.getPreferredSize().height) {
            button.setPreferredSize(new Dimension(button.getPreferredSize().width, reference.getPreferredSize().height));
        }
    }

    /**
     * Registers the action under the CANCEL_ACTION name in the root pane's action map. Escape (key
     * code 27, no modifiers) is bound in the WHEN_IN_FOCUSED_WINDOW input map (condition 2), so it
     * fires wherever focus is in the window; calling again replaces the earlier action.
     */
    public static void bindCancelAction(RootPaneContainer thisContainer, ActionListener doWhenEscape) {
        thisContainer.getRootPane().getActionMap().put("action:cancel", new EscapeAction(doWhenEscape));
        thisContainer.getRootPane().getInputMap(2).put(KeyStroke.getKeyStroke(27, 0), "action:cancel");
    }

    /**
     * Resolves with DONT_CHANGE_PARENT, so no other showing windows are searched, though the
     * group-window substitution in resolveParentWindow still applies.
     */
    public static Window getWindow(Component component) {
        return ComponentHelper.resolveParentWindow(component, BaseUICommon.WindowType.DONT_CHANGE_PARENT);
    }

    /**
     * Starts from the component itself if it is a Window, otherwise from its nearest Window
     * ancestor, which may be null. A group window with an internal frame is replaced by that
     * frame's window. With FIND_BETTER_PARENT, and unless the window is a LoginMarker,
     * findVisibleOwnerWindow may swap in another showing window. The info logs do not change the
     * result.
     */
    public static Window resolveParentWindow(Component component, BaseUICommon.WindowType windowType) {
        int g = ComponentHelper.getGuardCheck();
        Window wnd;
        if (g == 0 || component instanceof Window) {
            wnd = (Window) component;
        } else {
            wnd = (Window) SwingUtilities.getAncestorOfClass(Window.class, component);
        }
        if (g != 0 && wnd instanceof IToFrontAsGroupWindow) {
            IToFrontAsGroupWindow groupWindow = (IToFrontAsGroupWindow) wnd;
            if (groupWindow.internalFrame() != null) {
                wnd = (Window) SwingUtilities.getAncestorOfClass(Window.class, (Component) groupWindow.internalFrame());
            }
        } else if (wnd != null) {
            logger.info("Parent for Dialog does not implement IToFrontAsGroupWindow, isAlwaysOnTop: {} parent: {}", Boolean.valueOf(wnd.isAlwaysOnTop()), wnd);
        }
        // Runs even when no window was found; the search may then still return a showing window.
        if (windowType == BaseUICommon.WindowType.FIND_BETTER_PARENT && g != 0 && !(wnd instanceof LoginMarker)) {
            wnd = ComponentHelper.findVisibleOwnerWindow(wnd);
        }
        if (g == 0 || wnd == null || wnd.isAlwaysOnTop()) {
            return wnd;
        }
        // TOOLTIP_ONLY lookups do not log a window that is not always on top.
        if (windowType != BaseUICommon.WindowType.TOOLTIP_ONLY) {
            logger.info("Parent for Dialog is not isAlwaysOnTop: {}", wnd);
        }
        return wnd;
    }

    /**
     * Returns the first showing window that may act as a dialog parent and has no showing owned windows,
     * or the given window when there is none.
     */
    private static Window findVisibleOwnerWindow(Window dialogWindow) {
        int g = ComponentHelper.getGuardCheck();
        Window res = dialogWindow;
        // The order of Window.getWindows decides which candidate wins, because the loop stops at
        // the first acceptable one.
        for (Window wnd : Window.getWindows()) {
            if (g == 0) {
                break;
            }
            // BaseUrlOpener windows are never chosen.
            if (!wnd.isShowing() || ((Object) wnd) instanceof BaseUrlOpener) {
                continue;
            }
            boolean isAcceptable = false;
            // A managed dialog qualifies only if it allows being a parent and is always on top or
            // modal; a frontable frame qualifies only if it is always on top and not minimized.
            if (wnd instanceof ManagedDialog && ((ManagedDialog) wnd).canBeParent()
                    && (wnd.isAlwaysOnTop() || ((ManagedDialog) wnd).isModal())) {
                isAcceptable = true;
            } else if (wnd instanceof FrontableFrame && wnd.isAlwaysOnTop() && !((FrontableFrame) wnd).isMinimized()) {
                isAcceptable = true;
            }
            if (!isAcceptable) {
                continue;
            }
            boolean found = false;
            Window[] ownedWindows = wnd.getOwnedWindows();
            if (ownedWindows != null) {
                for (Window ownedWindow : ownedWindows) {
                    if (ownedWindow.isShowing()) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                continue;
            }
            res = wnd;
            break;
        }
        return res;
    }

    /**
     * aAxis is a BoxLayout axis constant: 0 (X_AXIS) lays children out left to right, 1 (Y_AXIS)
     * top to bottom.
     */
    public static JPanel createBoxPanel(int aAxis) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, aAxis));
        return panel;
    }

    /**
     * Adds the components in order, skipping null entries; a null array gives an empty panel.
     */
    public static JPanel createBoxPanelWith(int axis, Component ... comps) {
        int g = ComponentHelper.getGuardState();
        JPanel p = ComponentHelper.createBoxPanel(axis);
        if (g == 0 && comps == null) {
            return p;
        }
        for (Component c : comps) {
            if (g != 0) {
                break;
            }
            if (c != null) {
                p.add(c);
            }
        }
        return p;
    }

    public static JPanel createVerticalPanel() {
        return ComponentHelper.createBoxPanel(1);
    }

    public static JPanel createVerticalPanelWith(Component ... comps) {
        return ComponentHelper.createBoxPanelWith(1, comps);
    }

    public static JPanel createHorizontalPanel() {
        return ComponentHelper.createBoxPanel(0);
    }

    public static JPanel createHorizontalPanelWith(Component ... comps) {
        return ComponentHelper.createBoxPanelWith(0, comps);
    }

    /**
     * Same as createBoxPanelWith but non-opaque, so the parent's background shows through.
     */
    public static JPanel createTransparentPanel(int aAxis, Component ... components) {
        JPanel result = ComponentHelper.createBoxPanelWith(aAxis, components);
        result.setOpaque(false);
        return result;
    }

    /**
     * Passes false, so the panel keeps JPanel's default opacity.
     */
    public static JPanel createBorderPanel(Component comp, String position) {
        return ComponentHelper.createBorderPanelOpaque(comp, position, false);
    }

    /**
     * A true transparent argument makes the panel non-opaque, while false leaves it as created.
     * position is a BorderLayout constraint such as BorderLayout.CENTER.
     */
    public static JPanel createBorderPanelOpaque(Component comp, String position, boolean transparent) {
        int g = ComponentHelper.getGuardCheck();
        JPanel result = new JPanel(new BorderLayout());
        try {
            if (g != 0) {
                result.add(comp, position);
                if (transparent) {
                    result.setOpaque(false);
                }
            }
            return result;
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * Turns off content fill, focus painting and border painting and applies NO_MARGIN, so only
     * the button's text or icon is drawn over what lies behind it.
     */
    public static void flattenButton(AbstractButton abstractButton) {
        abstractButton.setMargin(NO_MARGIN);
        abstractButton.setContentAreaFilled(false);
        abstractButton.setFocusPainted(false);
        abstractButton.setBorderPainted(false);
    }

    /**
     * Resolution order: a Color under REAL_BG_KEY, then the component's own background if it is
     * opaque, then a non-null ColorSource colour, then the same tests on each parent; null once
     * the top is passed. Example: a non-opaque label inside an opaque panel reports the panel's
     * background.
     */
    public static Color getEffectiveBackground(Component component) {
        int g = ComponentHelper.getGuardCheck();
        try {
            if (g != 0) {
                if (component instanceof JComponent) {
                    Object overriddenBackground = ((JComponent) component).getClientProperty("realBG");
                    if (overriddenBackground instanceof Color) {
                        return (Color) overriddenBackground;
                    }
                }
                if (component.isOpaque() && component.getBackground() != null) {
                    return component.getBackground();
                }
                if (component instanceof ColorSource && ((ColorSource) component).color() != null) {
                    return ((ColorSource) component).color();
                }
                if (component.getParent() == null) {
                    return null;
                }
            }
            return ComponentHelper.getEffectiveBackground(component.getParent());
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * Keeps the foreground when both colours come from the look and feel or the system, or when
     * ColorUtils.isSimilarCached finds it unlike the effective background; otherwise returns the
     * inverted foreground.
     */
    public static Color getReadableForeground(Component component) {
        int g = ComponentHelper.getGuardState();
        Color fg = component.getForeground();
        Color bg = ComponentHelper.getEffectiveBackground(component);
        try {
            if (g != 0) {
                return bg;
            }
            if (ComponentHelper.isDefaultColor(bg, fg)) {
                return fg;
            }
            if (!ColorUtils.isSimilarCached(fg, bg)) {
                return fg;
            }
            return ColorUtils.invert(fg);
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * Like getReadableForeground but tests with ColorUtils.isDistinguishable, and returns the
     * foreground unchanged when either colour is null.
     */
    public static Color getContrastForeground(Component component) {
        int g = ComponentHelper.getGuardCheck();
        Color fg = component.getForeground();
        Color bg = ComponentHelper.getEffectiveBackground(component);
        boolean adjustWhenCloseColors = bg != null && fg != null;
        try {
            if (g == 0) {
                return bg;
            }
            if (ComponentHelper.isDefaultColor(bg, fg)) {
                return fg;
            }
            if (!adjustWhenCloseColors) {
                return fg;
            }
            if (!ColorUtils.isDistinguishable(bg, fg)) {
                fg = ColorUtils.invert(fg);
            }
            return fg;
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * True when both colors are look-and-feel or system colors.
     */
    private static boolean isDefaultColor(Color backgroundColor, Color foregroundColor) {
        int g = ComponentHelper.getGuardState();
        try {
            boolean foregroundIsDefault = foregroundColor instanceof ColorUIResource;
            if (g != 0) {
                return foregroundIsDefault;
            }
            // A null colour never counts as a default, because instanceof is false for null.
            if (!foregroundIsDefault && !(foregroundColor instanceof SystemColor)) {
                return false;
            }
            return backgroundColor instanceof ColorUIResource || backgroundColor instanceof SystemColor;
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * Escape then runs a WindowCloseListener built for this container, bound through
     * bindCancelAction.
     */
    public static void installEscapeAction(RootPaneContainer component) {
        ComponentHelper.bindCancelAction(component, new WindowCloseListener(component));
    }

    /**
     * A null colour becomes white; any other colour is returned as is.
     */
    public static Color nonNullColor(Color color) {
        int g = ComponentHelper.getGuardState();
        try {
            if (g != 0) {
                return color;
            }
            return color == null ? Color.WHITE : color;
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * Keeps the aspect ratio: the new width is width divided by height times newHeight, truncated,
     * so 200x100 scaled to height 50 gives 100x50. A computed width below 1, as from a very tall
     * thin image, is rejected by the BufferedImage constructor.
     */
    public static BufferedImage scaleImage(Image image, int newHeight) {
        RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renderingHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        renderingHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        renderingHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        renderingHints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        int newWidth = (int)((double)image.getWidth(null) / (double)image.getHeight(null) * (double)newHeight);
        // Type 6 is TYPE_4BYTE_ABGR, which keeps an alpha channel for transparent sources.
        BufferedImage scaledBI = new BufferedImage(newWidth, newHeight, 6);
        Graphics2D g = scaledBI.createGraphics();
        g.setRenderingHints(renderingHints);
        g.drawImage(image, 0, 0, newWidth, newHeight, null);
        // The graphics is released right after the single draw; the returned image holds no open
        // graphics.
        g.dispose();
        return scaledBI;
    }

    /**
     * Invalidates the component and every descendant before validating, so layout is redone for
     * the whole subtree and not only where something was already marked invalid. A null component
     * is ignored.
     */
    public static void revalidateComponent(Component component) {
        int g = ComponentHelper.getGuardCheck();
        try {
            if (g != 0) {
                if (component == null) {
                    return;
                }
                ComponentHelper.invalidateTree(component);
            }
            component.validate();
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * Depth-first; every child of a Container is visited.
     */
    protected static void invalidateTree(Component component) {
        int g = ComponentHelper.getGuardState();
        component.invalidate();
        if (g == 0 && !(component instanceof Container)) {
            return;
        }
        Container container = (Container) component;
        for (int i = 0; i < container.getComponentCount(); ++i) {
            ComponentHelper.invalidateTree(container.getComponent(i));
            if (g != 0) {
                break;
            }
        }
    }

    /**
     * Only ClassNotFoundException is caught and logged at debug level; the null result then tells
     * the caller the class is absent.
     */
    public static Class<?> loadClassOrNull(String qualifiedClassName) {
        Class<?> targetClass = null;
        try {
            targetClass = Class.forName(qualifiedClassName);
        }
        catch (ClassNotFoundException e) {
            logger.debug("class {} isn't available for java {}", (Object)qualifiedClassName, (Object)System.getProperty("java.version"));
        }
        return targetClass;
    }

    /**
     * getMethod finds public methods only, inherited ones included; null when none matches the
     * name and parameter types or when access is denied.
     */
    public static Method findMethodOrNull(Class<?> clazz, String methodName, Class<?> ... parameters) {
        Method method = null;
        try {
            method = clazz.getMethod(methodName, parameters);
        }
        catch (SecurityException e) {
            logger.debug("Security permission.");
        }
        catch (NoSuchMethodException e) {
            logger.debug("the method {} isn't available in class {} for java {}", (Object)methodName, (Object)clazz.getName(), (Object)System.getProperty("java.version"));
        }
        return method;
    }

    /**
     * Each side is scaled by the application magnification and truncated, so at 1.5 a side of 5
     * becomes 7.
     */
    public static Border createEmptyBorder(int top, int left, int bottom, int right) {
        return ComponentHelper.createScaledBorder(top, left, bottom, right, Dimens.getMagnification());
    }

    public static Border createScaledBorder(int top, int left, int bottom, int right, float magn) {
        return BorderFactory.createEmptyBorder((int)((float)top * magn), (int)((float)left * magn), (int)((float)bottom * magn), (int)((float)right * magn));
    }

    /**
     * DEFAULT_GAP's 10x5 at magnification 1.5 gives 15x7.
     */
    public static Dimension getScaledGapSize() {
        return ComponentHelper.scaleDimension(DEFAULT_GAP.width, DEFAULT_GAP.height, Dimens.getMagnification());
    }

    public static Dimension getScaledSize(int width, int height) {
        return ComponentHelper.scaleDimension(width, height, Dimens.getMagnification());
    }

    public static Dimension scaleDimension(int width, int height, float magn) {
        return new Dimension((int)((float)width * magn), (int)((float)height * magn));
    }

    /**
     * Width and height are maximised independently, and null entries count as 0x0, so (10,40) and
     * (30,5) give (30,40). A null or empty array gives 0x0.
     */
    public static Dimension maxDimension(Dimension ... dimensions) {
        int g = ComponentHelper.getGuardState();
        Dimension empty = new Dimension(0, 0);
        if ((g == 0 && dimensions == null) || dimensions.length == 0) {
            return empty;
        }
        Dimension result = new Dimension(0, 0);
        for (Dimension dimension : dimensions) {
            if (g != 0) {
                return dimension;
            }
            Dimension size = dimension == null ? empty : dimension;
            result.width = Math.max(result.width, size.width);
            result.height = Math.max(result.height, size.height);
        }
        return result;
    }

    /**
     * Adds widths and heights, with null entries counting as zero, so (10,40) and (30,5) give
     * (40,45). A null or empty array gives 0x0.
     */
    public static Dimension sumDimensions(Dimension ... dimensions) {
        int g = ComponentHelper.getGuardCheck();
        Dimension empty = new Dimension(0, 0);
        if ((g != 0 && dimensions == null) || dimensions.length == 0) {
            return empty;
        }
        Dimension result = new Dimension(0, 0);
        for (Dimension dimension : dimensions) {
            if (g == 0) {
                return dimension;
            }
            Dimension size = dimension == null ? empty : dimension;
            result.width += size.width;
            result.height += size.height;
        }
        return result;
    }

    /**
     * Clears each preferred size so the component recomputes it, then takes the largest width plus
     * left and right insets, floored at minWidth, and applies it to all, keeping each recomputed
     * height. Example: widths 50 and 70 with insets of 2 per side give 74; with minWidth 80 all
     * get 80. An empty list changes nothing.
     */
    public static void equalizePreferredWidth(int minWidth, List<? extends JComponent> componentList) {
        componentList.stream().forEach(c -> c.setPreferredSize(null));
        int g = ComponentHelper.getGuardCheck();
        OptionalInt o = componentList.stream().mapToInt(e -> e.getPreferredSize().width + e.getInsets().left + e.getInsets().right).max();
        int newWidth;
        if (g == 0) {
            newWidth = o.isPresent() ? 1 : 0;
        } else if (o.isPresent() && o.getAsInt() > minWidth) {
            newWidth = o.getAsInt();
        } else {
            newWidth = minWidth;
        }
        componentList.stream().forEach(c -> c.setPreferredSize(new Dimension(newWidth, c.getPreferredSize().height)));
    }

    /**
     * Calls PlatformImpl.startup reflectively with a LatchCountDown wrapping a one-count latch,
     * then waits at most one second. The result of await is not checked, so a slow start simply
     * continues after the timeout. A missing class or method makes the chained call throw, and
     * that exception is logged, not rethrown.
     */
    public static void startJavaFx() {
        try {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            Class<?> clazz = ComponentHelper.loadClassOrNull("com.sun.javafx.application.PlatformImpl");
            ComponentHelper.findMethodOrNull(clazz, "startup", Runnable.class).invoke(null, new LatchCountDown(countDownLatch));
            countDownLatch.await(1L, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag so callers still see the interruption.
            Thread.currentThread().interrupt();
        }
        catch (Exception exception) {
            logger.error("Error during FX Thread start up, this may result in problem described in bz87660 to reacquire", (Throwable)exception);
        }
    }

    /**
     * Fills the background, draws the text at a computed offset within the component's size,
     * optionally paints the caret, then restores the graphics colour. horizontalAlignment takes
     * the SwingConstants values LEFT (2), RIGHT (4) or CENTER (0), and any other value leaves the
     * text at x 0. verticalAlignment TOP (1) puts the baseline at the full string-bounds height;
     * any other value centres it.
     */
    public static void paintButtonText(Graphics2D g, JTextComponent button, String text, boolean showCaret, int xInset, int horizontalAlignment, boolean fillTextBoundsOnly, Color textColor, int verticalAlignment) {
        Color origColor = g.getColor();
        int g2 = ComponentHelper.getGuardCheck();
        Rectangle buttonRect = new Rectangle(button.getSize());
        Rectangle fillRect = new Rectangle(buttonRect);
        Border buttonBorder = button.getBorder();
        // The fill rectangle starts at the border's left and top insets; with no border or no
        // insets the whole component is filled.
        if (g2 == 0 || buttonBorder != null) {
            Insets borderInset = buttonBorder.getBorderInsets(button);
            if (borderInset != null) {
                fillRect = new Rectangle(buttonRect.x + borderInset.left, buttonRect.y + borderInset.top, buttonRect.width - borderInset.right, buttonRect.height - borderInset.bottom);
            }
        }
        int xOffset = 0;
        Rectangle2D textBounds = g.getFont().getStringBounds(text, g.getFontRenderContext());
        if (g2 == 0) {
            xOffset = (buttonRect.width - horizontalAlignment - xInset) / 2;
        } else if (horizontalAlignment == 2) {
            xOffset = xInset;
        } else if (horizontalAlignment == 4) {
            int textWidth = (int)Math.floor(textBounds.getWidth());
            xOffset = buttonRect.width - textWidth - xInset;
        } else if (horizontalAlignment == 0) {
            int textWidth = (int)Math.floor(textBounds.getWidth());
            xOffset = (buttonRect.width - textWidth - xInset) / 2;
        }
        // Five pixels are taken off the string-bounds height before placing the baseline. Example:
        // bounds height 17 in a 30-pixel component gives 12 with 18 free, so a centred baseline
        // lands at 12 + 9 = 21. When nothing is free, the baseline falls at three quarters of the
        // height.
        double textHeight = textBounds.getHeight() - 5.0;
        double freeHeight = buttonRect.height - textHeight;
        double baseline;
        if (g2 == 0) {
            baseline = (freeHeight > 0.0 ? 1 : freeHeight == 0.0 ? 0 : -1) * 0.75;
        } else if (freeHeight > 0.0) {
            baseline = textHeight + (verticalAlignment == 1 ? 5.0 : freeHeight / 2.0);
        } else {
            baseline = buttonRect.height * 0.75;
        }
        int yOffset = (int)Math.round(baseline);
        if (g2 != 0) {
            g.setColor(button.getBackground());
        }
        // String bounds are measured relative to the baseline, so translating to the text origin
        // makes the fill cover the area the text will occupy.
        if (g2 != 0 && fillTextBoundsOnly) {
            g.translate(xOffset, yOffset);
            g.fill(textBounds);
            g.translate(-xOffset, -yOffset);
        } else {
            g.fill(fillRect);
        }
        boolean enabled = button.isEnabled();
        if (enabled) {
            g.setColor(textColor);
        }
        // Disabled components draw in the disabled text colour instead of textColor.
        if (!enabled || g2 == 0) {
            g.setColor(button.getDisabledTextColor());
        }
        MnemonicTextPainter.drawString(g, text, xOffset, yOffset);
        if (g2 == 0) {
            return;
        }
        // The caret is painted after the text, so the text cannot cover it.
        if (showCaret) {
            Caret caret = button.getCaret();
            if (caret != null) {
                button.getCaret().paint(g);
            }
        }
        g.setColor(origColor);
    }

    /**
     * Adds amt points to the size, so 12 grown by 2 gives 14 and a negative amt shrinks it; a zero
     * amount or a null font returns the argument. Results are cached by font and amount.
     */
    public static Font growFont(Font f, int amt) {
        int g = ComponentHelper.getGuardCheck();
        try {
            if (amt == 0) return f;
            if (g == 0) return f;
            if (f == null) return f;
            FontKey key = new FontKey(f, amt, false);
            Font bigger = fontCache.get(key);
            if (bigger != null) return bigger;
            bigger = new Font(f.getName(), f.getStyle(), f.getSize() + amt);
            fontCache.put(key, bigger);
            return bigger;
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * True when the listener is not yet in the supplied array.
     */
    private static <TListener extends EventListener> boolean isListenerAbsent(TListener listener, Supplier<TListener[]> listenersSupplier) {
        int g = ComponentHelper.getGuardCheck();
        try {
            boolean result = ComponentHelper.arrayContains(listener, listenersSupplier.get());
            if (g != 0) {
                result = !result;
            }
            return result;
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * A null array counts as not containing the element; how elements match is left to
     * CollectionUtils.contains2.
     */
    private static <T> boolean arrayContains(T element, T[] array) {
        int g = ComponentHelper.getGuardState();
        try {
            if (g == 0 && array == null) {
                return false;
            }
            return CollectionUtils.contains2(array, element);
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * Checks and adds in two separate steps, so the listener is added only if it was absent at the
     * moment of the check.
     */
    private static <TListener extends EventListener> void addListenerIfAbsent(Supplier<TListener[]> listenersSupplier, Consumer<TListener> listenerConsumer, TListener listener) {
        try {
            if (ComponentHelper.isListenerAbsent(listener, listenersSupplier)) {
                listenerConsumer.accept(listener);
            }
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    public static void addHierarchyListenerIfAbsent(Component component, HierarchyListener listener) {
        ComponentHelper.addListenerIfAbsent(component::getHierarchyListeners, component::addHierarchyListener, listener);
    }

    public static void addFocusListenerIfAbsent(Component component, FocusListener listener) {
        ComponentHelper.addListenerIfAbsent(component::getFocusListeners, component::addFocusListener, listener);
    }

    /**
     * Presence is checked among the component's own focus listeners, while the add goes through
     * listenerConsumer, which decides where the listener is actually registered.
     */
    public static void addFocusListenerIfAbsent(Component component, Consumer<FocusListener> listenerConsumer, FocusListener listener) {
        ComponentHelper.addListenerIfAbsent(component::getFocusListeners, listenerConsumer, listener);
    }

    public static void addMouseListenerIfAbsent(Component component, MouseListener listener) {
        ComponentHelper.addListenerIfAbsent(component::getMouseListeners, component::addMouseListener, listener);
    }

    public static void addMouseMotionListenerIfAbsent(Component component, MouseMotionListener listener) {
        ComponentHelper.addListenerIfAbsent(component::getMouseMotionListeners, component::addMouseMotionListener, listener);
    }

    public static void addKeyListenerIfAbsent(Component component, KeyListener listener) {
        ComponentHelper.addListenerIfAbsent(component::getKeyListeners, component::addKeyListener, listener);
    }

    /**
     * As with the focus overload, the check uses the component's key listeners and the add uses
     * listenerConsumer.
     */
    public static void addKeyListenerIfAbsent(Component component, Consumer<KeyListener> listenerConsumer, KeyListener listener) {
        ComponentHelper.addListenerIfAbsent(component::getKeyListeners, listenerConsumer, listener);
    }

    /**
     * Every guarded method reads this value on each call, so a change affects all later calls; 0
     * selects the paths described in these comments.
     */
    public static void setGuardState(int state) {
        ComponentHelper.guardState = state;
    }

    public static int getGuardState() {
        return guardState;
    }

    /**
     * Like getGuardCheck: 90 while the guard state is clear, otherwise 0.
     */
    public static int getTextRotation() {
        return getGuardCheck();
    }

    /**
     * Returns 90 while the guard state is clear, otherwise 0.
     */
    public static int getGuardCheck() {
        int g = ComponentHelper.getGuardState();
        try {
            if (g == 0) return 90;
            return 0;
        }
        catch (SecurityException securityException) {
            throw ComponentHelper.unwrapSecurityException(securityException);
        }
    }

    /**
     * Returns the exception itself, so the catch blocks rethrow the original SecurityException
     * unchanged.
     */
    private static SecurityException unwrapSecurityException(SecurityException securityException) {
        return securityException;
    }

}
