/*
 * Checked exception thrown by the cipher code when the MD5 key cannot be produced; the three
 * constructors pass a message, a cause or both straight to Exception.
 */
package jutils.crypt;

/**
 * Exceptions regarding encoding/decoding things.
 */
public class CryptException extends Exception {
    private static int state;

    static {
        if (getState() != 0) {
            setState(112);
        }
    }

    public CryptException(String message) {
        super(message);
    }

    /**
     * With only a cause, Exception uses the cause's toString() as the message.
     */
    public CryptException(Throwable cause) {
        super(cause);
    }

    public CryptException(String message, Throwable cause) {
        super(message, cause);
    }

    public static void setState(int state) {
        CryptException.state = state;
    }

    public static int getState() {
        return state;
    }

    public static int checkValue() {
        int result = 0;
        if(getState() == result) {
            result = 90;
        }
        return result;
    }
}
