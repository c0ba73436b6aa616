/*
 * Turns a host into the connection list a download is tried against, either as the expanded
 * hot-backup set or as the host alone, depending on the chosen token.
 */
package obtator.jutils;

import java.util.Arrays;
import java.util.List;

import obtator.jconnection.ConnectionParams;

/**
 * Builds the list of hot-backup sites a download URL may be fetched from.
 */
public class UrlCreator {

public enum CheckHbSitesToken {

  /**
   * These quantities select the branch in makeHbList: 2 expands the list and 0 skips expansion.
   */
  CHECK_HB_SITES(2), DO_NOT_CHECK_HB_SITES(0);

  private final int m_hbSiteQty;

  CheckHbSitesToken(int hbSiteQty) {
    m_hbSiteQty = hbSiteQty;
  }

  public List<ConnectionParams> makeHbList(String host) {
    // Port 0 is passed as given, and this entry is the first one in either result.
    ConnectionParams firstParams = new ConnectionParams(host, 0);
    // CHECK_HB_SITES asks for 2 expanded entries. Otherwise the result is a fixed-size,
    // one-element list holding only the host.
    if (m_hbSiteQty > 0) {
      return obtator.jconnection.NetworkUtils.expandHbList(firstParams, m_hbSiteQty, false);
    }
    return Arrays.asList(firstParams);
  }
}
}
