/*
 * Tokens that WebAuthnScript.buildScript replaces, by literal text substitution, with escaped
 * message texts and the publicKey JSON in its script template.
 */
package obtator.jauthentication.webauthn;

final class ScriptPlaceholders {

	private ScriptPlaceholders(){}
	
	static final String TITLE_PLACEHOLDER = "${TITLE}";
    static final String AUTHENTICATING_PLACEHOLDER = "${AUTHENTICATING}";
    static final String ERROR_DURING_AUTH_PLACEHOLDER = "${ERROR_DURING_AUTH}";
    static final String AUTH_FAILED_PLACEHOLDER = "${AUTH_FAILED}";
    static final String PUBLIC_KEY_PLACEHOLDER = "${PUBLIC_KEY}";
}
