/*
 * Builds and encodes the semicolon-separated connect request for logon. The constructor copies
 * user, CCP, token, hardware, paper and client settings from its arguments and the AuthListener,
 * and derives calcVersion and minVersion. encode() picks a session token, gets a second flag word
 * from tokenTimeFlags, passes it to computeFlags to get the main bit mask, and then writes the
 * user name and the mask. It then appends one optional field per set bit, in a fixed order, so the
 * reader can tell which fields follow. Many bits also require minVersion to reach a given value,
 * and most steps depend on AuthMessageBase mode or protocol flags.
 */
package obtator.jauthentication;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import obtator.jclient.BeeUser;
import obtator.jsetting.JtsSettings;
import obtator.jutils.StringUtils;
import obtator.jutils.TextUtils;
import obtator.trader.common.url.UrlConfig;

public class NsConnectRequest extends NsMessage {
   private static final Logger LOGGER = LogManager.getLogger(NsConnectRequest.class);
   /**
    * Bit values of the main flag word; computeFlags and encode use the same numbers as literals,
    * so a change here must be made there too.
    */
   private static final int FLAG_OK_TO_REDIRECT = 1;
   private static final int FLAG_CTCI = 2;
   private static final int FLAG_CALC_VERSION = 4;
   private static final int FLAG_VERSION_PRESENT = 8;
   private static final int FLAG_SOFT_TOKEN = 16;
   private static final int FLAG_HARDWARE_INFO = 32;
   private static final int FLAG_PERMANENT_TOKEN = 64;
   private static final int FLAG_TWSRO_TOKEN = 1024;
   private static final int FLAG_CLIENT_VERSION = 4096;
   private static final int FLAG_PAPER_CONNECT = 8192;
   private static final int FLAG_PAPER_ALLOWED = 32768;
   private static final int FLAG_TST_WORKBENCH = 131072;
   private static final int FLAG_NO_CCP = 262144;
   private static final int FLAG_CLIENT_ID = 524288;
   private static final int FLAG_USER_NAME = 1048576;
   private static final int FLAG_TST_TOKEN = 4194304;
   private static final int FLAG_EXTRA_TOKENS = 8388608;
   private static final int FLAG_FARM_USER = 16777216;
   private static final int FLAG_BEE_USER = 33554432;
   /**
    * This is the sign bit. computeFlags sets it when tokenExtraFlags is nonzero, and encode then
    * writes that second word right after the mask.
    */
   private static final int FLAG_HAS_FLAGS = -2147483648;
   /**
    * Belongs to the second flag word from tokenTimeFlags, not the main mask, so sharing the value
    * 2 with FLAG_CTCI does no harm.
    */
   private static final int FLAG_TOKEN_PUBLISH_TIME = 2;
   private static final int VERSION_20 = 20;
   private static final int VERSION_28 = 28;
   public static final int LAUNCHER_VERSION = 28;
   /**
    * buildVersionReport truncates the stack trace to this many characters, using the literal 4000.
    */
   private static final int MAX_ERROR_LENGTH = 4000;
   private final String userName;
   private final boolean okToRedirect;
   private final boolean useCcp;
   private final AuthParameters tokens;
   private final MaskedText hwInfo;
   private final boolean isCtci;
   private final int calcVersion;
   private final int minVersion;
   private final boolean calcVersionFlag;
   private final boolean paperConnect;
   private final String clientVersion;
   private final String clientToken;
   private final boolean allowFlag;
   private final boolean tokenPresent;
   private final String clientId;
   private final boolean allowRetry;
   private final BeeUser beeUser;

   /**
    * Returns calcVersion, which the constructor sets to 0 in the homologation branch.
    */
   @Override
   public int getMinorVersion() {
      return this.calcVersion;
   }

