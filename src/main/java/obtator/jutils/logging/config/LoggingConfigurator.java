/*
 * Builds and swaps Log4j appenders at run time on top of a configuration made by a Dev or Prod
 * configuration factory, chosen by the debug flag. reconfigure replaces the logger context's
 * configuration, so it must run before the add methods; addLogFiles calls them in that order. The
 * add and create methods fetch the current configuration on each call and register into it, and
 * most also attach the appender to its root logger. Each appender is registered under a fixed
 * name, and every method that registers one first stops and removes any appender already under
 * that name, so a repeated call replaces rather than duplicates it.
 */
package obtator.jutils.logging.config;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HexFormat;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.TimeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.action.Action;
import org.apache.logging.log4j.core.appender.rolling.action.DeleteAction;
import org.apache.logging.log4j.core.appender.rolling.action.IfAccumulatedFileCount;
import org.apache.logging.log4j.core.appender.rolling.action.IfFileName;
import org.apache.logging.log4j.core.appender.rolling.action.PathCondition;
import org.apache.logging.log4j.core.appender.rolling.action.PathSortByModificationTime;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.util.ShutdownCallbackRegistry;
import org.apache.logging.log4j.spi.LoggerContextFactory;

import obtator.jsetting.JtsSettings;
import obtator.jsetting.LogonSettings;
import obtator.jutils.IDiagnostics;
import obtator.jutils.logging.LogFileType;

@SuppressWarnings("deprecation")
public class LoggingConfigurator
{
	/**
	 * Runs once when the class loads, so these properties are in place before Log4j reads them if
	 * Log4j has not started yet; TwsShutdownCallbackRegistry becomes the class Log4j uses to hold
	 * its shutdown callbacks.
	 */
	static
	{
		System.setProperty("log4j2.debug", "false");  // do not print out Log4j internal logging
		System.setProperty("log4j.shutdownCallbackRegistry", TwsShutdownCallbackRegistry.class.getName());
		System.setProperty("log4j.shutdownHookEnabled", "true");
	}
	
	/**
	 * Each line holds the timestamp to the millisecond, the level left-aligned in five characters,
	 * the thread name in brackets, the message, and then any stack trace.
	 */
	static final String LAYOUT_PATTERN = "%date{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%t] - %msg%n%throwable";
	
	/**
	 * Inserted before the extension of the rolled file, so tws.log rolls to tws. plus the
	 * eight-digit day plus .log.
	 */
	private static final String ROLLING_FILE_SUFFIX = ".%d{yyyyMMdd}";
	/**
	 * Used both as the rollover index bound and as the number of dated backups kept before older
	 * ones are deleted.
	 */
	private static final int MAX_BACKUP_FILES = 6;

	/**
	 * The context from the last reconfigure call; it is null until then and is re-initialized at
	 * the start of the next call.
	 */
	private static LoggerContext loggerContext;
	
	private LoggingConfigurator()
	{
	}
	
	/**
	 * Order matters: the old context is initialized, then the factory is set, then the context is
	 * fetched and told to reconfigure, so a context that Log4j already started with its default
	 * configuration also takes the Dev or Prod one. Appenders added earlier were registered on the
	 * previous configuration, so callers add them after this.
	 */
	public static synchronized void reconfigure()
	{		
		if (loggerContext != null)
			loggerContext.initialize();

		// setting the factory re-creates the configuration
		ConfigurationFactory.setConfigurationFactory(isDebugEnabled() ? new DevConfigurationFactory() : new ProdConfigurationFactory());
		
		// getContext(false) will use the given factory to re-create the context
		loggerContext = LoggerContext.getContext(false);
		// Log4j may already have started with its default configuration (isDebugEnabled logs).
		loggerContext.reconfigure();
	}
	
	/**
	 * The log files of a run in dir, once the settings are known (their Debug flag picks Dev): Dev
	 * writes tws.log as one file, Prod rolls it daily, and a log key in Jts.ini ([Logon] LogKeyId,
	 * LogKey as 32 hex digits) adds the encrypted tws.*.ibgzenc.
	 */
	public static synchronized void addLogFiles(String dir)
	{
		// Reconfigures first because the appenders below register on the current configuration and
		// the debug flag can change with the settings.
		reconfigure();
		File file = new File(dir, LogFileType.TWS.logPrefix() + LogFileType.TWS.logExtension());
		if (isDebugEnabled())
			addFileAppender(file);
		else
			addRollingFileAppender(file);
		// Both keys must be present; if either is missing, only the plain log is written.
		String logKeyId = JtsSettings.getString("Logon", "LogKeyId", null);
		String logKey = JtsSettings.getString("Logon", "LogKey", null);
		if (logKeyId == null || logKey == null)
			return;
		try
		{
			// parseHex turns each pair of hex digits into one byte, so 32 digits give 16 bytes; an
			// odd digit count or a non-hex character throws IllegalArgumentException, caught below
			// together with IOException, so a bad key only logs an error and the plain log stays
			// in place.
			addKeyedFileAppender(Paths.get(dir), LogFileType.TWS_ENCRYPTED, logKeyId, HexFormat.of().parseHex(logKey));
		}
		catch (IOException | IllegalArgumentException e)
		{
			LogManager.getLogger(LoggingConfigurator.class).error("Cannot open the encrypted log in {}", dir, e);
		}
	}
	
