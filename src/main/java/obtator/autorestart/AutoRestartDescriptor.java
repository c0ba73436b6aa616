package obtator.autorestart;

import obtator.jauthentication.SessionToken;
import obtator.jutils.StringUtils;

/**
 * Provides auto-restart parameters to restart a running TWS instance.
 */
public class AutoRestartDescriptor {

    /**
     * All fields are final and copied from the builder once, so later builder changes do not reach
     * a built descriptor.
     */
    private final AutoRestartType autoRestartType;
    private final String sessionId;
    private final String loginName;
    private final SessionToken sessionToken;
    private final boolean paperMode;
    private final boolean ctciMktDataAuth;
    private final String userName;
    private final long publishTime;

    /**
     * Package-private; outside this package, a descriptor comes from
     * AutoRestartDescriptorBuilder.build().
     */
    AutoRestartDescriptor(AutoRestartDescriptorBuilder builder) {
        this.autoRestartType = builder.autoRestartType;
        this.sessionId = builder.sessionId;
        this.loginName = builder.loginName;
        this.sessionToken = builder.sessionToken;
        this.paperMode = builder.paperMode;
        this.userName = builder.userName;
        this.ctciMktDataAuth = builder.ctciMktDataAuth;
        this.publishTime = builder.publishTime;
    }

    /**
     * loginName and userName are left out of this text, and the session token appears through its
     * own toString().
     */
    @Override
    public String toString() {
        String[] argHolder = AutoRestartManager.getArgHolder();
        StringBuilder sb = new StringBuilder();
        sb.append("AutoRestartDescriptor[");
        sb.append("autoRestartType=");
        sb.append(autoRestartType);
        sb.append(",sessionId=");
        sb.append(sessionId);
        sb.append(",sessionToken=");
        sb.append(sessionToken);
        sb.append(",paperMode=");
        sb.append(paperMode);
        sb.append(",m_ctciMktDataAuth=");
        sb.append(ctciMktDataAuth);
        sb.append(",publishTime=");
        sb.append(publishTime);
        sb.append("]");
        
        String result = sb.toString();
        // A non-null arg holder makes AutoRestartType.forValue require an exact code.
        if (StringUtils.getFlags() == null) {
            AutoRestartManager.setArgHolder( new String[2]);
        }
        return result;
    }

    /**
     * Returns the auto-restart type.
     * 
     * @return the auto-restart type
     */
    public AutoRestartType getAutoRestartType() {
        return autoRestartType;
    }

    /**
     * Returns the session ID.
     * 
     * @return ID of session
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the login name.
     * 
     * @return login name
     */
    public String getLoginName() {
        return loginName;
    }

    /**
     * Returns the session token.
     * 
     * @return session token
     */
    public SessionToken getSessionToken() {
        return sessionToken;
    }

    /**
     * Returns {@code true} for paper trading mode.
     * 
     * @return {@code true} for paper trading mode
     */
    public boolean isPaperMode() {
        return paperMode;
    }

    /**
     * Returns the cTCI market data authorization flag.
     * 
     * @return the cTCI market data authorization flag
     */
    public boolean isCtciMktDataAuth() {
        return ctciMktDataAuth;
    }

    /**
     * Returns user name.
     * 
     * @return user name
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Returns latest publish time.
     * 
     * @return latest publish time
     */
    public long getPublishTime() {
        return publishTime;
    }
}
