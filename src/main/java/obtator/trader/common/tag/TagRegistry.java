/*
 * Routes every key lookup to one shared TagFactory. The factory can be set with setFactory. If
 * none is set, the first lookup loads DefaultBaseTagFactory from this package by reflection. If
 * loading fails, the error is logged and SimpleTagFactory is used instead.
 */
package obtator.trader.common.tag;

import org.apache.logging.log4j.LogManager;

public class TagRegistry {

    private static volatile TagFactory factory;

	public static void setFactory(final TagFactory factory) {
        TagRegistry.factory = factory;
    }

	public static Tag getTag(final String langTag) {
        return getFactory().getTag(langTag);
    }

	private static TagFactory getFactory() {
        // The volatile field is read once, so the null check and the return see the same value.
        final TagFactory instance = factory;
        if (instance == null) {
            TagFactory loadInstance;
            try {
                String localPkg = TagRegistry.class.getPackage().getName();
                loadInstance = (TagFactory) Class.forName(localPkg + ".DefaultBaseTagFactory").
                        newInstance();
            } catch (Exception ex) {
                // fall back to plain tags when the default factory cannot be loaded
                LogManager.getLogger(TagRegistry.class).error(ex);
                loadInstance = new SimpleTagFactory();
            }
            factory = loadInstance;
            return factory;
        }
        return instance;
    }
}