   /**
    * leagueFarmAccount is stored as okToRedirect and leagueCcp as useCcp. authTokens and toolbox
    * must be non-null, because methods are called on both here.
    */
   public NsConnectRequest(int protocolVersion, int versionMaxMin, String userID, boolean leagueFarmAccount, boolean leagueCcp, AuthParameters authTokens, boolean ctci, AuthListener toolbox, boolean paperPossible, String token) {
      super(NsMessageType.NS_CONNECT_REQUEST, protocolVersion);
      boolean homologation = AuthMessageBase.getMode() != 0;
      MaskedText _hwinfo = toolbox.getMaskedText();
      this.userName = userID;
      this.isCtci = ctci;
      this.okToRedirect = leagueFarmAccount;
      this.useCcp = leagueCcp;
      this.tokens = authTokens;
      // When the mode is zero, a null masked text becomes MaskedText.EMPTY, so computeFlags can
      // call isMasked without a null check.
      this.hwInfo = homologation ? _hwinfo : (_hwinfo == null ? MaskedText.EMPTY : _hwinfo);
      int calc = zeroIfEqual(versionMaxMin, protocolVersion);
      if (!homologation) {
         this.calcVersion = calc;
         if (protocolVersion == versionMaxMin) {
            // report the equal min/max versions only once
            boolean notStored = StringUtils.isEmpty(JtsSettings.getString("Logon", "nsVersionMinMaxSame", (String)null));
            // The Throwable is never thrown; it only records the current call stack for the
            // warning and the stored Base64 report.
            if (notStored) {
               boolean alreadySent = JtsSettings.getBoolean("Logon", "nsVersionMsgSent");
               if (!alreadySent) {
                  Throwable throwable = new Throwable("same-ns-version-stack");
                  LOGGER.warn("NSConnectRequest: minVersion==maxVersion={} -", protocolVersion, throwable);
                  JtsSettings.putString("Logon", "nsVersionMinMaxSame", this.buildVersionReport(protocolVersion, versionMaxMin, throwable));
               }
            }
         }

         // Falls back to the base message version when calcVersion is 0; e.g. calcVersion 0 with
         // getVersion() 41 gives minVersion 41, which allows the BEE user bit.
         this.minVersion = this.calcVersion != 0 ? this.calcVersion : this.getVersion();
      } else {
         this.calcVersion = 0;
         this.minVersion = this.getVersion();
      }

      int calcFlag = this.calcVersion;
      if (!homologation) {
         // Reduces calcVersion to 0 or 1 so the bit test below means "nonzero"; e.g. 6 becomes 1
         // and gives true, while 6 & 1 alone would give false.
         calcFlag = calcFlag != 0 ? 1 : 0;
      }

      this.calcVersionFlag = (calcFlag & 1) != 0;
      this.paperConnect = toolbox.isPaperConnect();
      this.clientVersion = toolbox.getClientVersion();
      this.clientToken = token;
      this.allowFlag = paperPossible;
      this.tokenPresent = toolbox.isTokenPresent();
      this.clientId = toolbox.getClientId();
      this.allowRetry = this.tokens.isAllowRetry();
      this.beeUser = toolbox.getBeeUser();
      if (this.beeUser != null) {
         LOGGER.debug("BEE User sent in NSConnectRequest: {}", this.beeUser);
      }

   }

   private int launcherVersion() {
      return LAUNCHER_VERSION;
   }

