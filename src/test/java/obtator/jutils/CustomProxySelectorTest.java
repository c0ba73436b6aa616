/*
 * Sets a proxy through ProxyConfig and checks what the JVM's default ProxySelector, which must
 * then be CustomProxySelector, returns for a URI. It must return the configured HTTP proxy first
 * and DIRECT last, and swap them once a connection through the proxy has failed. An invalid host
 * or port 0 must give no HTTP proxy. ProxyConfig is a singleton, so each test clears it
 * afterwards.
 */
package obtator.jutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import obtator.jclient.ProxyConfig;

/** Proxy selection (J17): the proxy from the settings first, DIRECT last, a failed proxy backs off. */
class CustomProxySelectorTest {

    @AfterEach
    void clearProxy() {
        // An empty host with port 0 clears the proxy, so the global selector does not carry into
        // the next test.
        ProxyConfig.getInstance().apply("", 0);
    }

    @Test
    void settingsProxyFirstAndBehindDirectAfterItFailed() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing it at once leaves that port with no
        // listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        URI uri = URI.create("http://127.0.0.1:1/");
        ProxyConfig.getInstance().apply("127.0.0.1", port);
        assertSame(CustomProxySelector.getInstance(), ProxySelector.getDefault());

        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        List<Proxy> selected = ProxySelector.getDefault().select(uri);
        assertEquals(proxy, selected.get(0));
        // DIRECT is the last fallback, whatever else is listed before it.
        assertEquals(Proxy.NO_PROXY, selected.get(selected.size() - 1));

        // nothing listens on the proxy port nor on port 1: the connection reports the proxy failure
        assertThrows(IOException.class, () -> uri.toURL().openConnection().getInputStream());
        selected = ProxySelector.getDefault().select(uri);
        assertEquals(List.of(Proxy.NO_PROXY, proxy), selected);
    }

    @Test
    void invalidProxyIsNotSelected() {
        URI uri = URI.create("https://127.0.0.1/");
        ProxyConfig.getInstance().apply("000.000.000.000", 8080);
        assertFalse(ProxySelector.getDefault().select(uri).stream().anyMatch(p -> p.type() == Proxy.Type.HTTP));
        // A valid host with port 0 also leaves DIRECT as the only choice.
        ProxyConfig.getInstance().apply("127.0.0.1", 0);
        assertEquals(List.of(Proxy.NO_PROXY), ProxySelector.getDefault().select(uri));
    }
}
