package obtator.feature.welcome.ads;

/**
 * Wrapper class for HTTP response.
 *
 * @param body server provided body.
 * @param statusCode status code of server response.
 */
public record AdResponse(String body, int statusCode) {}
