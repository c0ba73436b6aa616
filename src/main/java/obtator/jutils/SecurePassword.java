package obtator.jutils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Wrapper around password data to manage sensitive password information securely.
 * This class implements automatic memory clearing when the password data is no longer needed.
 */
public class SecurePassword {
    
    // Internal array to store password characters
    private char[] chars;
    
    /**
     * Private constructor to prevent external instantiation.
     * Copies the input array to prevent external modifications.
     * If null is provided, an empty array is used.
     */
    private SecurePassword(char[] chars) {
        if (chars == null) {
            this.chars = new char[0];
        } else {
            this.chars = new char[chars.length];
            // The caller's array is copied, not kept or cleared, so clearing it is up to the
            // caller.
            System.arraycopy(chars, 0, this.chars, 0, chars.length);
        }
    }
    
    /**
     * Returns a string representation without exposing the actual password.
     * 
     * @return String containing only the password length
     */
    @Override
    public String toString() {
        return "SecurePassword[length=" + chars.length + "]";
    }
    
    /**
     * Factory method to create a SecurePassword from a character array.
     * 
     * @param chars The character array containing the password
     * @return A new SecurePassword instance
     */
    public static SecurePassword of(char[] chars) {
        // Each call copies its input, so two instances never share an array.
        return new SecurePassword(chars);
    }
    
    /**
     * Factory method to create an empty SecurePassword.
     * 
     * @return A new empty SecurePassword instance
     */
    public static SecurePassword empty() {
        return new SecurePassword(null);
    }
    
    /**
     * Returns the length of the password.
     * 
     * @return The number of characters in the password
     */
    public int length() {
        return chars.length;
    }
    
    /**
     * Returns the internal char array, not a copy.
     * 
     * @return The password character array
     */
    public char[] getChars() {
        // Clear, trim and truncate zero the old array before replacing it, so a reference taken
        // here may later read as all '\0'.
        return chars;
    }
    
    /**
     * Performs an action with the password characters and automatically
     * clears them after use.
     * 
     * @param action Consumer that will receive the password characters
     */
    public void useChars(Consumer<char[]> action) {
        // This is one-shot: afterwards the password is empty, and a second call gets a zero-length
        // array.
        Objects.requireNonNull(action);
        
        try {
            action.accept(chars);
        } finally {
            // Always clear the array, even if an exception occurs
            clear();
        }
    }
    
    /**
     * Applies a function to the password characters and returns the result,
     * automatically clearing the character array after use.
     * 
     * @param <T> The return type of the function
     * @param function Function that processes the password characters
     * @return The result of applying the function
     */
    public <T> T applyChars(Function<char[], T> function) {
        Objects.requireNonNull(function);
        
        try {
            return function.apply(chars);
        } finally {
            // Always clear the array, even if an exception occurs
            clear();
        }
    }
    
    /**
     * Obtiene los bytes ASCII de la contraseña y realiza una acción con ellos,
     * limpiando automáticamente después de su uso.
     * 
     * @param action Consumer que recibirá los bytes ASCII
     * @throws E Tipo de excepción que la acción puede lanzar
     */
    public <E extends Exception> void useBytes(ThrowingConsumer<byte[], E> action) throws E {
        // This shares applyBytes' encoding and cleanup, and the null return is discarded.
        applyBytes(bytes -> {
            action.accept(bytes);
            return null;
        });
    }
    
    /**
     * Obtiene los bytes ASCII de la contraseña, aplica una función sobre ellos,
     * y limpia automáticamente después del uso.
     * 
     * @param <T> Tipo de retorno de la función
     * @param <E> Tipo de excepción que la función puede lanzar
     * @param converter Función que procesa los bytes ASCII
     * @return Resultado de aplicar la función
     * @throws E Tipo de excepción que la función puede lanzar
     */
    public <T, E extends Exception> T applyBytes(ThrowingFunction<byte[], T, E> converter) throws E {
        Objects.requireNonNull(converter);
        
        // Convertir los caracteres a bytes ASCII
        CharBuffer charBuffer = CharBuffer.wrap(chars);
        // Charset.encode replaces characters outside ASCII with '?', so such passwords reach the
        // converter altered.
        ByteBuffer byteBuffer = StandardCharsets.US_ASCII.encode(charBuffer);
        
        // Crear un array con los bytes resultantes
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);
        
