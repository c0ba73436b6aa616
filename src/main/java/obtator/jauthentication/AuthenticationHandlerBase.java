/*
 * The get and apply methods each take tokens from the same Tokenizer, so they must run in field
 * order: getConfig, then getModulusFor, then applyProtocolParams. isConfigValid checks the
 * second-factor type that getConfig read and reports a bad one through the subclass's
 * reportFailure. startAuthQuery logs the start and hands the parsed config and modulus to the
 * subclass's startAuth.
 */
package obtator.jauthentication;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import jfix.Tokenizer;

/**
 * Reads the parameters of NS_AUTH_START for the XYZ protocol and starts the auth query. After the
 * protocol field the parameters are, in order: password length; second-factor token type (0 for
 * none); the offered token keys separated by ',' (e.g. "6" or "5.2a,4"); flags (1 = long
 * passwords allowed, 2 = password only); the modulus in hex (may be empty); the demo user name and
 * the farm user name (both may be empty).
 */
public abstract class AuthenticationHandlerBase
{
  /**
   * Copied from AuthController.HEADER_LENGTH when the class loads.
   */
  static int headerLength = AuthController.HEADER_LENGTH;

  private static final int FLAG_LONG_PASSWORD = 1;
  private static final int FLAG_PASSWORD_ONLY = 2;

  final String delimiter = AuthController.DELIMITER;
  private final AuthenticationHandler.AuthenticationType authenticationType;

  protected AuthenticationHandlerBase(AuthenticationHandler.AuthenticationType authenticationType)
  {
    this.authenticationType = authenticationType;
  }

  public AuthenticationHandler.AuthenticationType getAuthenticationType()
  {
    return authenticationType;
  }

  /**
   * "" and null give 0, so empty fields stand for "not set".
   */
  public static int parseInt(String value)
  {
    // Whitespace is trimmed first, so "  " gives 0 and " 12 " gives 12; any other non-number
    // throws NumberFormatException.
    if (value == null || value.trim().isEmpty()) {
      return 0;
    }
    return Integer.parseInt(value.trim());
  }

  final AuthConfig getConfig(int subType, Tokenizer query)
  {
    int passwordLength = parseInt(query.nextToken());
    // The second field, the token type, is kept as softTokenLength; isConfigValid reads it back
    // from there.
    int softTokenLength = parseInt(query.nextToken());
    List<AuthToken> tokens = new ArrayList<>();
    String keys = query.nextToken();
    if (keys != null) {
      // Empty entries are skipped: "6,,4" yields two tokens and "5.2a,4" two as well.
      for (String key : keys.split(",")) {
        if (!key.trim().isEmpty()) {
          tokens.add(AuthToken.parse(key.trim()));
        }
      }
    }
    // An absent or empty key list becomes the single AuthToken.EMPTY, so the config always holds
    // at least one token.
    if (tokens.isEmpty()) {
      tokens.add(AuthToken.EMPTY);
    }
    int flags = parseInt(query.nextToken());
    AuthConfig config = new AuthConfig(passwordLength, softTokenLength, tokens);
    // The flags are bits: 3 sets both long passwords and password only, 1 sets only long
    // passwords, 0 neither.
    config.setAllowLongPassword((flags & FLAG_LONG_PASSWORD) != 0);
    config.setPasswordOnly((flags & FLAG_PASSWORD_ONLY) != 0);
    AuthenticationHandler.LOGGER.info("AUTH_START subType={} config={}", subType, config);
    return config;
  }

  /**
   * The second factor must be one of the known token types 3 to 6, or 0 for none.
   */
  final boolean isConfigValid(AuthListener listener, int requestId, int subType, Tokenizer query, AuthConfig config)
  {
    int type = config.getSoftTokenLength();
    // E.g. 0 and 5 pass while 2 and 7 fail; the failure is reported before false is returned.
    if (type != 0 && (type < 3 || type > 6)) {
      reportFailure(requestId, "Invalid AUTH_START parameters: " + config);
      return false;
    }
    return true;
  }

  final BigInteger getModulusFor(int subType, Tokenizer query)
  {
    String hex = query.nextToken();
    // A missing or blank modulus gives null; otherwise it is read as hex, so "ff" is 255, and a
    // non-hex string throws NumberFormatException.
    if (hex == null || hex.trim().isEmpty()) {
      return null;
    }
    return new BigInteger(hex.trim(), 16);
  }

  final void applyProtocolParams(int subType, Tokenizer query, AuthConfig config, AuthListener listener)
  {
    String demoUser = query.nextToken();
    String farmUser = query.nextToken();
    // Empty names become null, but a name of only spaces is kept unchanged.
    config.setUserName(demoUser == null || demoUser.isEmpty() ? null : demoUser);
    config.setFarmUserName(farmUser == null || farmUser.isEmpty() ? null : farmUser);
  }

  final void startAuthQuery(int requestId, int subType, AuthConfig config, BigInteger pc, AuthCallback2 callback,
      TokenType tokenType)
  {
    AuthenticationHandler.LOGGER.info("Starting auth query: subType={} tokenType={}", subType, tokenType);
    // tokenType is only logged; startAuth never receives it.
    startAuth(requestId, subType, config, pc, callback);
  }

  protected abstract void startAuth(int requestId, int subType, AuthConfig config, BigInteger pc, AuthCallback2 callback);

  final void reportFailure(int requestId, String msg)
  {
    // Reports with no exception attached.
    reportFailure(requestId, msg, null);
  }

  protected abstract void reportFailure(int requestId, String msg, Exception e);
}
