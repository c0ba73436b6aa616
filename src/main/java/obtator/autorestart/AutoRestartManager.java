/*
 * Saves and restores a per-user auto-restart record so a restarted application can log the user
 * back in. storeSession picks the restart type through isEnabled and a session token through
 * resolveToken. writeFile then serializes the descriptor fields in a fixed order, encrypts them
 * with AES-CBC under a key folded from the SHA-256 digest of a bundled image, and writes them
 * after a random header into a file only its owner may access. readFile and decodeFile skip that
 * header, decrypt with the same key and IV, and read the fields back in the same order, so writer
 * and reader must change together. All state is static, and every file lives at the jts directory
 * of LogonSettings, then the user directory name, then FILE_NAME.
 */
package obtator.autorestart;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jclient.LauncherProperties;

import jutils.crypt.CipherOpMode;
import jutils.crypt.CryptException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.AutoUpdateServiceLocator;
import obtator.jauthentication.AuthenticationHandler;
import obtator.jauthentication.SessionToken;
import obtator.jauthentication.StringCodec;
import obtator.jauthentication.TokenType;
import obtator.jclient.login.ICcpConnectionFeatureProvider;
import obtator.jclient.login.LoginPaths;
import obtator.jclient.login.LoginSession;
import obtator.jclient.login.UserCredentials;
import obtator.jsetting.JtsSettings;
import obtator.jsetting.LogonSettings;
import obtator.jutils.FileUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.ExtensionImageLocator;

public class AutoRestartManager {
    private static final Logger logger = LogManager.getLogger(AutoRestartManager.class);

    /**
     * Encryption and decryption both go through transform, so these algorithm names, KEY_LENGTH
     * and IV must stay the same for stored files to remain readable.
     */
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String DIGEST_ALGORITHM = "SHA-256";
    private static final String KEY_ALGORITHM = "AES";

    /**
     * Sixteen bytes gives an AES-128 key; SHA-256 yields 32 bytes, so transform always takes the
     * folding branch.
     */
    private static final int KEY_LENGTH = 16;
    /**
     * The writer emits exactly this many random bytes and decodeFile skips the same count, so both
     * sides depend on this single value.
     */
    private static final int HEADER_LENGTH = 64;

    private static final byte[] IV = {
            0x01, 0x09, 0x02, 0x3C
            , 0x0F, 0x2D, 0x58, 0x16
            , 0x04, 0x02, 0x46, 0x30
            , 0x01, 0x01, 0x07, 0x01
    };

    /**
     * The bytes of this image resource are hashed into the key, so replacing the image makes every
     * existing file undecryptable.
     */
    private static final String IMAGE_RESOURCE_NAME = "help-item-120";
    private static final String FILE_NAME = "autorestart";

    /**
     * Guard read by AutoRestartType.forValue; non-null keeps the exact type codes.
     */
    private static String[] argHolder = new String[0];

    private AutoRestartManager() { }

    public static String[] getArgHolder() {
        return argHolder;
    }

    public static void setArgHolder(final String[] value) {
        argHolder = value;
    }


    /**
     * Auto-restart counts as on when running as an install4j service or when the setting is on.
     * ON_DEMAND is then always enabled, DAILY also needs the TST feature of the current login
     * session, and any other type returns false. Settings are read fresh on every call.
     */
    public static boolean isEnabled(final AutoRestartType autoRestartType) {
        Objects.requireNonNull(autoRestartType, "autoRestartType is null");

        final JtsSettings settings = new JtsSettings();
        final LoginSession loginSession = LogonSettings.getSettings();

        final boolean isInstall4jService = AutoUpdateServiceLocator.isInstall4jService();
        if (isInstall4jService || settings.isAutoRestartEnabled()) {
            if (autoRestartType.isOnDemand()) { return true; }
            if (autoRestartType.isDaily()) { return loginSession.isFeatureEnabled(ICcpConnectionFeatureProvider.CcpConnectionFeature.TST); }
        }
        return false;
    }

    public static boolean isEnabledForUser(final String userDirname) {
        Objects.requireNonNull(userDirname, "userDirname is null");

        return new JtsSettings().isDailyAutoRestartEnabled(userDirname);
    }

