package obtator.trader.common.url;

/**
 * The kind of build the connection targets.
 */
public enum CookbookMode {
    DEFAULT,
    RELEASE,
    BETA
}
