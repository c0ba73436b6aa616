/*
 * Wraps an absolute URL that BaseUrlOpener opens, and keeps the process-wide China mode flag that
 * every other class in this package reads. forPath builds a download URL ending in
 * "/java/classes/" plus the given path. Its root is the UpdateUrl setting when that is set.
 * Otherwise, outside China mode, it is the China download server for a logon host ending in ".cn"
 * and the default server for any other host, while in China mode it is the logon host itself. The
 * flag starts false in the static block, and setChinaMode changes it for all later reads.
 */
package obtator.trader.common.url;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jsetting.JtsSettings;
import obtator.jsetting.LogonSettings;
import obtator.jutils.HotBackupUrl;
import obtator.jutils.StringUtils;
import obtator.jutils.UrlCreator.CheckHbSitesToken;
import obtator.trader.common.BaseUrlOpener;

/**
 * Resource URL
 * Handles Chinese resources URL
 * +=========================================+
 * | CHINESE USER                            |
 * +=========================================+
 * | For Chinese peers (matching .cn pattern)
 * | downloadRoot is using the Chinese download resource
 * | For none Chinese peers, use the default download resource
 * +=========================================+
 * Note that this class is also used to store external link url
 */
public class IbResourceUrl extends BaseUrlOpener {

    private static final Logger log3 = LogManager.getLogger();

    public static final IbResourceUrl systemStatusUrl = new IbResourceUrl(
            "https://www.tradeportal.example/en/software/systemStatus.php", CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
    
    private final String path;
    
    /**
     * One static value shared by every caller in the process.
     */
    private static boolean chinaMode;

    static {
        setChinaMode(false);
    }
    
    public static IbResourceUrl forPath(String path) {
        boolean chinaMode = isChinaMode();
        String downloadRoot = "https://";
        String config = LogonSettings.getSettings().getConfig().getHost();
        String updateUrl = JtsSettings.getUpdateUrl();
        if (StringUtils.isNotEmpty(updateUrl)) {
            // the UpdateUrl setting names the download server
            downloadRoot = updateUrl;
        } else if (!chinaMode) {
            if (isChinaHost(config)) {
                // for chinese peers use the chinese download resource
                downloadRoot += "download.tradeportal-cn.example";
                log3.info("Chinese peer detected ('{}'): switching download root to '{}'.", config, downloadRoot);
            }
            else {
                // default resource for non chinese users
                downloadRoot += "download2.tradeportal.example";
            }
        }
        else {
            // In China mode the configured logon host is used as the download host.
            downloadRoot += config;
        }
        log3.debug("peerHostname={},downloadRoot={}", config, downloadRoot);
        return new IbResourceUrl(downloadRoot + "/java/classes/" + path, CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
    }

    protected IbResourceUrl(String path, CheckHbSitesToken checkHbSitesToken) {
        super(checkHbSitesToken);
        this.path = path;
    }

    @Override
    public String getUrl() {
        boolean isNotChina = isNotChina();
        boolean usable = HotBackupUrl.isWebUrl(path);
        if (isNotChina) {
            if (!usable) {
                log3.warn("IBResourceUrl.stringLink(): path is relative [m_defaultPath={}].", path);
            }
            usable = StringUtils.isNotEmpty(path);
        }
        return usable ? path : "";
    }

    @Override
    public void open() {
        openUrl(getUrl());
    }

    public static boolean isChinaHost(String peerHostname) {
        if (!isChinaMode() && peerHostname == null) {
            return false;
        }
        // The whole string must end in ".cn" with at least one character before it: "gw.cn"
        // matches, while ".cn" and "gw.cn.example" do not.
        return peerHostname.matches(".+?\\.cn"); //$NON-NLS-1$
    }
    
    public static void setChinaMode(boolean chinaMode) {
        IbResourceUrl.chinaMode = chinaMode;
    }

    public static boolean isChinaMode() {
        return chinaMode;
    }
    
    public static boolean isNotChina() {
        return ! isChinaMode();
    }
    
}