   @Override
   public String encode() {
      boolean homologation = AuthMessageBase.getProtocolFlags() == 0;
      StringBuilder body = new StringBuilder(super.encode());
      body.append(this.userName);
      body.append(';');
      // With useCcp the CTCI session token is used. With no session, ccpvalue stays 0, which keeps
      // the publish-time bit clear and skips the short token.
      SessionToken session = this.useCcp ? AuthenticationHandler.getCtciSessionToken() : AuthenticationHandler.getSessionToken();
      long ccpvalue = session == null ? 0L : (this.useCcp ? AuthenticationHandler.getCcpCtciLongValue(session.getType().getValue()) : AuthenticationHandler.getCcpLongValue(session.getType().getValue()));
      // tokenTimeFlags must run first, because computeFlags sets the sign bit from its result.
      int tokenExtraFlags = this.tokenTimeFlags(ccpvalue);
      int keepFlags = this.computeFlags(tokenExtraFlags);
      // Unsigned output keeps the sign bit readable; e.g. mask 0x80000008 is written as
      // 2147483656, not as a negative number.
      body.append(Integer.toUnsignedString(keepFlags));
      body.append(';');
      // When protocol flags are nonzero, each block below appends its field if the bit held in
      // more is set, then loads the next bit. The order of the blocks is the order of the fields
      // on the wire.
      int more = keepFlags & Integer.MIN_VALUE;
      if (!homologation) {
         if (more != 0) {
            body.append(tokenExtraFlags);
            body.append(';');
         }

         more = keepFlags & 4;
      }

      if (!homologation) {
         if (more > 0) {
            body.append(this.calcVersion);
            body.append(';');
         }

         more = keepFlags & 8;
      }

      if (!homologation) {
         if (more > 0) {
            int lversion = this.launcherVersion();
            LOGGER.debug("Launcher version: {}", lversion);
            body.append(lversion);
            body.append(';');
         }

         more = keepFlags & 32;
      }

      if (!homologation) {
         if (more > 0) {
            body.append(StringUtils.asString(this.hwInfo));
            body.append(';');
         }

         more = keepFlags & 4096;
      }

      if (!homologation) {
         if (more > 0) {
            body.append(this.clientVersion);
            body.append(';');
         }

         more = keepFlags & 131072;
      }

      if (!homologation) {
         if (more > 0) {
            // clientToken is non-empty here, because computeFlags sets bit 131072 only for a
            // non-empty token; getBytes uses the platform default charset.
            body.append(StringCodec.toBase64(this.clientToken.getBytes()));
            body.append(';');
         }

         more = keepFlags & 1048576;
      }

      if (!homologation) {
         if (more > 0) {
            body.append(this.clientId);
            body.append(';');
         }

         more = keepFlags & 8388608;
      }

      if (!homologation) {
         if (more > 0) {
            body.append(this.tokens.getKeepTokens());
            body.append(';');
         }

         more = keepFlags & 33554432;
      }

      if (!homologation) {
         if (more > 0) {
            // beeUser is non-null here, because bit 33554432 is set only when it exists.
            body.append(this.beeUser.getHost());
            body.append(';');
            body.append(this.beeUser.getUser());
            body.append(';');
         }

         // After the bit-driven fields, the next test is by version: the hashed short token
         // follows only when minVersion is at least 49 and a session exists.
         more = this.minVersion;
      }

      int threshold = 49;
      if (!homologation) {
         if (more >= threshold && session != null) {
            String shortToken = TokenSet.create().putToken(session).encodeTokens();
            LOGGER.info("NSConnectRequest.encodeBody()[ccpToken={},shortTokenHash={}].", session, shortToken);
            body.append(shortToken);
            body.append(';');
         }

         // The last test is bit 2 of tokenExtraFlags, which is set only for a positive ccpvalue,
         // so the publish time is written only then.
         more = tokenExtraFlags;
         threshold = 2;
      }

      if ((more & threshold) != 0) {
         LOGGER.info("NSConnectRequest.encodeBody()[tokenPublishTime={}].", ccpvalue);
         body.append(ccpvalue);
         body.append(';');
      }

      return body.toString();
   }

