/*
 * Turns server request options into one self-running page script. The script waits for the
 * WebAuthn API, decodes the base64url challenge and credential ids, calls
 * navigator.credentials.get, re-encodes the assertion, and reports once to window.__passkeyBridge
 * through onSuccess, onFailure or onCancelled, the PasskeyCallback methods. Errors are mapped by
 * name: SecurityError reports failure, AbortError and NotAllowedError report cancellation, and
 * anything else reports its message or the failed-auth text. buildScript validates the publicKey
 * member, then fills the template's placeholders with escaped message texts and the re-serialized
 * options.
 */
package obtator.jauthentication.webauthn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jutils.ObjectMapperHolder;

import obtator.trader.common.tag.MessageTags;

/**
 * Builds the JavaScript that drives browser WebAuthn authentication and
 * reports results back to the Java {@link PasskeyCallback} via
 * {@code window.__passkeyBridge}.
 */
public final class WebAuthnScript {

    private static final ObjectMapper MAPPER = ObjectMapperHolder.INSTANCE.get();

    /**
     * Java fills each ${...} token by plain text replacement before the page runs, so the ${TITLE}
     * tokens inside the backtick literal never reach JS interpolation. The doubled backslashes are
     * text-block escapes that leave /\+/g and /\//g for JS. waitForWebAuthn checks at once, then
     * every 100 ms, and rejects on the 20th check, about 1.9 s in. fromBase64Url restores padding:
     * a 22-character input gets (4 - 2) % 4 = 2 '=' signs, and a 24-character one gets none.
     */
    private static final String SCRIPT_TEMPLATE = """
        (function() {
          'use strict';

          document.documentElement.style.visibility = 'visible';
          document.body.innerHTML = `<div style="padding:40px;text-align:left">
            <h2>${TITLE}</h2><p>${AUTHENTICATING}</p></div>`;

          let authCompleted = false;

          function completeAuth(callback, callbackName) {
            if (authCompleted) {
              console.warn('Auth already completed:', callbackName);
              return false;
            }
            authCompleted = true;
            callback();
            return true;
          }

          function waitForWebAuthn(maxAttempts = 20, interval = 100) {
            return new Promise((resolve, reject) => {
              let attempts = 0;
              const check = () => {
                attempts++;
                if (navigator.credentials?.get) {
                  resolve();
                } else if (attempts >= maxAttempts) {
                  reject(new Error('WebAuthn API unavailable'));
                } else {
                  setTimeout(check, interval);
                }
              };
              check();
            });
          }

          // Base64url encoding (URL-safe, no padding)
          function toBase64Url(buffer) {
            const bytes = new Uint8Array(buffer);
            let binary = '';
            for (let i = 0; i < bytes.length; i++) {
              binary += String.fromCharCode(bytes[i]);
            }
            return btoa(binary)
              .replace(/\\+/g, '-')
              .replace(/\\//g, '_')
              .replace(/=/g, '');
          }

          // Base64url decoding
          function fromBase64Url(base64url) {
            const base64 = base64url
              .replace(/-/g, '+')
              .replace(/_/g, '/');
            const padding = (4 - (base64.length % 4)) % 4;
            const padded = base64 + '='.repeat(padding);
            const binary = atob(padded);
            const bytes = new Uint8Array(binary.length);
            for (let i = 0; i < binary.length; i++) {
              bytes[i] = binary.charCodeAt(i);
            }
            return bytes;
          }

          (async function() {
            try {
              await waitForWebAuthn();
              const publicKey = ${PUBLIC_KEY};

              // Decode challenge from base64url
              publicKey.challenge = fromBase64Url(publicKey.challenge);

              // Decode credential IDs from base64url
              if (publicKey.allowCredentials) {
                publicKey.allowCredentials = publicKey.allowCredentials.map(cred => ({
                  ...cred,
                  id: fromBase64Url(cred.id)
                }));
              }

              const cred = await navigator.credentials.get({ publicKey });

              // Encode response as base64url
              const result = {
                credentialId: toBase64Url(cred.rawId),
                authenticatorData: toBase64Url(cred.response.authenticatorData),
                signature: toBase64Url(cred.response.signature),
                clientDataJSON: toBase64Url(cred.response.clientDataJSON),
                userHandle: cred.response.userHandle
                  ? toBase64Url(cred.response.userHandle)
                  : '',
                type: cred.type
              };

              completeAuth(() => {
                window.__passkeyBridge?.onSuccess(JSON.stringify(result));
              }, 'onSuccess');

            } catch (e) {
              console.error('WebAuthn error:', e.name, e.message);

              const handle = (cb, name) => completeAuth(cb, name);

              if (e.name === 'SecurityError') {
                handle(() => window.__passkeyBridge?.onFailure('Security error: ' + e.message), 'onFailure');
              } else if (e.name === 'AbortError') {
                handle(() => window.__passkeyBridge?.onCancelled(), 'onCancelled');
              } else if (e.name === 'NotAllowedError') {
                handle(() => window.__passkeyBridge?.onCancelled(), 'onCancelled');
              } else {
                handle(() => window.__passkeyBridge?.onFailure(
                  e.message || '${AUTH_FAILED}'
                ), 'onFailure');
              }
            }
          })();
        })();
        """;

