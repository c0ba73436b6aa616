/*
 * Works out which service region a client talks to and serves URL settings for that region.
 * getInstance hands out one shared registry before login and the server bridge's registry after
 * it. resolveRegion, called with a login, picks the region from the stored setting, then a
 * suggested name, then the login server's host, and falls back to the custom region. saveRegion
 * and storeRegion persist that choice. The override map holds URL settings whose %WEBSERVER%
 * placeholder is filled from the webserver entry. Almost every method branches on IbResourceUrl's
 * china mode, which narrows lookups and skips defaults.
 */
package obtator.trader.common.url;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerBridge;
import obtator.iserver.ServerBridgeFactory;
import obtator.jclient.login.ConManSettings;
import obtator.jclient.login.LoginSession;
import obtator.jconnection.ApiConnection;
import obtator.jconnection.ConnectionParams;
import obtator.jsetting.JtsSettings;
import obtator.jutils.SLogging;
import obtator.jutils.StringUtils;
import obtator.jutils.ProgramUtils;

public class UrlRegistry {

    private static final Logger logger = LogManager.getLogger(UrlRegistry.class);

    /**
     * Settings key of the webserver entry; getSetting substitutes that entry's value into every
     * other setting.
     */
    public static final String WEBSERVER_REGION_KEY = "region_webserver";

    private static final String WEBSERVER_PLACEHOLDER = "%WEBSERVER%";
    private static final String DAM_REGION_KEY = "region_dam";

    public static boolean enabled = false;

    private static UrlRegistry instance;

    /**
     * Set at most once outside china mode (see setLogin); read for the login-supplied DAM host and
     * for region resolution.
     */
    private LoginSession login;

    /**
     * Starts as AMERICA until resolveRegion runs; CUSTOM means no known region was found.
     */
    protected Region region = Region.AMERICA;

    /**
     * Non-null only when resolveRegion matched a region by stored or suggested name; a match by
     * peer host clears it.
     */
    protected Region internalRegion;
    
    /**
     * Stays true until getDamHost first sees a login-supplied host, so the custom host is logged
     * only once.
     */
    private boolean defaultDamHost = true;

    /**
     * Order matters: peer and name matching return the first hit, and in china mode only the first
     * entry, AMERICA, is looked at.
     */
    private final List<Region> regions = new ArrayList<>();
    
    /**
     * Each get and put goes through the synchronized wrapper, so setSetting and getSetting may be
     * called from different threads.
     */
    private final Map<String, String> overrides = Collections.synchronizedMap(new DefaultUrlSettings(this));

    /**
     * Outside china mode and before login, this lazily builds one shared registry with
     * double-checked locking on Region.class. Once logged in, or in china mode, it returns the
     * bridge's own registry, so callers may get different objects before and after login.
     */
    public static UrlRegistry getInstance() {
        final boolean chinaMode = IbResourceUrl.isChinaMode();
        ServerBridge conn = ServerBridgeFactory.getBridge();
        if (!chinaMode) {
            if (!conn.isLoggedIn()) {
                if (instance == null) {
                    synchronized (Region.class) {
                        if (instance == null) {
                            instance = new UrlRegistry();
                        }
                    }
                }
                return instance;
            }
            conn = ServerBridgeFactory.getBridge();
        }
        return conn.getUrlConfig();
    }

    /**
     * Replaces the shared pre-login registry; later getInstance calls before login return this
     * object.
     */
    public static void setInstance(UrlRegistry urlConfig) {
        instance = urlConfig;
    }

    public Region getRegion() {
        return region;
    }

