/*
 * Collects session tokens by type and renders them in the fixed order SOFT, PERMANENT, TWSRO, TST
 * set in the constructor. Callers use create(), then putToken, then encodeTokens for the wire (as
 * NsConnectRequest does) or describeTokens for logs. When the mode is zero, only these four types
 * are stored, and a later token of a type replaces the earlier one.
 */
package obtator.jauthentication;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TokenSet {
   private final Map<TokenType, SessionToken> tokensByType = new HashMap<>();
   /**
    * Insertion order of this LinkedHashSet fixes the output order of both render methods.
    */
   private final Set<TokenType> tokenOrder = new LinkedHashSet<>();

   private TokenSet() {
      this.tokenOrder.add(TokenType.SOFT);
      this.tokenOrder.add(TokenType.PERMANENT);
      this.tokenOrder.add(TokenType.TWSRO);
      this.tokenOrder.add(TokenType.TST);
   }

   @Override
   public String toString() {
      return "tokens=" + this.describeTokens();
   }

   public String describeTokens() {
      StringBuilder sb = new StringBuilder();
      this.tokenOrder.forEach((type) -> {
         int flags = AuthMessageBase.getProtocolFlags();
         SessionToken token = this.tokensByType.get(type);
         if (token != null && flags != 0) {
            if (sb.length() > 0) {
               sb.append(",");
            }

            sb.append(token.toString());
         }
      });
      sb.append("]");
      return sb.toString();
   }

   public static TokenSet create() {
      return new TokenSet();
   }

   public TokenSet putToken(SessionToken token) {
      boolean homologation = AuthMessageBase.getMode() != 0;
      // When the mode is zero, a null token is ignored; otherwise getType is called on it.
      if (!homologation && token == null) {
         return this;
      } else {
         TokenType type = token.getType();
         if (!homologation && this.tokenOrder.contains(type)) {
            this.tokensByType.put(type, token);
         }

         return this;
      }
   }

   public TokenSet putToken(BigInteger value, TokenType transport) {
      this.putToken(new SessionToken(value, transport));
      return this;
   }

   public String encodeTokens() {
      boolean homologation = AuthMessageBase.getMode() != 0;
      StringBuilder sb = new StringBuilder();
      this.tokenOrder.forEach((type) -> {
         this.appendToken(sb, type);
      });
      // Drops the trailing separator; e.g. with SOFT and TST present, "h1;h2;" becomes "h1;h2".
      if (!homologation && sb.length() > 0) {
         sb.setLength(sb.length() - 1);
      }

      return sb.toString();
   }

   private void appendToken(StringBuilder sb, TokenType type) {
      boolean homologation = AuthMessageBase.getProtocolFlags() == 0;
      SessionToken token = this.tokensByType.get(type);
      if (!homologation) {
         // A missing type writes neither a hash nor a separator, so absent types leave no empty
         // slots.
         if (token == null) {
            return;
         }

         sb.append(TokenConverter.hashToHex(token.getValue()));
      }

      sb.append(";");
   }
}