	public static synchronized void addFileAppender(File file)
	{
		if (file == null)
			return;
	
		Appender appender = createFileAppender(file, FileAppender.class.getSimpleName());
		Configuration config = getConfiguration();
		LoggerConfig rootLoggerConfig = config.getRootLogger();		
		// In debug the root logger passes every level to the file, otherwise INFO and above.
		rootLoggerConfig.addAppender(appender, isDebugEnabled() ? Level.ALL : Level.INFO, null);
	}
	
	/**
	 * Returns null for a null file. Otherwise any appender of the same name is stopped and
	 * removed, and the new one is built, started and registered in the configuration but attached
	 * to no logger, so the caller must attach it, as addFileAppender does with the root logger.
	 */
	public static synchronized Appender createFileAppender(File file, String appenderName)
	{		
		Appender appender = null;
		
		if (file == null)
			return appender;
		
		removeAppender(appenderName);
		
		Configuration config = getConfiguration();
		// Appends to an existing file and flushes after each event even though output is buffered.
		appender = FileAppender.newBuilder()
			.withFileName(file.getAbsolutePath())
			.withAppend(true)
			.setName(appenderName)
			.withImmediateFlush(true)
			.setIgnoreExceptions(true)
			.withBufferedIo(true)
			.setLayout(createPatternLayout(config, LAYOUT_PATTERN))
			.setConfiguration(config)
			.build();
		
		appender.start();
		config.addAppender(appender);
		return appender;
	}
	
	/**
	 * Registers a ServiceAppender whose events go to the service identified by sessionToken; it is
	 * attached to no logger, and attachAppenderToLogger can attach it by name. The debug flag is
	 * passed as ignoreExceptions, so append errors are ignored only in debug.
	 */
	public static synchronized Appender createServiceAppender(String appenderName, String sessionToken)
	{		
		removeAppender(appenderName);
		
		Configuration config = getConfiguration();
		Appender appender = new ServiceAppender(
				sessionToken,
				appenderName,
				null,
				createPatternLayout(config, LAYOUT_PATTERN),
				isDebugEnabled()
				);
		appender.start();
		config.addAppender(appender);
		return appender;
	}
	
	/**
	 * Same steps as createServiceAppender, with the session id as the value handed to the
	 * ServiceAppender.
	 */
	public static synchronized Appender attachServiceAppender(String appenderName, String sessionId)
	{
		removeAppender(appenderName);
		
		Configuration config = getConfiguration();
		Appender appender = new ServiceAppender(
				sessionId,
				appenderName,
				null,
				createPatternLayout(config, LAYOUT_PATTERN),
				isDebugEnabled()
				);
		appender.start();
		config.addAppender(appender);
		return appender;
	}
	
	/**
	 * Returns false when no appender has that name or when any step throws. A logger name with no
	 * exact LoggerConfig gets a new one at the root logger's level, additive so its events still
	 * reach the root appenders.
	 */
	public static boolean attachAppenderToLogger(String loggerName, String appenderToAttachName)
	{
		try
		{
			Configuration config = LoggerContext.getContext(false).getConfiguration();
			Appender appender = config.getAppender(appenderToAttachName);
			if (appender == null)
				return false;
			
			LoggerConfig loggerConfig = config.getLoggers().get(loggerName);
			if (loggerConfig == null)
			{
				Level level = config.getRootLogger().getLevel();
				// Arguments in order: additivity true, the level, the name, includeLocation false,
				// no appender refs, no properties, the configuration, no filter.
				LoggerConfig loggerConfig2 = LoggerConfig.createLogger(true, level, loggerName, "false", new AppenderRef[0], null, config, null);
				loggerConfig = loggerConfig2;
				config.addLogger(loggerName, loggerConfig);
			}
			loggerConfig.addAppender(appender, null, null);
			// Existing Logger instances keep their old config until updateLoggers runs, so the new
			// appender reaches them only after this call.
			LoggerContext.getContext(false).updateLoggers();
			return true;
		}
		catch (Exception ignored)
		{
		}
		return false;
	}
	
