package obtator.jclient.readonly;

import obtator.jclient.LoginDialogView;

/**
 * Provides access to the session held by the read-only controller.
 */
public interface ReadOnlySession {

	/**
	 * Reports whether a login dialog session is currently held.
	 */
	boolean hasSession();
	void setSession(LoginDialogView session);
	LoginDialogView getSession();
}
