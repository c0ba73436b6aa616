/*
 * Base connection that owns a socket listener thread, the receive buffer it fills and a message
 * dispatcher thread, along with the in and out cipher handlers, the connection id and the message
 * version bounds. Global mode checks on Dispatcher select how each lifecycle step behaves.
 * startListening creates the buffer and the listener only when the given session id matches the
 * live socket. stopListening and stopDispatching shut these down and check session ids, so a call
 * made for an older session after a reconnect is refused. handleStatus stops dispatching first and
 * then listening. When the socket stays open, the stopped listener and its buffer are kept as the
 * previous pair until resetTransferable drops them.
 */
package obtator.jconnection;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.AuthParameters;
import obtator.jauthentication.AuthenticationHandler;
import obtator.jauthentication.NsMessage;
import obtator.jauthentication.crypt.AuthHandler;
import obtator.jauthentication.crypt.CipherStatus;
import obtator.jutils.StringUtils;

public abstract class AbstractSocketConnection extends Dispatcher
{
   private static final Logger LOG = LogManager.getLogger( AbstractSocketConnection.class );

   /**
    * Capacity of 128 KiB given to each new ReceiveBuffer that startListening creates.
    */
   private static final int BUFFER_SIZE = 128 * 1024;
   /**
    * Time stopDispatching waits for the dispatcher thread to end before it logs that thread's
    * stack trace and gives up.
    */
   private static final int DISPATCHER_JOIN_TIMEOUT_MS = 5 * 1000;

   protected MessageDispatcher m_dispatcher;
   /**
    * Set by markListening and cleared by clearListening, and read without a lock, so it is
    * volatile.
    */
   private volatile boolean m_listening;

   /**
    * Listener stopped with its socket left open, kept by stopListening together with its buffer so
    * that both can be handed on.
    */
   private SocketListenerThread m_previousListener;
	private ReceiveBuffer m_previousSocketBuffer;
   /**
    * The value -1 means not set yet; in mode two the getters replace it with a resolved default
    * the first time it is read.
    */
   private int m_minNSMsgVersion = -1;
   private int m_maxNSMsgVersion = -1;

   private volatile int m_connectionId = -1;

   /**
    * Volatile because getCipherStatus reads it without taking the lock.
    */
   private volatile CipherStatus m_cipherStatus = CipherStatus.UNKNOWN;
   /**
    * Both cipher handlers are guarded by this instance's lock through their synchronized getter
    * and setter.
    */
   private AuthHandler m_inCipher;
   private AuthHandler m_outCipher;

   private SocketListenerThread m_listener; // thread providing m_socketBuffer
   private ReceiveBuffer m_socketBuffer;	   // buffer with data read from socket

   private volatile boolean m_closing = false;

   public ReceiveBuffer getSocketBuffer()
   {
      return m_socketBuffer;
   }

   public MessageDispatcher getDispatcher()
   {
      return m_dispatcher;
   }

   public boolean isListening()
   {
      return m_listening;
   }

   protected boolean usesSsl()
   {
      return false;
   }

   public synchronized AuthHandler getInCipher()
   {
      return m_inCipher;
   }

   public synchronized AuthHandler getOutCipher()
   {
      return m_outCipher;
   }

   public int getConnectionId()
   {
      return m_connectionId;
   }

   public final CipherStatus getCipherStatus()
   {
      return m_cipherStatus;
   }

   public AuthenticationHandler.AuthenticationType getAuthenticationType()
   {
      return AuthenticationHandler.AuthenticationType.NOT_APPLICABLE;
   }

   protected SocketListenerThread getPreviousListener()
   {
      return m_previousListener;
   }

   protected ReceiveBuffer getPreviousSocketBuffer()
   {
	   return m_previousSocketBuffer;
   }

   @Override
   public abstract void dispatchMessage(int msgId, Object object) throws IOException;

   public AbstractSocketConnection(ConnectionParams params, Object token)
   {
      super(params, token);
   }

   public AbstractSocketConnection(ConnectionParams params)
   {
      super(params);
   }

   public AbstractSocketConnection(SessionSocket socket, Object token) throws IOException
   {
      super(socket, token);
   }

   public AbstractSocketConnection(SessionSocket socket) throws IOException
   {
      super(socket);
   }

   public void markListening()
   {
      m_listening = true;
   }

   public synchronized void setInCipher( AuthHandler cipher)
   {
      m_inCipher = cipher;
   }

