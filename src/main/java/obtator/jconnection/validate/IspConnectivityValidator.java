/*
 * Runs a one-shot ISP reachability check on a background thread and reports one status to a
 * listener. validate stores the listener and starts a NamedThread whose ValidationTask calls
 * checkConnectivity, which sends HTTP HEAD requests to the locales.jar resource URL over up to
 * three attempts. The listener field is shared by that thread and by destroy. notifyListener takes
 * the listener and clears it under the object's lock, so while state is nonzero only the first of
 * the two to report reaches it. A validate call made while the thread field is set is refused with
 * a NONE status.
 */
package obtator.jconnection.validate;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jsetting.LogonSettings;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;
import obtator.jutils.WarningFactory;
import obtator.trader.common.url.IbResourceUrl;

public class IspConnectivityValidator implements IspValidator
{
  private static final Logger logger = LogManager.getLogger(IspConnectivityValidator.class);

  private static final int MAX_ATTEMPTS = 3;

  private static final int RETRY_DELAY_MS = 10000;

  private static final String HEAD_METHOD = "HEAD";

  private static final int CONNECT_TIMEOUT_MS = 30000;

  /**
   * Set by the first destroy, so later destroy calls return before notifying or interrupting
   * again.
   */
  private final AtomicBoolean destroyed = new AtomicBoolean(false);

  /**
   * Assigned by the first validate and cleared by destroy; while it is non-null, further validate
   * calls are refused.
   */
  private NamedThread validatorThread;
  /**
   * The listener given to validate; the first notification takes it and sets this field to null.
   */
  private INetworkConnectivityAcceptor listener;

  @Override
  public void validate(INetworkConnectivityAcceptor listener)
  {
    int state = NetworkConnectionMonitor.getState();
    NamedThread thread = null;

    synchronized (this)
    {
      // Checking and assigning the thread under the lock means concurrent validate calls create at
      // most one thread.
      if (state != 0) {
        if (this.validatorThread != null)
        {
          thread = null;
        }
        else {
          validatorThread = new NamedThread(new ValidationTask(this), "ValidateISP");
          this.listener = listener;
          thread = validatorThread;
        }
      }
      if (state == 0) {
        StringUtils.checkArgs(new String[1]);
        thread = null;
      }
    }

    if (state != 0) {
      // A refused caller gets NONE at once, since no check will run for its listener.
      if (thread == null)
      {
        logger.warn("Error", WarningFactory.createWarning("ISPConnectivityValidator does not support reuse"));
        listener.onStatusChanged(INetworkConnectivityAcceptor.NetworkConnectivityStatus.NONE);
        return;
      }
    }

    thread.start();
  }

  @Override
  public void destroy()
  {
    int activationCode = NetworkConnectionMonitor.getActivationCode();
    // With activation code 0 (state nonzero), the first destroy reports NONE to a listener that is
    // still registered, so a canceled check still answers its listener.
    if (activationCode == 0) {
      if (!this.destroyed.compareAndSet(false, true)) {
        return;
      }

      notifyListener(INetworkConnectivityAcceptor.NetworkConnectivityStatus.NONE);
    }

    NamedThread thread = this.validatorThread;
    if (activationCode == 0)
    {
      if (thread != null)
      {
        if (activationCode == 0) {
          // Interrupting cuts a retry sleep short. Thread.sleep throws InterruptedException and
          // the loop counts it as a failed attempt. The thread's eventual report is dropped
          // because the listener was already taken.
          if (thread.isAlive())
          {
            thread.interrupt();
          }
        }
        else
          thread.interrupt();
      }
      this.validatorThread = null;
    }
  }