    /**
     * Only the last name element of userDir is used; a root path has no file name, so getFileName
     * returns null there.
     */
    public static boolean isEnabledForUserDir(final Path userDir) {
        Objects.requireNonNull(userDir, "userDir is null");

        return isEnabledForUser(userDir.getFileName().toString());
    }

    /**
     * Disabling removes the stored file before the flag is cleared. In both cases the token in
     * userCred is cleared, so a later resolveToken falls back to the authentication handler.
     */
    public static void setDailyRestart(final UserCredentials userCred, final Path userDir, final boolean enabled) {
        Objects.requireNonNull(userCred, "userCred is null");
        Objects.requireNonNull(userDir, "userDir is null");

        final String userDirname = userDir.getFileName().toString();

        if (enabled) {
            logger.info("Enabling daily auto-restart in jts.ini [userDirname={}]...", userDirname);
        } else {
            logger.info("Disabling daily auto-restart in jts.ini [userDirname={}]...", userDirname);

            deleteForUser(userDirname);
        }
        JtsSettings.setDailyAutoRestartEnabled(userDirname, enabled);

        userCred.setCredentials((SessionToken) null);
    }

    /**
     * A restart counts as allowed while the launcher's restart property is non-empty;
     * clearLauncherState empties it, after which this returns false.
     */
    public static boolean isRestartAllowed() {
        return StringUtils.isNotEmpty(LauncherProperties.getRestart());
    }

    public static void clearLauncherState() {
        LauncherProperties.setRestart("");
    }

    /**
     * A missing file is a no-op, so calling this repeatedly or for a user that never stored state
     * is harmless.
     */
    public static void deleteForUser(final String userDirname) {
        Objects.requireNonNull(userDirname, "userDirname is null");

        final Path path = resolvePath(userDirname);

        if (Files.exists(path)) {
            logger.info("Deleting '{}'...", path.toAbsolutePath());

            FileUtils.delete(path);
        }
    }

    /**
     * Deletes the stored restart state of every user directory of the account.
     */
    public static void deleteAll() {
        // File.list returns null when the jts directory is missing or unreadable. Plain files in
        // it are passed on too, and deleteForUser only acts where an autorestart file exists
        // beneath the name.
        final String[] userDirnames = Paths.get(LogonSettings.getSettings().getJtsDir()).toFile().list();
        if (userDirnames == null) {
            return;
        }
        for (final String userDirname : userDirnames) {
            deleteForUser(userDirname);
        }
    }

    /**
     * After a log-in with auto-restart on, stores the session of the user for the next start with
     * the restart settings, and names the user directory in [Logon] UserDirnames so that start
     * finds it.
     */
    public static void storeSession(final UserCredentials userCred, final boolean paper) {
        Objects.requireNonNull(userCred, "userCred is null");

        // ON_DEMAND wins over DAILY. For example, an install4j service without the TST feature
        // stores ON_DEMAND; with neither enabled nothing is stored.
        final AutoRestartType type = isEnabled(AutoRestartType.ON_DEMAND) ? AutoRestartType.ON_DEMAND
                : isEnabled(AutoRestartType.DAILY) ? AutoRestartType.DAILY : null;
        if (type == null) {
            return;
        }
        final Path userDir = Paths.get(LoginPaths.getUserDirectory(userCred.getUser()));
        final String userDirname = userDir.getFileName().toString();
        final SessionToken sessionToken = resolveToken(userCred, userDir, false);
        if (sessionToken == null) {
            logger.warn("No session token to store for auto-restart [userDirname={}]", userDirname);
            return;
        }
        try {
            // Null session id and login name become empty strings because writeFile passes them to
            // writeUTF, which rejects null.
            writeFile(AutoRestartDescriptorBuilder.create()
                    .setAutoRestartType(type)
                    .setSessionId(StringUtils.nullToEmpty(userCred.getSessionId()))
                    .setLoginName(StringUtils.nullToEmpty(userCred.getLoginAccountName()))
                    .setSessionToken(sessionToken)
                    .setPaperMode(paper)
                    .setUserName(userCred.getUserName())
                    .setPublishTime(System.currentTimeMillis())
                    .build(), resolvePath(userDirname));
            // Reached only after the file was written, so a failed write leaves the [Logon] entry
            // untouched.
            JtsSettings.setValue("Logon", "UserDirnames", userDirname);
        } catch (final IOException err) {
            logger.error("Unable to store the auto-restart state", err);
        }
    }

