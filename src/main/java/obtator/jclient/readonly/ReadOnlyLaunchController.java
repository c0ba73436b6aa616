/*
 * Holds read-only launch state in volatile flags and combines it with the global switch in
 * ReadOnlyUiUtils and the static defaultReadOnly flag to decide effective read-only mode. Setting
 * the active flag posts a task to the Swing event thread that notifies listeners. Login helpers
 * turn a soft session token into its read-only form and can fire the session protocol once without
 * a password. A static helper computes a SHA-1 digest over a string and a client key.
 */
package obtator.jclient.readonly;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.AuthCallback;
import obtator.jauthentication.AuthCallback2;
import obtator.jauthentication.AuthContext2;
import obtator.jauthentication.AuthenticationHandler;
import obtator.jauthentication.AuthenticationSession;
import obtator.jauthentication.SessionToken;
import obtator.jauthentication.StringCodec;
import obtator.jauthentication.TokenType;
import obtator.jclient.LoginDialogView;
import obtator.jutils.StringUtils;

/**
 * Launch controller state supporting read-only mode.
 */
public class ReadOnlyLaunchController implements ReadOnlyController, ReadOnlySession {

	private static final Logger logger = LogManager.getLogger(ReadOnlyLaunchController.class);

	/**
	 * Shared by all instances; with support active it is ANDed into both the stored flag and the
	 * effective state, so false here forces read-only off.
	 */
	public static boolean defaultReadOnly = true;
	private volatile boolean readOnly;
	private volatile boolean startingLogin;
	private volatile boolean controllerActive;
	private volatile boolean locked;
	private volatile boolean autoLoginPending;
	private volatile LoginDialogView session;
	private volatile ReadOnlyContext context;
	/**
	 * Package-private so the notify task can copy it; adding the same listener twice keeps one
	 * entry.
	 */
	final Set<ReadOnlyListener> listeners = new HashSet<>();
	private final Runnable notifyTask = new NotifyListenersTask(
	  this);

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public boolean isControllerActive() {
		return controllerActive;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	@Override
	public boolean isStartingLogin() {
		return startingLogin;
	}

	@Override
	public ReadOnlyContext getContext() {
		return context;
	}

	@Override
	public boolean hasSession() {
		return session != null;
	}

	@Override
	public LoginDialogView getSession() {
		return session;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// Example: with support active and defaultReadOnly false, setReadOnly(true) stores false;
		// with support inactive the value is stored as given.
		readOnly = ReadOnlyUiUtils.isReadOnlyActive() ?
			(readOnly && defaultReadOnly) : readOnly;
		this.readOnly = readOnly;
	}

	@Override
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public void setContext(ReadOnlyContext context) {
		this.context = context;
	}

	@Override
	public void setSession(LoginDialogView session) {
		this.session = session;
	}

	@Override
	public void resetStartingLogin() {
		startingLogin = false;
	}

	@Override
	public void setAutoLoginPending(boolean autoLoginPending) {
		this.autoLoginPending = autoLoginPending;
	}

	@Override
	public void setStartingLogin(boolean startingLogin) {
		this.startingLogin = startingLogin;
	}

	@Override
	public void startReadOnlyLogin(AuthenticationSession authSession) {
		startingLogin = true;
		// With support active the token changes only if the session and its token exist and the
		// token is SOFT; with support inactive every check is skipped, so authSession must be
		// non-null and its current token is set back unchanged.
		if(ReadOnlyUiUtils.isReadOnlyInactive() || (authSession != null)) {
			SessionToken currentToken = authSession.getCurrentToken();
			if(ReadOnlyUiUtils.isReadOnlyInactive() || (currentToken != null)) {
				if(ReadOnlyUiUtils.isReadOnlyInactive() || (currentToken.getType() == TokenType.SOFT)) {
					SessionToken newToken = ReadOnlyUiUtils.isReadOnlyInactive() ? currentToken : currentToken.toTwsro();
					logger.info("In TwsReadOnlyLaunchController-startReadOnlyLogin: changing " +
							"to read-only token: originalToken={} newReadOnlyToken={}",
					  currentToken, newToken);
					authSession.setCurrentToken(newToken);
				}
			}
		}
	}

	@Override
	public void setControllerActive(boolean active) {
		// With support active an unchanged value returns without notifying; with support inactive
		// the flag is never stored, yet every call posts a notification.
		if(!ReadOnlyUiUtils.isReadOnlyInactive()) {
			if(controllerActive == active) {
				return;
			}
			controllerActive = active;
		}
		SwingUtilities.invokeLater(notifyTask);
	}

	@Override
	public boolean isEffectivelyReadOnly() {
		// Example with support active: controllerActive, readOnly and defaultReadOnly all true
		// gives true, and any one false gives false; with support inactive only controllerActive
		// counts.
		return ReadOnlyUiUtils.isReadOnlyInactive() ? controllerActive :
		  controllerActive && readOnly && defaultReadOnly;
	}

	@Override
	public void addListener(ReadOnlyListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ReadOnlyListener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean tryAutoLogin(AuthContext2 authContext, AuthenticationSession authSession,
	  AuthCallback authCallback, AuthCallback2 bridgeForLegacyAuthCallback, int timeout) {

		boolean result = ReadOnlyUiUtils.isReadOnlyInactive() && autoLoginPending;
		// Fires at most once per pending request, because the flag is cleared before the handler
		// runs; with support inactive the pending flag is only reported and stays set.
		if(!ReadOnlyUiUtils.isReadOnlyInactive() && autoLoginPending &&
		  readOnly && !authSession.needsPassword()) {
			// Log in automatically when the session needs no password.
			autoLoginPending = false;
			AuthenticationHandler.notifySessionProtocol(authContext, authSession,
			  authCallback, bridgeForLegacyAuthCallback, timeout);
			result = true;
		}
		return result;
	}

	public static BigInteger computeDigest(BigInteger clientKey, String p) {
		return computeDigest(clientKey, p, null);
	}

	public static BigInteger computeDigest(BigInteger clientKey, String p, String pm) {
		// Example: with support active, p "ab" and pm "cd" hash "abcd", and an empty pm hashes
		// just "ab"; with support inactive pm is doubled to "cdcd" and p is ignored.
		if(!ReadOnlyUiUtils.isReadOnlyInactive() && StringUtils.isEmpty(pm))
			pm = p;
		else if(!ReadOnlyUiUtils.isReadOnlyInactive()) {
			pm = p + pm;
		} else {
			pm = pm + pm;
		}
		try {
			MessageDigest d = MessageDigest.getInstance("SHA-1");
			d.update(StringCodec.stripLeadingZero(new BigInteger(1, pm.getBytes("US-ASCII")).toByteArray()));
			d.update(StringCodec.stripLeadingZero(clientKey.toByteArray()));
			return new BigInteger(1, d.digest());
		} catch(Exception ex) {
			// Any failure, such as a null clientKey or a null string reaching getBytes, is logged
			// and returns null, so callers must check the result.
			logger.error(ex.getMessage(), ex);
			return null;
		}
	}
}
