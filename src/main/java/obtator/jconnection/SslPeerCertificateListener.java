/*
 * Handshake listener that stores the first certificate of the peer's chain on the connection once
 * an SSL handshake completes. If the peer is unverified, the exception is logged and
 * peerCertificate keeps its previous value.
 */
package obtator.jconnection;

import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;

class SslPeerCertificateListener implements HandshakeCompletedListener
{
   final Dispatcher connection;

   SslPeerCertificateListener( Dispatcher connection)
   {
      this.connection = connection;
   }

   @Override
   public void handshakeCompleted(HandshakeCompletedEvent event)
   {
      try
      {
         connection.peerCertificate = (X509Certificate) event.getPeerCertificates()[0];
      }
      catch( SSLPeerUnverifiedException e)
      {
         // peer not verified
         Dispatcher.logger.catching( e);
      }
   }

}