	/**
	 * Delegates to Log4j's Configurator, which sets the level for that logger name in the current
	 * context.
	 */
	public static void setLoggerLevel(String loggerName, Level level)
	{
		Configurator.setLevel(loggerName, level);
	}
	
	public static synchronized void addRollingFileAppender(File file)
	{
		if (file == null)
			return;
		
		// Any earlier rolling appender is stopped and removed, so only one rolling appender exists
		// under this name.
		removeRollingFileAppender();
		
		Configuration config = getConfiguration();
		Appender appender = createRollingFileAppender(
			RollingFileAppender.class.getSimpleName(),			
			file, 
			createPatternLayout(config, LAYOUT_PATTERN),
			config);
		appender.start();
		config.addAppender(appender);
		// The root logger passes every level in debug, and INFO and above otherwise.
		Level level = isDebugEnabled() ? Level.ALL : Level.INFO;
		LoggerConfig rootLoggerConfig = config.getRootLogger();
		rootLoggerConfig.addAppender(appender, level, null);	
	}
	
	public static synchronized void removeRollingFileAppender()
	{
		removeAppender(RollingFileAppender.class.getSimpleName());
	}

	/**
	 * Each argument is checked first, and a null one throws NullPointerException with the given
	 * message before any appender is removed. IOException is left to the caller; addLogFiles
	 * catches it.
	 */
	public static synchronized void addKeyedFileAppender(Path logDir, LogFileType logFileType, String logKeyId, byte[] logKeyBytes) throws IOException
	{
		Objects.requireNonNull(logDir, "dir is null");
		Objects.requireNonNull(logFileType, "logFileType is null");
		Objects.requireNonNull(logKeyId, "logKeyId is null");
		Objects.requireNonNull(logKeyBytes, "logKey is null");
		final String appenderName = EncryptedRollingFileAppender.class.getSimpleName();
		removeAppender(appenderName);
		Configuration config = getConfiguration();
		final EncryptedRollingFileAppender appender = new EncryptedRollingFileAppender(
				appenderName,
				createPatternLayout(config, LAYOUT_PATTERN),
				logDir,
				logFileType,
				logKeyId,
				logKeyBytes
				);

		// Registered before start, so the appender is stopped at JVM shutdown through Log4j's
		// callback registry or a plain shutdown hook.
		registerShutdownCallback(() -> { appender.stop(); });
		appender.start();		
		config.addAppender(appender);
		final Level logLevel = isDebugEnabled() ? Level.ALL : Level.INFO;
		LoggerConfig rootLoggerConfig = config.getRootLogger();
		rootLoggerConfig.addAppender(appender, logLevel, null);
	}

	/**
	 * Stops the encrypted appender but leaves it registered in the configuration; does nothing if
	 * none is registered.
	 */
	public static synchronized void stopKeyedAppender()
	{
		Configuration config = getConfiguration();
		Appender appender = config.getAppender(EncryptedRollingFileAppender.class.getSimpleName());
		if (appender == null)
			return;

		appender.stop();
	}

	public static synchronized void flushKeyedAppender()
	{
		Configuration config = getConfiguration();
		// In the shown code only addKeyedFileAppender registers under this name, so the cast
		// matches; a missing appender comes back null, passes the cast and returns below.
		EncryptedRollingFileAppender appender = (EncryptedRollingFileAppender) config.getAppender(EncryptedRollingFileAppender.class.getSimpleName());
		if (appender == null)
			return;

		appender.flush();
	}

	public static synchronized void closeKeyedAppender()
	{
		Configuration config = getConfiguration();
		EncryptedRollingFileAppender appender = (EncryptedRollingFileAppender) config.getAppender(EncryptedRollingFileAppender.class.getSimpleName());
		if (appender == null)
			return;

		// Calls rollover rather than stop, so the appender stays registered in the configuration.
		appender.rollover();
	}

	/**
	 * Null diagnostics adds nothing. The appender gets no filter and no layout, ignores its own
	 * exceptions, and the root logger passes it every level whatever the debug flag.
	 */
	public static synchronized void addDiagnosticsAppender(IDiagnostics diagnostics)
	{
		if (diagnostics == null)
			return;
		final String appenderName = DiagnosticsAppender.class.getSimpleName();
		removeAppender(appenderName);
		final Configuration config = getConfiguration();
		final Appender appender = new DiagnosticsAppender(
				appenderName,
				null,
				null,
				true,
				diagnostics
				);
		appender.start();		
		config.addAppender(appender);
		final Level logLevel = Level.ALL;
		final LoggerConfig rootLoggerConfig = config.getRootLogger();
		rootLoggerConfig.addAppender(appender, logLevel, null);
	}
	