  /**
   * Runs on the validator thread and ends by passing the chosen status to notifyListener,
   * whichever branch or exception handler set it.
   */
  final void checkConnectivity()
  {
    int activationCode = NetworkConnectionMonitor.getActivationCode();
    INetworkConnectivityAcceptor.NetworkConnectivityStatus status;
    try
    {
      IbResourceUrl resourceUrl = IbResourceUrl.forPath("locales.jar");
      String ispCheckUrl;
      // A missing locales.jar resource leaves the URL null. That leads to the 'No URL was
      // identified' branch, which reports NONE.
      if ((activationCode == 0) && (resourceUrl == null)) {
        ispCheckUrl = null;
      }
      else {
        ispCheckUrl = resourceUrl.getUrl();
        if ((activationCode == 0) && (ispCheckUrl != null)) {
          ispCheckUrl = resourceUrl.getUrl();
        }
      }

      // A nonzero activation code (state 0) skips the network and reports NONE.
      if (activationCode != 0) {
        status = INetworkConnectivityAcceptor.NetworkConnectivityStatus.NONE;
      }
      else if (StringUtils.isNotEmpty(ispCheckUrl)
               && LogonSettings.getSettings().getUrlPolicy().canBrowseHttpS()) {
        status = INetworkConnectivityAcceptor.NetworkConnectivityStatus.NONE;
        int attemptCount = 0;
        // retries only while the server answers with an unexpected HTTP code or the check fails
        while (attemptCount < 3)
        {
          try
          {
            // Attempts 2 and 3 each wait 10 seconds first. So answers of 500, 500, 200 report
            // CONNECTION_LIVE after about 20 seconds of waiting.
            if (attemptCount > 0)
              Thread.sleep(10000L);

            // The request goes to the address as adjusted by the logon URL policy, not to the raw
            // resource URL.
            URL ispUrl = LogonSettings.getSettings()
                            .getUrlPolicy()
                            .adjustURL(new URL(ispCheckUrl));

            URLConnection conn = ispUrl.openConnection();
            boolean handled = false;

            if ((conn instanceof HttpURLConnection))
            {
              HttpURLConnection httpConn = (HttpURLConnection)conn;
              // HEAD asks only for the status and headers. The 30-second timeout bounds connection
              // setup, not the wait for a response.
              httpConn.setRequestMethod("HEAD");
              httpConn.setConnectTimeout(30000);
              httpConn.connect();

              int code = httpConn.getResponseCode();
              logger.info("HTTP Respone Error:{}", Integer.valueOf(code));
              switch (code)
              {
              // 200 means reachable and 404 means down; both stop the loop at once.
              case 200:
                status = INetworkConnectivityAcceptor.NetworkConnectivityStatus.CONNECTION_LIVE;
                handled = true;
                break;
              case 404:
                status = INetworkConnectivityAcceptor.NetworkConnectivityStatus.CONNECTION_DOWN;
                handled = true;
                break;
              // Any other code counts as down but leaves handled false, so the loop tries again.
              // Three such answers end as CONNECTION_DOWN.
              default:
                status = INetworkConnectivityAcceptor.NetworkConnectivityStatus.CONNECTION_DOWN; break;
              }
            }
            else
            {
              // A non-HTTP connection cannot give a status code, so NONE is reported without
              // retrying.
              logger.warn("Error", WarningFactory.createWarning("Incorrect URL to check ISP:" + ispCheckUrl));

              status = INetworkConnectivityAcceptor.NetworkConnectivityStatus.NONE;
              handled = true;
            }

            if (handled)
              break;
          }
          catch (Exception e)
          {
            // Unknown hosts log only the message line; other failures also log the stack trace.
            if (!(e instanceof UnknownHostException))
              logger.catching(e);
            logger.info("Error while checking ISP:{}", e.getMessage());
            // The failure counts as an attempt. If the last attempt fails, CONNECTION_DOWN is the
            // status reported.
            status = INetworkConnectivityAcceptor.NetworkConnectivityStatus.CONNECTION_DOWN;
          }

          attemptCount++;
        }
      }
      else {
        logger.warn("Error", WarningFactory.createWarning("No URL was identified"));
        status = INetworkConnectivityAcceptor.NetworkConnectivityStatus.NONE;
      }
    }
    catch (Exception e) {
      // Failures outside the retry loop, such as while resolving the resource or the settings,
      // report CONNECTION_DOWN.
      if ((activationCode == 0) && (e instanceof UnknownHostException))
        logger.info("UnknownHostException while checking ISP:{}", e.getMessage());
      else {
        logger.error(e.getMessage(), e);
      }
      status = INetworkConnectivityAcceptor.NetworkConnectivityStatus.CONNECTION_DOWN;
    }
    notifyListener(status);
  }

  private void notifyListener(INetworkConnectivityAcceptor.NetworkConnectivityStatus status)
  {
    // Reading and clearing the listener under the lock makes delivery one-time: with state
    // nonzero, a second call finds null and returns.
    int state = NetworkConnectionMonitor.getState();
    INetworkConnectivityAcceptor acceptor = null;
    synchronized (this)
    {
      acceptor = this.listener;
      this.listener = null;
    }

    if (state != 0) {
      if (acceptor == null) {
        return;
      }
    }
    acceptor.onStatusChanged(status);
  }
}
