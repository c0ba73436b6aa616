package obtator.jutils;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jsetting.JtsSettings;

/**
 * Proxy selector combining explicitly set proxies, system proxies and a backoff list of proxies that failed to
 * connect. Explicit proxies can be added or removed at any time.
 */
public class CustomProxySelector extends ProxySelector {
	static {
		// Ask the default selector to use the system proxy settings.
		System.setProperty("java.net.useSystemProxies", "true");
	}

	private static final Logger logger = LogManager.getLogger(CustomProxySelector.class);

	/**
	 * Underlying system proxy selector that will be used.
	 */
	public static final ProxySelector systemSelector = ProxySelector.getDefault();

	/**
	 * The static block above runs before this field, so the system-proxy property is already set
	 * when the default selector is fetched on the line before.
	 */
	private static final CustomProxySelector INSTANCE = new CustomProxySelector();

	public static CustomProxySelector getInstance() {
		return INSTANCE;
	}

	//---------------------------------------------------------------------------------------------------------

	private final ConcurrentMap<String, Proxy> proxies = new ConcurrentHashMap<String, Proxy>();

	private final ConcurrentMap<String, CopyOnWriteArrayList<ProxyBackoff>> schemeEntries;

	//---------------------------------------------------------------------------------------------------------

	private CustomProxySelector() {
		this.schemeEntries = new ConcurrentHashMap<String, CopyOnWriteArrayList<ProxyBackoff>>();
		// INSTANCE is still null while this static field is being initialized, so only that first
		// construction passes; any later one throws.
		if (INSTANCE != null) {
			throw new AssertionError();
		}
	}

	/**
	 * Sets or resets a custom proxy for the given scheme.
	 * @param scheme URI scheme
	 * @param proxy Proxy object
	 */
	public void setProxy(String scheme, Proxy proxy) {
		this.proxies.put(scheme, proxy);
	}

	/**
	 * Removes a custom proxy for the given scheme.
	 * @param scheme URI scheme
	 */
	public void removeProxy(String scheme) {
		this.proxies.remove(scheme);
	}

	//---------------------------- Implementation of ProxySelector methods

	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		// A "socket" scheme is recorded as a SOCKS proxy; every other scheme is recorded as HTTP.
		Proxy.Type type = toProxyType(uri.getScheme());
		Proxy failedProxy = new Proxy(type, sa);
		addFailedProxy(this.schemeEntries, uri.getScheme(), failedProxy);
		logger.error("PROXY Failed to connect to {} via {}.", uri, failedProxy);
	}

	@Override
	public List<Proxy> select(URI uri) {
		List<Proxy> selected = new ArrayList<Proxy>();
		String scheme = uri.getScheme();
		// When this returns true, all steps below are skipped, and the result holds only the
		// direct connection.
		boolean useSystem = JtsSettings.useSystemProxies();

		// Explicit proxy first, then system proxies, then the proxies that failed before.
		if (!useSystem) {
			// First step: add any explicit proxy.
			Proxy set = this.proxies.get(scheme);
			if (set != null) {
				selected.add(set);
			}

			// Second step: add system proxies for HTTP and HTTPS.
			List<Proxy> systemProxies = null;
			List<ProxyBackoff> backoffs;
			boolean http = "http".equalsIgnoreCase(scheme);
			// Only http and https consult the system selector; other schemes get just the explicit
			// proxy.
			if (http || "https".equalsIgnoreCase(scheme)) {
				systemProxies = systemSelector.select(uri);

				// Add system proxies, which will be empty if no system-wide proxies exist.
				if (systemProxies != null) {
					for (Proxy systemProxy : systemProxies) {
						// Skip a system proxy equal to the explicit one, so it is not listed
						// twice.
						boolean contains = selected.contains(systemProxy);
						if (!contains) {
							selected.add(systemProxy);
						}
					}
				}

				// Load any stored proxies.
				backoffs = this.schemeEntries.get(scheme);
			} else {
				backoffs = this.schemeEntries.get(scheme);
			}

			// Apply the stored backoff entries.
			if (backoffs != null) {
				// Sort a copy, so the stored list keeps its order and can drop entries while this
				// loop runs.
				List<ProxyBackoff> sorted = new ArrayList<ProxyBackoff>(backoffs);
				Collections.sort(sorted, ProxyBackoff.ORDER);
				for (ProxyBackoff entry : sorted) {
					// Expired entries are removed from the stored list, so an old failure stops
					// affecting the order.
					boolean remove = entry.isExpired();
					if (remove) {
						backoffs.remove(entry);
						continue;
					}

					// Proxies whose delay has not elapsed are moved to the end of the selection.
					remove = entry.isDelayElapsed();
					if (remove) {
						continue;
					}

					// Moves the proxy to the end only if it was selected; a backoff for a proxy
					// not in this selection adds nothing.
					remove = selected.remove(entry.getProxy());
					if (remove) {
						selected.add(entry.getProxy());
					}
				}
			}
		}

		// The direct connection is always the last fallback, so the returned list is never empty.
		boolean direct = selected.contains(Proxy.NO_PROXY);
		if (!direct) {
			selected.add(Proxy.NO_PROXY);
		}

		logger.debug("PROXY selection for {}: {}.", uri, selected);
		return selected;
	}

	private static void addFailedProxy(ConcurrentMap<String, CopyOnWriteArrayList<ProxyBackoff>> map,
									   String scheme, Proxy proxy) {
		CopyOnWriteArrayList<ProxyBackoff> backoffs = new CopyOnWriteArrayList<ProxyBackoff>();
		// putIfAbsent keeps one list per scheme when failures are reported concurrently.
		CopyOnWriteArrayList<ProxyBackoff> existing = map.putIfAbsent(scheme, backoffs);
		if (existing != null) {
			backoffs = existing;
		}
		ProxyBackoff newProxy = new ProxyBackoff(proxy);
		// Iterating a copy-on-write list uses a snapshot, so removing inside the loop is allowed.
		// A repeated failure replaces its entry with next() and moves it to the end.
		for (ProxyBackoff proxyEntry : backoffs) {
			if (StringUtils.isEqual(proxyEntry.getProxy(), proxy)) {
				backoffs.remove(proxyEntry);
				newProxy = proxyEntry.next();
				break;
			}
		}

		backoffs.add(newProxy);
	}

	private static Proxy.Type toProxyType(String scheme) {
		return "socket".equalsIgnoreCase(scheme) ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
	}
}
