/*
 * Carries one step of a token-authentication exchange as message type 775, and its sequence number
 * picks both the wire layout and the reaction on receipt. readBody and writeBody share three
 * leading strings, then add trailing fields that depend on the sequence, gated by getLimit when
 * reading and by getTimeout when writing. On receipt, handleMessage hands a sequence-2 challenge
 * to an AuthenticationTask2 on the Swing event thread, reports sequence-4 failures through the
 * callback, and ends every call with onMessage.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AuthMessage2 extends AuthMessage {
   
	final static Logger logger = LogManager.getLogger(AuthMessage2.class);
	
	private static final int DEFAULT_LIMIT = 6;
	public final static int TYPE_CODE = 775;

	/**
	 * Carried on the wire only for sequence 1; null until set by constructor, setter or readBody.
	 */
	private String securityCode = null;
	
	String name;
	String message;
	private String response;
    private String result;
	private String digest;
	boolean dsaViaSms;
	boolean fido;

	public void setResponse(String response) {
		this.response = response;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public AuthMessage2() {
		
	}

	public AuthMessage2(int sequence, String securityCode) {
        this(sequence);
        this.securityCode = securityCode;
    }
    
	public AuthMessage2(int sequence) {
		super(false);
		setSequence(sequence);
	}

    @Override
    public int getMessageId() {
        return TYPE_CODE;
    }

    /**
     * Clears the sequence and four strings; digest, securityCode and both flags keep their values.
     */
    @Override
    public void reset() {
        super.reset();
        setSequence(0);
        name = null;
        message = null;
        response = null;
        result = null;
    }

    @Override
    public String toString() {
       return super.toString();
    }
    
    // Optional trailing fields depend on the sequence and the negotiated limits.
    @Override
	protected void readBody(ByteArrayInputStream input) throws Exception {
        name = readString(input);
        response = readString(input);
        result = readString(input);
        int seq = getSequence();
        int lim = getLimit();
        // A sequence-2 challenge adds digest from limit 5 and the SMS flag from limit 6, plus the
        // FIDO flag and message once getTimeout reaches 24, for example with limit 24.
        if ( seq == 2 ) {
            if ( lim >= 5 ) {
                digest = readString(input);
                if ( lim >= 6 ) {
                    dsaViaSms = readInt(input) != 0;
                    logger.info("dsaViaSms={}", dsaViaSms);
                }
            }
            if ( getTimeout() >= 24 ) {
                fido = readInt(input) != 0;
                message = readString(input);
            }
            if ( getTimeout() >= 26 ) {
                logger.info("FIDO auth message");
            }
        }
        else if ( seq == 1 && lim >= 8 ) {
            // Sequence 1 carries the security code only when the limit is at least 8.
            securityCode = readString(input);
        }
    }
	
	@Override
	protected void writeBody(ByteArrayOutputStream output) throws Exception {
		writeString(output, name);
		writeString(output, response);
        writeString(output, result);
		// Writing is gated on getTimeout, which is never below 20, so sequence 2 always writes
		// digest and the SMS flag, and sequence 1 always writes securityCode; with limit 6,
		// getTimeout is 20 and the FIDO pair is left out.
		int seq = getSequence();
		if ( seq == 2 ) {
		    if ( getTimeout() < 5 ) {
		        return;
		    }
		    writeString(output, digest);
		    if ( getTimeout() >= 6 ) {
		        writeInt(output, dsaViaSms ? 1 : 0);
		    }
		    if ( getTimeout() >= 24 ) {
		        writeInt(output, fido ? 1 : 0);
		        writeString(output, message);
		    }
		}
		else if ( seq == 1 && getTimeout() >= 8 ) {
		    writeString(output, securityCode);
		}
	}

    @Override
    public int getTimeout() {
        // Starts at 20 and rises to the limit when one is set, meaning not Integer.MAX_VALUE:
        // limit 30 gives 30, while limit 6 or no limit gives 20.
        int n = 20;
        int seq = getSequence();
        if ( seq == 1 && this.securityCode != null ) {
            n = Math.max(n, 8);
        }
        int lim = getLimit();
        if ( lim != Integer.MAX_VALUE ) {
            n = Math.max(getLimit(), n);
        }
        return n;
    }
    
   
    @Override
    public void handleMessage(int requestId, AuthenticationSession parent, final AuthCallback appMessageHandler, final AuthCallback2 appMessageHandler2, final AuthContext2 authContext) throws Exception {

        int seq = getSequence();
        
        if ( seq == 2 ) {
            logger.info("Received CHALLENGE");
                      
            // The second handler is paused before the task is queued; AuthenticationTask2 runs
            // later on the Swing event thread, so this method returns before the challenge is
            // answered.
            appMessageHandler2.pause();
            final AuthenticationTask2 at = new AuthenticationTask2(this, requestId, parent, appMessageHandler, appMessageHandler2, authContext);
            SwingUtilities.invokeLater(at);
        }
        else if ( seq == 4 ) {
        	logger.info("Received Result");
            // A non-empty response wins over FAILED as the error text; PASSED, or a result that is
            // neither, reports no error.
            if ( "PASSED".equals(result) ) {
            	logger.info("Passed token authentication.");
            }
            else if ( response != null && response.length() > 0 ) {
                appMessageHandler.onError(requestId, response);
            }
            else if ( "FAILED".equals(result) ) {
            	logger.info("Failed token authentication.");
            	appMessageHandler.onError(requestId, "incorrect security code");
            }
        }
        else {
        	logger.info("Received unknown msg id {}", seq);
        }
        // Runs for every sequence, including 2, where the queued task may not have run yet.
        appMessageHandler.onMessage(requestId, null);
    }
}
