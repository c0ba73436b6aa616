/*
 * Static startup helpers that a launcher calls to prepare a login session: log the runtime
 * environment, open log paths and directories, then resolve the connection peer, local port,
 * settings directory, browsers, logon credentials, time zone and locale. Inputs come from
 * command-line Properties and JtsSettings ini values, and results are either returned or pushed
 * into the LoginSession. The class keeps no mutable fields of its own. Its shared effects land in
 * JVM-wide state (default TimeZone, the thread's name and context class loader, URLConnection
 * defaults) and in singletons such as ProxyConfig and LocaleManager. Where several sources exist,
 * a non-empty ini value generally overrides the command line.
 */
package obtator.jclient.login;

import feature.search.recorder.JtsMultiLookAndFeel;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import obtator.jclient.login.LoginHelper;
import jutils.ExceptionHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.ProxyConfig;
import obtator.jconnection.MessageLog;
import obtator.jsetting.LogonSettings;
import obtator.jsetting.JtsSettings;
import obtator.jsetting.SettingEntry;
import obtator.jutils.FileUtils;
import obtator.jutils.TimeZoneUtils;
import obtator.jutils.ServerTimeCalendar;
import obtator.jutils.OvernightManager;
import obtator.jutils.StringUtils;
import obtator.jutils.ProgramUtils;
import obtator.jutils.SecurePassword;

public class LaunchSupport {

	private static final Logger logger = LogManager.getLogger(LaunchSupport.class);

	private static final byte[] restartSeedBytes = "restart_seed_encryption".getBytes();

	private static final String TRUE_STRING = "true";
	private static final String ONE_STRING = "1";
	/**
	 * Separates the primary and secondary user dirnames in the string returned by
	 * LoginHelper.getUserDirnames.
	 */
	private static final String LOGON_SEPARATOR = ";";

	protected static final String REGION_KEY = "region";
	private static final String HOST_KEY = "host";
	private static final String RMT_PORT_KEY = "rmtport";
	private static final String USERNAME_KEY = "username";
	private static final String PASSWORD_KEY = "password";
	public static final String RESTART_OPTION = "restart";
	private static final String LCL_PORT_KEY = "lclport";
	public static final String PARAM_KEY = "param";
	public static final String PARAM1_KEY = "param1";
	public static final String PARAM2_KEY = "param2";

	/**
	 * The file is removed from the temp directory each time configureSession runs.
	 */
	public static final String FOCUS_DEBUG_FILE = "focusAndSnappingDebugEnabled.txt";

	/**
	 * 48 * 60 * 60 * 1000 = 172,800,000 ms, which is still inside int range, so the product does
	 * not overflow.
	 */
	private static final int TWO_DAYS_MILLIS = 48 * 60 * 60 * 1000;

	/**
	 * Returns whether the file exists; when it does, its modification time is also set to two days
	 * before now as a side effect, and a missing file is left untouched.
	 */
	public static boolean isFileStale(String fileName) {
		boolean fileExits = FileUtils.exists(fileName);
		if (fileExits) {
			long twoDaysAgo = System.currentTimeMillis() - TWO_DAYS_MILLIS;
			FileUtils.setLastModified(fileName, twoDaysAgo);
		}
		return fileExits;
	}

