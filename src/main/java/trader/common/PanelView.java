package trader.common;

/**
 * A panel that shows the login panels in scroll panes.
 */
public interface PanelView {
}
