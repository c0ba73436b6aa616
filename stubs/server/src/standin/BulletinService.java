/*
 * Stand-in for the status bulletin service (misc URL gstat): POST <gstat>/bulletins with the
 * client's JSON (locale, dark, fontSize, user...) is answered with an HTML page of the bulletins
 * set as bulletin.<n>=text in the settings, styled by the request; empty when there are none.
 * Not part of the product.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

class BulletinService {
    final StandInServer owner;

    private BulletinService(StandInServer owner) {
        this.owner = owner;
    }

    static BulletinService register(StandInServer owner) {
        BulletinService bulletins = new BulletinService(owner);
        owner.http.createContext("/gstat/bulletins", bulletins::handle);
        return bulletins;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            AdService.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StandInServer.log("bulletins POST " + request.replaceAll("\"user\":\"[^\"]*\"", "\"user\":\"***\""));
        StringBuilder items = new StringBuilder();
        owner.config.stringPropertyNames().stream().filter(k -> k.startsWith("bulletin.")).sorted()
                .forEach(k -> items.append("<li>").append(owner.config.getProperty(k).trim()).append("</li>"));
        String html = "";
        if (items.length() > 0) {
            boolean dark = "dark".equalsIgnoreCase(value(request, "theme"));
            String size = value(request, "fontSize");
            html = "<html><head><meta charset=\"utf-8\"><style>body{font-family:sans-serif;font-size:"
                    + (size == null ? "12px" : size) + ";background:" + (dark ? "#2b2b2b;color:#ddd" : "#fff;color:#222")
                    + "}</style></head><body><ul>" + items + "</ul></body></html>";
        }
        AdService.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String value(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