   /**
    * Builds the main mask from the stored fields; several bits also need a minimum minVersion,
    * e.g. client version needs 17, client token 26, bit 524288 needs 28, client id 32 and BEE user
    * 41.
    */
   private int computeFlags(int tokenExtraFlags) {
      boolean homologation = AuthMessageBase.getMode() != 0;
      int values = 0;
      boolean testFlag = this.calcVersionFlag;
      if (!homologation) {
         if (testFlag) {
            values |= 4;
         }

         testFlag = this.okToRedirect;
      }

      if (!homologation) {
         if (testFlag) {
            values |= 1;
         }

         testFlag = this.useCcp;
      }

      if (!homologation) {
         if (testFlag) {
            values |= 2;
         }

         testFlag = this.tokens.hasAnyTokenFlag();
      }

      // If any token flag is reported, each token kind adds its own bit, so several can be set.
      // Otherwise only the single token type is mapped, and other types add nothing.
      label230: {
         if (testFlag) {
            if (this.tokens.hasSofToken()) {
               values |= 16;
            }

            if (this.tokens.hasPermSofToken()) {
               values |= 64;
            }

            if (this.tokens.hasTwsRoToken()) {
               values |= 1024;
            }

            if (this.tokens.hasTouchSoftToken()) {
               values |= 4194304;
            }

            break label230;
         }

         TokenType tt = this.tokens.getTokenType();
         if (tt == TokenType.SOFT) {
            values |= 16;
         } else if (tt == TokenType.PERMANENT) {
            values |= 64;
         } else if (tt == TokenType.TWSRO) {
            values |= 1024;
         } else if (tt == TokenType.TST) {
            values |= 4194304;
         }
      }

      int hw = this.hwInfo.isMasked() ? 1 : 0;
      if (!homologation) {
         if (hw != 0) {
            values |= 32;
         }

         // When the mode is zero, bit 8 is always added, so encode writes the launcher version.
         hw = values | 8;
      }

      int flags = hw;
      if (!homologation && this.clientVersion != null) {
         if (this.minVersion >= 17) {
            flags |= 4096;
         }
      }

      boolean param = this.paperConnect;
      if (!homologation) {
         if (param) {
            flags |= 8192;
            LOGGER.info("mapProdToPaper: In NSConnectRequest: sending PAPER_CONNECT=0x{}", Integer.toHexString(8192));
         }

         param = this.isCtci;
      }

      if (!homologation) {
         if (param) {
            flags |= 32768;
         }

         param = this.allowFlag;
      }

      if (!homologation) {
         if (param) {
            // The no-CCP bit needs paper to be possible and CCP to be unused.
            if (!this.useCcp) {
               flags |= 262144;
            }
         }

         param = StringUtils.isNotEmpty(this.clientToken);
      }

      if (!homologation) {
         if (param) {
            if (this.minVersion >= 26) {
               if (UrlConfig.isClientTokenEnabled()) {
                  flags |= 131072;
               } else if (UrlConfig.isClientTokenAllowed()) {
                  flags |= 131072;
               }
            }
         }

         param = this.tokenPresent;
      }

      if (!homologation) {
         if (param) {
            if (this.minVersion >= 28) {
               flags |= 524288;
            }
         }

         if (this.minVersion >= 32) {
            if (StringUtils.isNotEmpty(this.clientId)) {
               flags |= 1048576;
            }
         }

         param = this.allowRetry;
      }

      if (param) {
         flags |= 16777216;
      }

      if (!homologation) {
         if (this.beeUser != null) {
            if (this.minVersion >= 41) {
               flags |= 33554432;
            }
         }

         if (tokenExtraFlags != 0) {
            flags |= -2147483648;
         }
      }

      return flags;
   }

   /**
    * When protocol flags are nonzero, returns 2 if minVersion is at least 52 and tokenFlags is
    * positive, and 0 otherwise; e.g. minVersion 52 with tokenFlags 5 gives 2, and with tokenFlags
    * 0 gives 0.
    */
   private int tokenTimeFlags(long tokenFlags) {
      boolean homologation = AuthMessageBase.getProtocolFlags() == 0;
      int values = 0;
      int flags = this.minVersion;
      if (!homologation) {
         if (flags >= 52) {
            flags = tokenFlags < 0L ? -1 : (tokenFlags == 0L ? 0 : 1);
            if (homologation) {
               return flags;
            }

            if (flags > 0) {
               values |= 2;
            }
         }

         flags = values;
      }

      return flags;
   }

