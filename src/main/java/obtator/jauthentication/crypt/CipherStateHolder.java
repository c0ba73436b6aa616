/*
 * Records, per cipher id, the most recent payload and nonce seen for each of four message kinds,
 * along with a running message count and a marked logon position, for later diagnostic dumping.
 * The public setters all funnel into one synchronized writer that keeps only the latest message
 * per kind, while the counters live in concurrent maps updated without locking. logStateAndReset
 * reads the stored messages under the same monitor and logs them as hex dumps when dumping is
 * enabled. It then discards the stored messages but leaves counts and logon marks in place.
 */
package obtator.jauthentication.crypt;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jutils.HexDump;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps track of last messages, both incoming and outgoing, per cipher.
 * Highly synchronized to ensure thread-safety.
 */
public enum CipherStateHolder
{
  INSTANCE;

  private static final Logger logger = LogManager
      .getLogger( CipherStateHolder.class );

  /**
   * The outer map is a plain HashMap, so every access goes through the synchronized setLastMsg or
   * logStateAndReset on the single enum instance. Each inner LinkedHashMap keeps kinds in the
   * order each was first stored for that cipher.
   */
  private final Map<Integer, Map<MsgType, TimestampedPayload>> m_lastMsgsPerCipher =
      new HashMap<>();
  /**
   * Inbound and outbound increments both land here, so the value is the total across both
   * directions, and nothing here ever resets it.
   */
  private final Map<Integer, Integer> m_cipherIdToMsgCount = new ConcurrentHashMap<>();
  private final Map<Integer, Integer> m_cipherIdToLogonMsgIndex = new ConcurrentHashMap<>();

  /**
   * Volatile so a change made on one thread is seen by the next dump. It defaults to off, in which
   * case a dump logs nothing but still clears the stored messages.
   */
  private volatile boolean m_dumpEnabled = false;

  public void
    setDumpEnabled( final boolean dumpEnabled )
  {
    m_dumpEnabled = dumpEnabled;
  }

  public void
    incrementInboundMsgCounter( final int cipherId )
  {
    // merge stores 1 on the first call for a cipher and otherwise adds 1 atomically, so three
    // calls leave 3.
    m_cipherIdToMsgCount.merge( Integer.valueOf( cipherId ),
        Integer.valueOf( 1 ), Integer::sum );
  }

  public void
    incrementOutboundMsgCounter( final int cipherId )
  {
    m_cipherIdToMsgCount.merge( Integer.valueOf( cipherId ),
        Integer.valueOf( 1 ), Integer::sum );
  }

  public void
    markLogonMsgIndex( final int cipherId )
  {
    // Snapshots the current count, or -1 if no message has been counted for this cipher yet, and a
    // later call overwrites the earlier mark. With a count of 5, the dump shows msgCount=5/5 until
    // more messages arrive, for example 8/5.
    m_cipherIdToLogonMsgIndex.put( Integer.valueOf( cipherId ),
        m_cipherIdToMsgCount.getOrDefault( Integer.valueOf( cipherId ),
            Integer.valueOf( -1 ) ) );
  }

  public void
    setLastInboundEncryptedMsg( final int cipherId,
                                final byte[] nonce,
                                final byte[] payload )
  {
    // Covers the whole array, and a null payload fails here on payload.length.
    setLastInboundEncryptedMsg( cipherId, nonce, payload, 0, payload.length );
  }

  public void
    setLastInboundEncryptedMsg( final int cipherId,
                                final byte[] nonce,
                                final byte[] payload,
                                final int offset,
                                final int length )
  {
    setLastMsg( MsgType.INBOUND_ENCRYPTED, cipherId, nonce, payload, offset,
        length );
  }

  public void
    setLastInboundSignedMsg( final int cipherId,
                             final byte[] nonce,
                             final byte[] payload )
  {
    setLastInboundSignedMsg( cipherId, nonce, payload, 0, payload.length );
  }

  public void
    setLastInboundSignedMsg( final int cipherId,
                             final byte[] nonce,
                             final byte[] payload,
                             final int offset,
                             final int length )
  {
    setLastMsg( MsgType.INBOUND_SIGNED, cipherId, nonce, payload, offset,
        length );
  }

  public void
    setLastOutboundEncryptedMsg( final int cipherId,
                                 final byte[] nonce,
                                 final byte[] payload )
  {
    setLastOutboundEncryptedMsg( cipherId, nonce, payload, 0, payload.length );
  }

  public void
    setLastOutboundEncryptedMsg( final int cipherId,
                                 final byte[] nonce,
                                 final byte[] payload,
                                 final int offset,
                                 final int length )
  {
    setLastMsg( MsgType.OUTBOUND_ENCRYPTED, cipherId, nonce, payload, offset,
        length );
  }

  public void
    setLastOutboundSignedMsg( final int cipherId,
                              final byte[] nonce,
                              final byte[] payload )
  {
    setLastOutboundSignedMsg( cipherId, nonce, payload, 0, payload.length );
  }

  public void
    setLastOutboundSignedMsg( final int cipherId,
                              final byte[] nonce,
                              final byte[] payload,
                              final int offset,
                              final int length )
  {
    setLastMsg( MsgType.OUTBOUND_SIGNED, cipherId, nonce, payload, offset,
        length );
  }

  public synchronized void
    logStateAndReset()
  {
    if ( m_dumpEnabled )
    {
      logger.info( "==========================================" );
      logger.info( "Last signed/encrypted messages per cipher:" );
      logger.info( "==========================================" );
      m_lastMsgsPerCipher.forEach( ( cipherId, map ) ->
      {
        // Prints the total count over the logon mark. The count shows as null for a cipher that
        // has stored messages but was never counted, and the mark shows as -1 if it was never set.
        logger.info(
            "cipherId={},msgCount={}/{}",
            cipherId,
            m_cipherIdToMsgCount.get( cipherId ),
            m_cipherIdToLogonMsgIndex.getOrDefault( cipherId,
                Integer.valueOf( -1 ) ) );
        map.forEach( ( type, ts ) ->
        {
          logger.info( "msgType={},timestamp={},iv=\n{}\nmsg=\n{}", type,
              Long.valueOf( ts.getTimestamp() ),
              HexDump.hexDump( ts.getNonce() ),
              HexDump.hexDump( ts.getPayload() ) );
        } );
      } );
    }

    // Runs whether or not dumping is enabled, so each dump reports only messages stored since the
    // previous one.
    m_lastMsgsPerCipher.clear();
  }

  private synchronized void
    setLastMsg( final MsgType type,
                final int cipherId,
                final byte[] nonce,
                final byte[] payload,
                final int offset,
                final int length )
  {
    // compute creates the per-cipher map on the first message for that id. Storing the same kind
    // again replaces the earlier entry, so only the newest is kept.
    m_lastMsgsPerCipher.compute( cipherId, ( id, map ) ->
    {
      if ( map == null )
        map = new LinkedHashMap<>();

      map.put( type, new TimestampedPayload( payload, offset, length, nonce ) );
      return map;
    } );
  }

  /**
   * One stored slot per kind per cipher, so a cipher holds at most four entries between dumps.
   */
  enum MsgType
  {
    INBOUND_ENCRYPTED,
    INBOUND_SIGNED,
    OUTBOUND_ENCRYPTED,
    OUTBOUND_SIGNED;
  }
}
