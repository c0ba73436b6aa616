/*
 * Stand-in for the ad service the welcome screen reads (https://<region_dam host>/tws.proxy): over
 * TLS with a self-signed certificate made at start, GET /info/next answers the next ad as JSON
 * (id, expire, imagePath, target, target_alt) or 404 when ad.target is unset, the image it names is
 * drawn at the requested size, and PUT /info/{show,click,convert}/<id> are logged. Not part of the product.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class AdService {
    static final String BASE = "/tws.proxy";
    final StandInServer owner;
    final SelfSignedTls tls;
    /** "show <id>", "click <id>", "convert <id>" in the order they came. */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final Map<String, String> imageSizes = new ConcurrentHashMap<>();
    private final AtomicInteger served = new AtomicInteger();
    private HttpsServer https;
    private static final Map<StandInServer, AdService> RUNNING = new ConcurrentHashMap<>();

    private AdService(StandInServer owner) throws Exception {
        this.owner = owner;
        this.tls = SelfSignedTls.create("ads");
    }

    /** Starts the ad service when ad.port is set (0 = a free port). */
    static AdService register(StandInServer owner) throws IOException {
        if (!owner.config.containsKey("ad.port")) {
            return null;
        }
        try {
            AdService ads = new AdService(owner);
            ads.start(owner.intSetting("ad.port", 0));
            RUNNING.put(owner, ads);
            if (owner.config.containsKey("ad.truststore")) {
                ads.tls.writeTrustStore(owner.fileSetting("ad.truststore", "ads-trust.p12"));
            }
            return ads;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("ad service TLS: " + e, e);
        }
    }

    private void start(int port) throws IOException {
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls.serverContext));
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext(BASE + "/info/", this::info);
        https.createContext(BASE + "/img/", this::image);
        https.start();
        StandInServer.log("ad service on https://127.0.0.1:" + getPort() + BASE);
    }

    /** The ad service the stand-in server started, or null. */
    public static AdService of(StandInServer owner) {
        return RUNNING.get(owner);
    }

    public int getPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        RUNNING.remove(owner);
        https.stop(0);
    }

    private void info(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring((BASE + "/info/").length());
        String method = exchange.getRequestMethod();
        StandInServer.log("ads " + method + " " + exchange.getRequestURI() + " user="
                + exchange.getRequestHeaders().getFirst("X-USERNAME"));
        int slash = path.indexOf('/');
        if ("GET".equals(method) && path.equals("next")) {
            next(exchange);
        } else if ("PUT".equals(method) && slash > 0 && path.substring(0, slash).matches("show|click|convert")) {
            String report = path.substring(0, slash) + " " + path.substring(slash + 1);
            reports.add(report);
            StandInServer.log("ad reported: " + report);
            send(exchange, 200, "text/plain", new byte[0]);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void next(HttpExchange exchange) throws IOException {
        String target = owner.config.getProperty("ad.target", "").trim();
        if (target.isEmpty()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String size = query(exchange, "size");
        String id = "ad" + served.incrementAndGet() + "-" + Long.toString(System.currentTimeMillis(), 36);
        imageSizes.put(id, size == null ? "1200x1000" : size);
        long expire = System.currentTimeMillis() + 60_000L * owner.intSetting("ad.expireMinutes", 60);
        String json = "{\"id\":\"" + id + "\",\"expire\":" + expire + ",\"imagePath\":\"/img/" + id
                + ".png\",\"target\":\"" + target + "\",\"target_alt\":\""
                + owner.config.getProperty("ad.targetAlt", "").trim() + "\"}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The ad's picture: its id and target written on a plain background, at the size asked for. */
    private void image(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        String id = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        String size = imageSizes.get(id);
        StandInServer.log("ads GET " + exchange.getRequestURI());
        if (size == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String[] wh = size.split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2b5797));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, image.getHeight() / 14));
        g.drawString("Stand-in ad", image.getWidth() / 12, image.getHeight() / 2);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, image.getHeight() / 20));
        g.drawString(id, image.getWidth() / 12, image.getHeight() * 3 / 5);
        g.drawString(owner.config.getProperty("ad.target", "").trim(), image.getWidth() / 12, image.getHeight() * 7 / 10);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return null;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
