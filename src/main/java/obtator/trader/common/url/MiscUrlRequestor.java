/*
 * Stands in for a connection by implementing each CryptProviderBase member with a fixed, inert
 * behaviour. Every on* callback ignores its arguments, and the setters, refresh, abort,
 * reportError and updateRemainingTime store nothing, so no call changes what the queries return.
 * Every boolean query answers false, and the object getters return null, MaskedText.EMPTY,
 * CipherStatus.UNKNOWN or the read-only controller.
 */
package obtator.trader.common.url;

import java.util.Date;

import obtator.jauthentication.AuthCallback2;
import obtator.jauthentication.AuthErrorCode;
import obtator.jauthentication.CryptProviderBase;
import obtator.jauthentication.IconProvider;
import obtator.jauthentication.MaskedText;
import obtator.jauthentication.ProgressListener;
import obtator.jauthentication.crypt.AuthContext;
import obtator.jauthentication.crypt.CipherStatus;
import obtator.jclient.BeeUser;
import obtator.jclient.login.UserCredentials;
import obtator.jclient.readonly.ReadOnlyLaunchController;

/**
 * No-op connection used for miscellaneous URL requests.
 * Its only real content is the ReadOnlyLaunchController it hands out.
 */
class MiscUrlRequestor extends CryptProviderBase {
    /**
     * Created once per requestor, so every getReadOnlyClient call returns the same controller.
     */
    private final ReadOnlyLaunchController controller = new ReadOnlyLaunchController();
    
    @Override
    public void onReset() {
    }
    @Override
    public void onStatus(int status) {
    }
    @Override
    public void onCredentials(UserCredentials request){
    }
    @Override
    public void onMessage(int requestId, String msg){
    }
    @Override
    public void onError(int errorCode, AuthErrorCode authError) {    
    }
    @Override
    public void onErrorWithIcon(int errorCode, AuthErrorCode authError, IconProvider iconProvider) {    
    }
    @Override
    public void onMessage(int progress, String keyText, int errorLevel) { 
    }
    @Override
    public void onCancel(int stage) {   
    } 
    @Override
    public void onProgress(int phase) { 
    }
    @Override
    public void onAttempt(int level) { 
    }
    @Override
    public void onStart() {
    }
    @Override
    public void onDone() {    
    }
    @Override
    public void onChallenge(int status) {    
    }
    @Override
    public void onTimeout(int timeout) { 
    }
    @Override
    public void onRetry(int status){
    }
    @Override
    public void onResend(int status) {    
    }
    @Override
    public void onTimeoutSet(long time){
    }
    @Override
    public void onProgressListener(ProgressListener listener) { 
    }
    /**
     * The password, soft token and callback passed in are dropped; nothing is kept or called.
     */
    @Override
    public void onSession(int status,
            ProgressListener progressListener, String password,
            Date dateTime, AuthCallback2 callback, boolean success,
            String softToken) { 
    }
    @Override
    public void onTimeoutMessage(int status, AuthCallback2 callback, String userName) {
    }
    @Override
    public void onTimeoutAlert(int status, AuthCallback2 callback,
            String userName) {
    }
    @Override
    public void onRunnable(Runnable readyTask, AuthCallback2 callback) {
    }
    @Override
    public void onInterval(int status, AuthCallback2 callback) {
    }
    @Override
    public BeeUser getBeeUser() {
        // Null rather than a user object, so callers of getBeeUser must handle null.
        return null;
    }
    @Override
    public boolean isUnlocked() {
        return false;
    }
    @Override
    public boolean isSecure() {
        return false;
    }
    @Override
    public boolean isHandshakeComplete() {
        return false;
    }
    /**
     * Reports false even though this connection only hands out a read-only controller.
     */
    @Override
    public boolean isReadOnlyMode() {
        return false;
    }
    @Override
    public void onIndex(int status) {    
    }
    @Override
    public boolean isAuthenticated() {
        return false;
    }
    @Override
    public boolean isSoftToken() {
        return false;
    }    
    @Override
    public MaskedText getMaskedText() {
        // Returns the shared empty value instead of null.
        return MaskedText.EMPTY;
    }
    @Override
    public String getMessageText() {
        // The only text this connection reports about itself.
        return "Misc Url requestor connection";
    }
    @Override
    public boolean isLocked() {    
        return false;
    }
    @Override
    public ReadOnlyLaunchController getReadOnlyClient(){
        return controller;
    }
    @Override
    public boolean isReady() {
        // Stays false because setReady below discards its flag.
        return false;
    }
    @Override
    public void setReady(boolean flag) { 
    }
    @Override
    public void onSecureMessage(int status, String text) {    
    }
    @Override
    public boolean isRetrying() {    
        return false;
    }
    @Override
    public AuthContext createCipher(int mode, boolean check) {
        // No cipher context is created for any mode or check flag.
        return null;
    }
    @Override
    public CipherStatus getCipherStatus() {
        // Reports UNKNOWN, since no cipher is ever set up.
        return CipherStatus.UNKNOWN;
    }
    @Override
    public void onText(String text) { 
    }
    /**
     * Discards the flag; isSecure keeps returning false.
     */
    @Override
    public void setSecured(boolean flag) { 
    }
    /**
     * This getter and the description, security code, client version and client id getters all
     * return null.
     */
    @Override
    public String getSecondaryText(){
        return null;
    }
    @Override
    public void onSecondaryText(String userName) { 
    }
    @Override
    public void refresh() {
    } 
    @Override
    public boolean isCancelled() {
        return false;
    }
    @Override
    public String getDescription() { 
        return null;
    }
    @Override
    public String getSecurityCode() {
        return null;
    }
    /**
     * The farm user name is not stored.
     */
    @Override
    public void setFarmUser(String farmUser) {
    }
    @Override
    public void abort(int connectionId) {
    }
    @Override
    public void reportError(int connectionId, String message) {
    }
    @Override
    public void updateRemainingTime(int seconds) {
    }
    @Override
    public boolean isActive() {
        return false;
    }
    @Override
    public boolean isPaperConnect() {
        return false;
    }
    @Override
    public String getClientVersion() {
        return null;
    }
    @Override
    public boolean isTokenPresent() {
        return false;
    }
    @Override
    public String getClientId() {
        return null;
    }
}