    public static void writeToUserDir(final AutoRestartDescriptor autoRestartDesc, final Path userDir) throws IOException {
        Objects.requireNonNull(userDir, "userDir is null");
        writeFile(autoRestartDesc, userDir.resolve(FILE_NAME));
    }

    public static void writeFile(final AutoRestartDescriptor autoRestartDesc, final Path path) throws IOException {
        Objects.requireNonNull(path, "path is null");

        final String absolutePathStr = path.toAbsolutePath().toString();

        final String loginName = autoRestartDesc.getLoginName();

        try {
            // createPrivateFile replaces any old file with an owner-only one before content is
            // written, so the data never goes into a file with default permissions.
            Files.createDirectories(path.toAbsolutePath().getParent());
            createPrivateFile(path);
            logger.info("Writing data to '{}' [autoRestartDesc={}]...", absolutePathStr, autoRestartDesc);

            // The plaintext is built in memory first because the cipher encrypts it in one doFinal
            // call.
            try (final ByteArrayOutputStream content = new ByteArrayOutputStream();
                 final DataOutputStream dataOutput = new DataOutputStream(content);
                 final BufferedOutputStream fileOutput = new BufferedOutputStream(Files.newOutputStream(path))) {

                final SessionToken sessionToken = autoRestartDesc.getSessionToken();

                // Field order must mirror decodeFile: int type, session id, login name, long token
                // type, base64 token value, paper flag, user name, CTCI flag, long publish time. A
                // writeUTF string over 65535 encoded bytes throws UTFDataFormatException, which
                // ends in the catch below.
                dataOutput.writeInt(autoRestartDesc.getAutoRestartType().getValue());
                dataOutput.writeUTF(autoRestartDesc.getSessionId());
                dataOutput.writeUTF(loginName);
                dataOutput.writeLong(sessionToken.getType().getValue());
                dataOutput.writeUTF(StringCodec.toBase64(sessionToken.getValue().toByteArray()));
                dataOutput.writeBoolean(autoRestartDesc.isPaperMode());
                dataOutput.writeUTF(StringUtils.nullToEmpty(autoRestartDesc.getUserName()));
                dataOutput.writeBoolean(autoRestartDesc.isCtciMktDataAuth());
                dataOutput.writeLong(autoRestartDesc.getPublishTime());

                // Flushing ensures content.toByteArray sees every field.
                dataOutput.flush();

                // Random header written ahead of the encrypted content and skipped on read
                final SecureRandom rand = new SecureRandom();
                final byte[] header = new byte[HEADER_LENGTH];
                rand.nextBytes(header);

                // PKCS5 padding rounds the ciphertext up to the next 16-byte multiple, always
                // adding at least one byte. A 100-byte payload becomes 112, and a 96-byte payload
                // also becomes 112, giving a file of 64 + 112 = 176 bytes.
                fileOutput.write(header);
                fileOutput.write(transform(CipherOpMode.ENCRYPT_MODE, content.toByteArray()));
            }
        } catch (final IOException | CryptException | IllegalArgumentException err) {
            FileUtils.delete(path);
            throw new IOException(String.format("Error writing data to '%s'", absolutePathStr), err);
        }
    }

    public static AutoRestartDescriptor readForUser(final String userDirname) throws IOException {
        Objects.requireNonNull(userDirname, "userDirname is null");
        return readFile(resolvePath(userDirname));
    }

    /**
     * Crypto and argument errors from decodeFile are wrapped the same way writeFile wraps them, so
     * callers handle only IOException.
     */
    public static AutoRestartDescriptor readFile(final Path path) throws IOException {
        Objects.requireNonNull(path, "path is null");

        try {
            return decodeFile(path);
        } catch (final IOException | CryptException | IllegalArgumentException err) {
            final String absolutePathStr = path.toAbsolutePath().toString();

            throw new IOException(String.format("Error reading data from '%s'"
                    , absolutePathStr), err);
        }
    }

