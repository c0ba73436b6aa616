package trader.common;

/**
 * A component whose colours are not changed with the theme.
 */
public interface FixedColorComponent {
}
