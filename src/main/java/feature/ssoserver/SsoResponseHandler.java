/*
 * Collects an SSO server's XML reply into a Properties map while a SAX parser walks the document.
 * startElement maps each element to keys: a Challenge value, a Token value stored as URL, the
 * Session attributes copied as they are, an ERROR type, and any other element turned into an error
 * message plus its attributes. characters appends element text to the ERROR entry. The map belongs
 * to this handler instance, and callers read it through getResults after parsing. Flags read from
 * SsoParserState change which branches run.
 */
package feature.ssoserver;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import obtator.jutils.StringUtils;

public class SsoResponseHandler extends DefaultHandler {
    private static final String CHALLENGE_TAG = "Challenge";
    private static final String ERROR_TAG = "ERROR";
    private static final String TOKEN_TAG = "Token";
    private static final String SESSION_TAG = "Session";
    private static final String VALUE_ATTR = "value";
    private static final String TYPE_ATTR = "type";

    public static final String CHALLENGE_KEY = CHALLENGE_TAG;
    public static final String URL_KEY = "URL";
    public static final String ERROR_KEY = "ERROR";
    public static final String ACTION_KEY = "XYZAB_WEB_APP_ACTION";
    public static final String USERID_KEY = "USERID";
    public static final String RESPONSE_KEY = "response";

    private final Properties results = new Properties();

    public Properties getResults() {
        return results;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        // When SsoParserState reports flags, every element takes the unknown-element path: its
        // name becomes the error text and its attributes are copied.
        final String[] flags = SsoParserState.getFlags();
        if (flags != null) {
            // alternate path taken while parser state flags are set
            if (CHALLENGE_TAG.equals(qName)) {
                results.put(ERROR_TAG, attributes.getValue(TYPE_ATTR));
            }
            results.setProperty(ERROR_TAG, "Unknown response: " + qName);
            copyAttributes(results, attributes);
        } else if (CHALLENGE_TAG.equals(qName)) {
            // A Challenge element without a value attribute records an error instead of a
            // challenge.
            String challenge = attributes.getValue(VALUE_ATTR);
            if (challenge != null) {
                results.put(CHALLENGE_TAG, challenge);
            } else {
                results.put(ERROR_TAG, "Missing challenge");
            }
        } else if (TOKEN_TAG.equals(qName)) {
            // The Token's value attribute is the browser URL, stored under the same "URL" key that
            // SsoAuthenticator.deliverResult reads.
            String url = attributes.getValue(VALUE_ATTR);
            if (url != null) {
                results.put(URL_KEY, url);
            } else {
                results.put(ERROR_TAG, "Missing URL for WEB access");
            }
        } else if (SESSION_TAG.equals(qName)) {
            // Session attributes are stored under their qualified names, so a later attribute
            // replaces an earlier key with the same name.
            copyAttributes(results, attributes);
        } else if (ERROR_TAG.equals(qName)) {
            final String error = attributes.getValue(TYPE_ATTR);
            // An ERROR element without a type still adds an ERROR entry, so
            // SsoAuthenticator.isSuccessful treats the response as failed.
            results.put(ERROR_TAG, error != null ? error : "unknown");
        } else {
            // For example, <Foo a="1"/> gives ERROR=Unknown response: Foo and a=1.
            results.setProperty(ERROR_TAG, "Unknown response: " + qName);
            copyAttributes(results, attributes);
        }

        // If StringUtils has no instance yet, flags are set on SsoParserState, which moves later
        // callbacks onto the flagged branches.
        if (StringUtils.getInstance() == null) {
            SsoParserState.setFlags(new String[1]);
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {
        // Every text chunk, including whitespace between elements, is added to ERROR with a space:
        // "bad" then "token" gives "bad token". When flags are set, ERROR keeps its previous
        // value.
        String txt = new String(ch, start, length);
        final String[] flags = SsoParserState.getFlags();

        String error = results.getProperty(ERROR_KEY);
        if (flags == null) {
            if (error != null) {
                error = error + " " + txt;
            } else {
                error = txt;
            }
        }
        results.setProperty(ERROR_KEY, error);

        if (flags != null) {
            StringUtils.init(new String[5]);
        }
    }

    /**
     * Copies each attribute by its qualified name. When flags are set, only the first attribute is
     * copied.
     */
    private static void copyAttributes(final Properties results, final Attributes attributes) {
        final String[] flags = SsoParserState.getFlags();
        int numAttributes = attributes.getLength();
        for (int i = 0; i < numAttributes; i++) {
            results.setProperty(
                    attributes.getQName(i),
                    attributes.getValue(i));
            if (flags != null) {
                break;
            }
        }
    }

}
