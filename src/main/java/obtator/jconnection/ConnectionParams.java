/*
 * Mutable description of a server end point: host, port, client id, SSL flag, verification state,
 * timestamp, server version and flags. It has helpers to copy it, to move between plain and SSL
 * ports, and to format it. Equality and hashing use only host, port, client id and ssl, so the
 * other fields never change map lookups.
 */
package obtator.jconnection;

import java.net.InetAddress;
import java.net.Socket;

import obtator.jutils.StringUtils;
import obtator.trader.common.url.CookbookMode;
import obtator.trader.common.url.UrlRegistry;

public class ConnectionParams
{
	private String	        host;
	private int		           port;
	private int             clientId;
	private boolean 	     ssl;
	/**
	 * Boxed so that null can mean not known; onFinalDisconnect resets it to null.
	 */
	private Boolean         verified;
	private int             m_flags;

	private long            timestamp;
	private int             serverVersion;
	// the SSO host the server names for this end point; nothing in the protocol carries one yet
	private String          ssoHost;

	public String getHost()
	{
		return host;
	}

	public String getSsoHost()
	{
		return ssoHost;
	}

	public int getPort()
	{
		return port;
	}

	public int getClientId()
	{
		return clientId;
	}

	public boolean isSsl()
	{
		return ssl;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public int getServerVersion()
	{
		return serverVersion;
	}

	public int getFlags()
	{
		return m_flags;
	}

	public Boolean getVerified()
	{
		return verified;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public void setClientId(int clientId)
	{
		this.clientId = clientId;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setServerVersion(int serverVersion)
	{
		this.serverVersion = serverVersion;
	}

	public void setVerified(Boolean verified)
	{
		this.verified = verified;
	}

	public void setSsl(boolean ssl)
	{
		this.ssl = ssl;
	}

   public void setFlags(int flags)
   {
      m_flags = flags;
   }

	public ConnectionParams()
	{}

   public ConnectionParams(int clientId, String host, int port)
   {
      this( clientId, host, port, 0);
   }

   public ConnectionParams( String host, int port)
   {
      this( host, port, 0);
   }

	public ConnectionParams( String host, int port, int flags)
	{
	   this( 0, host, port, flags);
	}

   public ConnectionParams( int clientId, String host, int port, int flags)
	{
		this.clientId = clientId;
		this.host = host;
		this.port = port;
		m_flags = flags;
	}

	/**
	 * The client id comes from the local port, and host and port come from the remote side. In
	 * mode two, a null remote address becomes "unknown".
	 */
	public ConnectionParams( SessionSocket socket)
	{
	   Socket rawSocket = socket.getSocket();
	   setClientId( rawSocket.getLocalPort());
	   InetAddress address = rawSocket.getInetAddress();
      setHost( (Dispatcher.isModeTwo() && (address == null)) ? "unknown" : address.getHostAddress());
      setPort( rawSocket.getPort());
	}

	/**
	 * Field-by-field copy, so later setters on the result leave this instance untouched.
	 */
	public ConnectionParams copy()
	{
		ConnectionParams params = new ConnectionParams();
		params.host = host;
		params.port = port;
		params.clientId = clientId;
		params.ssl = ssl;
		params.verified = verified;

		params.timestamp = timestamp;
		params.serverVersion = serverVersion;

		params.m_flags = m_flags;

		return params;
	}

	/**
	 * After the session ended for good the end point counts as not verified again.
	 */
	public void onFinalDisconnect()
	{
		verified = null;
		timestamp = 0;
	}

	public ConnectionParams copyWithFlags( int flags)
	{
	   ConnectionParams connParams = copy();
	   connParams.setFlags( flags);

	   return connParams;
	}

	/**
	 * Outside mode one, a plain copy is switched to SSL, and an even port moves to the next odd
	 * one, for example 4000 to 4001 while 4003 stays. In mode one this same instance is returned,
	 * so callers must not change it.
	 */
	public ConnectionParams asSslPort()
	{
		ConnectionParams ret = copy();
		if( !Dispatcher.isModeOne() )
		{
			if( !ret.ssl)
			{
				ret.setSsl( true);
				if( ((port % 2) == 0))
					ret.setPort( port + 1);
			}
			return ret;
		}
		return this;
	}

	/**
	 * In mode two, an SSL copy becomes plain, and an odd port drops by one, for example 4001 to
	 * 4000. Otherwise this instance itself is returned.
	 */
	public ConnectionParams asPlainPort()
	{
		ConnectionParams ret = copy();
		if( Dispatcher.isModeTwo() )
		{
			if( ret.ssl)
			{
				ret.setSsl( false);
				if( ((port % 2) != 0))
					ret.setPort( port - 1);
			}
			return ret;
		}
		return this;
	}

	public String toUrl( CookbookMode mode)
	{
		return UrlRegistry.getIpForHost( this, mode);
	}

	public String getDisplayAddress()
	{
		return getHostPort() + (ssl ? " (SSL)" : "");
	}

	public String getHostPort()
	{
		return host + ":" + port;
	}

	/**
	 * Mode two also requires a positive port, so host "a" with port 0 counts as having no host.
	 */
	public boolean hasHost()
	{
      if( !Dispatcher.isModeTwo() )
         return StringUtils.isNotEmpty( host);
      return (StringUtils.isNotEmpty( host) && (port > 0));
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		boolean modeOne = Dispatcher.isModeOne();
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		result = prime * result + port;
		result = prime * result + clientId;
		// Outside mode one, ssl adds 1231 or 1237, as Boolean.hashCode does; in mode one it adds 1
		// or 0. Either way, equal objects hash alike.
		result = prime * result + (!modeOne ? (ssl ? 1231 : 1237) : (ssl ? 1 : 0));
		return result;
	}

	@Override
	public boolean equals( Object obj)
	{
	   if( !Dispatcher.isModeOne() )
	   {
         if( this == obj)
            return true;
         if( !(obj instanceof ConnectionParams))
            return false;
      }
      else if( !(obj instanceof ConnectionParams))
         return false;

		ConnectionParams other = (ConnectionParams) obj;
		// Compares the same four fields that hashCode uses.
		if( !StringUtils.isEqual( host, other.host))
			return false;
		if( port != other.port)
			return false;
		if( clientId != other.clientId)
			return false;
		if( ssl != other.ssl)
			return false;
		return true;
	}

   @Override
   public String toString()
   {
      return getDisplayAddress();
   }
}
