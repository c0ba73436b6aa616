/*
 * Holds the process-wide HTTP proxy choice and loads proxies from JVM system properties into the
 * CustomProxySelector. Class initialization first builds the single instance, whose constructor
 * registers SOCKS, HTTP and HTTPS proxies from the socks*, http.* and https.* properties. The
 * static block then turns on system proxies and installs that selector as the JVM default. Later,
 * detectSystemProxy and apply update the stored host and port, and apply also sets or clears the
 * selector's http and https entries.
 */
package obtator.jclient;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.CustomProxySelector;
import obtator.jutils.StringChecks;

public class ProxyConfig {
   private static final Logger LOG = LogManager.getLogger(ProxyConfig.class);
   private static final ProxyConfig INSTANCE = new ProxyConfig();
   /**
    * Holds the last host and port recorded by apply or detectSystemProxy; applyProxy registers
    * proxies without changing these fields.
    */
   private String proxyHost;
   private int proxyPort;

   public String getProxyHost() {
      return this.proxyHost;
   }

   public int getProxyPort() {
      return this.proxyPort;
   }

   private ProxyConfig() {
      // INSTANCE is still null while the class initializer runs this constructor, so only that
      // first construction succeeds and any later one throws.
      if (INSTANCE != null) {
         throw new AssertionError();
      } else {
         this.loadSocksProxy();
         this.loadHttpProxies();
      }
   }

   public static ProxyConfig getInstance() {
      return INSTANCE;
   }

   // Takes the first HTTP proxy the system selector reports
   public void detectSystemProxy() {
      boolean guarded = ManagedDialog.getGuardState() != null;

      try {
         URI uri = new URI("http://www.tradingsite.example");

         // Entries that are not HTTP, such as DIRECT or SOCKS, are passed over, and if none is
         // HTTP the fields keep their values.
         for (Proxy proxy : CustomProxySelector.systemSelector.select(uri)) {
            if (guarded) {
               return;
            }

            if (proxy.type() == Proxy.Type.HTTP) {
               InetSocketAddress address = (InetSocketAddress)proxy.address();
               // Only the stored host and port change here; the selector's entries are left as
               // they are.
               this.proxyHost = address.getHostName();
               this.proxyPort = address.getPort();
               logInfo("PROXY Lookup found " + this.proxyHost + ":" + this.proxyPort);
               return;
            }
         }
      } catch (Exception e) {
         // A failure while selecting proxies or reading the address is logged at info level, and
         // the fields keep their earlier values.
         LOG.info(e == null ? "" : e.getMessage(), e);
      }
   }

   private void loadSocksProxy() {
      String host = System.getProperty("socksProxyHost");
      String port = System.getProperty("socksProxyPort");
      this.applyProxy(host, port, "socket", Proxy.Type.SOCKS);
   }

   private void loadHttpProxies() {
      String httpHost = System.getProperty("http.proxyHost");
      String httpPort = System.getProperty("http.proxyPort");
      this.applyProxy(httpHost, httpPort, "http", Proxy.Type.HTTP);
      String httpsHost = System.getProperty("https.proxyHost");
      String httpsPort = System.getProperty("https.proxyPort");
      // HTTPS falls back to the HTTP properties: with only http.proxyHost and http.proxyPort=8080
      // set, both the http and https schemes get that host on port 8080.
      if (!this.applyProxy(httpsHost, httpsPort, "https", Proxy.Type.HTTP)) {
         this.applyProxy(httpHost, httpPort, "https", Proxy.Type.HTTP);
      }
   }

   public void setHttpProxy(String host, int port) {
      Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
      // One proxy object serves both schemes, so HTTP and HTTPS traffic share the same proxy.
      CustomProxySelector.getInstance().setProxy("http", proxy);
      CustomProxySelector.getInstance().setProxy("https", proxy);
      logInfo("PROXY Set HTTP proxy " + host + ":" + port);
   }

   public void clearHttpProxy(String reason) {
      CustomProxySelector.getInstance().removeProxy("http");
      CustomProxySelector.getInstance().removeProxy("https");
      logInfo("PROXY Cleared HTTP proxy: " + reason);
   }

   /**
    * Returns true when either the host (compared by StringChecks.areEqual) or the port differs
    * from the stored values.
    */
   public boolean isDifferent(String host, int port) {
      return !StringChecks.areEqual(host, this.proxyHost) || port != this.proxyPort;
   }

   /**
    * Makes the given host and port the HTTP proxy, or clears it when they are no valid proxy.
    */
   public void apply(String host, int port) {
      // The fields are stored even when the pair is invalid, so isDifferent later compares against
      // whatever was last applied.
      this.proxyHost = host;
      this.proxyPort = port;
      if (this.isValidProxy(host, port)) {
         this.setHttpProxy(host, port);
      } else {
         this.clearHttpProxy("no proxy at " + host + ":" + port);
      }
   }

   public boolean isValidProxy(String host, int port) {
      if (!StringChecks.isNotEmpty(host)) {
         return false;
      }

      if (StringChecks.areEqual("000.000.000.000", host)) {
         return false;
      }

      // Requires a port that StringChecks accepts and that is also above zero, so port 0 is
      // refused.
      if (!StringChecks.isValidPort(port) || port <= 0) {
         return false;
      }

      return true;
   }

   private static void logInfo(String message) {
      LOG.info(message);
   }

   private boolean applyProxy(String host, String port, String scheme, Proxy.Type type) {
      // Returns false for an empty port, a port that is not a number, or a pair that isValidProxy
      // rejects, and returns true only after the proxy is registered for the scheme; for example,
      // port "80a" raises NumberFormatException and yields false.
      if (StringChecks.isNotEmpty(port)) {
         try {
            int portNumber = Integer.parseInt(port);
            if (!this.isValidProxy(host, portNumber)) {
               return false;
            } else {
               InetSocketAddress address = new InetSocketAddress(host, portNumber);
               CustomProxySelector.getInstance().setProxy(scheme, new Proxy(type, address));
               logInfo("PROXY Set " + type + " proxy (" + scheme + ") " + host + ":" + portNumber);
               return true;
            }
         } catch (NumberFormatException e) {
            return false;
         }
      } else {
         return false;
      }
   }

   static {
      // Static initializers run in source order, so this block runs after INSTANCE is built and
      // the constructor's proxies are already in the selector when it becomes the default.
      System.setProperty("java.net.useSystemProxies", "true");
      ProxySelector.setDefault(CustomProxySelector.getInstance());
      logInfo("PROXY Installed custom selector");
   }
}