        try {
            // Aplicar la función con el array de bytes
            return converter.apply(bytes);
        } finally {
            // Limpiar completamente la memoria
            java.util.Arrays.fill(bytes, (byte) 0);
            // The encoder's backing array can be larger than the bytes copied out, so the whole
            // array is zeroed, not just the copy. The CharBuffer wraps chars itself, so clear()
            // covers it.
            java.util.Arrays.fill(byteBuffer.array(), (byte) 0);
            clear();
        }
    }
    
    /**
     * Removes leading and trailing whitespace from this password in place.
     * 
     * @return This SecurePassword with whitespace trimmed
     */
    public SecurePassword trim() {
        // Example: "  ab " gives start 2, end 3, length 2. The test is Character.isWhitespace, so
        // no-break spaces are kept.
        if (isEmpty()) {
            return this;
        }
        
        int start = 0;
        // The backward scan below always stops at start, since chars[start] is known not to be
        // whitespace.
        int end = chars.length - 1;
        
        // Find first non-whitespace character
        while (start < chars.length && Character.isWhitespace(chars[start])) {
            start++;
        }
        
        // If string is all whitespace, return empty password
        if (start == chars.length) {
            // Clear the current array before reassigning
            char[] oldChars = this.chars;
            this.chars = new char[0];
            java.util.Arrays.fill(oldChars, '\0');
            return this;
        }
        
        // Find last non-whitespace character
        while (end >= start && Character.isWhitespace(chars[end])) {
            end--;
        }
        
        // If nothing was trimmed, keep the current array
        int trimmedLength = end - start + 1;
        // When there is nothing to trim the same array stays, so earlier getChars references stay
        // valid.
        if (trimmedLength == chars.length) {
            return this;
        }
        
        // Create a new array that is a copy of the trimmed string
        char[] trimmed = new char[trimmedLength];
        System.arraycopy(chars, start, trimmed, 0, trimmedLength);
        
        // Clear the old array so the password does not stay in memory
        java.util.Arrays.fill(chars, '\0');
        
        // Return the trimmed password
        chars = trimmed;
        return this;
    }
    
    /**
     * Truncates this password in place to the lesser of maxLen or its current length.
     * 
     * @param maxLen The maximum number of characters that the resulting password can contain
     * @return This SecurePassword, truncated if needed
     * @throws IllegalArgumentException If maxLen is a negative value
     */
    public SecurePassword truncate(int maxLen) {
        if ((maxLen < 0)) {
            throw new IllegalArgumentException("maxLen must be non-negative");
        }
        
        // A maxLen of 0 on a non-empty password leaves it empty. Equal or longer limits keep the
        // same array.
        if (chars.length <= maxLen) {
            return this;
        }
        
        // Create a new array with only the characters that fit
        char[] truncated = new char[maxLen];
        System.arraycopy(chars, 0, truncated, 0, maxLen);
        
        // Clear the original array so the password does not stay in memory
        java.util.Arrays.fill(chars, '\0');
        
        // Return the truncated password
        chars = truncated;
        return this;
    }
    
    /**
     * Clears the password data from memory.
     */
    public void clear() {
        // Clear the array by overwriting with zeros
        java.util.Arrays.fill(chars, '\0');
        // Create a new empty array
        chars = new char[0];
    }
    
    /**
     * Checks if the password is empty.
     * 
     * @return true if the password is empty, false otherwise
     */
    public boolean isEmpty() {
        return chars.length == 0;
    }
    
    /**
     * Checks if a SecurePassword instance is null or empty.
     * 
     * @param password The password instance to check
     * @return true if the password is null or empty, false otherwise
     */
    public static boolean isNullOrEmpty(SecurePassword password) {
        return password == null || password.isEmpty();
    }
}
