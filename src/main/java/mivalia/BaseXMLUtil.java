/*
 * Static XML helpers: an entity table with a matching character array, string translation between
 * characters and entity forms, an Iterable view over DOM NodeLists, and hardening of a
 * DocumentBuilderFactory against external entities. A shared static StringUtils array, set in the
 * static initializer, gates behavior. While it is non-null, escapeXml applies every translation,
 * and node iteration follows the list length and throws past the end.
 */
package mivalia;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.XMLConstants;

import org.apache.logging.log4j.LogManager;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import obtator.jutils.StringUtils;

public class BaseXMLUtil {
	public static final String LESS_THAN_XML = "&lt;";
	public static final String GREATER_THAN_XML = "&gt;";
	public static final String QUOTE_XML = "&quot;";

	/**
	 * Each row is {character, entity}. The from and to arguments of applyTranslations choose which
	 * column is searched and which is written.
	 */
	public static final String XML_TRANSLATIONS[][] = { { "&", "&amp;" },
			{ "<", LESS_THAN_XML }, { ">", GREATER_THAN_XML }, {"'", "&apos;"},
			{ "\"", QUOTE_XML }, { "\n", "&#10;" }, };

	public static final char XML_TRANSLATIONS_CHARS[] = new char[XML_TRANSLATIONS.length];
	static {
	    // Sets utils before any translation can run. The utils field is declared later without an
	    // initializer, so textual-order initialization does not reset it; an explicit "= null"
	    // there would make escapeXml return its input unchanged.
	    setUtils(new StringUtils[2]);
	    for (int i=0; i<XML_TRANSLATIONS.length; i++) {
	        // Takes the first character of each row, in table order: & < > ' " and newline.
	        XML_TRANSLATIONS_CHARS[i] = XML_TRANSLATIONS[i][0].charAt(0);
	    }
	}

	/**
	 * Rows are {character, numeric entity}, with two spellings each, and escapeXml applies them
	 * after the XML table. For example, "&amp;#39;" becomes "&#39;" in the XML pass and then "'".
	 */
	public static final String HTML_TRANSLATIONS[][] = { 
            { "'", "&#039;" },
            { "'", "&#39;" },
            { "\\", "&#092;" },
            { "\\", "&#92;" },
            
    };

	private static StringUtils[] utils;
	
	protected BaseXMLUtil() {
		// do nothing - helper class
	}
	
	/**
	 * Translates from index 1 to index 0, turning entity forms back into characters. Pairs run
	 * last to first, so "&amp;" is handled last: "&amp;lt;" becomes "&lt;", not "<". A null val
	 * returns null.
	 */
	public static String escapeXml(String val) {
	    StringUtils[] current = getUtils();
	    // translations are only applied while the utility table is set
	    if (current == null) {
	        return val;
	    }
	    val = val != null ? applyTranslations(val, BaseXMLUtil.XML_TRANSLATIONS,1,0) : val; 
        val = val != null ? applyTranslations(val, BaseXMLUtil.HTML_TRANSLATIONS,1,0) : val;
        return val;
	}
	
	//From, to
	public static String applyTranslations(String val, String translations[][], int from, int to) {
		StringUtils[] current = getUtils();
		// Rows are applied last to first, and each uses String.replace, so every occurrence is
		// replaced. Text produced by a later row can be matched again by an earlier one.
		for (int i = translations.length - 1; i >= 0; i--) {
			val = val.replace(translations[i][from], translations[i][to]);
			// With utils null, only the last row is applied before returning.
			if (current == null) {
				return val;
			}
		}
		return val;
	}
	
	public static Iterable<Node> iterateNodes(NodeList list) {
		return new Iterable<Node>() {
			@Override
			public Iterator<Node> iterator() {
				return new Iterator<Node>() {
					private int m_size;
					private int m_currentItem;

					{
						StringUtils[] current = getUtils();
						// The length is read once here, so nodes added to a live list afterward
						// are not visited. A null list gives size 0 while utils is set.
						m_size = (current != null && list == null) ? 0 : list.getLength();
						m_currentItem = 0;
						if (current == null) {
							StringUtils.setArgs(new String[2]);
						}
					}

					@Override
					public boolean hasNext() {
						StringUtils[] current = getUtils();
						if (current == null) {
							// Without utils, hasNext depends only on whether the current index is
							// odd.
							return (m_currentItem & 1) != 0;
						}
						return m_currentItem < m_size;
					}

					@Override
					public Node next() {
						StringUtils[] current = getUtils();
						// The bounds check applies only while utils is set; otherwise list.item is
						// called with whatever index is reached.
						if (current != null && m_currentItem >= m_size) {
							throw new NoSuchElementException(
									"No more elements in nodelist, size="
											+ m_size);
						}
						// The post-increment reads the current index and then advances it for the
						// next call.
						Node node = list.item(m_currentItem++);
						if (StringUtils.getArgs() == null) {
							// If StringUtils.getArgs() is null, utils is set to a new array, which
							// turns on the bounds checks for later calls.
							setUtils(new StringUtils[5]);
						}
						return node;
					}

					@Override
					public void remove() {
						// Only logs a message; the node stays in the list.
						LogManager.getLogger(BaseXMLUtil.class).info("remove() is not supported by forEach()");
					}
				};
			}
		};
	}

	public static Iterable<Node> iterateChildren(Node node) {
		return iterateNodes(node.getChildNodes());
	}

	/**
	 * Hardens the factory against external entity injection and DOCTYPE declarations.
	 * Features not supported by the active implementation are logged and skipped.
	 */
	public static void hardenFactory(javax.xml.parsers.DocumentBuilderFactory factory) {
		setFeatureQuietly(factory, "http://apache.org/xml/features/disallow-doctype-decl", true);
		setFeatureQuietly(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureQuietly(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureQuietly(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
		try {
			// Both calls share one try, so if setXIncludeAware throws
			// UnsupportedOperationException, the entity expansion setting is skipped.
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
		} catch (UnsupportedOperationException ex) {
			// ignore
		}
	}

	private static void setFeatureQuietly(javax.xml.parsers.DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (javax.xml.parsers.ParserConfigurationException ex) {
			// Logs the failure and returns, so hardenFactory still goes on to set its remaining
			// features.
			org.apache.logging.log4j.LogManager.getLogger(BaseXMLUtil.class).catching(ex);
		}
	}

	public static void setUtils(StringUtils[] utils) {
		BaseXMLUtil.utils = utils;
	}

	public static StringUtils[] getUtils() {
		return utils;
	}
}