	/**
	 * Timestamp and time zone logging are wrapped so that a failure there still lets the JVM and
	 * OS lines below be written; session flags are logged only when they are true.
	 */
	public static void logStartupSettings(LoginSession session) {
		try {
			logger.info("Started on {}", new ServerTimeCalendar().getTimeString());
			logDefaultTimeZone();
		} catch (Exception e) {
			logger.catching(e);
		}
		logger.info("java version = {}", System.getProperty("java.version"));
		logger.info("sun.arch.data.model = {}", System.getProperty("sun.arch.data.model"));
		logger.info("os = {}", System.getProperty("os.name"));
		logger.info("os version = {}", System.getProperty("os.version"));
		logOsArchitecture();
		logger.info("runtime = {}", System.getProperty("java.runtime.name"));
		logger.info("vendor = {}", System.getProperty("java.vm.vendor"));
		logger.info("vm name = {}", System.getProperty("java.vm.name"));
		logger.info("username = '{}'", getUserName());

		if (session.isInternal())
			logger.info("internal={}", session.isInternal());
		if (session.isDebug())
			logger.info("debug={}", session.isDebug());
		if (session.isHmdsDebug())
			logger.info("hmdsDebug={}", session.isHmdsDebug());
		if (session.isLogPositionDetails())
			logger.info("logPositionDetails={}", session.isLogPositionDetails());
		if (session.isOutOfBandDebug())
			logger.info("outOfBandDebug={}", session.isOutOfBandDebug());
	}

	private static final String ARCH_ENV_KEY = "PROCESSOR_ARCHITECTURE";
	private static final String WOW64_ARCH_ENV_KEY = "PROCESSOR_ARCHITEW6432";
	private static final String BITS_64 = "64";
	private static final String BITS_32 = "32";

	/**
	 * The 64-bit verdict comes from either environment variable ending in "64", e.g. "AMD64" gives
	 * 64, and so does "x86" paired with a second variable of "AMD64". When neither variable is set
	 * or matches, 32 is reported.
	 */
	private static void logOsArchitecture() {
		String processorArchitecture = System.getenv(ARCH_ENV_KEY);
		String processorArchitecture6432 = System.getenv(WOW64_ARCH_ENV_KEY);
		final String architecture;
		if (processorArchitecture != null && processorArchitecture.endsWith(BITS_64)) {
			architecture = BITS_64;
		} else if (processorArchitecture6432 != null && processorArchitecture6432.endsWith(BITS_64)) {
			architecture = BITS_64;
		} else {
			architecture = BITS_32;
		}

		logger.info("os architecture = {}", architecture);
	}

	/**
	 * Always renders London wall-clock time whatever the JVM default zone is, in the shape
	 * "yyyyMMdd-HH:mm:ss Europe/London"; a null date throws from toInstant.
	 */
	public static String formatTimestamp(Date date) {
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMdd-HH:mm:ss");
		Instant instant = date.toInstant();
		ZoneId zoneId = ZoneId.of("Europe/London");
		ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(instant, zoneId);
		return dtf.format(zonedDateTime) + " " + zoneId;
	}

