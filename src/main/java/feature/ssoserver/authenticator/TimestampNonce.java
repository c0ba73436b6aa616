package feature.ssoserver.authenticator;

// Timestamp and random nonce of an SSO message
record TimestampNonce(long timestamp, long random)
{
    // Returns JSON representation: {"t":timestamp,"rnd":"hexNonce"}
    String toJson()
    {
        // Long.toHexString is unsigned with no leading zeros, e.g. 255 gives "ff".
        return "{\"t\":%d,\"rnd\":\"%s\"}".formatted(timestamp, Long.toHexString(random));
    }
}
