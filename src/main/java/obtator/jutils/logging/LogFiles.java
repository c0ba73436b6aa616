/*
 * Finds, purges and creates log files in one directory. It selects them by a file-name glob for
 * each LogFileType, by last-modified time, and optionally by the key id stored in an encrypted
 * file. Listing and purging both stream the directory entries through anyTypeFilter, then compare
 * each file's modification time with a local-midnight cutoff derived from a day count. The
 * convenience overloads wrap a single type in an EnumSet and turn an IOException into a logged
 * error and an empty result. createEncryptedLogFile reserves a new, empty, timestamp-named file
 * for a writer to fill.
 */
package obtator.jutils.logging;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;
import obtator.jutils.ibgzenc.EncryptedFileReader;

/**
 * <p>
 * Logic for managing plain-text, gzipped and gzipped-encrypted ({@literal
 * .ibgzenc}) log files.
 * </p>
 * 
 * @see EncryptedLogStreams
 */
public class LogFiles {
	private static final Logger logger = LogManager.getLogger(LogFiles.class);
	
	private LogFiles() {}; // Prevent instantiation

	/**
	 * Used for new file names; its yyyyMMdd part is also what dateFilter searches for in a name.
	 */
	public static final String timestampPattern = "yyyyMMdd.HHmmss";

	// Public: list log files of the given type modified today
	public static Set<Path> listLogFiles(Path dir, LogFileType logFileType, String password) {
		return listLogFiles(dir, EnumSet.of(logFileType), password);
	}

	// Public: list log files of the given types modified today
	public static Set<Path> listLogFiles(Path dir, EnumSet<LogFileType> logFileTypes, String password) {
		// On failure callers get the immutable empty set; on success they get a mutable HashSet.
		Set<Path> paths = Collections.emptySet();

		try {
			// One day puts the cutoff at today's local midnight, so only files modified today
			// qualify.
			paths = listLogFilesWithinDays(dir, logFileTypes, password, 1);
		} catch (IOException e) {
			logger.catching(e);
		}

		return paths;
	}

	// Public: list log files of the given type modified on (or named after) the given date
	public static Set<Path> listLogFilesOnDate(Path dir, LogFileType logFileType, String password, LocalDate date) {
		return listLogFilesOnDate(dir, EnumSet.of(logFileType), password, date);
	}

	// Public: list log files of the given types modified on (or named after) the given date
	public static Set<Path> listLogFilesOnDate(Path dir, EnumSet<LogFileType> logFileTypes, String password, LocalDate date) {
		Objects.requireNonNull(date, "date is null");

		Set<Path> paths = Collections.emptySet();

		try (Stream<Path> stream = Files.list(dir))
		{
			// The date check runs first, so the type filter, which may read and decrypt a file,
			// only sees entries that already match the date.
			paths = stream.filter(dateFilter(date))
					.filter(anyTypeFilter(logFileTypes, password))
					.collect(Collectors.toSet());
		} catch (IOException e) {
			logger.catching(e);
		}

		return paths;
	}
	
	// Public: list log files of the given type modified within the last 7 days
	public static Set<Path> listRecentLogFiles(Path dir, LogFileType logFileType, String password) {
		return listRecentLogFiles(dir, EnumSet.of(logFileType), password);
	}

	// Public: list log files of the given types modified within the last 7 days
	public static Set<Path> listRecentLogFiles(Path dir, EnumSet<LogFileType> logFileTypes, String password) {
		Set<Path> paths = Collections.emptySet();

		try {
			// Seven days means today plus the six calendar days before it.
			paths = listLogFilesWithinDays(dir, logFileTypes, password, 7);
		} catch (IOException e) {
			logger.catching(e);
		}

		return paths;
	}

	// Public: list log files of the given types modified within the last n days
	public static Set<Path> listLogFilesWithinDays(Path dir, EnumSet<LogFileType> logFileTypes, String password, int days)
		throws IOException
	{
		Objects.requireNonNull(dir, "dir is null");
		Objects.requireNonNull(logFileTypes, "logFileType is null");

		// Zero would move the cutoff to tomorrow's midnight via minusDays(-1) and match nothing,
		// so values below one are rejected.
		if (days < 1) throw new IllegalArgumentException(String.format(
				"Invalid number of days: %d (< 1)", days));

		Set<Path> paths = new HashSet<>();
		List<Path> getLogFileTypes;

		// An IOException while listing the directory propagates, while per-file errors below only
		// skip that file.
		try (Stream<Path> stream = Files.list(dir)) {
			getLogFileTypes = stream
					.filter(anyTypeFilter(logFileTypes, password))
					.collect(Collectors.toList());
		}

		// Example: days=3 gives local midnight two days before today, so files modified today,
		// yesterday or the day before are kept.
		long cutoff = LocalDate.now()
				.atStartOfDay().atZone(ZoneId.systemDefault())
				.minusDays(days - 1) // -1 -> starting today, not yesterday
				.toInstant().toEpochMilli();

		for (Path path : getLogFileTypes) {
			try {
				long mod = Files.getLastModifiedTime(path).to(TimeUnit.MILLISECONDS);
				if (mod >= cutoff) paths.add(path);
			} catch (IOException e) {
				logger.catching(e);
			}
		}

		return paths;
	}


