/*
 * Reads an XML stream of locale definitions and adds a SupportedLocale to the given collection for
 * each SupportedLocale element directly under the root. parse2 builds a hardened DOM parser, walks
 * the root's children and hands each matching node to parseLocale. parseLocale reads the name, the
 * verified flag and the countries list from that node's children. Any failure is rethrown as one
 * XMLParseException, and locales added before the failure stay in the collection.
 */
package feature.configure.language;

import java.io.InputStream;
import java.net.URL;

import javax.management.modelmbean.XMLParseException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jutils.ArString;

import mivalia.BaseXMLUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SupportedLocaleParser
{

    private static final Logger log = LogManager.getLogger(SupportedLocaleParser.class);

    private static final String TAG_NAME = "name";
    private static final String TAG_VERIFIED = "verified";
    private static final String TAG_ARSTRING = "ArString";
    private static final String TAG_STRING = "String";
    private static final String TAG_SUPPORTED_LOCALE = "SupportedLocale";

    /**
     * Only direct children of the root element are examined, so SupportedLocale elements nested
     * deeper are ignored. An entry without a name yields null and is skipped rather than added.
     */
    public static void parse2(SupportedLocales locales, InputStream in) throws XMLParseException
    {
        try {
            final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            logFactoryLocation(dbf);
            // Hardening must happen before newDocumentBuilder so that the builder created from the
            // factory carries the hardened settings.
            BaseXMLUtil.hardenFactory(dbf);
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.parse(in);
            NodeList children = doc.getDocumentElement().getChildNodes();
            for(int i = 0, n = children.getLength(); i < n; i++)
            {
                Node item = children.item(i);
                if (TAG_SUPPORTED_LOCALE.equals(item.getNodeName()))
                {
                    SupportedLocale locale = parseLocale(item);
                    if (locale != null) {
                        locales.add(locale);
                    }
                }
            }
        } catch(Exception e) {
            // Every exception, including I/O and parser configuration failures, is wrapped with
            // its cause attached.
            throw new XMLParseException(e, "Unable to parse XML");
        }
    }

    /**
     * Logs where the factory's class file was loaded from, which shows which XML parser
     * implementation is in use at run time.
     */
    private static void logFactoryLocation(final DocumentBuilderFactory dbf)
    {
        if (dbf == null) {
            return;
        }
        // The resource path is built from the class name, so a class a.b.C becomes /a/b/C.class.
        // If the resource is not found, the logged value is null.
        URL codeBase = dbf.getClass().getResource("/" + dbf.getClass().getName().replace('.', '/') + ".class");
        log.info("DocumentBuilderFactory={}", codeBase);
    }

    /**
     * Returns null when no name child is present. If a tag repeats, the last occurrence wins,
     * because each match overwrites name or verified or recreates tlds. tlds stays null unless an
     * ArString child with varName countries exists.
     */
    private static SupportedLocale parseLocale(Node node)
    {
        String name = null;
        boolean verified = false;
        ArString tlds = null;

        for (Node location : BaseXMLUtil.iterateChildren(node)) {
            String s = location.getNodeName();
            if (TAG_NAME.equals(s)) {
                name = location.getTextContent().trim();
            }
            else if (TAG_VERIFIED.equals(s))
            {
                // The comparison is case-insensitive after trimming, so " TRUE " gives true.
                // "yes", "1" or a missing verified element all give false.
                verified = "true".equals(location.getTextContent().trim().toLowerCase());
            }
            else if (TAG_ARSTRING.equals(s))
            {
                // Text and other non-element nodes never have the name ArString, so only element
                // nodes reach this cast. ArString elements with any varName other than countries
                // are ignored.
                String varName = ((Element) location).getAttribute("varName");
                if ("countries".equals(varName))
                {
                    tlds = new ArString();
                    for (Node tld : BaseXMLUtil.iterateChildren(location)) {
                        if (TAG_STRING.equals(tld.getNodeName())) {
                            // Only String children count, and each one adds its trimmed text.
                            tlds.add(tld.getTextContent().trim());
                        }
                    }
                }
            }
        }

        if (name != null) {
            return new SupportedLocale(name, verified, tlds);
        }
        return null;
    }

}
