package obtator.jconnection;

import obtator.feature.telemetry.TelemetryRecordSource;
import obtator.jclient.login.LoginHelper;

/**
 * A connection which reports socket open events to the telemetry recorder
 */
class TelemetryReportingConnection extends ApiConnection
{
	final AbstractLoginConnection owner;

	TelemetryReportingConnection(AbstractLoginConnection owner, LoginCallbacks callbacks, boolean useOldSocket)
	{
		super( callbacks, useOldSocket);
		this.owner = owner;
	}

	/*
	 * An event used by the classes inheriting from ApiConnection for capturing the socket connection session
	 * method start/stop event for opening the socket.
	 */
	@Override
	protected void reportSocketOpenStart()
	{
		// Base reporting runs first. Telemetry is extra and depends on a source being present.
		super.reportSocketOpenStart();
		// No telemetry source means the open-start event is not recorded.
		TelemetryRecordSource source = LoginHelper.getTelemetry();
		if( source != null && source.getRecord() != null)
			source.getRecord().onSocketOpenStart( getConnectionParams());
	}

	/*
	 * An event used by the classes inheriting from ApiConnection for capturing the socket connection session
	 * method start/stop event for opening the socket.
	 */
	@Override
	protected void reportSocketOpenEnd()
	{
		super.reportSocketOpenEnd();
		TelemetryRecordSource source = LoginHelper.getTelemetry();
		if( source == null || source.getRecord() == null)
			return;
		source.getRecord().onSocketOpenEnd();
	}
}