   public synchronized void setOutCipher(AuthHandler cipher)
   {
      m_outCipher = cipher;
   }

   public void setMinNSMsgVersion(int minNSMsgVersion)
   {
      m_minNSMsgVersion = minNSMsgVersion;
   }

   public void setMaxNSMsgVersion(int maxNSMsgVersion, AuthParameters authParams)
   {
      m_maxNSMsgVersion = maxNSMsgVersion;
   }

   public void setConnectionId( int connectionId)
   {
      m_connectionId = connectionId;
   }

   public void setCipherStatus(CipherStatus cipherStatus)
   {
      m_cipherStatus = cipherStatus;
   }

   public void setClosing( boolean closing)
   {
      m_closing = closing;
   }

   public boolean isClosing()
   {
      return m_closing;
   }

   /**
    * Reads m_listener once into a local, so the null check and the isReady call see the same
    * object even if another thread stops listening in between.
    */
   public boolean hasActiveListener()
   {
      SocketListenerThread listener = m_listener;
      if( Dispatcher.isModeTwo() )
      {
         if( listener == null)
            return false;
      }
      return listener.isReady();
   }

   /**
    * The closing flag is cleared before dispatching stops, and a stale report is skipped on a
    * session-exit disconnect. Outside mode one, stopListening gets the negation of
    * keep-socket-open, so a disconnect that keeps the socket open makes it keep the listener as
    * the previous pair.
    */
   @Override
   public synchronized void handleStatus(DisconnectDetails details)
   {
      if( !Dispatcher.isModeOne() )
      {
         if( m_listener == null)
         {
            m_closing = false; // we need to clear the flag
            stopDispatching( details.getSessionId(), false);
         }
         else
         {
            if( !Dispatcher.isModeOne() && (m_listener.getRecorder() != null)
               && (details.getReason() != DisconnectReason.DISCONNECT_ON_EXIT_SESSION) )
            {
               m_listener.getRecorder().reportIfStale(); // event: handle disconnect
            }
            m_closing = false; // we need to clear the flag
            stopDispatching( details.getSessionId(), false);
         }
      }
      stopListening( details.getSessionId(), Dispatcher.isModeOne() ? details.isKeepSocketOpen() : !details.isKeepSocketOpen());
   }

   /**
    * In mode two, an existing listener makes this return at once, so a second thread is never
    * started. For example, an argument of 5 while getSessionId returns 6 after a reconnect logs
    * and aborts. The buffer is assigned before the listener is created and started, so
    * getSocketBuffer already returns it once the thread runs.
    */
   public final synchronized void startListening(int sessionId, String anyNumberSocketName) throws IOException
   {
      if( Dispatcher.isModeTwo() )
      {
         if( m_listener != null)
            return; // listener exists
      }

      int id = getSessionId();
      if( !Dispatcher.isModeTwo() )
         return;

      if( !isSocketActive() || (id != sessionId) )
      {
         LOG.info( "Start listening aborted socket status:{} sessionID:{}  vs {}(arg)", isSocketActive(), id, sessionId);
         return;
      }

      m_socketBuffer = new ReceiveBuffer( "Socket data", BUFFER_SIZE);
      m_listener = createListener( id, anyNumberSocketName);
      m_listener.start();
   }

   protected boolean supportsSsl()
   {
      return false;
   }

   protected boolean supportsCompression()
   {
      return false;
   }

   /**
    * Hook that subclasses can override to supply their own listener; the default passes usesSsl
    * through.
    */
   protected SocketListenerThread createListener(int sessionId, String threadNick) throws IOException
   {
      return new SocketListenerThread( sessionId, threadNick, this, usesSsl());
   }

   public final synchronized void stopListening(int sessionId)
   {
      stopListening( sessionId, true);
   }

   /**
    * Stops listening process.
    * @return Listener object that was stopped during this call
    */
   public final synchronized SocketListenerThread stopListening( int sessionId, boolean closeSocket)
   {
      if( m_listener == null)
         return null;
      if( (sessionId != 0 || Dispatcher.isModeOne() ) && (sessionId != m_listener.getSessionId()) )
      {
         LOG.error( "Cannot stopListening, reconnect occurred. Aborted: {}", sessionId);
         return null;
      }

      SocketListenerThread listener = m_listener; // make a copy of ref

      LOG.info( "Interrupting listener [sessionID={},disconnectSocket={}]...", sessionId, closeSocket);

      m_listener.shutdown( closeSocket);

      if( !Dispatcher.isModeOne() )
      {
         if( !closeSocket)
         {
            m_previousListener = m_listener;    // keep the stopped listener for transfer
            m_previousSocketBuffer = m_socketBuffer;
         }

         m_listener = null;
         m_socketBuffer = null;
      }
      return listener;
   }

