package obtator.jutils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class TextUtils {

    /**
     * Returns command line args as Properties.
     * Entries of the form "key=value" are stored under their key; all other entries
     * are stored under the names prefix1, prefix2, etc.
     * @param args  the arg list
     * @param prefix  the default arg base name
     * @return Properties  the named args
     */
    public static final Properties argsToProperties(String[] args, String prefix) {
        Properties result = new Properties();
        int count = 1;
        for (String arg : args) {
            String[] keyValue = splitKeyValue(arg);
            if (keyValue != null) {
                // A repeated key keeps the last value given.
                result.setProperty(keyValue[0], keyValue[1]);
            }
            else {
                // The counter advances only for positional args: {"x", "k=1", "y"} with prefix
                // "arg" gives arg1=x, k=1, arg2=y.
                String name = prefix + count++;
                String value = arg;
                result.setProperty(name, value);
            }
        }
        return result;
    }

    private static String[] splitKeyValue(String arg) {
        int eq = arg.indexOf('=');
        // An arg with no '=' or with nothing after its first '=' is not split, so it is stored
        // whole as a positional entry.
        if (eq == -1 || eq + 1 >= arg.length())
            return null;

        // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c"; both sides are
        // trimmed.
        return new String[] { arg.substring(0,eq).trim(), arg.substring(eq+1).trim() };
    }


    /**
     * Splits a string into a List using the delimiter string, dropping blank components.
     *
     * @param text  text to split. If blank, null is returned
     * @param delimiter string separating rows
     *
     * @return List containing the non-blank rows
     */
    public static List<String> split(String text, String delimiter) {
        return splitWithOptions(text, delimiter, true, false);
    }

    /**
     * Without strictMultiCharDelimiter every char of the delimiter separates rows.
     * With it the whole delimiter separates rows and is itself kept as a row after each non-blank component.
     */
    public static List<String> splitWithOptions(String text, String delimiter, boolean trimRows, boolean strictMultiCharDelimiter) {
        // Blank text yields null rather than an empty list.
        List<String> rows = null;
        if (StringUtils.isNotBlank(text)){
            rows = new ArrayList<>();
            if (!strictMultiCharDelimiter){
                // Each character of the delimiter is a separator here, and empty or blank tokens
                // are dropped.
                StringTokenizer st = new StringTokenizer(text, delimiter);
                while (st.hasMoreTokens()) {
                    String txt = st.nextToken().trim();
                    if (StringUtils.isNotBlank(txt)) {
                        rows.add(trimRows ? txt.trim() : txt);
                    }
                }
            }
            else if (text.equals(delimiter)) {
                rows.add(trimRows ? text.trim() : text);
            }
            else if (text.contains(delimiter)) {
                // The delimiter is quoted so Scanner matches it literally, as contains() above
                // does.
                Scanner scanner = new Scanner(text).useDelimiter(Pattern.quote(delimiter));
                while (scanner.hasNext()) {
                    String txt = scanner.next();
                    if (StringUtils.isNotBlank(txt)) {
                        rows.add(trimRows ? txt.trim() : txt);
                        // A delimiter row follows each non-blank component except the last, unless
                        // the text ends with the delimiter. "a--b--" with "--" gives a, --, b, --.
                        // Blank components add neither a row nor a delimiter.
                        if (scanner.hasNext()) {
                            rows.add(delimiter);
                        }
                        else if (text.endsWith(delimiter)) {
                            rows.add(delimiter);
                        }
                    }
                }
                scanner.close();
            }
            else {
                rows.add(trimRows ? text.trim() : text);
            }
        }
       return rows;
    }

	public static String withTrailingSeparator(String path) {
	    // Null and paths already ending in the separator are returned unchanged.
	    return path != null && !path.endsWith(File.separator) ? path + File.separator : path;
	}

	/**
	 * trim chars from ends of the item
	 * @param toTrim char to trim
	 * @param src source text to trim
	 * @return trimmed text
	 */
	public static String trimChars(char toTrim, String src){
        String result = src;
		if (src != null) {
    		int st = 0;
    		int len = src.length();

    		while ((st < len) && (src.charAt(st) == toTrim)) {
    		    st++;
    		}
    		// The st < len bound stops a string made only of toTrim from being trimmed twice; it
    		// becomes "".
    		while ((st < len) && (src.charAt(len - 1) == toTrim)) {
    		    len--;
    		}
    		// The original instance is returned when nothing was trimmed.
    		if (st > 0 || len < src.length()) {
    			result = src.substring(st, len);
    		}
		}
		return result;
	}

    /**
     * Returns a concatenated string with elements separated by the given separator (one occurrence between each two elements),
     * omitting nulls. The separator char is trimmed from both ends of each element before it is appended.
     * @param item separator
     * @param items source
     * @return concatenated string
     */
    public static String join(char item, String... items){
        StringBuilder b = new StringBuilder();
        // Null or no items give "".
        if (items != null && items.length > 0) {
            for (String segment : items) {
                if (segment != null) {
                    if (b.length() > 0) {
                        b.append(item);
                    }
                    // join('/', "a/", "/b") gives "a/b". An element made only of separators still
                    // adds a separator: "a", "/", "b" gives "a//b".
                    segment = trimChars(item, segment);
                    b.append(segment);
                }
            }
        }
        return b.toString();
    }

    @SafeVarargs
	public static <R> String concatenate(R... items){
        if (items != null && items.length == 1) {
            return String.valueOf(items[0]);
        }
        return concatToBuilder(items).toString();
    }


    public static <R> StringBuilder concatToBuilder(R... items){
        return toBuilder(Arrays.asList(items));
    }

    public static <R> void appendAll(StringBuilder b, R... items) {
        appendAll(b, Arrays.asList(items));
    }

    public static <R> StringBuilder toBuilder(Iterable<R> _items) {
        final StringBuilder b = new StringBuilder();
        appendAll(b, _items);
        return b;
    }

    public static <R> void appendAll(StringBuilder b, Iterable<R> _items) {
        for(R segment : _items){
            // A null element is appended as "null".
            b.append(segment);
        }
    }


    /**
     * inserts string segment before the final extension portion of filename. If no such portion is found
     * (the filename has no extension), the string segment is appended to the end of the string
     * @param filename filename to modify
     * @param segment segment to inject
     * @return modified filename
     */
    public static String suffixBeforeExtension(String filename, String segment){
        int posDot = filename.lastIndexOf(".");
        String modified;
        // suffixBeforeExtension("report.txt", "v2") gives "report_v2.txt". Without a dot no
        // underscore is added: "report" gives "reportv2".
        if (posDot != -1){
            modified = new StringBuilder(filename.substring(0, posDot)).append("_").append(segment).append(filename.substring(posDot)).toString();
        }
        else {
            modified = filename + segment;
        }
        return modified;
    }

}