    private WebAuthnScript() {} 

    /**
     * Builds a {@code navigator.credentials.get} script driven by the given
     * {@code PublicKeyCredentialRequestOptions} JSON (whose {@code publicKey}
     * member carries the challenge and credential list).
     */
    public static String buildScript(String requestOptionsJson) {
        // Malformed JSON makes readTree throw a checked Jackson exception, which is wrapped below.
        // A root without an object publicKey member is rejected here.
        try {
            JsonNode node = MAPPER.readTree(requestOptionsJson).get(WebAuthnConstants.PUBLIC_KEY);
            if(node==null || !node.isObject())
                {
                  throw new IllegalArgumentException("Invalid publicKey object");
                }
            // The script decodes publicKey.challenge unconditionally, so a missing or null
            // challenge is refused here rather than failing inside the page.
            if(!node.hasNonNull(WebAuthnConstants.CHALLENGE))
                {
                  throw new IllegalArgumentException("Missing challenge in publicKey");
                }

            // The re-serialized node is pasted unquoted as a JS object literal. It is the one
            // substituted value that is not HTML-escaped, and it is passed to assertSafe instead.
            String publicKeyJson = MAPPER.writeValueAsString(node);
            XssSanitizer.assertSafe(publicKeyJson);

             // PUBLIC_KEY is substituted last, so placeholder-like text inside the request options
             // is not rewritten by the earlier replacements. Each replace swaps every occurrence
             // literally, with no regex.
             return SCRIPT_TEMPLATE
                        .replace(ScriptPlaceholders.TITLE_PLACEHOLDER,
                                 XssSanitizer.escapeHtml(MessageTags.PASSKEY_TITLE.getText()))
                        .replace(ScriptPlaceholders.AUTHENTICATING_PLACEHOLDER,
                                XssSanitizer.escapeHtml(MessageTags.PASSKEY_AUTHENTICATING.getText()))
                        .replace(ScriptPlaceholders.ERROR_DURING_AUTH_PLACEHOLDER,
                        				XssSanitizer.escapeHtml(MessageTags.PASSKEY_ERROR_DURING_AUTH.getText()))
                        .replace(ScriptPlaceholders.AUTH_FAILED_PLACEHOLDER,
                                XssSanitizer.escapeHtml(MessageTags.PASSKEY_AUTH_FAILED.getText()))
                        .replace(ScriptPlaceholders.PUBLIC_KEY_PLACEHOLDER,publicKeyJson);


        } catch (IllegalArgumentException | SecurityException e) {
            // Argument and security exceptions from the checks above pass through with their
            // original type; every other error becomes IllegalStateException with the cause kept.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Failed to prepare WebAuthn script", e);
        }
    }
}
