/*
 * Reacts to network events from an ApiConnection (start registers with it) by updating
 * WelcomeScreen's connection-down flag and keeping at most one IspConnectivityValidator. An
 * unreachable event replaces any validator with a new one wired through a ConnectivityListener.
 * Established and aborted events destroy the validator and drop it. The static state, set to 31 at
 * class load, selects the branches: getActivationCode returns 0 whenever state is nonzero.
 */
package obtator.jconnection.validate;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.welcome.WelcomeScreen;
import obtator.iserver.ServerBridgeFactory;
import obtator.jclient.login.LoginSession;
import obtator.jclient.login.LoginSettings;
import obtator.jconnection.ApiConnection;
import obtator.jutils.StringUtils;
import obtator.trader.common.Destroyable;

public class NetworkConnectionMonitor
  implements NetworkLifecycle, Destroyable
{
  private static final Logger logger = LogManager.getLogger(NetworkConnectionMonitor.class);

  private final ApiConnection connectionManager;

  /**
   * Package-private so ConnectivityListener can tell whether its validator is still the current
   * one.
   */
  IspConnectivityValidator validator;

  private final AtomicBoolean destroyed = new AtomicBoolean(false);

  /**
   * Null before any event and after an abort, true after an established connection, false after an
   * unreachable one.
   */
  private Boolean lastConnected;

  /**
   * Static, so one value is shared by all monitors and by IspConnectivityValidator.
   */
  private static int state;

  static
  {
    setState(31);
  }

  public NetworkConnectionMonitor(ApiConnection connectionManager)
  {
    this.connectionManager = connectionManager;
  }

  public void start()
  {
    int activationCode = getActivationCode();
    logger.info("Network monitor is activated");
    if (activationCode == 0) {
      if (this.destroyed.get()) {
        return;
      }
    }

    this.connectionManager.setNetworkListener(this);
  }

  @Override
  public void destroy()
  {
    if (getState() != 0) {
      if (!this.destroyed.compareAndSet(false, true)) {
        return;
      }
    }

    this.connectionManager.setNetworkListener((NetworkLifecycle) null);
  }

  @Override
  public void onNetworkConnectionEstablished()
  {
    WelcomeScreen.setConnectionDown(false);

    int code = getActivationCode();

    if (code == 0) {
      // destroy runs before the field is cleared. The validator's NONE report therefore still
      // matches in ConnectivityListener and sets the down flag to false.
      if (this.validator != null)
        this.validator.destroy();
      this.validator = null;

      this.lastConnected = Boolean.valueOf(true);
    }

    // With no cached value, the state becomes the activation code plus one; while state is nonzero
    // that is 0 + 1 = 1.
    if (StringUtils.getCachedValue() == null) {
      code++;
      setState(code);
    }
  }

  @Override
  public void onNetworkConnectionDeemUnreachable()
  {
    int currentState = getState();
    // Only a change starts a check: a repeated unreachable event, with lastConnected already
    // false, returns early.
    if (currentState != 0) {
      if (this.lastConnected != null)
      {
        if (!this.lastConnected.booleanValue()) {
          return;
        }
        this.lastConnected = Boolean.valueOf(false);
      }
      else
      {
        this.lastConnected = Boolean.valueOf(false);
      }
    }

    IspConnectivityValidator currentValidator = this.validator;
    // An older validator is destroyed before the new one replaces it in the field.
    if (currentState != 0) {
      if (currentValidator != null) {
        currentValidator.destroy();
      }
      currentValidator = new IspConnectivityValidator();
    }
    this.validator = currentValidator;
    // The new listener is bound to this validator, so its results count only until a later event
    // replaces it.
    this.validator.validate(new ConnectivityListener(this, currentValidator));
  }

  @Override
  public void onNetworkConnectionAborted()
  {
    if (getActivationCode() == 0) {
      if (this.validator != null)
        this.validator.destroy();
      this.validator = null;
      // Resetting lastConnected to null lets the next unreachable event start a fresh check.
      this.lastConnected = null;

      WelcomeScreen.setConnectionDown(false);
    }
  }

  public static boolean isConnectionAllowed(LoginSession session)
  {
    int currentState = getState();
    boolean isAllowed = false;
    boolean result = ServerBridgeFactory.getBridge().isEnabled();
    // With state nonzero, connection is allowed only if the server bridge is disabled, the session
    // is not local and its URL option is not in LoginSettings.URL_OPTIONS. With state 0, the
    // bridge's enabled flag is returned.
    if (currentState != 0) {
      if (!result) {
        result = session.isLocal();
        if (!result) {
          result = LoginSettings.URL_OPTIONS.contains(session.getUrlOption());
          if (!result) {
            isAllowed = true;
          }
        }
      }
      result = isAllowed;
    }
    return result;
  }

  public static void setState(int newState) {
    state = newState;
  }

  public static int getState() {
    return state;
  }

  public static int getActivationCode() {
    int result = 0;
    // 19 is returned only when state is 0; every other state gives 0.
    if (getState() == 0)
      result = 19;
    return result;
  }
}
