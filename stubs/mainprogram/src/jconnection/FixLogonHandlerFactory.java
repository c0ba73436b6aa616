/*
 * Stand-in for the main program: the launcher loads this class from the downloaded jars once the
 * log-in is complete and hands it the session. It only logs that it was loaded and got the session.
 * Not part of the product.
 */
package jconnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jconnection.AuthSession;
import obtator.jconnection.LogonHandlerFactory;

public class FixLogonHandlerFactory implements LogonHandlerFactory {
    private static final Logger LOG = LogManager.getLogger(FixLogonHandlerFactory.class);

    public FixLogonHandlerFactory() {
        LOG.info("Main program stand-in loaded from {}", FixLogonHandlerFactory.class.getProtectionDomain().getCodeSource().getLocation());
    }

    @Override
    public void onLogon(AuthSession session) {
        LOG.info("Main program stand-in got the session: {} connected={}", session.getConnectionInfo(), session.isConnected());
    }
}
