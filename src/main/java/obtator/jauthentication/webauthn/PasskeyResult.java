/*
 * Holds the outcome of one passkey sign-in: a success carrying the base64url credential fields, or
 * a failure or cancellation carrying only an optional error text. The public constructor is the
 * only place a SUCCESS value is made, and it validates the fields; parse feeds it browser JSON and
 * fromNativeResponse feeds it a native credential, and both turn any error into a FAILURE result
 * instead of throwing. toWebAuthnJson rebuilds PublicKeyCredential-shaped JSON from a success and
 * yields null for the other statuses.
 */
package obtator.jauthentication.webauthn;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import jutils.ObjectMapperHolder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

/**
 * Result of a WebAuthn/Passkey authentication attempt.
 * 
 * IMMUTABLE data class representing the outcome of passkey authentication.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public final class PasskeyResult {

    private static final Logger LOG = LogManager.getLogger(PasskeyResult.class);
    /**
     * One shared mapper reads the incoming JSON and also builds the outgoing tree.
     */
    private static final ObjectMapper MAPPER = ObjectMapperHolder.INSTANCE.get();

    /**
     * SUCCESS is set only by the public constructor; FAILURE and CANCELLED come only through the
     * private one.
     */
    public enum Status {
        SUCCESS,
        FAILURE,
        CANCELLED
    }

    private final Status status;
    /**
     * Null for SUCCESS and CANCELLED; for FAILURE it is whatever text the caller or a caught
     * exception supplied, which may itself be null.
     */
    private final String error;

    // WebAuthn response fields (only present on success)
    @JsonProperty("credentialId")
    private final String credentialId;
    
    @JsonProperty("authenticatorData")
    private final String authenticatorData;
    
    @JsonProperty("signature")
    private final String signature;
    
    @JsonProperty("clientDataJSON")
    private final String clientDataJSON;
    
    @JsonProperty("userHandle")
    private final String userHandle;

    // ============================================================================
    // Getters
    // ============================================================================

    public Status getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isCancelled() {
        return status == Status.CANCELLED;
    }

    // ============================================================================
    // Constructors
    // ============================================================================

    /**
     * Parse constructor from Jackson. Credential fields must be non-empty; 
     * {@code userHandle} may be absent. 
     * Valid only for success.
     */
    @JsonCreator
    public PasskeyResult(
            @JsonProperty("credentialId") String credentialId,
            @JsonProperty("authenticatorData") String authenticatorData,
            @JsonProperty("signature") String signature,
            @JsonProperty("clientDataJSON") String clientDataJSON,
            @JsonProperty("userHandle") String userHandle) {
        // userHandle is left out of this check because the browser script sends an empty string
        // when the authenticator returns none. A throw here reaches parse or fromNativeResponse,
        // which turn it into a failure result.
        if (StringUtils.isEmpty(credentialId)
                || StringUtils.isEmpty(authenticatorData)
                || StringUtils.isEmpty(signature)
                || StringUtils.isEmpty(clientDataJSON)) {
            throw new IllegalArgumentException("Missing data");
        }
        this.status = Status.SUCCESS;
        this.credentialId = credentialId;
        this.authenticatorData = authenticatorData;
        this.signature = signature;
        this.clientDataJSON = clientDataJSON;
        this.userHandle = userHandle;
        this.error =null;
    }

    /** Private constructor for non-success states. */
    private PasskeyResult(Status status, String error) {
        // Every credential field stays null here, so these states carry nothing for toWebAuthnJson
        // to emit.
        this.status = status;
        this.error = error;
        this.credentialId = null;
        this.authenticatorData = null;
        this.signature = null;
        this.clientDataJSON = null;
        this.userHandle = null;
    }

    // ============================================================================
    // Factory methods
    // ============================================================================

    /**
     * Create a failure result.
     */
    public static PasskeyResult failure(String error) {
        return new PasskeyResult(Status.FAILURE, error);
    }

    /**
     * Create a cancelled result.
     */
    public static PasskeyResult cancelled() {
        return new PasskeyResult(Status.CANCELLED, null);
    }

    /**
     * Parses the JSON result reported by the browser script.
     */
    public static PasskeyResult parse(String json) {
        // Any exception, from malformed JSON to the constructor's missing-data check, becomes a
        // FAILURE whose error is the exception message. Extra members such as the script's type
        // are skipped because of ignoreUnknown.
        try {
            return MAPPER.readValue(json, PasskeyResult.class);
        } catch (Exception e) {
            LOG.error("Failed to parse passkey response {}",e.getMessage());
            return failure(e.getMessage());
        }
    }

    // ============================================================================
    // Conversion methods
    // ============================================================================

    /**
     * Convert to WebAuthn API format.
     * 
     * @return WebAuthn-compatible JSON string
     */
    public String toWebAuthnJson() {

        // FAILURE and CANCELLED give null, not an exception, so callers must check the return
        // value.
        if (!isSuccess()) {
            LOG.error("Cannot format {} result",status);
            return null;
        }

        ObjectNode root = MAPPER.createObjectNode();
        // id and rawId carry the same base64url credential id, which the browser script encodes
        // from rawId.
        root.put(WebAuthnConstants.ID, credentialId);
        root.put(WebAuthnConstants.RAW_ID, credentialId);
        root.put(WebAuthnConstants.TYPE, WebAuthnConstants.PUBLIC_KEY_TYPE);

        ObjectNode response = root.putObject(WebAuthnConstants.RESPONSE);
        response.put(WebAuthnConstants.AUTHENTICATOR_DATA, authenticatorData);
        response.put(WebAuthnConstants.CLIENT_DATA_JSON, clientDataJSON);
        response.put(WebAuthnConstants.SIGNATURE, signature);

        // An absent user handle arrives from the script as an empty string and is dropped rather
        // than written as an empty member.
        if (StringUtils.isNotEmpty(userHandle)) {
            response.put(WebAuthnConstants.USER_HANDLE, userHandle);
        }

        // Add empty extensions
        root.putObject(WebAuthnConstants.CLIENT_EXTENSION_RESULTS);

        // A serialization error is logged and also yields null.
        try {
            return MAPPER.writeValueAsString(root);
        } catch (Exception e) {
            LOG.error("Failed to serialize result: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Creates a {@code PasskeyResult} from the raw WebAuthn {@code PublicKeyCredential}
     * JSON returned by the native passkey library. The response carries the same
     * base64url-encoded fields in the same locations as the browser WebAuthn API.
     */
    public static PasskeyResult fromNativeResponse(String json) {
        // Null or empty input becomes a failure before any parsing.
        if (StringUtils.isEmpty(json)) {
            return failure("empty response from native library");
        }
        try {
            // path returns a missing node instead of null, and asText(null) turns missing or null
            // members into null. Absent fields therefore reach the constructor's check and end as
            // a failure rather than a NullPointerException. The credential id is read from the
            // top-level id member.
            JsonNode root = MAPPER.readTree(json);
            JsonNode resp = root.path(WebAuthnConstants.RESPONSE);
            return new PasskeyResult(
                    root.path(WebAuthnConstants.ID).asText(null),
                    resp.path(WebAuthnConstants.AUTHENTICATOR_DATA).asText(null),
                    resp.path(WebAuthnConstants.SIGNATURE).asText(null),
                    resp.path(WebAuthnConstants.CLIENT_DATA_JSON).asText(null),
                    resp.path(WebAuthnConstants.USER_HANDLE).asText(null));
        } catch (Exception e) {
            return failure("Failed to parse native passkey credential: " + e.getMessage());
        }
    }
    
    @Override
    public String toString() {
        // Only status and error are printed, so credential fields never appear in the text.
        if (StringUtils.isNotEmpty(error)) {
            return String.format("PassKeyResult{status=%s, error='%s'}", status, error);
        }
        return String.format("PassKeyResult{status=%s}", status);
    }
}
