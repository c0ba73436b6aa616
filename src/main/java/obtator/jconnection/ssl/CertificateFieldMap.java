package obtator.jconnection.ssl;

import java.util.LinkedHashMap;

/**
 * Parsed certificate values by field key, in the order they were read.
 */
public class CertificateFieldMap<K, V> extends LinkedHashMap<K, V> {
}