   public void resetTransferable()
   {
      if( Dispatcher.isModeTwo() )
      {
         if (m_listener != null)
         {
            LOG.warn("Attempt to reset transferrable when connection active.");
            return;
         }
         m_previousListener = null;
      }
      m_previousSocketBuffer = null;

      if( Dispatcher.isModeTwo() )
         return;
      LOG.warn( "Attempt to reset transferrable when connection active.");
   }

   /**
    * Outside mode one, any running dispatcher is stopped with the session id 0 and awaited before
    * the new one is installed and started. Buffer stats are logged only when a dispatcher was
    * actually stopped.
    */
   public synchronized void startDispatching(MessageDispatcher dispatcher)
   {
	   if( !Dispatcher.isModeOne() )
	   {
		   if( this.stopDispatching( 0, true) && (m_socketBuffer != null) )
		   {
			   LOG.info( "onStopDispatching stats {}", m_socketBuffer.describeState() );
		   }
		   m_dispatcher = dispatcher;
	   }
	   m_dispatcher.start();
   }

   /**
    * Stops dispatching process.
    */
   public synchronized boolean stopDispatching( int sessionId, boolean unreferenceDispatcher)
   {
      if( m_dispatcher == null)
         return false;
      if( !Dispatcher.isModeOne() )
      {
         if( sessionId == 0)
         {
            LOG.info("Interrupting dispatcher [sessionID={}]...", sessionId);
            m_dispatcher.interrupt();
         }
         else
         {
             if( sessionId != m_dispatcher.getSessionId() )
             {
                 LOG.error("Cannot stopDispatching, reconnect occurred. Aborted: {}", sessionId);
                 return false;
             }

             LOG.info("Interrupting dispatcher [sessionID={}]...", sessionId);
             m_dispatcher.interrupt();
         }
      }

      if( !Dispatcher.isModeOne() )
      {
         // wait for the dispatcher to finish
         if( (unreferenceDispatcher) && (Thread.currentThread() != m_dispatcher) )
         {
            m_dispatcher.joinMillis(DISPATCHER_JOIN_TIMEOUT_MS);
            boolean aborted = m_dispatcher.isAlive();
            if( aborted)
            {
               LOG.info("Dispatcher stack trace:");
               LOG.info( StringUtils.formatStackTrace(m_dispatcher.getStackTrace()));
               LOG.warn("Error: dispatcher {} would not die.", m_dispatcher.getName());
            }
         }
         m_dispatcher = null;
         return true;
      }

      return (sessionId & 1) != 0;
   }

   /*
    * Connection dropped by remote host
    */
   public void disconnectOnBrokenSocket( int sessionId)
   {
      disconnect( sessionId, DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET);
   }

   @Override
   protected void cleanup()
   {
   }

   public void clearListening()
   {
      m_listening = false;
   }

   /**
    * In mode two, an unset value is resolved once, logged with a warning and then cached, so later
    * calls skip the warning.
    */
   public int getMinNSMsgVersion()
   {
      if( Dispatcher.isModeTwo() )
      {
         if (m_minNSMsgVersion == -1) {
            LOG.warn("ConnectionWithListener.m_minNSMsgVersion not set yet.");
            m_minNSMsgVersion = NsMessage.resolveVersion(null, null);
         }
      }
      return m_minNSMsgVersion;
   }

   public int getMaxNSMsgVersion()
   {
      if( Dispatcher.isModeTwo() )
      {
         if (m_maxNSMsgVersion == -1) {
            LOG.warn("ConnectionWithListener.m_maxNSMsgVersion not set yet.");
            // Default taken from negotiateVersion with no auth parameters and cached like the
            // minimum.
            m_maxNSMsgVersion = NsMessage.negotiateVersion((AuthParameters) null);
         }
      }
      return m_maxNSMsgVersion;
   }

   /**
    * Uses the dispatcher thread's name while one exists outside mode one, otherwise toString.
    */
   @Override
   protected String describeConnection()
   {
      if( !Dispatcher.isModeOne() )
      {
         if( m_dispatcher != null)
            return m_dispatcher.getName();
      }
      return toString();
   }
}
