/*
 * Builds the launcher's jar list from launcher properties and can gate the main internal jar on a
 * remote SHA-256 digest. It then removes stale local copies and downloads missing or modified
 * jars. All public entry points funnel into syncJars. syncJars resolves base URLs through
 * resolveUrl, fills a JarManager, then hands the files needing update to a DownloadRegistry and
 * runs it. Results are published through one static DownloadState, so getJarList and
 * getJarRegistry return whatever the last sync that got far enough stored, and null before that. A
 * non-null args array set through setArgs changes URL resolution, old-jar removal and jar-name
 * parsing.
 */
package obtator.download;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import jclient.LauncherProperties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.download.util.DownloadRegistry;
import obtator.download.util.DownloadableFile;
import obtator.download.util.JarManager;
import obtator.jsetting.LogonSettings;
import obtator.jutils.MessageDialogs;
import obtator.jutils.FileUtils;
import obtator.jutils.HotBackupUrl;
import obtator.jutils.StringUtils;
import obtator.jutils.UrlCreator;
import obtator.ji18n.Messages;
import obtator.trader.common.url.IbResourceUrl;

public class JarDownloader {
	private static final Logger logger = LogManager.getLogger(JarDownloader.class);
	
	/**
	 * Shared by all calls; its fields are overwritten by later syncs and never cleared here.
	 */
	private static final DownloadState state = new DownloadState();
	
	private static final String DIGEST_SUFFIX = ".sha256";

	public static JarManager getJarList() {
		return state.jarList;
	}

	public static DownloadRegistry getJarRegistry() {
		return state.registry;
	}
	
	// utility class
	private JarDownloader() {}

	public static void download() {
		downloadJars(false);
	}
	
	/**
	 * Rebuilds and publishes the jar list, digest check included, but returns before removing or
	 * downloading anything.
	 */
	public static void refreshJars() {
		syncJars(false, true);
	}
	
	public static void downloadJars(boolean ignoreDate) {
		syncJars(ignoreDate, false);
	}
	
