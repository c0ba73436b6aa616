/*
 * Handles one SRP-style authentication message type. Its nine fields are serialized as
 * length-prefixed, four-byte-padded ASCII strings, and handleMessage acts on the message's
 * sequence step. At step 2 it takes N and g, picks a random 256-bit a and replies at step 3 with A
 * = g^a mod N. At step 4 it takes B and the salt, derives the session key and a client proof sent
 * at step 5; at step 6 it reads the result word and updates the session. The AuthenticationSession
 * carries state between steps, and every path ends by passing the response, possibly null, to
 * onMessage.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import obtator.feature.telemetry.TelemetryRecordSource;
import obtator.jclient.login.LoginHelper;
import obtator.jutils.SecurePassword;
import obtator.jutils.StringUtils;

public class SrpMessage extends AuthMessage {

	private static final Logger logger = LogManager.getLogger(SrpMessage.class);

	/**
	 * Result words compared against extraTail at step 6; any other value, including an empty one,
	 * is handled as a wrong password.
	 */
	private static final String PASSED_RESULT = "PASSED";	//$NON-NLS-1$
	private static final String NEEDSSL_RESULT = "NEEDSSL";	//$NON-NLS-1$
	public static final String MSG_M = "M";					//$NON-NLS-1$
	public static final String MSG_C = "C";					//$NON-NLS-1$
	public static final String MSG_S = "s";					//$NON-NLS-1$
	public static final String MSG_A = "A";					//$NON-NLS-1$
	public static final String MSG_B = "B";					//$NON-NLS-1$
	public static final String MSG_M1 = "M1";				//$NON-NLS-1$
	public static final String MSG_M2 = "M2";				//$NON-NLS-1$

	public static final int MESSAGE_ID = 777;


	/**
	 * Sequence numbers of the outgoing client-proof message and the incoming result message.
	 */
	private static final int HANDSHAKE_STEP_5 = 5;
	private static final int HANDSHAKE_STEP_6 = 6;

	/**
	 * Every message carries all nine fields whatever its step, so the field order in readBody and
	 * writeBody must stay the same on both ends.
	 */
	private String modulus;			// N (hex)
	private String generator;		// g (hex)
	private String salt;
	/**
	 * At step 4 serverEphemeral is parsed as the salt s and serverPublic as the server value B.
	 */
	private String serverEphemeral;
	private String clientEphemeral;	// A (hex)
	private String serverPublic;
	private String clientProof;		// M2 (hex)
	private String extraData;
	private String extraTail;


	/**
	 * Used for incoming messages, whose fields are then filled by readBody.
	 */
	public SrpMessage() {
	}

	// Constructor used when sending a response to the received auth message
	public SrpMessage(int step) {
		super(false);
		setSequence(step);
	}

	@Override
	public int getMessageId() {
		return MESSAGE_ID;
	}

	@Override
	protected void readBody(ByteArrayInputStream bis) throws Exception {
		// Each call consumes a four-byte length, the string bytes and up to three padding bytes,
		// so a wrong order shifts every later field.
		modulus = readString2(bis);
		generator = readString2(bis);
		salt = readString2(bis);
		serverEphemeral = readString2(bis);
		clientEphemeral = readString2(bis);
		serverPublic = readString2(bis);
		clientProof = readString2(bis);
		extraData = readString2(bis);
		extraTail = readString2(bis);
	}

	@Override
	protected void writeBody(ByteArrayOutputStream bos) throws Exception {
		// Null fields go out as empty strings, so a field set to null reads back as "" rather than
		// null.
		writeString2(bos, modulus);
		writeString2(bos, generator);
		writeString2(bos, salt);
		writeString2(bos, serverEphemeral);
		writeString2(bos, clientEphemeral);
		writeString2(bos, serverPublic);
		writeString2(bos, clientProof);
		writeString2(bos, extraData);
		writeString2(bos, extraTail);
	}

	@Override
	public void handleMessage(int version, AuthenticationSession authSession, AuthCallback authProcessor
			, AuthCallback2 cancelCallback, AuthContext2 authContext) throws Exception {

		SrpMessage response = null;
		// The step picks the branch; response stays null for unknown steps and on every step-6
		// path.
		int step = getSequence();

		if (step == 2) {
			logger.info("Received AUTH_PARAMS");	//$NON-NLS-1$

			// Report progress to telemetry
			final TelemetryRecordSource record = LoginHelper.getTelemetry();
			if (record != null) {
				record.getRecord().onXyzAuthParams();
			}

			final String modulus = getModulus();
			final String generator = getGenerator();
			// Parsed as unsigned hex with no prefix; a null or non-hex field throws
			// NumberFormatException out of handleMessage.
			authSession.setModulus(new BigInteger(modulus, 16));				// N
			authSession.setGenerator(new BigInteger(generator, 16));			// g
			// BigInteger(256, random) is uniform over 0 to 2^256-1 and never negative; step 4
			// reads it back from the session.
			authSession.setSessionPrivateKey(
					new BigInteger( 
							256,									// 256 bits
							StringCodec.random)	// Random
					);												// a
			authSession.setSessionPublicKey(
					authSession.getGenerator().modPow(                 // A = g^a % N
							authSession.getSessionPrivateKey()
							, authSession.getModulus()
							)
					);

			// BigInteger.toString(16) gives lowercase hex without leading zeros.
			response = new SrpMessage(3);							// send response (clientEphemeral)
			response.setClientEphemeral(
					authSession.getSessionPublicKey().toString(16));
		}
		else if (step == 4) {
			logger.info("Received SERVER_PARAMS");		//$NON-NLS-1$
			final String serverPublic = getServerPublic();
			final String serverEphemeral = getServerEphemeral();
			// Step 4 relies on N, g, a and A stored in the session at step 2.
			authSession.setServerChallenge(new BigInteger(serverPublic, 16));		// B
			authSession.setSalt(new BigInteger(serverEphemeral, 16));			// s

			// Initialize Digest object:
			MessageDigest digest = null;
			try {
				// A missing algorithm is rethrown as a plain Exception, losing the original cause.
				digest = MessageDigest.getInstance("SHA-1");			//$NON-NLS-1$
			}
			catch(Exception excDigest) {
				logger.info("Cannot create Hash function.");			//$NON-NLS-1$
				throw new Exception("Cannot create Hash function.");	//$NON-NLS-1$
			}

			// x = H(s | H(username | ':' | password))
			final byte[] bytes_hash = computeHashWithCallback(
					StringCodec.stripLeadingZero(authSession.getSalt().toByteArray())	// s
					, authSession.getUserName()																// (username)
					, authSession.getTokenSettings()																// (password)
					);

			// Despite the names, u holds x from the salted password hash and k below holds H(A |
			// B); the exponent later is a + x * k.
			final BigInteger u = new BigInteger(1, bytes_hash);			// x
			// BigInteger.toByteArray adds a leading zero sign byte when the top bit is set, e.g.
			// 200 gives {0x00, 0xC8}; every value hashed here first goes through
			// StringCodec.stripLeadingZero.
			digest.update(StringCodec.stripLeadingZero(authSession.getSessionPublicKey().toByteArray()));		// A
			digest.update(StringCodec.stripLeadingZero(authSession.getServerChallenge().toByteArray()));		// B
			// digest() resets the MessageDigest, which lets the same object be reused for every
			// hash that follows.
			final byte[] k_bytes = digest.digest();						// u = H(A, B)
			final BigInteger k = new BigInteger(1, k_bytes);
			final BigInteger bigint_3 = new BigInteger("3");			//$NON-NLS-1$
			// B - 3 * g^x can be negative, but modPow with a positive modulus always returns a
			// value in [0, N), and the exponent a + x * k is non-negative.
			final BigInteger bg_xpnt = authSession.getGenerator().modPow(u, authSession.getModulus());	// g^x % N

			// S = (B - 3 * g^x)^(a + u * x) % N
			digest.update(
					StringCodec.stripLeadingZero(
							authSession.getServerChallenge().subtract(
									bigint_3.multiply(bg_xpnt))
							.modPow(
									authSession.getSessionPrivateKey().add(u.multiply(k))
									, authSession.getModulus()
							)
							.toByteArray()
					));
			// SHA-1 gives 20 bytes, read as an unsigned number through signum 1.
			final byte[] nhash_s2 = digest.digest();					// K = H(S)
			final BigInteger s2_big = new BigInteger(1, nhash_s2);
			// Only the masked form of the key is logged.
			logger.info("Session Token received in AuthenticationMessageXYZ={}, messageId={}", TokenConverter.maskToken(s2_big), "SERVER_KEY (4)");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			final SessionToken sessionToken = new SessionToken(s2_big, TokenType.SOFT);
			// A restricted login swaps in the toTwsro form; the identity check below detects that
			// swap.
			final SessionToken sessionTokenToUse = authSession.isLoginRestricted() ? sessionToken.toTwsro() : sessionToken;
			if (sessionToken != sessionTokenToUse) {
				logger.info("In AuthenticationMessageXYZ-SimulatedTradingLoginWithLiveUser: changing to read-only token: originalToken={} newReadOnlyToken={}", 
						sessionToken, sessionTokenToUse);
			}
			authSession.setCurrentToken(sessionTokenToUse);

			// The username hash goes first into nhash_n; digest(byte[]) then hashes N in one call,
			// H(g) is xored with it over 20 bytes, and nhash_n, s, A, B and K follow in a fixed
			// order the peer must reproduce.
			digest.update(authSession.getUserName().getBytes("US-ASCII"));       	// M2 = H(H(N) xor H(g), H(I), s, A, B, K_c)
			final byte[] nhash_n = digest.digest();									// H(I)
			final byte[] nhash_g = digest.digest(StringCodec.stripLeadingZero(authSession.getModulus().toByteArray()));	// H(N)
			digest.update(
					xorBytes(nhash_g
							, digest.digest(StringCodec.stripLeadingZero(authSession.getGenerator().toByteArray()))
							, nhash_g.length
							)
					);
			digest.update(nhash_n);         
			digest.update(StringCodec.stripLeadingZero(authSession.getSalt().toByteArray()));
			digest.update(StringCodec.stripLeadingZero(authSession.getSessionPublicKey().toByteArray()));
			digest.update(StringCodec.stripLeadingZero(authSession.getServerChallenge().toByteArray()));
			digest.update(StringCodec.stripLeadingZero(s2_big.toByteArray()));
			// The proof is read as unsigned and sent as hex without leading zeros.
			final byte[] M2 = digest.digest();
			final BigInteger M2BigInt = new BigInteger(1, M2);

			response = new SrpMessage(HANDSHAKE_STEP_5);
			response.setClientProof(M2BigInt.toString(16));						// client proof

		} else if (step == HANDSHAKE_STEP_6) {
			logger.info("Received AUTH_RESULT");	//$NON-NLS-1$

			// Report progress to telemetry
			final TelemetryRecordSource record = LoginHelper.getTelemetry();
			if (record != null) {
				record.getRecord().onXyzAuthServerProof();
			}

			final String result = this.extraTail;
			if (StringUtils.isEqual(PASSED_RESULT, result)) {
				logger.info("Passed pwd authentication.");		//$NON-NLS-1$
				if (record != null) record.getRecord().onAuthenticationCompleted(authSession.getSoftTokenLength(), true);
				// Subtype 5, or subtype 6 and above with a zero password length, marks the session
				// ready.
				if (authSession.getSubType() == 5
				|| (authSession.getSubType() >= 6
				&& authSession.getPasswordLength() == 0) ) {
					authSession.setReady(true);
				}

				// With no password length the session is finished and nothing is sent; otherwise
				// token authentication starts and response stays null.
				if (authSession.getPasswordLength() == 0) {
					authSession.setAuthenticated(true);
					response = null;
				} else {
					authSession.startTokenAuthentication(version, authProcessor, cancelCallback, authContext);
				}
			} else if (StringUtils.isEqual(NEEDSSL_RESULT, result)) {
				// The session is marked ready and the caller gets onStatus instead of onComplete.
				logger.info("AUTH_RESULT equals " + NEEDSSL_RESULT);	//$NON-NLS-1$
				authSession.setReady(true);
				authProcessor.onStatus(version);
			} else {
				// Failure is reported to telemetry with length 0 before onComplete.
				logger.info("AUTH_RESULT indicates wrong password");	//$NON-NLS-1$
				if (record != null) record.getRecord().onAuthenticationCompleted(0, false);
				authSession.setReady(true);
				authProcessor.onComplete(version);
			}
		} else {
			logger.info("Received unknown msg id " + step);	//$NON-NLS-1$
		}

		// Called for every step, including unknown ones, often with a null response.
		authProcessor.onMessage(version, response);
	}

	/**
	 * Returns x = H(s | H(name | ':' | password)) as computed by hashWithSeparator inside the
	 * applyBytes callback.
	 */
	private static byte[] computeHashWithCallback(byte[] saltBytes, String userName, SecurePassword password) throws Exception {
		// The password bytes are only exposed inside the callback
		final byte[] bytes_store_hiddenValueBytes = password.applyBytes((digestIn) -> {
			byte[] hiddenValueBytes = hashWithSeparator(saltBytes, userName.getBytes("US-ASCII"), digestIn);
			return hiddenValueBytes;
		});
		return bytes_store_hiddenValueBytes;
	}

	/**
	 * For name "bob" and password "pw", the inner hash covers the bytes of "bob:pw", and the outer
	 * hash covers the salt bytes followed by that 20-byte inner hash; digest() resets between the
	 * two.
	 */
	private static byte[] hashWithSeparator(byte[] saltBytes, byte[] nameBytes, byte[] digestIn) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");	//$NON-NLS-1$
		digest.update(nameBytes, 0, nameBytes.length);	// name
		digest.update(COLON_BYTE);						// name | ':'
		digest.update(digestIn, 0, digestIn.length);	// name | ':' | password
		byte[] bytes_temp_store = digest.digest();		// H(name | ':' | password)
		digest.update(saltBytes, 0, saltBytes.length);	// salt
		digest.update(bytes_temp_store, 0, bytes_temp_store.length); // salt | H(name | ':' | password)
		byte[] hiddenValueBytes = digest.digest();
		return hiddenValueBytes;
	}

	private static final byte COLON_BYTE = ':';

	/**
	 * sz must not exceed either array's length; for example 0x0F ^ 0xF0 gives 0xFF.
	 */
	private final static byte[] xorBytes(final byte[] b1, final byte[] b2, final int sz) {
		final byte[] byteArray = new byte[sz];
		for(int i=0;i<sz;i++) {
			byteArray[i] = (byte)(b1[i] ^ b2[i]);
		}
		return byteArray;
	}

	public String getModulus() {
		return this.modulus;
	}

	public String getGenerator() {
		return this.generator;
	}

	public String getServerEphemeral() {
		return this.serverEphemeral;
	}

	public String getServerPublic() {
		return this.serverPublic;
	}
	
	/**
	 * True only for step-5 messages, the outgoing client proof.
	 */
	public boolean isReady() {
		return getSequence() == HANDSHAKE_STEP_5;
	}

	public void setClientEphemeral(final String CLIENT_EPHEMERAL_SK) {
		this.clientEphemeral = CLIENT_EPHEMERAL_SK;
	}

    public void setClientProof(final String M1) {
    	this.clientProof = M1;
    }

    @Override
    public String toString() {
    	// Builds a pipe-delimited summary; step 1 prints a placeholder instead of the username,
    	// null fields print as "null", and any exception leaves the partial string.
    	StringBuffer sb = new StringBuffer();
    	sb.append("0001");
    	sb.append("|");
    	try {
    		int step = getSequence();
        	sb.append(Integer.valueOf(step).toString());
        	sb.append("|");

        	switch (step) {
        			case 1 : {
        				sb.append("_USERNAME_");
        				sb.append("|");
        				break;
        			}
        			case 2 : {
        				sb.append(modulus);
        				sb.append("|");
        				sb.append(generator);
        				sb.append("|");
        				sb.append(salt);
        				sb.append("|");
        				break;
        			}
            		case 3 : {
            			sb.append(clientEphemeral);
            			sb.append("|");
            			break;
        			}
        			case 4 : {
        				sb.append(serverEphemeral);
        				sb.append("|");
        				sb.append(serverPublic);
        				sb.append("|");
        				break;
            		}
        			case HANDSHAKE_STEP_5 : {
        				sb.append(clientProof);
        				sb.append("|");
        				break;
            		}
            		case HANDSHAKE_STEP_6 : {
            			sb.append(extraData);
            			sb.append("|");
            			sb.append(extraTail);
            			sb.append("|");
            			break;
            		}
            		default : {
            			break;
            		}
        	}
    	} catch (Exception e) {
    		// Do nothing
    	}
    	return sb.toString();
    }
    
    @Override
    public void reset() {
    	// Clears all nine fields and puts the sequence back to 0 after the base reset.
    	super.reset();
       	setSequence(0);
    	modulus = null;
    	generator = null;
    	salt = null;
    	serverEphemeral = null;
    	clientEphemeral = null;
    	serverPublic = null;
    	clientProof = null;
    	extraData = null;
    	extraTail = null;
    }

    /**
     * Reads a four-byte big-endian int, the same layout that writeInt2 writes.
     */
    public static int readInt2(InputStream bis) throws Exception {
        byte[] b = new byte[4];
        bis.read(b, 0, 4);
        return bytesToInt2(b);
    }

    public static void writeInt2(OutputStream bos, int i) throws Exception {
        byte[] b = intToBytes2(i);
        bos.write(b);
    }

    // Length-prefixed string, padded to a multiple of 4 bytes
    public static String readString2(InputStream bis) throws Exception {
        String input = null;
        byte[] b = new byte[4];
        bis.read(b, 0, 4);
        int length = bytesToInt2(b);
        // A negative length, e.g. from bytes {0xFF, 0xFF, 0xFF, 0xFE} decoding to -2, is rejected
        // before any allocation.
        if (length < 0) {
            throw new Exception("Invalid string length: " + length);	//$NON-NLS-1$
        }
        // Read in chunks so that the buffer only grows with the data actually present
        ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream(Math.min(length, 4096));
        byte[] chunk = new byte[Math.min(length, 4096)];
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked, so the loop continues until the length is
            // met; -1 means the stream ended early.
            int n = bis.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new Exception("Unexpected end of stream while reading string");	//$NON-NLS-1$
            }
            stringBuffer.write(chunk, 0, n);
            remaining -= n;
        }
        byte[] stringBytes = stringBuffer.toByteArray();
        input = new String(stringBytes, "US-ASCII");
        // Skips padding to the next four-byte boundary: length 5 gives modLen 1, so 3 bytes are
        // skipped, 12 bytes in all.
        int modLen = (length % 4);
        if (modLen > 0) {
        	bis.read(b, 0, 4 - modLen);
        }
        return input;
    }

    public static void writeString2(OutputStream bos, String s) throws Exception {
        if (s == null) {
            s = "";
        }
        // Characters outside US-ASCII are encoded as '?', so the length counts bytes after that
        // replacement.
        byte[] stringBytes = s.getBytes("US-ASCII");
        bos.write(intToBytes2(stringBytes.length));
        bos.write(stringBytes);
        // Writes 4 - modLen zero bytes, e.g. a 6-byte string is followed by 2, matching what
        // readString2 skips.
        int modLen = (stringBytes.length % 4);
        if (modLen > 0) {
            byte[] zeros = new byte[4];
            zeros[0] = (byte)0;
            zeros[1] = (byte)0;
            zeros[2] = (byte)0;
            zeros[3] = (byte)0;
            bos.write(zeros, 0, 4 - modLen);
        }
    }

    /**
     * Big-endian, high byte first: 777 (0x309) gives {0, 0, 3, 9}.
     */
    public static byte[] intToBytes2(int i) {
        byte[] result = new byte[4];

        result[0] = (byte) (0xFF & (i >> 24));
        result[1] = (byte) (0xFF & (i >> 16));
        result[2] = (byte) (0xFF & (i >> 8));
        result[3] = (byte) (0xFF & i);

        return result;
    }

    /**
     * Masking with 0xFF stops sign extension of each byte; {0, 0, 3, 9} gives 777, and a first
     * byte of 0x80 or more gives a negative result.
     */
    public static int bytesToInt2(byte[] bytes){
        return   (bytes[0] & 0xFF) << 24 |
                (bytes[1] & 0xFF) << 16 |
                (bytes[2] & 0xFF) << 8 |
                (bytes[3] & 0xFF);
    }

}