	public static synchronized void removeDiagnosticsAppender()
	{
		removeAppender(DiagnosticsAppender.class.getSimpleName());
	}
	
	/**
	 * Same steps as addDiagnosticsAppender, but with the shared pattern layout, and events go to
	 * the given sink through a MessageForwardAppender.
	 */
	public static synchronized void addCallbackAppender(LogEventSink logEventSink)
	{
		if (logEventSink == null)
			return;
		final String appenderName = MessageForwardAppender.class.getSimpleName();
		removeAppender(appenderName);
		Configuration config = getConfiguration();
		Appender appender = new MessageForwardAppender(
				appenderName,
				null,
				createPatternLayout(config, LAYOUT_PATTERN),
				true,
				logEventSink
				);
		appender.start();		
		config.addAppender(appender);
		Level level = Level.ALL;
		LoggerConfig rootLoggerConfig = config.getRootLogger();
		rootLoggerConfig.addAppender(appender, level, null);
	}
	
	/**
	 * Builds a standalone configuration that has only a root logger; monitor interval 0 turns off
	 * reloading, and the status level sets how much of Log4j's own status output shows. This
	 * method does not install the result in any context.
	 */
	public static Configuration createConfiguration(String name, Level level, Level statusLevel)
	{
		ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();		
		return builder
				.setConfigurationName(name)
				.add(builder.newRootLogger(level))
				.setMonitorInterval("0")
				.setStatusLevel(statusLevel)
				.setVerbosity("disable")
				.build();		
	}
	
	/**
	 * The layout always encodes in UTF-8, whatever the platform default.
	 */
	public static Layout<? extends Serializable> createPatternLayout(Configuration config, String pattern)
	{
		return PatternLayout.newBuilder()
				.withCharset(StandardCharsets.UTF_8)
				.withConfiguration(config)
				.withPattern(pattern)
				.build();
	}
	
	/**
	 * Built but neither started nor registered; follow false binds the appender to System.out as
	 * it is when built, rather than following later System.setOut calls.
	 */
	public static Appender createConsoleAppender(Configuration config, Filter filter, String layoutPattern)
	{
		ConsoleAppender appender = ConsoleAppender.newBuilder()
				.setFollow(false)
				.setLayout(createPatternLayout(config, layoutPattern))
				.setName(ConsoleAppender.class.getSimpleName())
				.setTarget(ConsoleAppender.Target.SYSTEM_OUT)
				.setFilter(filter)				
				.build();
		
		return appender;
	}
	/**
	 * Derives the rolled file pattern by inserting the daily suffix before the extension, then
	 * builds an appender that rolls at each day boundary and deletes old dated backups. The
	 * appender is neither started nor registered; addRollingFileAppender does both.
	 */
	public static Appender createRollingFileAppender(String appenderName, File file,	Layout<? extends Serializable> layout, Configuration config)
	{
		String logName = file.getAbsolutePath();
		String datePattern = LoggingConfigurator.ROLLING_FILE_SUFFIX;
		// For /logs/tws.log the last dot is inside the name, giving /logs/tws.%d{yyyyMMdd}.log;
		// for /my.dir/tws the last dot is at index 3, before the name starts at 8, so the suffix
		// is only appended, giving /my.dir/tws.%d{yyyyMMdd}.
		int splitIndex = logName.lastIndexOf('.');
		// only split at a dot inside the file name, not in a parent directory
		if (splitIndex < logName.length() - file.getName().length())
			splitIndex = -1;

		String rollingFileNamePattern;
		if (splitIndex != -1)
		{
			rollingFileNamePattern = logName.substring(0, splitIndex) + datePattern + logName.substring(splitIndex);
		}
		else
		{
			rollingFileNamePattern = logName + datePattern;
		}
		
		// With interval 1 the trigger fires once per unit of the finest date field in the pattern,
		// which is a day here, and modulate aligns the roll to the day boundary rather than to the
		// start time.
		TimeBasedTriggeringPolicy policy = TimeBasedTriggeringPolicy.newBuilder().withInterval(1).withModulate(true).build();
		
		// Strips the last extension: tws.log gives tws, and a name with no dot is kept whole.
		String logBaseName = file.getName().replaceFirst("[.][^.]+$", "");
		// for backup files, log just the date suffix
		final String deletePattern = logBaseName + "\\.[0-9]{8}\\.log";
		PathCondition[] nestedConditions = {
		    IfAccumulatedFileCount.createFileCountCondition(MAX_BACKUP_FILES) };
		// The regex ends in a fixed .log, so only backups named tws. plus eight digits plus .log
		// qualify, and the nested count condition accepts a match only after more than six
		// matching files have been counted. PathSortByModificationTime(true) sorts newest first,
		// so counting starts at the newest backup and the seventh-newest and older ones are
		// deleted.
		PathCondition olderThan = IfFileName.createNameCondition(null, deletePattern, nestedConditions);
		
		// Add a custom Action to be executed on rollover. Only files that match the regex are deleted
		// and only if the accumulated total number exceeds LoggingConfigurator.MAX_BACKUP_FILES.
		Action[] customActions = new Action[] {
		    DeleteAction.createDeleteAction(
		    		file.getParent(),				
		    		false, //if this flag is true, then it will also traverse subfolders, which is unwanted
		    		1, // max depth
		    		false, // testMode
		    		new PathSortByModificationTime(true), // sort by last modified time: oldest first
		    		new PathCondition[] { olderThan }, null, config)
		};
		
		// max: ${MAX_BACKUP_FILES} max ensures that logs names don't clash when cleaning up old log files
		// Setting min attribute to 1 will make that the first rollover will have number 1 appended to the backupfile
		// and the next rollover will have number 2 appended. Setting min to 0 will make the first backup have no
		// number added while the next rollover will have number 1.
		DefaultRolloverStrategy rolloverStrategy = DefaultRolloverStrategy.newBuilder()
				.withMin("1")
				.withMax(String.valueOf(MAX_BACKUP_FILES))
				.withFileIndex(String.valueOf(MAX_BACKUP_FILES))
				.withCustomActions(customActions)
				.withStopCustomActionsOnError(false)
				.withConfig(config)
				.build();

		// Appends to an existing file, flushes after each event, and ignores exceptions raised
		// while writing.
		return RollingFileAppender.newBuilder()
				.withFileName(logName)
				.withFilePattern(rollingFileNamePattern)
				.withAppend(true)
				.setName(appenderName)
				.withBufferedIo(true)
				.withImmediateFlush(true)
				.withPolicy(policy)
				.withStrategy(rolloverStrategy)
				.setLayout(layout)
				.setIgnoreExceptions(true)
				.setConfiguration(config)
				.build();		
	}
		
