/*
 * Resolves a native Windows window handle, as a long, for an AWT window through JNA. It tries the
 * window's own ID first, then falls back to the current foreground window, and returns 0 when
 * neither yields a handle.
 */
package obtator.jauthentication.webauthn;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;

import java.awt.Window;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility for obtaining native window handles.
 */
final class WindowHandles {

    private static final Logger logger = LogManager.getLogger(WindowHandles.class);

    private WindowHandles() {
    }

    /**
     * Returns the native HWND for the given window, falling back to the foreground window,
     * or {@code 0} if no handle could be resolved.
     */
    static long getWindowHandle(Window window) {
        // Any exception from Native.getWindowID sends control to the foreground-window fallback
        // instead of propagating to the caller.
        try {
            long hwnd = Native.getWindowID(window);
            logger.debug("Resolved HWND=0x{} for window '{}'", Long.toHexString(hwnd), window.getName());
            return hwnd;
        } catch (Exception e) {
            logger.warn("Native.getWindowID failed, falling back to GetForegroundWindow: {}", e.getMessage());
            return getForegroundWindowHandle();
        }
    }

    private static long getForegroundWindowHandle() {
        try {
            WinDef.HWND foreground = User32.INSTANCE.GetForegroundWindow();
            // A null HWND means no window currently has focus; 0 is returned as the no-handle
            // value, the same as the catch branch below.
            if (foreground == null) {
                logger.warn("GetForegroundWindow returned null");
                return 0;
            }
            // Pointer.nativeValue extracts the raw address, so this path returns the handle as the
            // same long type as the getWindowID path.
            long hwnd = Pointer.nativeValue(foreground.getPointer());
            logger.debug("Resolved HWND=0x{} via GetForegroundWindow fallback", Long.toHexString(hwnd));
            return hwnd;
        } catch (Exception e) {
            logger.warn("GetForegroundWindow fallback failed: {}", e.getMessage());
            return 0;
        }
    }
}
