/*
 * One labelled row of the certificate viewer, pairing a parsed-field key with a bundle tag.
 */
package obtator.jconnection.ssl;

import obtator.trader.common.tag.BundleTag;

/**
 * One row of the certificate viewer: the key looked up in a parsed certificate and its label.
 */
class CertificateField {
    private final String key;
    private final BundleTag label;

    CertificateField(String key, BundleTag label) {
        this.key = key;
        this.label = label;
    }

    String getKey() {
        return key;
    }

    String getLabel() {
        // The display name is resolved on every call, not stored.
        return label.getDisplayName();
    }
}
