/*
 * Stand-in for the sign-in (SSO) service the launcher posts to (misc URL sso_server or the
 * SsoInternalUrl setting): the first POST is answered <Challenge value="HEX"/>; the resent POST must
 * carry response = hex(SHA-1(challenge bytes || session token bytes)) with the session token the
 * login stand-in established for user_name (or its soft form for hardware_info), and is answered
 * <Token value="URL"/> of a portal page served here, else <ERROR type="T">text</ERROR>. Not part of the product.
 */
package standin;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;

class SsoService {
    final StandInServer owner;
    private final SecureRandom random = new SecureRandom();
    /** The challenge each user was last sent and has not answered yet. */
    private final Map<String, BigInteger> pending = new ConcurrentHashMap<>();
    /** One-time portal sessions handed out in Token replies: id -> "user action service". */
    private final Map<String, String> portal = new ConcurrentHashMap<>();

    private SsoService(StandInServer owner) {
        this.owner = owner;
    }

    static SsoService register(StandInServer owner) {
        SsoService sso = new SsoService(owner);
        owner.http.createContext("/sso", sso::handle);
        return sso;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/sso/portal")) {
            String id = AdService.query(exchange, "session");
            String who = id == null ? null : portal.remove(id);
            String page = who == null ? "<html><body><h1>Session expired</h1></body></html>"
                    : "<html><body><h1>Stand-in account portal</h1><p>Signed in by SSO: " + who + "</p></body></html>";
            AdService.send(exchange, who == null ? 403 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            AdService.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, List<String>> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String user = first(form, "user_name");
        StandInServer.log("SSO POST user=" + user + " action=" + first(form, "action") + " service="
                + first(form, "service") + " stoken_type=" + first(form, "stoken_type"));
        AdService.send(exchange, 200, "text/xml; charset=utf-8", answer(form, user).getBytes(StandardCharsets.UTF_8));
    }

    private String answer(Map<String, List<String>> form, String user) {
        if (user == null) {
            return error("INVALID_REQUEST", "user_name is missing");
        }
        BigInteger token = owner.login == null ? null : owner.login.tokens.get(user);
        if (token == null) {
            return error("NO_SESSION", "No log-in session for " + user);
        }
        List<String> responses = form.getOrDefault("response", List.of());
        boolean singleStep = form.containsKey("challenge") || form.containsKey("Challenge");
        BigInteger challenge = pending.get(user);
        if (challenge != null && responses.size() > (singleStep ? 1 : 0)) {
            pending.remove(user);
            String answer = responses.get(responses.size() - 1);
            for (BigInteger candidate : tokens(token, first(form, "hardware_info"))) {
                if (answer.equalsIgnoreCase(hash(challenge, candidate).toString(16))) {
                    String id = new BigInteger(64, random).toString(16);
                    portal.put(id, user + " action=" + first(form, "action") + " service=" + first(form, "service"));
                    StandInServer.log("SSO challenge answered for " + user);
                    return "<Token value=\"http://127.0.0.1:" + owner.http.getAddress().getPort()
                            + "/sso/portal?session=" + id + "\"/>";
                }
            }
            StandInServer.log("SSO challenge answer wrong for " + user);
            return error("AUTH_FAILED", "Challenge response does not match");
        }
        challenge = new BigInteger(128, random);
        pending.put(user, challenge);
        return "<Challenge value=\"" + challenge.toString(16) + "\"/>";
    }

    /** The session token itself and its soft form for this machine (prefix hardware_info + "ST"). */
    private static List<BigInteger> tokens(BigInteger token, String hardwareInfo) {
        List<BigInteger> tokens = new ArrayList<>();
        tokens.add(token);
        if (hardwareInfo != null) {
            tokens.add(hash(new BigInteger(1, (hardwareInfo + "ST").getBytes(StandardCharsets.US_ASCII)), token));
        }
        return tokens;
    }

    /** SHA-1 over the two numbers' bytes without sign bytes, as a non-negative number. */
    static BigInteger hash(BigInteger a, BigInteger b) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(bytes(a));
            sha1.update(bytes(b));
            return new BigInteger(1, sha1.digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes(BigInteger value) {
        byte[] b = value.toByteArray();
        int i = 0;
        while (i < b.length && b[i] == 0) {
            i++;
        }
        return java.util.Arrays.copyOfRange(b, i, b.length);
    }

    private static String error(String type, String text) {
        return "<ERROR type=\"" + type + "\">" + text + "</ERROR>";
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static Map<String, List<String>> parseForm(String body) {
        Map<String, List<String>> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.computeIfAbsent(pair.substring(0, eq), k -> new ArrayList<>())
                        .add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
