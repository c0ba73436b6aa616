/*
 * Declares six short string code constants, shared by any class that implements or references this
 * interface.
 */
package obtator.jfix;

public interface ProtocolCodes {
     String SHORT_STRING = "S";
     String SHORT_INT = "I";
     String SHORT_GROUP = "G";
     String SHORT_JSON = "J";
     String GROUP_MARKET_DATA = "GMD";
     String JSON_MARKET_DATA = "JMD";
}
