/*
 * Stand-in for one connection to the login server: the NS text messages and the auth messages in
 * "#%#%" + int32 length frames (connect request, auth start, SRP-6 or the legacy MD5 challenge,
 * the optional second factor, finish, FIX start), then FIX 4.1 heartbeats on the same socket.
 * What it asks and answers is set in standin.properties (login.*). Not part of the product.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

class LoginSession implements Runnable {
    private static final String VERSION = "51";
    private static final byte[] PREFIX = "#%#%".getBytes(StandardCharsets.US_ASCII);
    private static final long ALLOW_RETRY = 0x1000000L;
    private static final long TOKEN_PRESENT = 0x80000L;
    private static final char SOH = '\u0001';
    private static final int TLS_HANDSHAKE = 0x16;

    final LoginServer server;
    private Socket socket;
    private boolean secure;
    private final String name;
    private DataInputStream in;
    private OutputStream out;
    String user = "";
    private Srp6 srp;
    private byte[] challenge;
    private final SecondFactor factors = new SecondFactor(this);
    private volatile boolean fix;
    private boolean tokenPresent;
    private boolean readWrite;
    private int fixSeq = 1;

    LoginSession(LoginServer server, Socket socket, boolean secure) {
        this.server = server;
        this.socket = socket;
        this.secure = secure;
        this.name = "login " + (secure ? "TLS " : "") + socket.getPort() + ": ";
    }

    @Override
    public void run() {
        log("connected");
        try (Socket s = socket) {
            PushbackInputStream raw = new PushbackInputStream(s.getInputStream());
            int first = raw.read();
            if (first < 0) {
                throw new EOFException();
            }
            if (!secure && first == TLS_HANDSHAKE && server.tlsContext != null) {
                // a TLS client on the plain port: the handshake is served on the same socket
                socket = server.tlsContext.getSocketFactory().createSocket(s, new ByteArrayInputStream(new byte[] {(byte) first}), true);
                secure = true;
                log("TLS on the plain port");
                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            } else {
                raw.unread(first);
                in = new DataInputStream(new BufferedInputStream(raw));
            }
            out = socket.getOutputStream();
            while (!fix) {
                byte[] body = readFrame();
                if (body.length > 0 && body[0] == 0) {
                    onAuthMessage(body);
                } else {
                    onNsMessage(new String(body, StandardCharsets.US_ASCII));
                }
            }
            readFix();
        } catch (EOFException e) {
            log("closed by the client");
        } catch (IOException e) {
            log("closed: " + e);
        }
    }

    private byte[] readFrame() throws IOException {
        byte[] prefix = new byte[4];
        in.readFully(prefix);
        if (!Arrays.equals(prefix, PREFIX)) {
            throw new IOException("not a frame: " + new String(prefix, StandardCharsets.ISO_8859_1));
        }
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return body;
    }

    private synchronized void sendFrame(byte[] body) throws IOException {
        byte[] frame = new byte[8 + body.length];
        System.arraycopy(PREFIX, 0, frame, 0, 4);
        for (int i = 0; i < 4; i++) {
            frame[4 + i] = (byte) (body.length >>> (24 - 8 * i));
        }
        System.arraycopy(body, 0, frame, 8, body.length);
        out.write(frame);
        out.flush();
    }

    private void sendNs(String type, String... fields) throws IOException {
        StringBuilder text = new StringBuilder(VERSION).append(';').append(type).append(';');
        for (String field : fields) {
            text.append(field).append(';');
        }
        log("NS out " + text);
        sendFrame(text.toString().getBytes(StandardCharsets.US_ASCII));
    }

    // NS text messages: [MISC]<version>;<type>;<fields>;

    private void onNsMessage(String text) throws IOException {
        String message = text.trim().startsWith("MISC") ? text.trim().substring(4) : text.trim();
        String[] fields = message.split(";", -1);
        String type = fields.length > 1 ? fields[1] : "";
        switch (type) {
        case "521":
            user = fields.length > 2 ? fields[2] : "";
            long flags = fields.length > 3 && !fields[3].isEmpty() ? Long.parseUnsignedLong(fields[3]) : 0;
            log("NS in connect request, user " + user + ", flags 0x" + Long.toHexString(flags));
            onConnectRequest((flags & ALLOW_RETRY) != 0, (flags & TOKEN_PRESENT) != 0);
            break;
        case "531":
            log("NS in heartbeat or test answer " + message);
            break;
        case "526":
            onCommPortType(fields.length > 2 ? fields[2] : "");
            break;
        case "528":
            log("NS in misc URLs request");
            sendNs("529", miscUrls());
            break;
        default:
            log("NS in " + message);
        }
    }

    private void onConnectRequest(boolean allowRetry, boolean tokenPresent) throws IOException {
        this.tokenPresent = tokenPresent;
        String other = server.setting("login.competingSession", "");
        if (!other.isEmpty() && !allowRetry && !readWrite) {
            sendNs("523", "1", other, server.setting("login.competingReadOnly", "false").equals("true") ? "1" : "0");
            return;
        }
        sendNs("523", "0");
        sendNs("530", String.valueOf(System.currentTimeMillis() / 1000));
        if (protocol() == 0) {
            sendNs("520", server.setting("login.authVersion", "36"), "0");
        } else if (tokenPresent && server.tokens.containsKey(user) && server.setting("login.tokenLogin", "true").equals("true")) {
            // the session token of the user's last log-in (772) instead of the password
            sendNs("520", server.setting("login.authVersion", "36"), "1", "0", "0", "", "0", "", "", "");
        } else {
            String factor = server.setting("login.secondFactor", "0");
            // protocol; password needed; second-factor type; its token keys; flags; modulus; demo user; farm user
            sendNs("520", server.setting("login.authVersion", "36"), "1", "1", factor,
                    server.setting("login.secondFactorKeys", factor.equals("0") ? "" : factor), "0", "", "", "");
        }
    }

    /**
     * 526 "makeRW": the client takes over the read-only competing session; its session is made
     * read-write and the log-in goes on as for an accepted connect request.
     */
    private void onCommPortType(String tag) throws IOException {
        boolean readOnlyOther = server.setting("login.competingReadOnly", "false").equals("true");
        log("NS in comm port type " + tag);
        if (!tag.equals("makeRW") || !readOnlyOther || server.setting("login.competingSession", "").isEmpty()) {
            sendNs("519", "0", "No read-only session to make read-write");
            return;
        }
        readWrite = true;
        log("session of " + user + " made read-write");
        onConnectRequest(false, tokenPresent);
    }

    private int protocol() {
        return Integer.parseInt(server.setting("login.protocol", "1"));
    }

    private String[] miscUrls() {
        return server.owner.config.stringPropertyNames().stream().filter(k -> k.startsWith("login.url."))
                .sorted().map(k -> k.substring("login.url.".length()) + "=" + server.setting(k, ""))
                .toArray(String[]::new);
    }

    private String password() {
        String password = server.users.getProperty(user);
        // an unknown user gets a password nobody knows, so the check fails as for a wrong one
        return password != null ? password : new BigInteger(128, server.random).toString(36);
    }

    // binary auth messages

    private void onAuthMessage(byte[] body) throws IOException {
        if (protocol() == 0) {
            onLegacyMessage(body);
            return;
        }
        AuthWire message = new AuthWire(body);
        log("auth in " + message.messageId + " seq " + message.sequence + " level " + message.level);
        switch (message.messageId) {
        case 777:
            onSrp(message);
            break;
        case 776:
            factors.onSecurityCode(message);
            break;
        case 772:
        case 781:
            factors.onSessionToken(message);
            break;
        case 773:
            factors.onImageCode(message);
            break;
        case 774:
            factors.onDeliveredCode(message);
            break;
        case 775:
            factors.onChallenge(message);
            break;
        case 771:
            if (message.sequence == 6) {
                // the client goes on without the second factor (read-only log-in)
                finishLogin();
            }
            break;
        default:
            log("auth message " + message.messageId + " not offered by this stand-in");
        }
    }

    private void onSrp(AuthWire message) throws IOException {
        if (message.sequence == 1) {
            srp = new Srp6(user, password(), server.random);
            sendAuth(new AuthWire(777, 2).string(Srp6.N.toString(16)).string(Srp6.G.toString(16)));
        } else if (message.sequence == 3 && srp != null) {
            String[] fields = readStrings(message, 9);
            if (!srp.setClientPublic(new BigInteger(fields[4], 16))) {
                sendSrpResult("FAILED");
                return;
            }
            sendAuth(new AuthWire(777, 4).string("").string("").string("").string(srp.salt.toString(16)).string("")
                    .string(srp.serverPublic.toString(16)));
        } else if (message.sequence == 5 && srp != null) {
            String[] fields = readStrings(message, 9);
            boolean passed = srp.checkProof(new BigInteger(fields[6], 16));
            log("SRP proof of " + user + (passed ? " passed" : " wrong"));
            delay();
            if (!passed) {
                sendSrpResult("FAILED");
            } else if (!secure && server.setting("login.needSsl", "false").equals("true")) {
                sendSrpResult("NEEDSSL");
            } else {
                sendSrpResult("PASSED");
                String factor = server.setting("login.secondFactor", "0");
                if (factor.equals("0") && server.setting("login.secondFactorKeys", "").isEmpty()) {
                    finishLogin();
                } else if (factor.equals("0")) {
                    // several keys and no factor: the client asks the user which one (the app's code is ready)
                    factors.deliverCode("on the user's device");
                } else if (factor.equals("4") && (!server.setting("login.secondFactorKeys", factor).startsWith("4.2")
                        || Integer.parseInt(server.setting("login.authVersion", "36")) < 36)) {
                    // the code the user's device shows (token 4.2 asks first how to deliver it, from version 36)
                    factors.deliverCode("on the user's device");
                }
            }
        }
    }

    private void sendSrpResult(String result) throws IOException {
        AuthWire reply = new AuthWire(777, 6);
        for (int i = 0; i < 8; i++) {
            reply.string("");
        }
        sendAuth(reply.string(result));
    }

    static String[] readStrings(AuthWire message, int count) throws IOException {
        String[] fields = new String[count];
        for (int i = 0; i < count; i++) {
            fields[i] = message.readString();
        }
        return fields;
    }

    void sendAuth(AuthWire message) throws IOException {
        log("auth out " + message.messageId + " seq " + message.sequence);
        sendFrame(message.toBytes());
    }

    /**
     * Legacy protocol 0: 1690 request, 1691 challenge of 16 bytes, 1692 answer
     * MD5(challenge xor MD5(password)), 1693 result (flags 0 = success).
     */
    private void onLegacyMessage(byte[] body) throws IOException {
        DataInputStream message = new DataInputStream(new ByteArrayInputStream(body));
        int classId = message.readInt();
        message.readInt();
        message.readInt();
        int seq = message.readInt();
        log("legacy in " + classId + " seq " + seq);
        if (classId == 1690) {
            challenge = new byte[16];
            server.random.nextBytes(challenge);
            sendLegacy(1691, seq + 1, challenge);
        } else if (classId == 1692 && challenge != null) {
            byte[] answer = new byte[message.readInt()];
            message.readFully(answer);
            boolean passed = Arrays.equals(answer, legacyAnswer(challenge, password()));
            log("legacy answer of " + user + (passed ? " passed" : " wrong"));
            delay();
            // flags (0 = success), time, check value, payload length
            sendLegacyRaw(1693, seq, AuthWire.ints(passed ? 0 : 1, (int) (System.currentTimeMillis() / 1000), 0, 0));
            if (passed) {
                finishLogin();
            }
        }
    }

    static byte[] legacyAnswer(byte[] challenge, String password) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] hash = md5.digest(Srp6.ascii(password));
            byte[] mixed = new byte[16];
            for (int i = 0; i < 16; i++) {
                mixed[i] = (byte) (challenge[i] ^ hash[i]);
            }
            return md5.digest(mixed);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** classId, inner length, type 2, sequence, payload length, payload. */
    private void sendLegacy(int classId, int seq, byte[] payload) throws IOException {
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        inner.write(AuthWire.ints(payload.length));
        inner.write(payload);
        sendLegacyRaw(classId, seq, inner.toByteArray());
    }

    private void sendLegacyRaw(int classId, int seq, byte[] rest) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(AuthWire.ints(classId, 8 + rest.length, 2, seq));
        body.write(rest);
        log("legacy out " + classId + " seq " + seq);
        sendFrame(body.toByteArray());
    }

    /** The password (and second factor) passed: an error the config names, or finish and FIX start. */
    void finishLogin() throws IOException {
        String error = server.setting("login.errorCode", "");
        if (!error.isEmpty()) {
            sendNs("519", error, server.setting("login.errorText", "Login refused by the stand-in"));
            return;
        }
        if (protocol() == 1) {
            sendAuth(new AuthWire(771, 3).string("PASSED"));
        }
        if (srp != null) {
            // the client keeps K as its session token for the next log-in
            server.tokens.put(user, srp.getSessionKey());
        }
        sendNs("525");
        fix = true;
        log("FIX start for " + user);
    }

    // FIX 4.1 after FIX start: test requests are answered, heartbeats sent every 30 s

    void close() throws IOException {
        socket.close();
    }

    private void readFix() throws IOException {
        Thread heartbeat = new Thread(() -> {
            try {
                sendFix('1', "112=" + System.currentTimeMillis() + SOH);
                while (!socket.isClosed()) {
                    Thread.sleep(30_000);
                    sendFix('0', "");
                }
            } catch (IOException | InterruptedException e) {
                log("heartbeats stopped: " + e);
            }
        }, "login-fix-heartbeat");
        heartbeat.setDaemon(true);
        heartbeat.start();
        StringBuilder buffer = new StringBuilder();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0;) {
            buffer.append(new String(chunk, 0, n, StandardCharsets.ISO_8859_1));
            for (int end; (end = buffer.indexOf(SOH + "10=")) >= 0 && buffer.length() >= end + 8;) {
                String message = buffer.substring(0, end + 8);
                buffer.delete(0, end + 8);
                String type = field(message, "35");
                log("FIX in 35=" + type + (message.contains(SOH + "112=") ? " 112=" + field(message, "112") : ""));
                if (type.equals("1")) {
                    sendFix('0', "112=" + field(message, "112") + SOH);
                }
            }
        }
        throw new EOFException();
    }

    private static String field(String message, String tag) {
        int start = message.indexOf(SOH + tag + "=");
        if (start < 0) {
            return "";
        }
        start += tag.length() + 2;
        int end = message.indexOf(SOH, start);
        return end < 0 ? message.substring(start) : message.substring(start, end);
    }

    private synchronized void sendFix(char type, String body) throws IOException {
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        String rest = "35=" + type + SOH + "34=" + fixSeq++ + SOH + "52=" + time.format(new Date()) + SOH + body;
        String text = "8=FIX.4.1" + SOH + "9=" + String.format("%04d", rest.length()) + SOH + rest;
        int sum = 0;
        for (char c : text.toCharArray()) {
            sum += c;
        }
        text += "10=" + String.format("%03d", sum % 256) + SOH;
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        log("FIX out 35=" + type);
    }

    /** A slow server: login.delayMillis before the log-in is answered. */
    private void delay() {
        long millis = Long.parseLong(server.setting("login.delayMillis", "0"));
        if (millis > 0) {
            log("delaying the answer " + millis + " ms");
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    void log(String text) {
        StandInServer.log(name + text);
    }
}
