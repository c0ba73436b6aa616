package trader.common;

/**
 * A panel that holds the login panels side by side.
 */
public interface PanelHolder {
}