	// Public: purge all plain-text or encrypted log files older than 7 days
	public static void purgeMainLogs(Path dir, boolean tws, boolean encrypted) {

		// The two flags pick one of the four types.
		LogFileType logFileType =
				encrypted ?
						(tws ? LogFileType.TWS_ENCRYPTED : LogFileType.GATEWAY_ENCRYPTED) :
						(tws ? LogFileType.TWS           : LogFileType.GATEWAY);
		try {
			purgeLogs(dir, logFileType, 7);
		} catch (IOException e) {
			logger.error("Error purging main logs [tws={},encrypted={}].", tws, encrypted, e);
		}
	}

	// Public: purge all encrypted audit logs older than 7 days
	public static void purgeEncryptedAuditLogs(Path dir) {
		try {
			purgeLogs(dir, LogFileType.AUDIT_ENCRYPTED, 7);
		} catch (IOException e) {
			logger.error("Error purging encrypted audit logs.", e);
		}
	}

	// Public: purge all plain-text and encrypted API logs older than 7 days
	public static void purgeEncryptedApiLogs(Path dir) {
		try {
			// Unlike the other wrappers, this one purges two types, plain API and API_ENCRYPTED,
			// in one pass.
			purgeLogs(dir, EnumSet.of(LogFileType.API, LogFileType.API_ENCRYPTED), 7);
		} catch (IOException e) {
			logger.error("Error purging encrypted API logs.", e);
		}
	}

	// Public: purge all logs of specified type created at least n days ago
	public static void purgeLogs(Path dir, LogFileType logFileType, int days) throws IOException {
		purgeLogs(dir, EnumSet.of(logFileType), days);
	}

	// Public: purge all logs of specified type created at least n days ago
	public static void purgeLogs(Path dir, EnumSet<LogFileType> logFileTypes, int days) throws IOException {
		Objects.requireNonNull(dir, "dir is null");
		Objects.requireNonNull(logFileTypes, "logFileType is null");

		if (days < 1) throw new IllegalArgumentException(String.format(
				"Invalid number of days: %d (< 1)", days));

		logger.debug("Deleting logs created >= {} day(s) ago [logFileTypes={}]...", days, logFileTypes);

		List<Path> getLogFileTypes;

		try (Stream<Path> stream = Files.list(dir)) {
			getLogFileTypes = stream
					.filter(anyTypeFilter(logFileTypes, ""))
					.collect(Collectors.toList());
		}

		logger.debug("Checking timestamps [count={},filenames={}]...", getLogFileTypes.size(), getLogFileTypes);

		// Files last modified before the start of the (days - 1)th day back are deleted
		long purgeCutoff = LocalDate.now()
				.atStartOfDay().atZone(ZoneId.systemDefault())
				.minusDays(days - 1) // -1 -> starting today, not yesterday
				.toInstant().toEpochMilli();

		for (Path path : getLogFileTypes) {
			try {
				if (Files.getLastModifiedTime(path).to(TimeUnit.MILLISECONDS) < purgeCutoff) {
					logger.debug("Deleting '{}'...", path.toAbsolutePath());
					// If the file vanished in the meantime, Files.delete throws; the error is
					// logged and the loop moves on to the next file.
					Files.delete(path);
				}
			} catch (IOException e) {
				logger.catching(e);
			}
		}
	}

