/*
 * Carries the final outcome of authentication as a single string body and applies it to the
 * session when received. handleMessage branches on the sequence: 3 and 5 both mark the session
 * ready and grant authentication only for the result "PASSED". Under sequence 5, success also
 * deactivates the owner and queues an EmptyTask through AuthDialogs.runLater.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

public class AuthFinishMessage extends AuthMessage {
	private static final Logger logger = LogManager.getLogger(AuthFinishMessage.class);
	public final static int MESSAGE_TYPE = 771;

	private String result;
     
	public boolean hasResult() {
		return StringUtils.isNotEmpty(this.result);
	}
	  
	public AuthFinishMessage() {
	}

	public AuthFinishMessage(int subType) {
		super(false);
		this.setSequence(subType);
	}

	@Override
	public int getMessageId() {
		return MESSAGE_TYPE;
	}

	@Override
	public void reset() {
		super.reset();
		this.setSequence(0);
		this.result = null;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	protected void readBody(ByteArrayInputStream inputStream) throws Exception {
		this.result = readString(inputStream);
	}

	@Override
	protected void writeBody(ByteArrayOutputStream outputStream) throws Exception {
		this.writeString(outputStream, result);
	}

	@Override
	public void handleMessage(int streamType, AuthenticationSession session, AuthCallback callback, AuthCallback2 owner, AuthContext2 context)
			throws Exception {
		AuthMessage response = null;
		// Any result other than "PASSED", including null, leaves the session marked ready but not
		// authenticated.
		if (this.getSequence() == 3) {
			logger.info("Received Finish");
			logger.info("Finished authentication.");
			session.setReady(true);
			session.setAuthenticated("PASSED".equals(this.result));
		} 
		else if ( this.getSequence() == 5){
			logger.info("Received Finish by SDSA");
			logger.info("Finished authentication.");
			session.setReady(true);
			// A non-passing result under sequence 5 leaves the authenticated flag untouched,
			// unlike sequence 3, which sets it false.
			if("PASSED".equals(this.result)){
				session.setAuthenticated(true);
				
				owner.deactivate();
				
				EmptyTask emptyOtpTask = new EmptyTask(this);
				AuthDialogs.runLater(emptyOtpTask);
			}
		}else{
			logger.info("Received unknown msg id {}", this.getSequence());
		}

		// response is never assigned, so the callback receives null here for every sequence.
		callback.onMessage(streamType, response);
	}

}
