/*
 * Sends an SSO authentication request as a URL-encoded POST body and turns the server's XML reply
 * into Properties. authenticate opens a connection through openConnection2, builds the body with
 * buildQueryString (adding a single-step challenge pair first when asked), and reads the reply
 * with parseResponse. If the reply carries a Challenge, a second POST repeats the same body with a
 * SHA-1 based response appended. Status text, timeout changes and host errors go back through the
 * SsoAuthenticator callbacks, and failures come back as an ERROR property instead of an exception.
 */
package feature.ssoserver.authenticator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

import feature.ssoserver.SsoResponseHandler;
import obtator.jauthentication.SessionToken;
import obtator.jauthentication.TokenConverter;
import obtator.jclient.login.LoginSession;
import obtator.jclient.login.MachineInfoHolder;
import obtator.jconnection.service.BaseLogWriter;
import obtator.jsetting.LogonSettings;
import obtator.jutils.HotBackupUrl;
import obtator.jutils.StringUtils;

class SsoAuthenticator2 {

	private static final Logger logger = LogManager.getLogger(SsoAuthenticator2.class);
	private static final Charset utf8Charset = StandardCharsets.UTF_8;
	private static final String webAccessType = "WEB";
	private static final String socketAccessType = "SOCKET";
	/**
	 * Connect timeout of 30 seconds, or 30000 ms, applied only to fallback connections; the read
	 * timeout comes from each request.
	 */
	private static final int connectTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(30L);
	private final SsoAuthenticator callbacks;

	SsoAuthenticator2(SsoAuthenticator callbacks) {
		this.callbacks = callbacks;
	}

	private LoginSession getLoginSettings() {
		return LogonSettings.getSettings();
	}