    /**
     * The token comes first from userCred, but only while a restart is allowed, and otherwise from
     * the handler's CTCI or regular token. A paper user's RST token is re-typed as SOFT with the
     * same value. A non-paper SOFT token becomes TST when daily restart is on for userDir;
     * everything else passes through unchanged, and null means no token anywhere.
     */
    public static SessionToken resolveToken(final UserCredentials userCred, final Path userDir, final boolean ctci) {
        Objects.requireNonNull(userCred, "userCred is null");
        Objects.requireNonNull(userDir, "userDir is null");

        SessionToken sessionToken = null;

        if (isRestartAllowed()) {
            sessionToken = userCred.getCredentials();
        }
        if (sessionToken == null) {
            logger.warn("Session token ctci: {} is not set in the user credentials.", ctci);

            sessionToken = (ctci ? AuthenticationHandler.getCtciSessionToken() : AuthenticationHandler.getSessionToken());
            if (sessionToken == null) {
                logger.warn("Session token ctci: {} is not set in the authentication handler.", ctci);
            }
        }
        if (sessionToken != null) {
            final TokenType tokenType = sessionToken.getType();

            if (UserCredentials.isPaperUserOf(userCred)) {
                if (TokenType.isRst(tokenType)) {
                    sessionToken = new SessionToken(sessionToken.getValue(), TokenType.SOFT);
                }
            } else if (TokenType.isSoft(tokenType) && isEnabledForUserDir(userDir)) {
                sessionToken = sessionToken.toTst();
            }
        }
        return sessionToken;
    }

    private static byte[] transform(final CipherOpMode cipherOpMode, final byte[] input) throws CryptException {
        // The image is reloaded and rehashed on every call, so a key is never held between calls.
        final ExtensionImageLocator imageLocator = new ExtensionImageLocator(true);
        final URL imageResource = imageLocator.resolveUrl(IMAGE_RESOURCE_NAME);

        try {
            if (imageResource == null) {
                throw new CryptException(String.format("Error loading '%s' image resource", IMAGE_RESOURCE_NAME));
            }
            byte[] result;

            try (final InputStream imageInput = imageResource.openStream()) {
                final byte[] image = FileUtils.readAllBytes(imageInput);
                final MessageDigest digester = MessageDigest.getInstance(DIGEST_ALGORITHM);
                final byte[] digest = digester.digest(image);
                final byte[] key;

                if (digest.length < KEY_LENGTH) {
                    throw new CryptException("Invalid digest algorithm");
                }
                if (digest.length > KEY_LENGTH) {
                    key = new byte[KEY_LENGTH];

                    // Fold the digest into a key of KEY_LENGTH bytes
                    for (int i = 0; i < key.length; ++i) {
                        // XOR-folds mirrored digest bytes: key[0] = d[0] ^ d[31], and key[15] =
                        // d[15] ^ d[16] for a 32-byte digest.
                        key[i] = (byte)(digest[i] ^ digest[digest.length - i - 1]);
                    }
                } else {
                    key = digest;
                }

                final Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
                // The IV is passed through AlgorithmParameters, and both modes use the same
                // constant IV.
                final AlgorithmParameters cipherParams = AlgorithmParameters.getInstance(KEY_ALGORITHM);
                cipherParams.init(new IvParameterSpec(IV));
                cipher.init(cipherOpMode.value(), new SecretKeySpec(key, KEY_ALGORITHM), cipherParams);

                result = cipher.doFinal(input);

                // Key material is wiped after use; when the digest is used directly, key and
                // digest are the same array.
                Arrays.fill(digest, (byte)0);
                Arrays.fill(key, (byte)0);
            }
            return result;
        } catch (final IOException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException
                | InvalidKeyException | InvalidParameterSpecException | NoSuchAlgorithmException | NoSuchPaddingException err) {
            // Every checked crypto or I/O failure is reported as CryptException, which writeFile
            // and readFile then convert to IOException.
            throw new CryptException(err);
        }
    }

