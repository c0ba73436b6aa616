/*
 * Bridges to a native library named "passkey" through JNA. The library is loaded once at class
 * initialisation. A failure is logged at debug level and leaves it null, which isAvailable
 * reports. authenticate runs the blocking native call on the default async executor, turns a
 * returned string into a PasskeyResult and then frees the native memory.
 */
package obtator.jauthentication.webauthn;

import java.awt.Window;
import java.util.concurrent.CompletableFuture;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Native Windows passkey path: the native passkey library shows the system prompt parented to the
 * given window and returns the PublicKeyCredential as JSON (null when the user cancelled).
 */
class PasskeyAuthenticator {

    private static final Logger LOGGER = LogManager.getLogger(PasskeyAuthenticator.class);

    /**
     * JNA binds these methods to native functions of the same names. Every pointer GetAssertion
     * returns must be handed back to FreeResult.
     */
    interface PasskeyLibrary extends Library {
        Pointer GetAssertion(String requestJson, String rpId, String origin, long hwnd);

        void FreeResult(Pointer result);
    }

    private static final PasskeyLibrary LIBRARY = load();

    private static PasskeyLibrary load() {
        try {
            return Native.load("passkey", PasskeyLibrary.class);
        } catch (Throwable e) {
            // Throwable is caught rather than Exception because a missing library surfaces as an
            // Error, such as UnsatisfiedLinkError.
            LOGGER.debug("Native passkey library not loaded: {}", e.getMessage());
            return null;
        }
    }

    static boolean isAvailable() {
        return LIBRARY != null;
    }

    static long resolveWindowHandle(Window window) {
        return WindowHandles.getWindowHandle(window);
    }

    CompletableFuture<PasskeyResult> authenticate(String requestJson, String rpId, String origin, long hwnd) {
        // Requires isAvailable to be true. With no library loaded, the task fails and the future
        // completes exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            Pointer result = LIBRARY.GetAssertion(requestJson, rpId, origin, hwnd);
            // A null pointer is taken to mean the user cancelled.
            if (result == null) {
                return PasskeyResult.cancelled();
            }
            try {
                // Read as a UTF-8 string starting at offset 0 of the native memory.
                return PasskeyResult.fromNativeResponse(result.getString(0, "UTF-8"));
            } finally {
                // Freed in finally, so the native memory is released even when building the result
                // throws.
                LIBRARY.FreeResult(result);
            }
        });
    }
}
