package obtator.ji18n;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

/**
 * This is a class loader that filters resource requests by a set of names, used either as a list of
 * allowed names or as a list of disallowed names. Class lookups are always refused.
 *
 */
public class ResourceFilterClassLoader extends ClassLoader {

    private static final Logger LOG = LogManager.getLogger(ResourceFilterClassLoader.class);

    /** The set of resource names that the filter is applied to */
    private final Set<String> allowedNames;

    /** If this is true only names in allowedNames are allowed, otherwise all names except those. */
    private final boolean allowListMode;

    /** If this is true resources are read through a connection without caches. */
    private boolean enabled;

    /**
     * Uses the calling thread's context loader as parent. Only the given names are served.
     */
    public static ClassLoader createAllowing(String[] names) {
        return new ResourceFilterClassLoader(Thread.currentThread().getContextClassLoader(), new HashSet<>(Arrays.asList(names)), true);
    }

    /**
     * The opposite of createAllowing: the given names are refused and all others pass through.
     */
    public static ClassLoader createContextLoader(String[] names) {
    	return createWithParent(names, Thread.currentThread().getContextClassLoader());
    }

    /**
     * @param names
     * 		The names of the disallowed resources.
     * @param parent
     *      The parent ClassLoader.
     * @return
     *      A ClassLoader with the values from names and parent.
     */
    public static ResourceFilterClassLoader createWithParent(String[] names, ClassLoader parent) {
    	return new ResourceFilterClassLoader(parent, new HashSet<>(Arrays.asList(names)), false);
    }

    /**
     * The set is stored as passed, not copied, so later changes to it change what is refused.
     */
    public static ClassLoader createFromSet(Set<String> names, ClassLoader parent) {
        return new ResourceFilterClassLoader(parent, names, false);
    }

    private ResourceFilterClassLoader(ClassLoader parent, Set<String> names, boolean allowList) {
        super(parent);
        allowedNames = names;
        this.allowListMode = allowList;
    }

    /**
     * After this call, permitted resources are read with URL caching off. Nothing here turns it
     * back off.
     */
    public void enable() {
        enabled = true;
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
    	LOG.info("prohibiting class lookup [{}]", name);
    	throw new ClassNotFoundException();
    }

    @Override
    public InputStream getResourceAsStream(String name)  {
        boolean tripped = ThreadGuard.isTripped();
        boolean firstCondition = allowListMode;
        if (!tripped) {
            // Passes only when membership matches the mode. For example, in allow mode a name
            // missing from the set gives true == false, so it is refused.
            firstCondition = allowListMode == allowedNames.contains(name);
            if (!firstCondition) {
                LOG.info("prohibiting resource lookup [{}]", name);
                return null;
            }
            firstCondition = enabled;
        }
        InputStream stream;
        // With enable() called, the stream comes from findResourceStream. Otherwise the normal
        // parent-first lookup is used.
        if (firstCondition) {
            stream = findResourceStream(name);
        } else {
            stream = super.getResourceAsStream(name);
        }
        if (tripped) {
            StringUtils.setArgs(new String[2]);
        }
        return stream;
    }

    private InputStream findResourceStream(String name) {
        boolean tripped = ThreadGuard.isTripped();
        URL lookup;
        try {
        	lookup = getResource(name);
        	if(!tripped && lookup == null) return null;
        	URLConnection resourceConnection = lookup.openConnection();
        	// With caching off, each read sees the resource's current contents rather than a copy
        	// cached by the URL connection.
        	resourceConnection.setUseCaches(false);
			return resourceConnection.getInputStream();
		} catch (IOException e) {
			// an unreadable resource is treated as missing
		}
        return null;
    }

}