	/**
	 * Return true if the 'debug' system property is "true" or if debug is enabled in the settings.
	 * @return true if the 'debug' system property is "true" or if debug is enabled in the settings
	 */
	@SuppressWarnings("boxing")
	private static boolean isDebugEnabled()
	{
		// Boolean.valueOf gives false for a missing property, and when the property is true the
		// settings are not read.
		return Boolean.valueOf(System.getProperty("debug")) || LogonSettings.getSettings().isDebug();
	}
	
	private static Configuration getConfiguration()
	{
		// Fetched on each call, so after reconfigure every caller sees the new configuration.
		return LoggerContext.getContext(false).getConfiguration();
	}
	
	public static boolean hasAppender(String appenderName)
	{
		// True only if the current configuration has an appender registered under that exact name.
		return getAppender(appenderName) != null;
	}
	
	public static Appender getAppender(String appenderName)
	{
		return getConfiguration().getAppender(appenderName);
	}
	
	/**
	 * Does nothing when no appender has that name. Otherwise it drops the appender from the
	 * configuration's map and from the root logger and only then stops it; loggers other than the
	 * root are not changed here.
	 */
	private static synchronized void removeAppender(String appenderName)
	{
		Configuration config = getConfiguration();
		Appender appender = config.getAppender(appenderName);
		if (appender != null)
		{
			Map<String, Appender> appenders = config.getAppenders();
			appenders.remove(appenderName);
			LoggerConfig rootLoggerConfig = config.getRootLogger();
			rootLoggerConfig.removeAppender(appenderName);

			appender.stop();			
		}
	}
	
	/**
	 * Log4j's default context factory implements ShutdownCallbackRegistry, so the callback
	 * normally runs inside Log4j's own shutdown; any other factory gets a plain JVM shutdown hook
	 * thread.
	 */
	private static void registerShutdownCallback(Runnable callback)
	{
		LoggerContextFactory factory = LogManager.getFactory();
		if (factory instanceof ShutdownCallbackRegistry)
		{
			ShutdownCallbackRegistry registry = (ShutdownCallbackRegistry)factory;
			registry.addShutdownCallback(callback);
		}
		else
			Runtime.getRuntime().addShutdownHook(new Thread(callback));		
	}
}
