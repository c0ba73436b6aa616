/*
 * Stand-in for the login server's second factors and token log-in, asked after the password when
 * standin.properties says so (login.secondFactor, login.tokenLogin): 772 session token, 773 image
 * code, 774 delivered code, 775 challenge, 776 security code. Codes a device or a text message
 * would show are written to the stand-in's log. Not part of the product.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Base64;

import javax.imageio.ImageIO;

class SecondFactor {
    private final LoginSession session;
    private byte[] challenge;
    private String code;
    /** 774: the delivery method the client asked for (1 text message, 2 voice, 0 none named); -1 before it asked */
    private int deliveryMethod = -1;

    SecondFactor(LoginSession session) {
        this.session = session;
    }

    /**
     * 776: the server sends a challenge; the client answers SHA-1(challenge | code) for the code
     * the user types; the code is login.securityCode.
     */
    void onSecurityCode(AuthWire message) throws IOException {
        if (message.sequence == 1) {
            challenge = newChallenge();
            session.sendAuth(new AuthWire(776, 2).string(new BigInteger(1, challenge).toString(16)).string("").string(""));
        } else if (message.sequence == 3 && challenge != null) {
            String[] fields = LoginSession.readStrings(message, 3);
            BigInteger code = new BigInteger(1, Srp6.ascii(session.server.setting("login.securityCode", "")));
            BigInteger expected = new BigInteger(1, Srp6.sha1(Srp6.strip(new BigInteger(1, challenge)), Srp6.strip(code)));
            boolean passed = !fields[1].isEmpty() && expected.equals(new BigInteger(fields[1], 16));
            session.log("security code of " + session.user + (passed ? " passed" : " wrong"));
            session.sendAuth(new AuthWire(776, 4).string("").string("").string(passed ? "PASSED" : "FAILED"));
            if (passed) {
                session.finishLogin();
            }
        }
    }

    /**
     * 772 (781 with the client's IV bytes): the server sends a challenge; the client answers
     * SHA-1(challenge | K) with K the session token of its last log-in, kept by the server.
     */
    void onSessionToken(AuthWire message) throws IOException {
        if (message.sequence == 1) {
            challenge = newChallenge();
            session.sendAuth(new AuthWire(772, 2).string(new BigInteger(1, challenge).toString(16)).string("").string(""));
        } else if (message.sequence == 3 && challenge != null) {
            String[] fields = LoginSession.readStrings(message, 3);
            BigInteger token = session.server.tokens.get(session.user);
            BigInteger expected = new BigInteger(1, Srp6.sha1(Srp6.strip(new BigInteger(1, challenge)), Srp6.strip(token)));
            boolean passed = !fields[1].isEmpty() && expected.equals(new BigInteger(fields[1], 16));
            session.log("session token of " + session.user + (passed ? " passed" : " wrong"));
            session.sendAuth(new AuthWire(772, 4).string("").string("").string(passed ? "PASSED" : "FAILED"));
            if (passed) {
                session.finishLogin();
            } else {
                session.server.tokens.remove(session.user);
                session.close();
            }
        }
    }

    /** 773: an image with a new code drawn on it; the user types the code. */
    void onImageCode(AuthWire message) throws IOException {
        if (message.sequence == 1) {
            code = newCode();
            session.sendAuth(new AuthWire(773, 2).bytes(drawCode(code)).string("").string(""));
        } else if (message.sequence == 3) {
            message.readBytes();
            boolean passed = checkCode(message.readString());
            session.sendAuth(new AuthWire(773, 4).bytes(new byte[0]).string("").string(passed ? "PASSED" : "FAILED"));
            if (passed) {
                session.finishLogin();
            }
        }
    }

    /**
     * 774: a code the stand-in "delivers" by writing it to its log (token 4.2 asks first how to
     * deliver it, seq 4 -> 5); the user types it (seq 1 -> 2). A wrong code after such a delivery
     * finishes that attempt as failed (771 seq 5) and a new code goes the same way (seq 5).
     */
    void onDeliveredCode(AuthWire message) throws IOException {
        if (message.sequence == 4) {
            message.readString();
            if (message.remaining() > 8) {
                message.readString();
            }
            deliveryMethod = message.readInt();
            sendDelivered();
        } else if (message.sequence == 1) {
            boolean passed = checkCode(message.readString());
            if (!passed && deliveryMethod >= 0) {
                session.sendAuth(new AuthWire(771, 5).string("FAILED"));
                sendDelivered();
                return;
            }
            session.sendAuth(new AuthWire(774, 2).string("").string("").string(passed ? "PASSED" : "FAILED"));
            if (passed) {
                session.finishLogin();
            }
        }
    }

    /**
     * 775: a challenge (a notification to the user's mobile app, or with login.challengeQr the
     * QR/code form); the response the user's device would show is written to the log.
     */
    void onChallenge(AuthWire message) throws IOException {
        if (message.sequence == 1 && session.server.setting("login.secondFactorKeys", "").startsWith("5.4")) {
            // passkey: a WebAuthn request; no credential is registered here, so any answer fails
            code = null;
            String request = "{\"publicKey\":{\"challenge\":\""
                    + Base64.getUrlEncoder().withoutPadding().encodeToString(newChallenge())
                    + "\",\"rpId\":\"localhost\",\"timeout\":60000,\"allowCredentials\":[]}}";
            session.sendAuth(new AuthWire(775, 2).string(request).string("").string("").string("").integer(0).integer(1).string(""));
        } else if (message.sequence == 1) {
            // six digits and the notification flag: the client's mobile-notification path;
            // login.challengeQr=true: eight digits for its QR/code path
            boolean qrForm = session.server.setting("login.challengeQr", "false").equals("true");
            String text = new BigInteger(1, newChallenge()).toString().substring(0, qrForm ? 8 : 6);
            boolean viaSms = !qrForm || session.server.setting("login.challengeViaSms", "false").equals("true");
            deliverCode((!qrForm ? "on the user's mobile app " : viaSms ? "by text message " : "") + "for challenge " + text);
            // the QR content for the mobile app ({challenge} stands for the challenge), or the device notified
            String qr = qrForm ? session.server.setting("login.challengeMessage", "").replace("{challenge}", text)
                    : session.server.setting("login.challengeDevice", "My Phone");
            session.sendAuth(new AuthWire(775, 2).string(text).string("").string("").string("").integer(viaSms ? 1 : 0)
                    .integer(0).string(qr));
        } else if (message.sequence == 3) {
            message.readString();
            boolean passed = checkCode(message.readString());
            session.sendAuth(new AuthWire(775, 4).string("").string("").string(passed ? "PASSED" : "FAILED"));
            if (passed) {
                session.finishLogin();
            }
        }
    }

    private void sendDelivered() throws IOException {
        // the delivery methods offered: 1 text message, 2 voice (none named: text message where offered)
        int methods = Integer.parseInt(session.server.setting("login.deliveryMethods", "3"));
        deliverCode(deliveryMethod == 2 || (methods & 1) == 0 ? "by voice" : "by text message");
        session.sendAuth(new AuthWire(774, 5).string("").string("").string("").integer(methods).string(""));
    }

    private byte[] newChallenge() {
        return new BigInteger(64, session.server.random).setBit(64).toByteArray();
    }

    private String newCode() {
        return String.format("%06d", session.server.random.nextInt(1_000_000));
    }

    void deliverCode(String how) {
        code = newCode();
        session.log("code for " + session.user + " " + how + ": " + code);
    }

    private boolean checkCode(String typed) {
        boolean passed = code != null && code.equals(typed.trim());
        session.log("code of " + session.user + (passed ? " passed" : " wrong"));
        return passed;
    }

    /** The code drawn as a PNG. */
    private static byte[] drawCode(String text) throws IOException {
        BufferedImage image = new BufferedImage(160, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(text, 14, 34);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