	/**
	 * <p>
	 * Create and open an encrypted log file. The file timestamp is set in the
	 * current local time. If a file with that name already exists, the
	 * timestamp is incremented by a second.
	 * </p>
	 * 
	 * @param dir
	 *            the log directory
	 * @param logFileType
	 *            the {@link LogFileType}
	 * @param logKeyId
	 *            the log key id
	 * @return the {@code Path} to the created file
	 * @throws IOException
	 */
	public static Path createEncryptedLogFile(Path dir, LogFileType logFileType, String logKeyId)
			throws IOException
	{
		return createEncryptedLogFile(dir, logFileType.logPrefix(), logKeyId);
	}

	
	/**
	 * <p>
	 * Create and open an encrypted log file. The file timestamp is set in the
	 * current local time. If a file with that name already exists, the
	 * timestamp is incremented by a second.
	 * </p>
	 * 
	 * @param dir
	 *            the log directory
	 * @param logPrefix
	 *            the file name prefix of the log type
	 * @param logKeyId
	 *            the log key id
	 * @return the {@code Path} to the created file
	 * @throws IOException
	 */
	public static Path createEncryptedLogFile(Path dir, String logPrefix, String logKeyId)
			throws IOException
	{
		Objects.requireNonNull(dir, "dir is null");
		Objects.requireNonNull(logPrefix, "logPrefix is null");
		Objects.requireNonNull(logKeyId, "logKeyId is null");

		boolean opened = false;
		DateTimeFormatter fmt = DateTimeFormatter.ofPattern(timestampPattern);
		LocalDateTime now = LocalDateTime.now();
		Path path = null;

		// The directory is created if missing, so createFile below cannot fail on an absent
		// parent.
		Files.createDirectories(dir);

		while (!opened) {
			// Names look like prefix.yyyyMMdd.HHmmss.ibgzenc.
			String name = String.format("%s.%s%s", logPrefix, fmt.format(now), ".ibgzenc");
			path = dir.resolve(Paths.get(name));

			try {
				// createFile checks for and creates the file in one atomic step, so two callers
				// racing on the same name cannot both get it.
				Files.createFile(path);
				opened = true;
			} catch (FileAlreadyExistsException e) {
				// A clash moves the name one second later, e.g. 235959 becomes the next day's
				// 000000, and the loop retries; any other IOException propagates.
				now = now.plusSeconds(1);
			}
		}

		logger.debug("Opened a new encrypted log: {}", path.toAbsolutePath());

		return path;
	}

	// Private: match files last modified on (or named after) the given date
	private static Predicate<Path> dateFilter(LocalDate date) {
		return path -> {
			boolean isOnDate = false;
			try {
				LocalDateTime modTime;
				// The modification instant is converted with the system zone, so its calendar day
				// matches the day that LocalDate.now() uses elsewhere in this class.
				modTime = LocalDateTime.ofInstant(
						Files.getLastModifiedTime(path).toInstant(),
						ZoneId.systemDefault());
				isOnDate = modTime.toLocalDate().equals(date);

				// date.toString() is yyyy-MM-dd, so removing the hyphens gives the yyyyMMdd form
				// used in file names.
				if (!isOnDate) isOnDate = path.toString()
							.contains(date.toString().replaceAll("-", ""));
						// ^ Fall back to checking path.toString()
						// May yield false positives
			} catch (IOException e) {
				// If the modification time cannot be read, the file is excluded even when its name
				// carries the date.
				logger.catching(e);
			}

			return isOnDate;
		};
	}

	// Private: match regular files named after the given LogFileType and, if a key id is given, written with that key id
	private static Predicate<Path> typeFilter(LogFileType logFileType, String password) {
		return path -> {
			boolean isLogFileType = false;

			// Directories and other non-regular entries never match, whatever their names.
			if (Files.isRegularFile(path)) {
				isLogFileType = globMatcher(logFileType).matches(path.getFileName());
				if (isLogFileType && StringUtils.isNotEmpty(password)) {
					try {
						String privateKeyId = password;
						// Only files that already match the glob are opened and decrypted, and the
						// key id found in the file must equal the password argument exactly.
						String fileKeyId = EncryptedFileReader.create().readFile(path).decrypt().getKeyId();
						isLogFileType = privateKeyId.equals(fileKeyId);
					} catch (IOException e) {
						logger.catching(e);
						// A file that cannot be read or decrypted is excluded rather than aborting
						// the whole listing.
						isLogFileType = false;
					}
				}
			}

			return isLogFileType;
		};
	}

	// Private: match files accepted by the type filter of any of the given LogFileTypes
	private static Predicate<Path> anyTypeFilter(EnumSet<LogFileType> logFileTypes, String password) {
		// The per-type predicates are OR-ed, so a file matches if any one type accepts it; an
		// empty set leaves filter null, which Stream.filter rejects with a NullPointerException.
		Predicate<Path> filter = null;
		for(LogFileType logFileType : logFileTypes) {
			filter = (filter == null) ?
					typeFilter(logFileType, password) :
					filter.or(typeFilter(logFileType, password));
		}

		return filter;
	}
	
	// Private: A PathMatcher for files with the given logFileType
	private static PathMatcher globMatcher(LogFileType logFileType) {
		// The glob is matched against the file name alone, so prefix P and extension E accept any
		// name that starts with P and ends with E.
		String logPattern = logFileType.logPrefix() + "*" + logFileType.logExtension();
		return FileSystems.getDefault().getPathMatcher("glob:" + logPattern);
	}
}
