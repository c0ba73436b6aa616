package obtator.jauthentication;

import java.io.IOException;

import obtator.jclient.login.UserCredentials;

/**
 * Accessors for one login attempt's credentials, token type, session, settings and callback, plus
 * lifecycle hooks.
 */
public interface AuthContext {
   public void onAuthenticationCompleted();

   public boolean isActive();

   /*
    * Get the authentication type.
    * 
    * @return the token type.
    * 
    */
   public TokenType getTokenType();

   /*
    * Get the login information of the user.
    * 
    * @return UserCredentials.
    * 
    */
   public UserCredentials getLoginInfo();

   /*
    * Get the user's authentication session.
    * 
    * @return AuthListener.
    * 
    */
   public AuthListener getSession();

   public AuthSettings getSettings();

   /**
    * Raw image bytes arrive here; handling them may throw IOException.
    */
   public void onImageReceived(byte[] img) throws IOException;

   public AuthCallback2 getCallback();

   public void clearState();

   /**
    * Writes one framed auth packet to the connection.
    */
   public void sendBytes(byte[] bytes) throws Exception;

}
