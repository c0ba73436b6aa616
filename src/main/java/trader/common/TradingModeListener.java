/*
 * Listener with one no-argument callback, so the new mode has to be read from elsewhere.
 */
package trader.common;

/**
 * Told when the trading mode (live or paper) changes.
 */
public interface TradingModeListener {

    void onTradingModeChanged();
}
