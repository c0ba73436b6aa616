/*
 * Contract for read-only launch state: separate flags for read-only, locked, starting login,
 * controller active and auto-login pending, a shared context, listener registration, and two login
 * hooks, one that prepares an authentication session for read-only use and one that may start
 * login without a password prompt.
 */
package obtator.jclient.readonly;

import obtator.jauthentication.AuthCallback;
import obtator.jauthentication.AuthCallback2;
import obtator.jauthentication.AuthContext2;
import obtator.jauthentication.AuthenticationSession;

public interface ReadOnlyController {

	boolean isEffectivelyReadOnly();
	boolean isReadOnly();
	void setReadOnly(boolean readOnly);

	boolean isLocked();
	void setLocked(boolean locked);

	ReadOnlyContext getContext();
	void setContext(ReadOnlyContext context);

	void startReadOnlyLogin(AuthenticationSession authSession);
	boolean isStartingLogin();
	void setStartingLogin(boolean startingLogin);
	void resetStartingLogin();

	boolean isControllerActive();
	void setControllerActive(boolean controllerActive);

	void setAutoLoginPending(boolean autoLoginPending);
	boolean tryAutoLogin(AuthContext2 authContext, AuthenticationSession authSession, AuthCallback authCallback,
			AuthCallback2 bridgeForLegacyAuthCallback, int timeout);

	void addListener(ReadOnlyListener listener);
	void removeListener(ReadOnlyListener listener);
}
