/*
 * Key names and fixed values shared by the WebAuthn code. PasskeyResult uses the
 * credential-response keys to read native responses and to write browser-shaped JSON, and
 * WebAuthnScript reads the publicKey and challenge keys from the request options. Each string must
 * equal the WebAuthn JSON member name exactly, since it is looked up and emitted verbatim.
 */
package obtator.jauthentication.webauthn;

import java.util.List;

/**
 * Constants for WebAuthn / Passkey authentication.
 */
public final class WebAuthnConstants {

    private WebAuthnConstants() {} 

    static final List<String> TRANSPORT_TYPES = List.of("internal", "usb", "ble", "nfc", "hybrid");
    static final String PUBLIC_KEY_TYPE = "public-key";
    static final String TYPE = "type";
    static final String ID = "id";
    static final String PUBLIC_KEY = "publicKey";
    static final String ALLOW_CREDENTIALS = "allowCredentials";
    static final String TRANSPORTS = "transports";
    static final String CHALLENGE = "challenge";
    static final String RESPONSE = "response";
    static final String RAW_ID = "rawId";
    static final String CREDENTIAL_ID = "credentialId";
    static final String AUTHENTICATOR_DATA = "authenticatorData";
    static final String SIGNATURE = "signature";
    static final String CLIENT_DATA_JSON = "clientDataJSON";
    static final String USER_HANDLE = "userHandle";
    static final String CLIENT_EXTENSION_RESULTS = "clientExtensionResults";
    static final String TIMEOUT = "timeout";
    static final String RP_ID = "rpId";
}