	public static void logDefaultTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		logger.info("Default timezone:{} name:{} dst:{}", tz.getID(), tz.getDisplayName(), tz.getDSTSavings());
	}

	public static void logDiagnostics() {
		logger.info(obtator.jfix.FixInfo.describe());
	}

	/**
	 * On a fresh start the creation time is logged before the banner; on a restart only the banner
	 * is written.
	 */
	public static void logRestartBanner(String restartName, boolean isRestart) {
		if (!isRestart) {
			logCreatedOn();
		}
		logger.info("------------------------------- {} RESTART --------------------------------", restartName);
	}

	public static void logCreatedOn() {
		logger.info("Created on: {}", OvernightManager.getCreationTime());
	}

	/**
	 * Same as configureSession with a null log level.
	 */
	public static void setupSession(String tempDir) {
		configureSession(tempDir, null);
	}

	/**
	 * The message log and both writer path sets are set up with the same directory and level
	 * before the focus-debug file is deleted from that directory.
	 */
	public static void configureSession(String tempDir, String logLevel) {
		MessageLog.open(tempDir, logLevel);
		obtator.jconnection.service.BaseLogWriter.setupPaths(tempDir, logLevel);
		obtator.jconnection.service.BaseLogWriter.setupSsoPaths(tempDir, logLevel);
		deleteFocusDebugFile(tempDir);
	}

	/**
	 * The directory is created first, and the same path then becomes both the session's settings
	 * dir and its dirname.
	 */
	public static void applyDirectory(LoginSession session, String dirname) {
		FileUtils.createDirectory(dirname);
		session.setSettingsDir(dirname);
		session.setDirname(dirname);
	}

	/**
	 * Precedence is the LoginHelper root dir, then the argument, then a platform default: "\Jts"
	 * under the current drive root on Windows, or Jts in the user's home elsewhere. A relative
	 * result is made absolute against the working directory.
	 */
	public static String resolveJtsDir(String jtsDir) {
		Path rootPath = null;

		String macroPath = LoginHelper.getRootDir();
		if (StringUtils.isNotEmpty(macroPath)) {
			rootPath = Paths.get(macroPath);
		} else if (StringUtils.isNotEmpty(jtsDir)) {
			rootPath = Paths.get(jtsDir);
		} else {
			if (StringUtils.isWindows())
				rootPath = Paths.get("\\").resolve("Jts");
			else
				rootPath = Paths.get(System.getProperty("user.home"), "Jts");
		}

		// convert to absolute path
		Path absolutePath = rootPath.toAbsolutePath();

		return absolutePath.toString();
	}

	/**
	 * Only GUI mode reads the SOCKS entries, taken as index 0 host, 1 port and 2 enabled flag.
	 * With the flag set, the method returns right after recording it on the session. Otherwise the
	 * host and port reach ProxyConfig only when they differ from what it already holds.
	 */
	public static void applyConnectionSettings(LoginSession session, JtsSettings settings, boolean isGuiMode) {
		ProxyConfig.getInstance();

		if (isGuiMode) {
			SettingEntry[] proxyInfo = settings.getSocksSettings();
			// socks
			String socksHost = proxyInfo[0].getString();
			int socksPort = proxyInfo[1].getInt();
			boolean socksProxy = proxyInfo[2].getBoolean();
			session.setSocksProxy(socksProxy);
			if (socksProxy)
				return;
			if (ProxyConfig.getInstance().isDifferent(socksHost, socksPort))
				ProxyConfig.getInstance().apply(socksHost, socksPort);
		}
	}

	/**
	 * Installs the exception handler first so later startup steps are covered, names the current
	 * thread after the title, and reinitialises the UI manager. The URLConnection default is set
	 * last inside its own try, so an exception there is only logged.
	 */
	public static void initializeApp(String title) {
		ExceptionHandler.install();
		Thread.currentThread().setName(title);
		JtsMultiLookAndFeel.reinitUiManager();

		try {
			URLConnection.setDefaultAllowUserInteraction(false);
		} catch (Exception e) {
			logger.catching(e);
		}
	}

	/**
	 * Reads a property whose value can be "1" or "true", ignoring the case. If
	 * the key is not found or the value is something else, false is returned.
	 *
	 * @param params the parameters
	 * @param key    key to test
	 *
	 * @return true, if the parameter value is "1" or "true"
	 */
	public static boolean getBooleanProperty(Properties params, String key) {
		String temp = params.getProperty(key);

		// Examples: "1" and "TRUE" give true; "yes", "0" and a missing key give false, since
		// equalsIgnoreCase returns false for null.
		if (ONE_STRING.equals(temp)) {
			return true;
		} else {
			return TRUE_STRING.equalsIgnoreCase(temp);
		}
	}

	/**
	 * Worked case: with host and rmtport on the command line, an empty param2 and no ini address,
	 * the command-line peer is returned. The port is parsed even when a later source replaces that
	 * peer.
	 */
	public static ConManSettings createConnectionSettings(LoginSession session, Properties params, JtsSettings settings) {
		// ConManSettings is created and initialized with command line parameters found
		// in "params"
		ConManSettings rmtPeer = new ConManSettings(params.getProperty(HOST_KEY),
				ConManSettings.parsePort(params.getProperty(RMT_PORT_KEY), "rmtport option"));

		// parameter2 replaces the command line address when it is not empty
		final ConManSettings parameter2Peer = new ConManSettings(params.getProperty(PARAM2_KEY));
		if (!parameter2Peer.isPeerEmpty())
			rmtPeer = parameter2Peer;

		// the address from Jts.ini replaces both when it is not empty
		final ConManSettings settingsPeer = new ConManSettings(settings);
		if (!settingsPeer.isPeerEmpty()) {
			rmtPeer = settingsPeer;
			logger.info("AB-DEBUG: ConManSettings' PEER address is initialized as {} from Jts.ini file: {}",
					rmtPeer.getPeer(), JtsSettings.getIniFileName());
		}

		return rmtPeer;
	}

	/**
	 * A non-empty ini SettingsDir yields a one-element array that is also marked active; otherwise
	 * the argument forms the single entry without that call.
	 */
	public static void applySettingsDir(LoginSession session, String settingsDir, JtsSettings settings) {
		final String settingsDirPath = settings.getString("Communication", "SettingsDir");
		final SettingsDirs[] dirs ;
		if (StringUtils.isNotEmpty(settingsDirPath) ) {
			SettingsDirs settingsDirs = new SettingsDirs(settingsDirPath);
			dirs = new  SettingsDirs[] {
					settingsDirs } ;
			SettingsDirs.setActive(dirs, settingsDirs);
		} else {
			dirs = new  SettingsDirs[] {
					new SettingsDirs(settingsDir) } ;
		}
		session.setSettingsDirs(dirs);
		// This test checks for null, not emptiness, so an empty ini value is what gets logged and
		// stored here, while the array above was built from the argument.
		String finalDir = (settingsDirPath != null) ? settingsDirPath : settingsDir;
		logger.info("settings dir: '{}'", finalDir);
		session.setSettingsDir(finalDir);
	}

	/**
	 * The PATH scan runs only in GUI mode on Linux when no linux_browser is configured. The first
	 * firefox found ends the scan, and a netscape hit is kept, with later ones overwriting earlier
	 * ones. Example: with PATH "/a:/b", where /a holds netscape and /b holds firefox, the firefox
	 * path is used.
	 */
	public static void configureBrowser(LoginSession session, JtsSettings settings, boolean gui) {

		String linuxBrowser = settings.getString("browser", "linux_browser");
		String winBrowser = settings.getString("browser", "win_browser");
		String macBrowser = settings.getString("browser", "mac_browser");

		String firefoxBrowser = null;
		String netscapeBrowser = null;

		// check if each path has firefox/netscape in it.
		if (gui && StringUtils.isLinux() && StringUtils.isEmpty(linuxBrowser)) {
			String pathV = System.getenv("PATH");

			String delim = System.getProperty("path.separator");
			StringTokenizer st = new StringTokenizer(pathV, delim);

			while (st.hasMoreTokens()) {
				pathV = st.nextToken();
				HostFlag hostFlag = findBrowser(new File(pathV), null);
				if (hostFlag == null)
					continue;
				if (hostFlag.isFirefox()) {
					firefoxBrowser = hostFlag.getPath();
					break;
				} else {
					netscapeBrowser = hostFlag.getPath();
				}
			}

			// try netscape if no firefox
			if (StringUtils.isNotEmpty(firefoxBrowser))
				linuxBrowser = firefoxBrowser;
			else if (StringUtils.isNotEmpty(netscapeBrowser))
				linuxBrowser = netscapeBrowser;
		}

		// browser executables per platform
		Map<String, String> map = new HashMap<>();
		map.put("linux_browser", linuxBrowser);
		map.put("win_browser", winBrowser);
		map.put("mac_browser", macBrowser);

		session.setBrowsers(map);
	}

	/**
	 * Depth-first search by absolute-path suffix, so a directory named firefox is descended into
	 * rather than matched. Inside a directory, only a firefox hit is returned; any other child
	 * result is dropped, and the incoming hitFlag comes back.
	 */
	private static HostFlag findBrowser(File folder, HostFlag hitFlag) {

		if (hitFlag != null && hitFlag.isFirefox()) {
			return hitFlag;
		}

		if (folder.isDirectory()) {
			// folder contains files, so recursively check each of them.
			File[] children = folder.listFiles();
			if (children != null) {
				for (File child : children) {
					HostFlag localFlag = findBrowser(child, hitFlag);
					if (localFlag != null && localFlag.isFirefox()) {
						return localFlag;
					}
				}
			}
		} else {
			if (folder.getAbsolutePath().endsWith("/firefox")) {
				return new HostFlag(folder.getAbsolutePath(), true);
			} else if (folder.getAbsolutePath().endsWith("/netscape")) {
				return new HostFlag(folder.getAbsolutePath(), false);
			}
		}

		return hitFlag;
	}

	/**
	 * The primary user always comes first in the list and is never null, because createLogonUser
	 * always builds one for the primary.
	 */
	public static UserCredentials getLogonUser(JtsSettings settings, Properties inputParams) {
		List<UserCredentials> users = getLogonUsers(settings, inputParams);
		return users.get(0);
	}

	/**
	 * With a separator, only the first two pieces are used, e.g. "a;b;c" yields users for "a"
	 * (primary) and "b" (secondary).
	 */
	public static List<UserCredentials> getLogonUsers(JtsSettings settings, Properties inputParams) {
		List<UserCredentials> users = new ArrayList<>();

		String str = LoginHelper.getUserDirnames();
		if (str.contains(LOGON_SEPARATOR)) {
			String[] split = str.split(LOGON_SEPARATOR);

			users.add(createLogonUser(settings, inputParams, split[0], true));
			users.add(createLogonUser(settings, inputParams, split[1], false));
		} else {
			users.add(createLogonUser(settings, inputParams, str, true));
		}
		return users;
	}

	/**
	 * A secondary user gets credentials only from a successful auto-restart restore and is null
	 * otherwise. A primary user falls back to parameters, or to the stored logon.
	 */
	private static UserCredentials createLogonUser(JtsSettings settings, Properties inputParams,
			String userDirname, boolean isPrimary) {
		UserCredentials userCredentials = null;

		boolean autoRestart = obtator.autorestart.AutoRestartManager.isRestartAllowed();

		if (autoRestart) {
			logger.info("Running in auto-restart mode: restoring session token and session ID [userDirname={}]...",
					userDirname);

			try {
				// The descriptor is deleted immediately after it is read, so it can be restored
				// only once. If reading fails, every stored descriptor is removed and the primary
				// path below takes over.
				obtator.autorestart.AutoRestartDescriptor credentials = obtator.autorestart.AutoRestartManager.readForUser(userDirname);
				obtator.autorestart.AutoRestartManager.deleteForUser(userDirname);

				userCredentials = new UserCredentials(credentials.getUserName(), SecurePassword.empty()); // password is not available in
																							// auto-restart mode
				userCredentials.setSessionToken(credentials.getSessionToken());
				// The log-in reads the restored token from the authentication store.
				if (credentials.getSessionToken() != null)
					obtator.jauthentication.AuthenticationHandler.setSessionToken(credentials.getSessionToken());
				userCredentials.setSessionId(credentials.getSessionId());
				userCredentials.setAccountCode(credentials.getLoginName());
				// Restored credentials carry no password, only the token, session ID, login name
				// and paper-mode option; LogonSettings is then restored from the same descriptor.
				userCredentials.setOption(Boolean.valueOf(credentials.isPaperMode()));

				LogonSettings.getSettings().restore(credentials);
			} catch (IOException ioe) {
				logger.catching(ioe);
				obtator.autorestart.AutoRestartManager.deleteAll();
			}
		}

		if (userCredentials != null || !isPrimary)
			return userCredentials;

		// username and password come from the parameters; the stored logon is used only
		// when both are empty and Num Lock and Scroll Lock are on
		String userName = inputParams.getProperty(USERNAME_KEY);
		String password = inputParams.getProperty(PASSWORD_KEY);

		String settingsUserName = settings.getString("Logon", "uname");

		// Both parameters must be empty and both lock keys on; supplying only one of username or
		// password keeps the parameters as given.
		if (StringUtils.isEmpty(userName) && StringUtils.isEmpty(password) && isNumLockAndScrollLockOn()) {
			userName = settingsUserName;
			password = settings.getString("Logon", "pword");
		}

		final SecurePassword pass;
		// A missing password becomes an empty SecurePassword, so UserCredentials never receives a
		// null password here.
		if (password != null)
			pass = SecurePassword.of(password.toCharArray());
		else
			pass = SecurePassword.empty();

		userCredentials = new UserCredentials(userName, pass);
		return userCredentials;
	}

	private static void deleteFocusDebugFile(String dirname) {
		// When no path can be built for the directory, nothing is deleted.
		String filePath = ProgramUtils.getFilePath(dirname, FOCUS_DEBUG_FILE);
		if (filePath == null)
			return;
		if (FileUtils.exists(filePath))
			FileUtils.delete(filePath);
	}

	private static boolean isNumLockAndScrollLockOn() {
		boolean lockKeysOn = false;
		try {
			// Toolkit can throw when lock-key state is unsupported or the environment is headless;
			// that is caught, and the result stays false.
			lockKeysOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_NUM_LOCK)
					&& Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_SCROLL_LOCK);
		} catch (Exception e) {
			logger.catching(e);
		}
		return lockKeysOn;
	}

	/**
	 * The ini Communication/LocalPort value wins; the lclport parameter is used only as the
	 * default, though it is always parsed.
	 */
	public static int getLocalPort(Properties params, JtsSettings settings) {
		return settings.getIntOrDefault("Communication", "LocalPort",
				ConManSettings.parsePort(params.getProperty(LCL_PORT_KEY), "lclport option"));
	}

	public static void applyRegionalSettings(LoginSession session, boolean isGuiMode, JtsSettings settings,
			Properties params) {
		// The logon time zone is applied before region and locale work, in GUI mode only.
		if (isGuiMode) {
			applyLogonTimeZone(settings);
		}
		obtator.trader.common.url.UrlRegistry.getInstance().resolveRegion(session, params.getProperty(REGION_KEY));

		String language = params.getProperty("language");
		if (StringUtils.isNotEmpty(language)) {
			logger.info("URL for locales.jar from argument: {}", language);
			session.setProperty("Locale", StringUtils.toLocale(language));
		}
		// Steps run in a fixed order: reset to the US default, load locales, choose one, wrap the
		// context class loader, and only then load Messages under the replaced loader.
		obtator.feature.configure.language.LocaleManager.useUsDefaultLocale();
		obtator.feature.configure.language.LocaleManager.loadLocales();
		obtator.feature.configure.language.LocaleManager.chooseLocale(isGuiMode, settings, params);
		Thread.currentThread().setContextClassLoader(obtator.feature.configure.language.LocaleManager.wrapClassLoader(Thread.currentThread().getContextClassLoader()));
		obtator.ji18n.Messages.load();
	}

	/**
	 * A blank setting leaves the JVM default alone. Any Throwable is logged rather than thrown, so
	 * a bad zone never stops startup.
	 */
	private static void applyLogonTimeZone(JtsSettings settings) {
		String zoneId = null;
		try {
			zoneId = settings.getStringOrDefault("Logon", "TimeZone", null);
			// test for missing or blank timezone
			if (StringUtils.isBlank(zoneId))
				return;

			TimeZone timeZone = TimeZone.getTimeZone(zoneId);
			if (!TimeZoneUtils.isKnownTimeZone(zoneId, timeZone)) {
				// look for a known zone with the same offset, preferring the same daylight saving rule
				String[] ids = TimeZoneUtils.getTimeZoneIds();
				int rawOffset = timeZone.getRawOffset();
				boolean useDaylightTime = timeZone.useDaylightTime();
				List<TimeZone> sameOffsetZones = new ArrayList<>();
				Set<String> customZoneIds = JtsSettings.getCustomTimeZoneIds();
				for (String id : ids) {
					TimeZone candidate = TimeZoneUtils.getTimeZone(id);
					if (candidate != null && candidate.getRawOffset() == rawOffset) {
						if (candidate.useDaylightTime() == useDaylightTime) {
							timeZone = candidate;
							break;
						}
						sameOffsetZones.add(candidate);
					}
				}
				// The first collected same-offset zone is used only when no DST-matching candidate
				// turned the zone into a known one.
				if (!TimeZoneUtils.isKnownTimeZone(zoneId, timeZone) && sameOffsetZones.size() > 0)
					timeZone = sameOffsetZones.get(0);
				TimeZoneUtils.resetTimeZone(zoneId);
				// Once the zone counts as known, its ID is dropped from the saved custom list, and
				// the list is written back only if the ID was actually in it.
				if (TimeZoneUtils.isKnownTimeZone(zoneId, timeZone) && customZoneIds.remove(zoneId))
					JtsSettings.saveCustomTimeZoneIds(customZoneIds);
			}

			if (TimeZoneUtils.isKnownTimeZone(zoneId, timeZone)) {
				logger.info("Setting custom timezone: {}", zoneId);
				setDefaultTimeZone(timeZone);
			} else {
				logger.info("Ignore unknown custom timezone: {}", zoneId);
				TimeZoneUtils.resetTimeZone(zoneId);
			}
		} catch (Throwable t) {
			logger.error("Cannot set custom timezone: {}", zoneId);
			logger.catching(t);
		}
	}

	/**
	 * A null zone is ignored. Otherwise the JVM default and ServerTimeCalendar's local zone are
	 * set together so both report the same zone.
	 */
	public static void setDefaultTimeZone(TimeZone timeZone) {
		if (timeZone == null) {
			return;
		}

		TimeZone.setDefault(timeZone);
		ServerTimeCalendar.setLocalTimeZone(timeZone);
	}

	/**
	 * Each argument is trimmed, e.g. " ls " becomes "ls". Any failure, including a null element,
	 * is logged and null is returned, so callers must check the result.
	 */
	public static Process execCommand(String[] command) {
		Process launchProcess = null;

		try {
			// trim the string elements
			String[] processString = new String[command.length];
			for (int i = 0; i < processString.length; i++) {
				processString[i] = command[i].trim();
			}
			launchProcess = Runtime.getRuntime().exec(processString);
		} catch (Exception e) {
			logger.catching(e);
		}

		return launchProcess;
	}

	/**
	 * Joins the pieces in order with nothing between them, e.g. ("a", "b") gives "ab".
	 */
	public static String joinStrings(boolean delim, String... content) {
		StringBuilder builder = new StringBuilder();
		for (String string : content) {
			builder.append(string);
		}
		return builder.toString();
	}

	/**
	 * Checks USER first and then USERNAME, so a system with both set reports USER; "Unknown" is
	 * returned when neither is set.
	 */
	public static String getUserName() {
		String userName = System.getenv("USER"); // Unix, Mac OS X
		if (userName == null)
			userName = System.getenv("USERNAME"); // Windows
		if (userName == null)
			userName = "Unknown";
		return userName;
	}

	// true when the string has at least four dot-separated numbers, each from 0 to 255
	public static boolean isOddIpAddress(String ipAddress) {
		boolean isValid = false;
		if (StringUtils.isEmpty(ipAddress)) {
			return isValid;
		}

		String[] components = ipAddress.split("\\.");
		if (components.length < 4) {
			return isValid;
		}

		try {
			isValid = true;
			for (String component : components) {
				int value = Integer.parseInt(component);
				if (value < 0 || value > 255) {
					isValid = false;
					break;
				}
			}
		} catch (NumberFormatException e) {
			isValid = false;
		}

		return isValid;
	}

	// passes a checked exception on without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the same throwable object is thrown unchanged
		// and the method never returns normally. Its return type lets callers write "throw
		// rethrowUnchecked(e)".
		throw (T) thrown;
	}
}
