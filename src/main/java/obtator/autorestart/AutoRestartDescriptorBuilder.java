/*
 * Collects auto-restart settings through chained setters, each of which stores one value and
 * returns the same builder; build then passes the builder itself to the AutoRestartDescriptor
 * constructor, which copies the fields. Values never set keep Java defaults: null for the type,
 * strings and token, false for both flags and 0 for the publish time.
 */
package obtator.autorestart;

import obtator.jauthentication.SessionToken;

/**
 * A builder that constructs an instance of {@link AutoRestartDescriptor} class.
 */
public class AutoRestartDescriptorBuilder {
    
    /**
     * Package-private so the descriptor constructor in the same package can read them directly.
     */
    AutoRestartType autoRestartType;
    String sessionId;
    String loginName;
    SessionToken sessionToken;
    boolean paperMode;
    boolean ctciMktDataAuth;
    String userName;
    long publishTime;
    
    private AutoRestartDescriptorBuilder() {}
    
    public static AutoRestartDescriptorBuilder create() {
        return new AutoRestartDescriptorBuilder();
    }
    
    public AutoRestartDescriptorBuilder setAutoRestartType(AutoRestartType autoRestartType) {
        this.autoRestartType = autoRestartType;
        return this;
    }
    
    public AutoRestartDescriptorBuilder setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }
    
    public AutoRestartDescriptorBuilder setLoginName(String loginName) {
        this.loginName = loginName;
        return this;
    }
    
    public AutoRestartDescriptorBuilder setSessionToken(SessionToken sessionToken) {
        this.sessionToken = sessionToken;
        return this;
    }
    
    public AutoRestartDescriptorBuilder setPaperMode(boolean paperMode) {
        this.paperMode = paperMode;
        return this;
    }
    
    public AutoRestartDescriptorBuilder setCtciMktDataAuth(boolean ctciMktDataAuth) {
        this.ctciMktDataAuth = ctciMktDataAuth;
        return this;
    }
    
    public AutoRestartDescriptorBuilder setUserName(String userName) {
        this.userName = userName;
        return this;
    }
    
    public AutoRestartDescriptorBuilder setPublishTime(long publishTime) {
        this.publishTime = publishTime;
        return this;
    }
    
    /**
     * Each call yields a new descriptor copied from the current values, so the builder can be
     * changed and built again without affecting earlier results.
     */
    public AutoRestartDescriptor build() {
        return new AutoRestartDescriptor(this);
    }
}
