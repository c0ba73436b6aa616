/*
 * Exchanges a token, an optional security code and SMS delivery details during two-factor
 * authentication. The body layout depends on a version level and on the sequence: readBody uses
 * getLimit(), while writeBody uses getTimeout(), which returns computeRequiredLevel. On receipt,
 * sequence 2 reports a pass or failure through the callback, and sequence 5 hands this message to
 * an OtpRequestTask on the Swing event thread. createAuthMessage chooses between a sequence 4 SMS
 * request and starting that OTP task directly.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AuthTokenMessage extends AuthMessage {
	final static Logger logger = LogManager.getLogger(AuthTokenMessage.class);
	public final static int MESSAGE_TYPE = 774;
	private String token;
	/**
	 * Version levels at or above which the security code, and then the SMS fields, appear in the
	 * body.
	 */
	private final static int		MIN_VERSION_CODE = 16;
	private final static int		MIN_VERSION_SMS =  18;
	/// <summary>
	/// security request code required for two-factor
	/// </summary>
	private String securityCode;
	// Integer.MAX_VALUE marks an unset delivery method
	int	deliveryMethod = Integer.MAX_VALUE;
	String smsCode;
	int supportedMethods = 0;
	private String result;
	
	public void setToken(String t) {
		this.token = t;
	}
	
	final void setDeliveryMethod(int code) {
		this.deliveryMethod = code;
	}
	
	public String getToken() {
		return this.token; 
	}

	public AuthTokenMessage() {
	}

	public AuthTokenMessage(int subType, String code) {
		super(false);
		this.setSequence(subType);
		this.securityCode = code;
	}

	@Override
	public int getMessageId() {
		return MESSAGE_TYPE;
	}

	@Override
	public void reset() {
		super.reset();
		this.setSequence(0);
		this.token = null;
		this.result = null;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	protected void readBody(ByteArrayInputStream inputStream) throws Exception {
		// Fields are read in a fixed order. A limit of 17 yields token, security code, then
		// result. A limit of 18 with sequence 4 adds the delivery method before the result.
		int limit = getLimit();
		this.token = this.readString(inputStream);
		   
		/// Two-factor
		if (limit >= MIN_VERSION_CODE) {
			this.securityCode = readString(inputStream);
		}
		if (limit >= MIN_VERSION_SMS) {
			if (getSequence() == 5) {
				  
				/// SMS send result
				smsCode = readString(inputStream);
				supportedMethods = readInt(inputStream); 
			}
			else if (getSequence() == 4) { 
				deliveryMethod = readInt(inputStream); 
			}
		}
	    result = readString(inputStream);
	}

	@Override
	protected void writeBody(ByteArrayOutputStream outputStream) throws Exception {
		writeString(outputStream, token);
		
		if (securityCode != null) {
			writeString(outputStream, securityCode);
		}
		int requiredVersion = getTimeout();
		if (requiredVersion >= MIN_VERSION_SMS) {
			if (getSequence() == 5) {
			  
				/// SMS send result
				writeString(outputStream, smsCode);
				writeInt(outputStream, supportedMethods); 
			}
			else if (getSequence() == 4) { 
				// The unset marker is sent as 0, so Integer.MAX_VALUE itself never goes on the
				// wire.
				writeInt(outputStream, deliveryMethod == Integer.MAX_VALUE ? 0 : deliveryMethod);
			}
		}
		
		writeString(outputStream, this.result);
	}

	@Override
	public int getTimeout() {
		return computeRequiredLevel();
	}

	private int computeRequiredLevel() {
		if (getLimit() != Integer.MAX_VALUE) {
			return this.getLimit();
		}
		// With no limit set, the result is 20, since taking the max with 16 or 18 never lowers
		// that starting value.
		int requiredLevel = 20;
		if (securityCode != null) {
			requiredLevel = Math.max(requiredLevel, MIN_VERSION_CODE);
		}
		if (deliveryMethod != Integer.MAX_VALUE) {
			requiredLevel = Math.max(requiredLevel, MIN_VERSION_SMS);
		}
		return requiredLevel;
	}
	
	@Override
	public void handleMessage(int streamType, AuthenticationSession session, AuthCallback callback, AuthCallback2 owner, AuthContext2 context) throws Exception {
		AuthMessage response = null;
		if (this.getSequence() == 2) {
			logger.info("Received Result");
			if ("PASSED".equals(this.result)) {
				logger.info("Passed token authentication.");
			} else if (this.getToken() != null && this.getToken().length() > 0) {
				callback.onError(streamType, this.getToken());
			} else if ("FAILED".equals(this.result)) {
				logger.info("Failed token authentication.");
				callback.onError(streamType, "incorrect security code");
			}
		}
		// for smsCode
		else if (this.getSequence() == 5) {
			logger.info("Received Result_Sms");

			// The owner is paused before OtpRequestTask is queued with invokeLater, so the pause
			// is already in place when the task runs.
			owner.pause();
			SwingUtilities.invokeLater(new OtpRequestTask(streamType, callback, owner, context, session, this));
		} else {
			logger.info("Received unknown msg id " + this.getSequence());
		}

		callback.onMessage(streamType, response);
	}
	
	public static AuthMessage createAuthMessage(int streamType, final AuthCallback callback, final AuthCallback2 owner,
			final AuthContext2 context, final AuthenticationSession session) {
		int mSize = session.getTokenType();
		int softTokenLength = session.getSoftTokenLength();
		boolean swtk = AuthToken.TYPE_FOUR_SUBTYPE_TWO.matches(mSize, session.getTokenSubTypeLength());

		// decide whether an SMS code has to be requested
		boolean twoPart = swtk ? session.getSubType() >= 36 : false;

		// twoPart requires the token to match TYPE_FOUR_SUBTYPE_TWO and the subtype to be at least
		// 36; for example, subtype 35 falls through to the OTP task below.
		if (twoPart) {
			// The soft token length travels as the security code string, so a length of 6 is sent
			// as "6".
			String code = Integer.toString(softTokenLength);
			logger.info("Requesting Sms");
			AuthTokenMessage msg = new AuthTokenMessage(4, code);
			// SMS delivery is set only for a ready session; otherwise the delivery method stays
			// unset and would be written as 0.
			if (session.isReady()) {
				msg.setDeliveryMethod(AuthenticationMessageSWTK.DeliveryMethod.SMS.code());
			}

			return msg;
		}

		owner.pause();
		SwingUtilities.invokeLater(new OtpRequestTask(streamType, callback, owner, context, session, null));
		// Null tells the caller that no token message is produced on this path.
		return null;
	}
}
