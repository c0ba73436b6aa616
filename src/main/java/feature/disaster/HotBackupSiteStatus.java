/*
 * Lists the states a hot backup site can be in. Each state carries a display message tag and a
 * flag for whether the site can be reached in that state. forName maps a constant name back to its
 * value and falls back to UNKNOWN.
 */
package feature.disaster;

import java.util.stream.Stream;

import obtator.jclient.BaseLoginWindow;
import obtator.jutils.StringUtils;
import obtator.trader.common.tag.BundleTag;
import obtator.trader.common.tag.MessageTags;

public enum HotBackupSiteStatus 
{
    UNKNOWN(MessageTags.HOT_BACKUP_UNKNOWN),
    /**
     * Only UP and UP_UNTRUSTED are accessible; the one-argument constructor gives every other
     * constant false.
     */
    UP(MessageTags.HOT_BACKUP_UP, true),
    UP_UNTRUSTED(MessageTags.HOT_BACKUP_UP_UNTRUSTED, true),
    DOWN(MessageTags.HOT_BACKUP_DOWN),
    UNAVAILABLE(MessageTags.HOT_BACKUP_UNAVAILABLE);
    
    public String status() { return m_status.getDisplayName(); }
    public boolean accessible() { return m_accessible; }

    private HotBackupSiteStatus(BundleTag status) { this(status, false); }

    private HotBackupSiteStatus(BundleTag status, boolean accessible) {
        m_status = status;
        m_accessible = accessible;
    }

    @Override
    public String toString() {
        return m_status.getDisplayName();
    }

    public static HotBackupSiteStatus forName(String name) {
        int[] guard = BaseLoginWindow.getGuard();
        // Matching is exact and case-sensitive against the constant names, so "up", an unknown
        // name or null all yield UNKNOWN.
        HotBackupSiteStatus status = Stream.of(HotBackupSiteStatus.values()).filter(h -> h.name().equals(name)).findAny().orElse(UNKNOWN);
        if (guard != null) {
            StringUtils.setGuard(new String[4]);
        }
        return status;
    }

    private final BundleTag m_status;
    private final boolean m_accessible;


  
}
