/*
 * Bundles the login credentials, API connection and read-only controller that a read-only session
 * works with.
 */
package obtator.jclient.readonly;

import obtator.jclient.login.UserCredentials;
import obtator.jconnection.ApiConnection;

public interface ReadOnlyContext {

	UserCredentials getLogin();
	ApiConnection getConnection();
	ReadOnlyController getController();
}