    private static void createPrivateFile(final Path path) throws IOException {
        final String absolutePathStr = path.toAbsolutePath().toString();
        logger.info("Creating '{}'...", absolutePathStr);

        // The old file is deleted first because createFile fails if the path exists, and a fresh
        // file gets the permissions set below.
        Files.deleteIfExists(path);

        Files.createFile(path);

        if (StringUtils.isWindows()) {
            final AclFileAttributeView aclAttrView = Files.getFileAttributeView(path, AclFileAttributeView.class);

            if (aclAttrView != null) {
                final AclEntry aclEntry = AclEntry.newBuilder()
                        .setType(AclEntryType.ALLOW)
                        .setPrincipal(Files.getOwner(path))
                        .setPermissions(EnumSet.allOf(AclEntryPermission.class))
                        .build();

                logger.debug("Setting ACLs on '{}'...", absolutePathStr);

                // The list contains a single ALLOW entry for the owner, replacing all inherited
                // entries, so only the owner keeps access.
                aclAttrView.setAcl(Collections.singletonList(aclEntry));
                return;
            }
            // Without ACL support the method throws rather than leave a shared file, and writeFile
            // then deletes it.
            throw new IOException(String.format("Unable to make '%s' private (ACLs are not supported)", absolutePathStr));
        }
        if (Files.getFileStore(path).supportsFileAttributeView(PosixFileAttributeView.class)) {
            final Set<PosixFilePermission> posixPerms = EnumSet.of(
                    PosixFilePermission.OWNER_READ
                    , PosixFilePermission.OWNER_WRITE
            );
            logger.debug("Setting POSIX permissions on '{}'...", absolutePathStr);

            // Owner read and write only, the equivalent of mode 600.
            Files.setPosixFilePermissions(path, posixPerms);
        } else {
            throw new IOException(String.format("Unable to make '%s' private (POSIX permissions are not supported)"
                    , absolutePathStr));
        }
    }

    /**
     * For example, a user directory named abc resolves to <jtsDir>/abc/autorestart.
     */
    private static Path resolvePath(final String userDirname) {
        return Paths.get(LogonSettings.getSettings().getJtsDir(), userDirname, FILE_NAME);
    }

    private static AutoRestartDescriptor decodeFile(final Path path) throws IOException, CryptException, IllegalArgumentException {
        logger.info("Reading data from '{}'...", path.toAbsolutePath().toString());

        BufferedInputStream fileInput = null;
        DataInputStream dataInput = null;

        try {
            fileInput = new BufferedInputStream(Files.newInputStream(path));
            // Discards the random header; the remaining bytes are exactly the ciphertext.
            fileInput.skip(HEADER_LENGTH);

            // A wrong key or altered bytes normally fail here with a padding error, which
            // transform turns into CryptException.
            final byte[] content = transform(CipherOpMode.DECRYPT_MODE, FileUtils.readAllBytes(fileInput));

            dataInput = new DataInputStream(new ByteArrayInputStream(content));

            final AutoRestartType autoRestartType = AutoRestartType.forValue(dataInput.readInt());
            final String sessionId = dataInput.readUTF();
            final String loginName = dataInput.readUTF();
            final long tokenType = dataInput.readLong();
            final byte[] tokenValue = StringCodec.fromBase64(dataInput.readUTF());
            boolean paperMode = false;
            boolean ctciMktDataAuth = false;

            // The two boolean flags and publishTime fall back to false, false and 0 when the data
            // ends early. userName has no fallback, so data that stops right after the paper flag
            // fails with EOFException.
            try {
                paperMode = dataInput.readBoolean();
            } catch (final EOFException ignore) {
                logger.warn("Setting the 'paperMode' field to the default value ({}).", paperMode);
            }

            final String userName = dataInput.readUTF();

            try {
                ctciMktDataAuth = dataInput.readBoolean();
            } catch (final EOFException ignore) {
                logger.warn("Setting the 'ctciMktData' field to the default value ({}).", ctciMktDataAuth);
            }

            long publishTime = 0L;

            try {
                publishTime = dataInput.readLong();
            } catch (final EOFException ignore) {
                logger.warn("Setting the 'publishTime' field to the default value ({}).", publishTime);
            }

            final AutoRestartDescriptor autoRestartDescriptor = AutoRestartDescriptorBuilder.create()
                    .setAutoRestartType(autoRestartType)
                    .setSessionId(sessionId)
                    .setLoginName(loginName)
                    .setSessionToken(new SessionToken(tokenValue, tokenType))
                    .setPaperMode(paperMode)
                    .setUserName(userName)
                    .setCtciMktDataAuth(ctciMktDataAuth)
                    .setPublishTime(publishTime)
                    .build();

            logger.info(autoRestartDescriptor);

            return autoRestartDescriptor;
        } finally {
            if (dataInput != null) {
                dataInput.close();
            }
            if (fileInput != null) {
                fileInput.close();
            }
        }
    }
}