	Properties authenticate(SessionRequest request) {
		// Copies the extra params into a mutable map so that addChallengeParams and
		// buildQueryString can add entries without changing the request options.
		final Map<String, String> params = !StringUtils.isEmpty((Object) request.getOptions().getExtraParams())
				? new HashMap<>(request.getOptions().getExtraParams())
				: new HashMap<>();
		// Holds what the first notifyStatus returns; when true, the finally block skips
		// logTimeout.
		boolean cancelled = false;
		Properties response = null;
		// Demo users get an ERROR reply without any network call.
		if (callbacks.isDemoUser()) {
			response = new Properties();
			response.put("ERROR", "SSO is not supported in Demo system");
		}
		else {
			HttpURLConnection connection = null;
			try {
				connection = openConnection2(request);
				if (StringUtils.isNotEmpty(request.getHardwareInfo())) {
					logger.info("SSO at {} hardware_info={}", connection.getURL(), request.getHardwareInfo());
				}
				else {
					logger.info("SSO at {}", connection.getURL());
				}
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				// Single-step mode sends its own challenge and response params in the first
				// request, beside whatever the server may still send back.
				if (request.isSingleStep()) {
					addChallengeParams(params, request.getToken());
				}
				final StringBuilder query = buildQueryString(request, params);
				final PrintWriter writer = new PrintWriter(connection.getOutputStream());
				final String queryStr = query.toString();
				cancelled = this.callbacks.notifyStatus(queryStr);
				writer.print(queryStr);
				writer.close();
				// Any status other than 200 becomes an ERROR of code and message, for example "503
				// Service Unavailable".
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					response = parseResponse(connection.getInputStream());
					String challenge = response.getProperty("Challenge");
					// The challenge arrives as hex. The body already built is reused with
					// "&response=" appended, and a new connection is opened because an
					// HttpURLConnection sends only one request.
					if (challenge != null) {
						// answer the server challenge with a second request
						final String response1 = computeChallengeResponse(
								new BigInteger(challenge, 16), request.getToken().getValue());
						query.append("&response=").append(response1);
						connection.disconnect();
						connection = this.openConnection2(request);
						connection.setDoOutput(true);
						connection.setRequestMethod("POST");
						final PrintWriter writer1 = new PrintWriter(connection.getOutputStream());
						String newBody = query.toString();
						this.callbacks.notifyStatus(newBody);
						writer1.print(newBody);
						writer1.close();
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							response = parseResponse(connection.getInputStream());
							// A second reply without URL logs the masked token, the challenge and
							// the computed response for diagnosis.
							if (response.getProperty("URL") == null) {
								logger.error("Auth Error! ST,Ch,Resp: {},{},{}",
										TokenConverter.maskToken(request.getToken().getValue()),
										challenge,
										response1);
							}
						}
						else {
							response = new Properties();
							response.setProperty("ERROR",
									connection.getResponseCode() + " " + connection.getResponseMessage());
						}
					}
					// Runs after any 200 first reply, even when the second request then fails.
					callbacks.resetTimeout();
				}
				else {
					response = new Properties();
					response.setProperty("ERROR",
							connection.getResponseCode() + " " + connection.getResponseMessage());
				}
			}
			catch (SAXParseException ex) {
				response = new Properties();
				response.put("ERROR", "invalid SSO response: " + ex.getMessage());
			}
			catch (SocketTimeoutException ex) {
				// Lets the callbacks raise the timeout for the next attempt before reporting the
				// error.
				this.callbacks.increaseTimeout();
				response = new Properties();
				response.put("ERROR", ex.toString());
			}
			catch (UnknownHostException ex) {
				// The connection is null if opening it failed, and then the listener is not told.
				// The response stays empty with no ERROR key, so nothing is logged below.
				if (connection != null) {
					this.callbacks.getListener().onError(connection.getURL().getHost());
				}
				response = new Properties();
			}
			catch (Exception ex) {
				response = new Properties();
				response.put("ERROR", ex.toString());
			}
			finally {
				if (!cancelled) {
					logTimeout(request);
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		// The single place where any ERROR reply from the branches above is logged.
		if (response.containsKey("ERROR")) {
			logger.error("URL connection Error: {}",
					response.getProperty("ERROR"));
		}
		return response;
	}

	/**
	 * Picks the URL in this order: the white-label URL as given, with no timeouts set on it;
	 * otherwise, inside finally, the simulation region, then the SsoInternalUrl setting, then the
	 * default SSO URL through HotBackupUrl.
	 */
	private HttpURLConnection openConnection2(SessionRequest request)
			throws IOException {
		HttpURLConnection connection = null;
		try {
			final String urlsEnv = callbacks.getWhiteLabelSsoUrl(request.getOptions().getWhiteLabelKey());
			if(StringUtils.isNotEmpty(urlsEnv)) {
				callbacks.notifyStatus(urlsEnv);
				connection = (HttpURLConnection) new URL(urlsEnv).openConnection();
			}
			else if (callbacks.isWhiteLabelAccount()) {
				logger.info("no white label account sso url is found, falling back to default");
			}
		}
		catch (Exception ex) {
			// A bad white-label URL or a failed open is only logged, leaving connection null so
			// that the fallback runs.
			logger.warn("Unexpected error with SSO connection", ex);
		}
		finally {
			// fall back to the default or internal SSO url
			if (connection == null) {
				// The default URL is read first, and a non-empty internal or simulation URL then
				// takes its place.
				HotBackupUrl hotBackupUrl = new HotBackupUrl((String) request.getOptions().getDefaultSsoUrl().get());
				String ssoUrl = getLoginSettings().getProperty("SsoInternalUrl");
				String ssoUrl1 = request.getSimulationRegion();
				if (ssoUrl1 != null) {
					logger.info("replacing default region with simulation region: {}",
							request.getSimulationRegion());
					// A simulation region replaces the SsoInternalUrl value, so it takes
					// precedence over both fallbacks.
					ssoUrl = "https://" + request.getSimulationRegion() + ".broker.example/sso/AuthenticateTWS";
				}

				if (StringUtils.isNotEmpty(ssoUrl)) {
					hotBackupUrl = new HotBackupUrl(ssoUrl);
				}
				callbacks.notifyStatus(hotBackupUrl.getLink());
				connection = hotBackupUrl.openConnection();
				connection.setConnectTimeout(connectTimeoutMillis);
				connection.setReadTimeout(request.getTimeout());
			}
		}
		return connection;
	}

	/**
	 * Hashes a new timestamp nonce with the token value. If hashing throws or the nonce JSON is
	 * empty, params stay unchanged and the request goes out without a challenge.
	 */
	private static void addChallengeParams(Map<String, String> params, SessionToken accessToken) {
		final TimestampNonce timestampNonce = SsoChallengeHasher.newChallenge();
		final String challengeTimestampStr = timestampNonce.toJson();
		BigInteger response = null;
		try {
			response = SsoChallengeHasher.computeResponseHash(accessToken.getValue(), timestampNonce);
		} catch (Exception ex) {
			logger.error(ex);
		}
		if(response == null) {
			return;
		}
		if(!StringUtils.isNotEmpty(challengeTimestampStr)) {
			return;
		}
		// Only in dev and test mode, and only on the first call after the flag is set because
		// getAndSet clears it, the key is written as "Challenge" instead of "challenge".
		if(StringUtils.isDevMode() && StringUtils.isTestMode() && SsoAuthenticator.initialized.getAndSet(false)) {
			logger.warn("Simulating 'SSO Single Step'authentication FAIL (MOBILEPLAT-6714)");
			params.put("Challenge", URLEncoder.encode(challengeTimestampStr, utf8Charset));
		}
		else {
			params.put("challenge", URLEncoder.encode(challengeTimestampStr, utf8Charset));
		}
		// The response hash is sent as lowercase hex, URL-encoded.
		params.put("response", URLEncoder.encode(response.toString(16), utf8Charset));
	}

	/**
	 * The username is required and its absence throws, which authenticate turns into an ERROR
	 * reply. Fields come in a fixed order, for example
	 * "user_name=a%40b&ACCESS_TYPE=SOCKET&action=...&stoken_type=...". Hardware info, service and
	 * action are appended without encoding.
	 */
	private StringBuilder buildQueryString(SessionRequest request, Map<String, String> params) {
		final StringBuilder query = new StringBuilder();
		if (StringUtils.isNotEmpty(request.getUserName())) {
			query.append("user_name=").append(URLEncoder.encode(request.getUserName(), utf8Charset));
		}
		else {
			throw new RuntimeException("SsoAuthenticator.buildSsoLog: username is missing");
		}
		if (StringUtils.isNotEmpty(request.getHardwareInfo())) {
			query.append("&hardware_info=").append(request.getHardwareInfo());
		}
		if (StringUtils.isNotEmpty(request.getProdUser())) {
			query.append("&prod_user=")
					.append(URLEncoder.encode(request.getProdUser(), utf8Charset));
		}
		query.append("&ACCESS_TYPE=").append(request.getOptions().isWebAccess() ? webAccessType : socketAccessType);
		if (StringUtils.isNotEmpty(request.getAccountId())) {
			query.append("&acct_id=").append(URLEncoder.encode(request.getAccountId(), utf8Charset));
		}
		else {
			logger.info("SsoAuthenticator.buildSsoLog: no account defined");
		}
		if (StringUtils.isNotEmpty(request.getOptions().getService())) {
			query.append("&service=").append(request.getOptions().getService());
		}
		query.append("&action=").append(request.getOptions().getAction());
		query.append("&stoken_type=").append(request.getToken().getType().tokenName());
		// self_ip is added only when the local address yields a non-null host address.
		Optional.ofNullable(MachineInfoHolder.getInstance().getLocalAddress().getHostAddress())
				.ifPresent(selfIp -> query.append("&self_ip=").append(selfIp));

		if (params != null) {
			// Extra params go last, in HashMap order, as key=value pairs with no further encoding;
			// the challenge values were already encoded when they were added.
			params.forEach((key, value) -> query.append('&').append(key).append('=').append(value));
		}
		return query;
	}

	/**
	 * Parsing goes through SsoResponseHandler with DOCTYPE and external entities turned off, and
	 * the stream is closed once parsing ends.
	 */
	private Properties parseResponse(InputStream inputStream)
			throws ParserConfigurationException, SAXException, IOException {
		inputStream = wrapForLogging(inputStream);
		final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		configureSecureParser(saxParserFactory);
		final SAXParser saxParser = saxParserFactory.newSAXParser();
		final SsoResponseHandler ssoResponseHandler = new SsoResponseHandler();
		saxParser.parse(inputStream, ssoResponseHandler);
		inputStream.close();
		final Properties properties = ssoResponseHandler.getResults();
		if (SsoLogger.isEnabled()) {
			SsoLogger.logIn("Properties:" + properties);
		}
		return properties;
	}

	/**
	 * With SSO logging on, reads the whole body into memory, logs it as text and as uppercase hex,
	 * and returns a replay stream. On an IOException it returns the original stream, which may
	 * already be partly read.
	 */
	private static InputStream wrapForLogging(InputStream inputStream) {
		if (SsoLogger.isEnabled()) {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final byte[] b = new byte[1024];
			try {
				for (int chunkSize; (chunkSize = inputStream.read(b)) > -1; ) {
					baos.write(b, 0, chunkSize);
				}
				baos.flush();
				inputStream.close();
				final byte[] bytes = baos.toByteArray();
				SsoLogger.logIn("Text: " + new String(bytes));
				SsoLogger.logIn("Hex: " + HexFormat.of().withUpperCase().formatHex(bytes));
				return new ByteArrayInputStream(bytes);
			} catch (IOException ignored) {

			}
		}
		return inputStream;
	}

	/**
	 * Turns off DOCTYPE declarations, external entities and XInclude, and turns on secure
	 * processing. A feature the parser does not support is logged and skipped instead of failing
	 * the parse.
	 */
	private static void configureSecureParser(SAXParserFactory factory) {
		setParserFeature(factory, "http://apache.org/xml/features/disallow-doctype-decl", true);
		setParserFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
		setParserFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setParserFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
		try {
			factory.setXIncludeAware(false);
		}
		catch (UnsupportedOperationException ignored) {
		}
	}

	private static void setParserFeature(SAXParserFactory factory, String feature, boolean enabled) {
		try {
			factory.setFeature(feature, enabled);
		}
		catch (SAXNotRecognizedException | SAXNotSupportedException | ParserConfigurationException ex) {
			logger.warn(ex);
		}
	}

	/**
	 * Writes the action, hardware info, encoded prod user and timeout to the sso_out log, for
	 * example "&action=X&time_out=30000 ms".
	 */
	private void logTimeout(SessionRequest request) {
		final StringBuilder builder = new StringBuilder();
		final String logFilePrefix;
		builder.append("&action=").append(request.getOptions().getAction());
		if (StringUtils.isNotEmpty(request.getHardwareInfo())) {
			builder.append("&hardware_info=").append(request.getHardwareInfo());
		}
		if(StringUtils.isNotEmpty(request.getProdUser())) {
			builder.append("&prod_user=")
					.append(URLEncoder.encode(request.getProdUser(), utf8Charset));
		}
		builder.append("&time_out=").append(request.getTimeout()).append(" ms");
		logFilePrefix = BaseLogWriter.ssoOutPath;
		SsoLogger.log("sso_out", logFilePrefix, null, builder.toString(), true);
	}

	/**
	 * Follows the same white-label, internal and default order as openConnection2, but ignores the
	 * simulation region and opens no connection.
	 */
	String resolveSsoUrl(LoginOptions options) {
		final String url = this.callbacks.getWhiteLabelSsoUrl(options.getWhiteLabelKey());
		if (StringUtils.isNotEmpty(url)) {
			return url;
		}
		final String defaultUrl = (String) options.getDefaultSsoUrl().get();
		final String internalUrl = getLoginSettings().getProperty("SsoInternalUrl");
		return StringUtils.isNotEmpty(internalUrl) ? internalUrl : defaultUrl;
	}

	/**
	 * Feeds SHA-1 the challenge bytes and then the token bytes, each without sign padding, and
	 * returns the digest as unsigned hex. For example, challenge "ff" is 255, which toByteArray
	 * gives as [0x00, 0xFF] and which is hashed as [0xFF]. Returns null if SHA-1 is unavailable.
	 */
	private static String computeChallengeResponse(BigInteger rand, BigInteger token) {
		try {
			final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(stripLeadingZeros(rand.toByteArray()));
			sha1.update(stripLeadingZeros(token.toByteArray()));
			return new BigInteger(1, sha1.digest()).toString(16);
		}
		catch (NoSuchAlgorithmException ex) {
			logger.error("Exception in getChallengeResponse()", ex);
			return null;
		}
	}

	/**
	 * Removes the leading zero bytes that BigInteger.toByteArray() may add.
	 *
	 * @param bin array of bytes
	 * @return the input array itself if it is empty or does not start with zero,
	 * otherwise a copy without leading zeros. Empty if there were only zeros.
	 */
	static byte[] stripLeadingZeros(byte[] bin) {
		if (bin.length == 0 || bin[0] != 0) {
			return bin;
		}
		// Compares with an all-zero array, so the first mismatch is the first non-zero byte, for
		// example [0, 0, 5] gives 2 and the result [5]; -1 means every byte is zero.
		final int firstNonZero = Arrays.mismatch(bin, new byte[bin.length]);
		return firstNonZero != -1 ? Arrays.copyOfRange(bin, firstNonZero, bin.length) : new byte[0];
	}

}