   /**
    * Splits milliseconds into hex seconds and hex millis, with the millis padded to four digits;
    * e.g. 5007 gives "5" and "7", padded to "5.0007".
    */
   public static String formatVersionHex(long endTime) {
      StringBuffer ret = new StringBuffer();
      ret.append(Long.toHexString(endTime / 1000L));
      ret.append(".");
      boolean homologation = AuthMessageBase.getMode() != 0;
      String hexRemainder = Long.toHexString(endTime % 1000L);

      for(int i = 0; i < 4 - hexRemainder.length(); ++i) {
         ret.append("0");
         if (homologation) {
            return new String(ret);
         }
      }

      ret.append(hexRemainder);
      return new String(ret);
   }

   /**
    * Line breaks in the stack are turned into '|' so the report stays on one line, and the result
    * is Base64 of its UTF-8 bytes.
    */
   private String buildVersionReport(int minVersion, int maxVersion, Throwable throwable) {
      boolean homologation = AuthMessageBase.getMode() != 0;
      StringWriter sw = new StringWriter();
      throwable.printStackTrace(new PrintWriter(sw));
      String stack = sw.toString();
      int reportedMin = stack.length();
      int reportedMax = 4000;
      if (!homologation) {
         if (reportedMin > reportedMax) {
            stack = stack.substring(0, 4000) + "...[truncated]";
         }

         reportedMin = minVersion;
         reportedMax = maxVersion;
      }

      long ts = System.currentTimeMillis();
      String report = "minVersion=" + reportedMin + ",maxVersion=" + reportedMax + ",calcMaxVersion=" + this.calcVersion + ",version=" + this.getVersion() + ",ts=" + ts + ",stack=" + stack.replace("\r", "").replace("\n", "|");
      return Base64.getEncoder().encodeToString(report.getBytes(StandardCharsets.UTF_8));
   }

   /**
    * True only when every bit of flag is set in bits; for the single-bit flags used here, this is
    * the same as testing any bit.
    */
   private static boolean hasFlag(int bits, int flag) {
      boolean homologation = AuthMessageBase.getMode() != 0;
      int masked = bits & flag;
      if (!homologation) {
         masked = masked == flag ? 1 : 0;
      }

      return (masked & 1) != 0;
   }

   /**
    * Lists eight of the mask bits for logs; e.g. bits 9 shows okToRedirect=true and
    * versionPresent=true.
    */
   static String describeBits(int bits) {
      boolean homologation = AuthMessageBase.getMode() != 0;
      boolean okToRedirect = hasFlag(bits, 1);
      boolean isCTCI = hasFlag(bits, 2);
      boolean hasSoftToken = hasFlag(bits, 16);
      boolean hasTstToken = hasFlag(bits, 4194304);
      boolean hasPermanentToken = hasFlag(bits, 64);
      boolean hasHardwareInfo = hasFlag(bits, 32);
      boolean versionPresent = hasFlag(bits, 8);
      boolean hasRstToken = hasFlag(bits, 1024);
      String ret = TextUtils.concatenate(new Serializable[]{"\n bits : ", bits, " okToRedirect=", okToRedirect, " isCTCI=", isCTCI, " hasSoftToken=", hasSoftToken, " hasTstToken=", hasTstToken, " hasPermanentToken=", hasPermanentToken, " hasRstToken=", hasRstToken, " hasHardwareInfo=", hasHardwareInfo, " versionPresent=", versionPresent});
      if (homologation) {
         StringUtils.join(new String[5]);
      }

      return ret;
   }

   /**
    * Calls encode(), so it also runs the session lookups and the log lines.
    */
   @Override
   public String toString() {
      return this.encode();
   }

   public static void main(String[] argv) {
      long FLAGS2 = 3290190509L;
      System.out.println("Check bitmask=" + (FLAGS2 & 0x80000L));
      System.out.println("Manual 1=" + toBinary64(FLAGS2));
      System.out.println("Manual 2=" + toBinary64(524288L));
   }

   /**
    * Left-pads with zeros to 64 characters; e.g. 5 gives 61 zeros followed by 101.
    */
   public static String toBinary64(long bytes) {
      return String.format("%64s", Long.toBinaryString(bytes)).replace(' ', '0');
   }
}
