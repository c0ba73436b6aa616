package obtator.jauthentication.webauthn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obtator.jutils.StringUtils;

/**
 * XSS/injection pattern scanner for untrusted payloads.
 * Throws {@link SecurityException} when a dangerous pattern is detected.
 */
public final class XssSanitizer {

    /**
     * The pattern is case-insensitive and allows whitespace inside tokens, so "< SCRIPT" and "Java
     * Script :" both match. The \bon\w+\s*= part catches inline handlers such as onclick=.
     */
    private static final Pattern XSS_PATTERN = Pattern.compile(
            "<\\s*/?\\s*script|java\\s*script\\s*:|vb\\s*script\\s*:|\\bon\\w+\\s*="
                    + "|eval\\s*\\(|alert\\s*\\(|document\\s*\\.\\s*(cookie|domain|write)"
                    + "|window\\s*\\.\\s*location|from\\s*char\\s*code|data\\s*:\\s*text/html"
                    + "|expression\\s*\\(|url\\s*\\(\\s*java\\s*script\\s*:", Pattern.CASE_INSENSITIVE);

    private static final int MAX_PAYLOAD_LENGTH = 1_000_000;

    private XssSanitizer() {

    }

    /**
     * Validates that a payload does not contain dangerous XSS/injection patterns.
     * Throws {@link SecurityException} if a dangerous pattern is detected.
     *
     * @param payload the string to validate; may be {@code null} or empty
     * @throws IllegalArgumentException if payload exceeds maximum length
     * @throws SecurityException        if a dangerous pattern is detected
     */
    public static void assertSafe(String payload) {
        // A null or blank payload passes without a length or pattern check.
        if (StringUtils.isBlank(payload)) {
            return;
        }
        // Length is checked before matching to bound the regex work. A payload of exactly
        // 1,000,000 chars is accepted.
        if (payload.length() > MAX_PAYLOAD_LENGTH) {
            throw new IllegalArgumentException("Payload exceeds max length of " + MAX_PAYLOAD_LENGTH + " characters");
        }

        Matcher matcher = XSS_PATTERN.matcher(payload);
        // find() matches anywhere in the payload. The reported position is the char index of the
        // first match.
        if (matcher.find()) {
            throw new SecurityException("Potential XSS detected at position " + matcher.start());
        }
    }

    /**
     * Escapes HTML special characters.
     */
    public static String escapeHtml(String input) {
        // Null and blank input are returned unchanged, including whitespace-only strings.
        if (StringUtils.isBlank(input)) {
            return input;
        }
        // "&" must be replaced first. Otherwise the ampersands of later entities would be escaped
        // again, turning "<" into "&amp;lt;".
        return input.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("/", "&#x2F;")
                .replace("'", "&#x27;");
    }
}
