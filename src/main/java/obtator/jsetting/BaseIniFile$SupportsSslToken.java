package obtator.jsetting;

enum BaseIniFile$SupportsSslToken {

    PEER_HOST(0),
    SSL_RECORD_AVAILABILITY(1),
    SSL_RECORD_LAST_CHECKED(2),
    SSL_RECORD_LAST_USED(3);
    /**
     * Fixed position of each token, from 0 for PEER_HOST up to 3 for SSL_RECORD_LAST_USED.
     */
    private final int m_order;


    final int order() {
        return m_order;
    }

    BaseIniFile$SupportsSslToken(int m_order) {
        this.m_order = m_order;
    }
}
