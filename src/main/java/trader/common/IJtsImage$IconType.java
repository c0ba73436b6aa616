package trader.common;

/**
 * How image should be rendered
 */
public enum IJtsImage$IconType
{
    /**
     * The constant names become part of image cache keys, so renaming one changes every key built
     * with it.
     */
    NORMAL,
    DIMMED,
    IMAGE
}
