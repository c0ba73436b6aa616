package obtator.jsetting;

enum BaseIniFile$SupportsLANToken {

    PEER_HOST(0),
    PEER_IPV4(1),
    LAST_SEEN(2),
    LAST_USED(3);
    /**
     * Fixed position of each token, from 0 for PEER_HOST up to 3 for LAST_USED.
     */
    private final int m_order;


    final int order() {
        return m_order;
    }

    BaseIniFile$SupportsLANToken(int m_order) {
        this.m_order = m_order;
    }
}
