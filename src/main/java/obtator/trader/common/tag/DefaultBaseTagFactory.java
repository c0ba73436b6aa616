package obtator.trader.common.tag;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import mivalia.DontObfuscate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** A base tag factory that resolves {@link Tag} keys defined as static {@link Tag} fields in
 * {@link MessageTags}.  If no match is found, the factory will interpret the key as a {@link BundleTag}. */
public class DefaultBaseTagFactory implements TagFactory, DontObfuscate {

    /**
     * The logger is named after TagRegistry, so warnings from this factory appear under that name.
     */
    private static final Logger LOG = LogManager.getLogger(TagRegistry.class);
    // Keys with this prefix are not reported as missing.
    private static final String PROTOCOL_PREFIX = "ib_token_protocol_name_";

    private final Map<String, Tag> m_resolveMap = new HashMap<>(100);

    @Override
    public Tag getTag(final String langTag) {
        Tag resolved;
        // The lock covers both filling and reading, so no caller sees a half-built map. If
        // MessageTags has no Tag fields, the map stays empty and the scan repeats on every call.
        synchronized(m_resolveMap) {
            // fill the map lazily from the static Tag fields of MessageTags
            if(m_resolveMap.isEmpty()) {
                try {
                    // getFields returns only public fields, including inherited ones.
                    for (Field f : MessageTags.class.getFields()) {
                        if (Tag.class.isAssignableFrom(f.getType())) {
                            Field resolveField = MessageTags.class.getField(f.getName());
                            if (Modifier.isStatic(resolveField.getModifiers())) {
                                // A null receiver is passed because only static fields get this
                                // far.
                                Tag tag = (Tag) f.get(null);
                                String tagKey = tag.getKey();
                                // When two fields share a key, the later one replaces the earlier
                                // and a warning is logged.
                                Tag tagClass = m_resolveMap.put(tagKey, tag);

                                if (tagClass != null) {
                                    LOG.warn("Multiple Tags with same langTag:{} and {}", tagClass, tag);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            resolved = m_resolveMap.get(langTag);
        }

        if (resolved != null) {
            return resolved;
        }
        // Keys with PROTOCOL_PREFIX are expected to be unmatched, so they fall through silently.
        if (!langTag.startsWith(PROTOCOL_PREFIX)) {
            LOG.warn("Missing Tag for langTag:{}", langTag);
        }
        // Unmatched keys get a new BundleTag on every call; nothing is cached for them.
        return new BundleTag(langTag);
    }
}
