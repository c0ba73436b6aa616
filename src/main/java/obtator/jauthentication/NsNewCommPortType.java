/*
 * Encodes a new-comm-port-type message: the type tag, then fields that depend on the version. All
 * three constructors end in the (String, int, AuthParameters) one, and the tag-less form uses "0".
 * When protocol flags are nonzero, each step in encode appends one field and raises the threshold,
 * so versions 27, 31, 35 and 49 each add a field.
 */
package obtator.jauthentication;

import obtator.jutils.StringUtils;

public class NsNewCommPortType extends NsMessage {
   protected static final String DEFAULT_TYPE_TAG = "0";
   public static final String TYPE_TST = "TST";
   public static final String TYPE_ST = "ST";
   private static final int VALUE_ONE = 1;
   private static final int VALUE_ZERO = 0;
   private final String typeTag;
   private final AuthParameters tokens;

   /**
    * The swapped argument order is what selects the delegating constructor.
    */
   protected NsNewCommPortType(int majver, String pairType, AuthParameters pairs) {
      this(pairType, majver, pairs);
   }

   protected NsNewCommPortType(int majver, AuthParameters pairs) {
      this("0", majver, pairs);
   }

   protected NsNewCommPortType(String pairType, int majver, AuthParameters pairs) {
      super(NsMessageType.NS_NEWCOMMPORTTYPE, majver);
      this.typeTag = pairType;
      this.tokens = pairs;
   }

   @Override
   public String encode() {
      boolean homologation = AuthMessageBase.getProtocolFlags() == 0;
      StringBuffer ret = new StringBuffer(super.encode());
      ret.append(this.typeTag);
      ret.append(';');
      // E.g. version 33 writes the tag, an empty field and the validity period, then returns at
      // the 49 check.
      int launcherVersion = this.getVersion();
      int threshold = 27;
      if (!homologation) {
         if (launcherVersion >= threshold) {
            ret.append("");
            ret.append(';');
         }

         threshold = 31;
      }

      if (!homologation) {
         if (launcherVersion >= threshold) {
            ret.append(this.tokens.getValidityPeriod());
            ret.append(';');
         }

         threshold = 35;
      }

      if (!homologation) {
         if (launcherVersion >= threshold) {
            int pinBased = this.tokens.isPinBased() ? 1 : 0;
            ret.append(pinBased);
            ret.append(';');
         }

         threshold = 49;
      }

      if (launcherVersion < threshold) {
         return ret.toString();
      }

      String description = this.tokens.getDescription();
      if (homologation) {
         return ret.toString();
      }

      // The description is appended only when non-empty, so otherwise no trailing field appears.
      if (StringUtils.isNotEmpty(description)) {
         ret.append(this.tokens.getDescription());
         ret.append(';');
      }

      return ret.toString();
   }

   @Override
   public String toString() {
      return this.encode();
   }
}