	private static void syncJars(boolean ignoreDate, boolean ignoreDownload) {
		Component parent = null;
		String internalJars = LauncherProperties.getInternalJars();
		String internalJarsUrl = LauncherProperties.getInternalJarsUrl();
		String thirdPartyJars = LauncherProperties.getThirdPartyJars();
		String thirdPartyJarsUrl = LauncherProperties.getThirdPartyJarsUrl();
		String mainJarName = LauncherProperties.getMainJarName();
		String mainJarDigest = LauncherProperties.getMainJarDigest();
		JarManager jarManager = new JarManager();

		logger.info("Initializing launcher downloader [internalJars={},internalJarsUrl={},thirdPartyJars={},thirdPartyJarsUrl={},mainJarName={},mainJarDigest={},ignoreDate={},ignoreDownload={}]...",
				internalJars, internalJarsUrl, thirdPartyJars, thirdPartyJarsUrl, mainJarName, mainJarDigest, ignoreDate, ignoreDownload);
		
		// && binds tighter than ||, so this fails only when a jar list is set without its URL;
		// e.g. internalJars "a.jar:b.jar" with an empty internalJarsUrl shows the config dialog
		// and leaves state untouched.
		if (StringUtils.isNotEmpty(internalJars) && StringUtils.isEmpty(internalJarsUrl) ||
			StringUtils.isNotEmpty(thirdPartyJars) && StringUtils.isEmpty(thirdPartyJarsUrl)) {
			logger.error("Required launcher properties are not set.");
			MessageDialogs.showInfo(parent, Messages.getString("Obtator_invalid_config"));
			return;
		}

		// the main jar's digest is only checked when both its name and expected digest are configured
		boolean checkDigest = StringUtils.isNotEmpty(mainJarName) && StringUtils.isNotEmpty(mainJarDigest);

		// Add the set of jars to download.
		try {
			if (StringUtils.isNotEmpty(internalJars)) {
				// Names are colon-separated, so "core.jar:ui.jar" adds two jars from the same
				// resolved base URL.
				for (String jarName : internalJars.split(":") ) {
					// set when the remote main jar doesn't match the expected digest or can't be verified
					boolean skipDownload = false;
					if (checkDigest && mainJarName.equals(jarName)) {
						// The digest file sits beside the jar, e.g. base/main.jar.sha256, and
						// resolveUrl may swap its host just as it does for the jar.
						URL digestUrl = resolveUrl(internalJarsUrl + "/" + mainJarName + DIGEST_SUFFIX);
						HotBackupUrl digestLink = new HotBackupUrl(digestUrl.toExternalForm(), 60000, 30000, UrlCreator.CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
						Path tempFile = null;
						logger.info("Verifying SHA-256 digest [digestUrl={},expectedDigest={}]...", digestLink, mainJarDigest);
						try {
							tempFile = Files.createTempFile("digest", null);
							FileUtils.download(digestLink, tempFile);
							// The whole file body is compared case-insensitively, so a body "AB12"
							// matches a configured "ab12".
							String digest = new String(Files.readAllBytes(tempFile), StandardCharsets.US_ASCII);
							if (digest.equalsIgnoreCase(mainJarDigest)) {
								logger.info("Remote '{}' is compatible with this launcher.", jarName);
							} else {
								logger.warn("'{}' will not be downloaded (not compatible with this launcher) [actualDigest={},expectedDigest={}].", mainJarName, digest, mainJarDigest);
								skipDownload = true;
							}
						} catch (IOException e) {
							logger.error(String.format("'%s' will not be downloaded (unable to verify digest).", mainJarName), e);
							skipDownload = true;
						} finally {
							// Runs on success or failure; tempFile is still null if createTempFile
							// threw.
							FileUtils.delete(tempFile);
						}
					}
					// A rejected main jar is still added with skipDownload true, so it stays in
					// the published list.
					jarManager.addJar(resolveUrl(internalJarsUrl), jarName, ignoreDate, skipDownload);
				}
			}
			// third party jars are never digested
			if (StringUtils.isNotEmpty(thirdPartyJars)) {
				for (String jarName : thirdPartyJars.split(":") ) {
					jarManager.addJar(resolveUrl(thirdPartyJarsUrl), jarName, ignoreDate, false);
				}
			}
		} catch (MalformedURLException ex) {
			// One bad URL aborts the whole sync before any jar list is published.
			logger.catching(ex);
			MessageDialogs.showInfo(parent, Messages.getString("Obtator_invalid_config"));
			return;
		}

		// With no jars, the list from the previous sync stays in state.
		if (jarManager.getJars().isEmpty()) {
			return;
		} else {
			state.jarList = jarManager;
		}

		if (ignoreDownload) {
			return;
		}
		
		// Old versions are cleared only for download-enabled jars, and before the update list is
		// computed.
		for (DownloadableFile jar : jarManager.getJars()) {
			if (jar.isDownloadEnabled()) {
				removeOldJars(jar);
			}
		}

		List<DownloadableFile> updateList = jarManager.getFilesToUpdate();

		if (updateList != null && updateList.size() > 0) {
			logger.info("Launcher will download the following missing/modified jars:");
			for (DownloadableFile jar : updateList) {
				logger.info("   " + jar.getLocalFile() + " from: " + jar.getRemoteUrl() + ", size: " + jar.getRemoteSize() + ", modified: " + new Date(jar.getRemoteModified()));
			}
		}

		if (updateList.size() <= 0) {
			return;
		}
		// A fresh registry replaces any earlier one, so getJarRegistry reports only this run; it
		// is set only when something needs updating.
		state.registry = new DownloadRegistry();

		for (DownloadableFile jar : updateList) {
			// Add this download to the registry
			state.registry.add(jar);
		}
		state.registry.run();
		logger.info("Launcher download finished [failed={}].", state.registry.hasFailed());
	}

	/**
	 * Returns the URL unchanged unless args are set or the logon peer counts as a China host. In
	 * that case the host becomes a fixed mirror host while protocol and path are kept, and any
	 * port or query is dropped.
	 */
	private static URL resolveUrl(String jarUrlBase) throws MalformedURLException {
		final String[] currentArgs = getArgs();
		URL baseURL = new URL(jarUrlBase);
		String peer = LogonSettings.getSettings().getPeer();
		
		if (currentArgs != null || IbResourceUrl.isChinaHost(peer)) {
			baseURL = new URL(baseURL.getProtocol(), "files.asia-mirror.example", baseURL.getPath());
			logger.info("Chinese peer detected ('{}') - URL '{}' switched to '{}'.", peer, jarUrlBase, baseURL);
		}
		
		return baseURL;
	}

	/**
	 * Deletes the files in the jar's directory that are accepted by a ThreadGuard built from the
	 * dat directory name, the file's base name and the fresh local file; with args set, at most
	 * one file is deleted.
	 */
	private static void removeOldJars(DownloadableFile jar) {
		final String[] currentArgs = getArgs();
		File[] jarFiles;
		String jarNamePrefix = FileUtils.getBaseName(jar.getFileName());
		// Need to watch for old versions of this file if it has a version number
		File freshJar = jar.getLocalFile();
		String datDirName = jar.getDatDirName();
		
		jarFiles = jar.getDirectory().listFiles(new ThreadGuard(datDirName, jarNamePrefix, freshJar));
		
		if (currentArgs != null || jarFiles != null) {
			for (File file : jarFiles) {
				logger.info("Removing old jar: " + file.getPath());
				file.delete();
				if (currentArgs != null) {
					break;
				}
			}
		}
	}

	/**
	 * Cuts the base name at the first underscore, e.g. "core_1.2" gives "core". With args set, the
	 * full base name is returned, and an empty base name gives "".
	 */
	private static String getJarName(File jar) {
		final String[] currentArgs = getArgs();
		String jarName = FileUtils.getBaseName(jar);
		
		if (currentArgs != null) {
			return jarName;
		}
		
		if (StringUtils.isNotEmpty(jarName)) {
			int dashIndex = jarName.indexOf('_');
			if ( dashIndex >= 0) {
				return jarName.substring(0, dashIndex);
			}
			return jarName;
		}
		
		return "";
	}
	
	/**
	 * Set by setArgs; a non-null value switches resolveUrl to the mirror host and limits
	 * removeOldJars to one deletion.
	 */
	private static String[] args = null;

	public static void setArgs(String[] a) {
		args = a;
	}

	public static String[] getArgs() {
		return args;
	}
}
