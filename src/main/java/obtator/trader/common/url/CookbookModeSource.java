/*
 * Supplies a CookbookMode together with an address string; implementations decide both values.
 */
package obtator.trader.common.url;

public interface CookbookModeSource {
    
    CookbookMode getMode();
    String getAddress();

}