    public LoginSession getLogin() {
        return login;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /**
     * Outside china mode a second login is refused with a warning and the first one is kept; in
     * china mode the login is always replaced.
     */
    public void setLogin(LoginSession login) {
        if (IbResourceUrl.isNotChina()) {
            if (getLogin() != null) {
                logger.warn("Error", new SLogging.Warning("Region is already set"));
                return;
            }
        }
        this.login = login;
    }

    public UrlRegistry() {
        final boolean standardMode = IbResourceUrl.isNotChina();
        regions.add(Region.AMERICA);
        regions.add(Region.EUROPE);
        regions.add(Region.ASIA);
        regions.add(Region.CHINA);
        regions.add(Region.INTERNAL);
        regions.add(Region.INTERNAL_ASIA);
        regions.add(Region.DEVELOPMENT_TALLINN);
        regions.add(Region.SATELLITE);
        if (!standardMode) {
            StringUtils.checkArray(new String[1]);
        }
    }

    /**
     * True for any region other than CUSTOM, including null.
     */
    public boolean isRegionSet() {
        return !(region == Region.CUSTOM);
    }

    /**
     * Internal users, or sessions whose peer is internal, get only internal regions; everyone
     * else, including when no login is set, gets only external ones. The current region and then
     * the region matched by the login's server host are appended if missing. China mode always
     * yields an empty list.
     */
    public List<Region> getCandidateRegions() {
        if (IbResourceUrl.isNotChina()) {
            final List<Region> candidates = new ArrayList<>();
            for (final Region r : regions) {
                boolean matchesLoginData = getLogin() != null;
                if (matchesLoginData) {
                    matchesLoginData = getLogin().isInternalUser() || getLogin().isPeerInternal();
                }
                matchesLoginData = matchesLoginData ? r.isInternal() : !r.isInternal();
                if (matchesLoginData) {
                    candidates.add(r);
                }
            }
            // try the current region if it wasn't added already
            if (region != null && !candidates.contains(region)) {
                candidates.add(region);
            }
            // try and add internal/external depending on the server we're talking to
            final Region regionForPeer = getLogin() != null ? findRegionForPeer(peerOf(getLogin())) : null;
            if ((regionForPeer != null) && !candidates.contains(regionForPeer)) {
                candidates.add(regionForPeer);
            }
    
            return candidates;
        }
        return new ArrayList<>();
    }

    public boolean hasInternalRegion() {
        return (internalRegion != null);
    }

    /**
     * Outside china mode the steps are: the stored region name, else the suggested name. For an
     * internal user whose name resolves to INTERNAL and whose server host equals
     * INTERNAL_TALLINN's, the peer match refines it. With no name match, the server host decides,
     * and with no host match the region is CUSTOM. In china mode the region always ends as CUSTOM.
     */
    public void resolveRegion(final LoginSession login, final String suggestedRegionName) {
        final boolean chinaMode = IbResourceUrl.isChinaMode();
        setLogin(login);

        final String regionName = loadStoredRegionName();
        Region refRegionName = null;
        refRegionName = findRegionByName(regionName);
        logger.debug("Region: from ini {} -> {}", regionName, refRegionName);
        if (!chinaMode) {
            if (refRegionName == null) {
                refRegionName = findRegionByName(suggestedRegionName);
                logger.debug("Region: suggested {} -> {}", suggestedRegionName, refRegionName);
            }
        }
        if (!chinaMode && refRegionName != null) {
            if (login.isInternalUser() && StringUtils.isEqual(refRegionName.getCode(), Region.INTERNAL.getCode())) {
                boolean found = StringUtils.isEqual(Region.INTERNAL_TALLINN.getHost(), peerOf(login).getHost());
                if (found) {
                    refRegionName = findRegionForPeer(peerOf(login));

                    logger.debug("Region: refine 'int' by peer {} -> {}", peerOf(login).getHostPort(), refRegionName);
                }
            }

            // A name-based result is recorded as the internal region as well, which
            // hasInternalRegion reports.
            internalRegion = refRegionName;
            region = internalRegion;
        } else {
            if (!chinaMode) {
                internalRegion = null;
                refRegionName = findRegionForPeer(peerOf(login));
            }
            if (refRegionName != null) {
                region = refRegionName;
                logger.debug("Region: by peer {} -> {}", peerOf(login).getHostPort(), refRegionName);
                if (chinaMode) {
                    region = Region.CUSTOM;
                }
            } else {
                region = Region.CUSTOM;
            }
        }
        logger.info("Region: {}", region);

        // Writes back the china-mode flag read at the start of the call unless a host override is
        // present.
        if (StringUtils.getOverrideHost() == null) {
            IbResourceUrl.setChinaMode(chinaMode);
        }
    }

    /** The server the session logs in to. */
    private static ConnectionParams peerOf(final LoginSession login) {
        final ConManSettings config = login.getConfig();
        return config == null ? null : new ConnectionParams(config.getHost(), config.getPort());
    }

    private String getWebserverUrl() {
        final String webserver = overrides.get(WEBSERVER_REGION_KEY);
        return webserver;
    }

    /**
     * Matches against this registry's own region list, in its order.
     */
    protected Region findRegionForPeer(final ConnectionParams peer) {
    	return matchPeerRegion(peer, regions);
    }

	/**
	 * Outside china mode a null peer or empty host gives null, and the peer is normalized before
	 * matching. The host is lower-cased and trimmed. The first region whose host matches wins if
	 * its port equals the peer's or the host is not in SPECIAL_HOSTS. For example, a special host
	 * on a different port skips to the next region.
	 */
	public static Region matchPeerRegion(final ConnectionParams peer, final Iterable<Region> regions) {
		final boolean chinaMode = IbResourceUrl.isChinaMode();
        ConnectionParams resolvedPeer = peer;
        if (!chinaMode) {
            if (peer == null) {
                return null;
            }
            if (StringUtils.isEmpty(peer.getHost())) {
                return null;
            }
            resolvedPeer = ApiConnection.normalizeParams(peer, false);
        }
        final String peerHost = resolvedPeer.getHost().toLowerCase().trim();
        for (final Region r : regions) {
            final int match = r.matchesHost(peerHost) ? 1 : 0;
            if (chinaMode) {
                // only the first region is checked, its match flag against the port
                if (match == resolvedPeer.getPort() || !Region.SPECIAL_HOSTS.contains(peerHost)) {
                    return r;
                }
                return null;
            }
            if (match != 0) {
                if (r.getPort() == resolvedPeer.getPort() || !Region.SPECIAL_HOSTS.contains(peerHost)) {
                    return r;
                }
            }
        }

        return null;
	}

    protected Region findRegionByName(final String regionName) {
    	return matchRegionName(regionName, regions);
    }

	/**
	 * Codes are compared exactly against the list in order. CUSTOM's code is accepted even though
	 * CUSTOM is not in the list, and an empty name always gives null.
	 */
	public static Region matchRegionName(final String regionName, final Iterable<Region> regions) {
		final boolean chinaMode = IbResourceUrl.isChinaMode();
		if (StringUtils.isEmpty(regionName)) {
            return null;
        }
        final Iterator<Region> iterator = regions.iterator();
        if (chinaMode && iterator.hasNext()) {
            // only the first region is compared; a match yields the custom region
            return StringUtils.isEqual(regionName, iterator.next().getCode()) ? Region.CUSTOM : null;
        }
        while (iterator.hasNext()) {
            final Region region = iterator.next();
            if (StringUtils.isEqual(regionName, region.getCode())) {
                return region;
            }
        }
        if (StringUtils.isEqual(regionName, Region.CUSTOM.getCode())) {
            return Region.CUSTOM;
        }
        return null;
	}

    /**
     * Persists the current region's code through storeRegion.
     */
    public void saveRegion() {
        storeRegion(region);
    }

    /**
     * Outside china mode a missing or unknown stored name falls back to the current region; in
     * china mode the name lookup result, CUSTOM or null, is returned as is.
     */
    public Region resolveStoredRegion() {
        final String storedRegion = loadStoredRegionName();
        final boolean chinaMode = IbResourceUrl.isChinaMode();
        final Region storedRegionObj = findRegionByName(storedRegion);
        if (chinaMode) {
            return storedRegionObj;
        }
        return storedRegionObj != null ? storedRegionObj : region;
    }

    /**
     * Returns null both when the setting is absent and when reading it throws; the exception is
     * only logged at info level.
     */
    private String loadStoredRegionName() {
        try {
            final JtsSettings settings = new JtsSettings();
            if (!settings.hasSetting(JtsSettings.getKey())) {
                return null;
            }
            return settings.readSetting(JtsSettings.getKey());
        } catch (final Exception e) {
            logger.info("Exception: {}", e, e);
        }
        return null;
    }

    /**
     * In china mode the code is always written; otherwise the write is skipped silently when
     * settings are not writable.
     */
    public void storeRegion(final Region region) {
        final boolean chinaMode = IbResourceUrl.isChinaMode();
        if (chinaMode) {
            JtsSettings.writeSetting(JtsSettings.getKey(), region.getCode());
        }
        if (!chinaMode) {
            if (!JtsSettings.isWritable()) {
                return;
            }
            JtsSettings.writeSetting(JtsSettings.getKey(), region.getCode());
        }
    }

    /**
     * The login's SsoRegionDamHost property takes precedence. Outside china mode a missing or
     * blank value falls back to getDefaultDamHost, and a real value is logged once.
     */
    public String getDamHost() {
        String host = null;
        if (IbResourceUrl.isChinaMode()) {
            host = this.login.getProperty("SsoRegionDamHost");
        } else {
            if (this.login != null) {
                host = this.login.getProperty("SsoRegionDamHost");
            }
        }

        if (!IbResourceUrl.isChinaMode()) {
            if (!StringUtils.hasText(host)) {
                host = this.getDefaultDamHost();
    
                return host;
            }
            if (defaultDamHost) {
                logger.info("Using custom DAM host {}", host);
                defaultDamHost = false;
            }
        }
        return host;
    }

    /**
     * Reads the region_dam override with webserver substitution; outside china mode only a null
     * result, not an empty one, is replaced by the built-in host.
     */
    public String getDefaultDamHost() {
        String host = this.getSetting(DAM_REGION_KEY);
        if (IbResourceUrl.isNotChina()) {
            if (host == null) {
                host = "api.brokerweb.example";
            }
        }
        return host;
    }

    public String getSetting(final String regionKey) {
        final String result = overrides.get(regionKey);
        final String webserver = getWebserverUrl();

        return substituteWebserver(result, webserver);
    }

	/**
	 * Outside china mode the first placeholder is replaced only when both strings have text;
	 * otherwise result comes back unchanged. In china mode the webserver value is returned instead
	 * of result.
	 */
	public static String substituteWebserver(final String result, final String webserver) {
		if (!IbResourceUrl.isChinaMode()) {
            if (!StringUtils.hasText(webserver)) {
                return result;
            }

            if (!StringUtils.hasText(result)) {
                return result;
            }
            return result.replaceFirst(WEBSERVER_PLACEHOLDER, webserver);
        }

        return webserver;
	}

    private static String nvl(final String s) {
        return StringUtils.nullToEmpty(s).trim();
    }

    /**
     * Stored in the override map; getSetting reads it back with webserver substitution, and a
     * webserver-key entry affects every later lookup.
     */
    public void setSetting(final String key, final String value) {
        overrides.put(key, value);
    }

    /**
     * Compares against the region of whichever registry getInstance currently returns; outside
     * china mode a null region is never current.
     */
    public static boolean isCurrentRegion(final Region region) {
        if (!IbResourceUrl.isNotChina()) {
            final Region myRegion = getInstance().getRegion();
            return region.equals(myRegion);
        }
        if (region == null) {
            return false;
        }
        final Region myRegion = getInstance().getRegion();
        return region.equals(myRegion);
    }

    /**
     * In china mode the host is returned without checks. Otherwise null params give null, and a
     * blank host, null mode or any mode other than RELEASE and BETA returns the host unchanged. In
     * those two modes known hosts, matched case-insensitively, map to fixed addresses, and unknown
     * ones are logged as errors unless in debug mode and then returned as given.
     */
    public static String getIpForHost(final ConnectionParams params, final CookbookMode mode) {
        if (IbResourceUrl.isChinaMode()) {
            return params.getHost();
        }
        if (params == null) {
            return null;
        }
        if (StringUtils.isBlank(params.getHost()) || (mode == null)) {
            return params.getHost();
        }
        switch (mode) {
        case RELEASE:
        case BETA: {
            switch (params.getHost().toLowerCase()) {
            case "ndc1.trading.example":
            case "desk.trading.example":
            case "cdc1-hb1.trading.example":
                return "203.0.113.10";
            case "ndc1-hb1.trading.example":
            case "gdc1-hb1.trading.example":
            case "desk_hb1.trading.example":
            case "zdc1-hb1.trading.example":
            case "cdc1.trading.example":
            case "hdc1-hb1.trading.example":
                return "203.0.113.11";
            case "zdc1.trading.example":
                return "203.0.113.12";
            case "hdc1.trading.example":
                return "203.0.113.13";
            case "mcgw1.trading-cn.example":
                return "203.0.113.14";
            case "mcgw1-hb1.trading-cn.example":
                return "203.0.113.15";
            case "mcgw1-hb2.trading-cn.example":
                return "203.0.113.16";

            case "download.broker.example":
            case "download2.broker.example":
                return "203.0.113.17";
            case "misc.broker.example":
            case "wit1.broker.example":
                return "203.0.113.18";
            case "www.broker.example":
            case "broker.example":
            case "www.brokerweb.example":
            case "brokerweb.example":
                return "203.0.113.19";
            case "www.clientportal.example":
            case "clientportal.example":
                return "203.0.113.20";
            case "risk.broker.example":
                return "203.0.113.21";
            case "s3.amazonaws.com":
                return "52.217.132.64";
            default:
                break;
            }
            if (!ProgramUtils.isDebugMode()) {
                logger.error("missing ip for [{}]", params.getHost().toLowerCase());
            }
            // fall back
            return params.getHost();
        }
        default:
            return params.getHost();
        }
    }


}
