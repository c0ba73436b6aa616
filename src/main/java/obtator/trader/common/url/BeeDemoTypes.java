/*
 * Parses a comma-separated message into BeeDemoType entries once, in the constructor, and sorts
 * them by ascending priority; size, get and toArray then only read that list. Each entry has the
 * form name=attr:val/attr:val, where prio must be an integer and name is URL-decoded as UTF-8. A
 * malformed entry throws away the whole list, while a bad attribute is only logged and the entry
 * is still kept. In China mode parsing yields an empty list.
 */
package obtator.trader.common.url;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

public class  BeeDemoTypes {

    private static final Logger log = LogManager.getLogger(BeeDemoTypes.class);
    
    static final String ADDITIONAL_DEMO_USERS_KEY = "additionalDemoUsers"; //$NON-NLS-1$
    
    private static final String PRIO_ATTR = "prio"; //$NON-NLS-1$
    private static final String NAME_ATTR = "name"; //$NON-NLS-1$
    private static final String LIST_SEPARATOR = ","; //$NON-NLS-1$
    private static final String KEY_VALUE_SEPARATOR = "="; //$NON-NLS-1$
    private static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$
    private static final String FIELD_SEPARATOR = ":"; //$NON-NLS-1$
    
    /**
     * Never null and possibly empty; when the input is empty or malformed it is the immutable
     * Collections.emptyList.
     */
    private final List<BeeDemoType> demoTypes;

    public int size() {
        return demoTypes.size();
    }
    
    public BeeDemoType get(int i) {
        return demoTypes.get(i);
    }
    
    public BeeDemoType[] toArray() {
        // Outside China mode an empty list yields null rather than an empty array, so callers must
        // check for null.
        boolean isNotChina = IbResourceUrl.isNotChina();
        return (isNotChina && demoTypes.isEmpty()) ? null : (BeeDemoType[])demoTypes.toArray(new BeeDemoType[demoTypes.size()]);
    }

    public BeeDemoTypes(String msgTxt) {
        this.demoTypes = parse(msgTxt);
    }
    
    private List<BeeDemoType> parse(String msgTxt){
        // format: name=prio:<n>/name:<url-encoded value>,name=...
        List<BeeDemoType> demoTypesMsgTxt = new ArrayList<BeeDemoType>();
        // A null or empty message returns before the mode is read.
        if(StringUtils.isEmpty(msgTxt)) return Collections.emptyList();
    
        boolean isNotChina = IbResourceUrl.isNotChina();
        // Example: "a=prio:2/name:Demo%20A, b=prio:1/name:B" gives two entries; after sorting, b
        // (1) comes before a (2), and a's value decodes to "Demo A".
        for(String tkLevelOne : msgTxt.split(LIST_SEPARATOR)) {
            
            String[] levelOne = tkLevelOne.trim().split(KEY_VALUE_SEPARATOR);
            // In China mode the loop ends on the first entry, before anything has been added.
            if(!isNotChina) return demoTypesMsgTxt;
            // Any entry without exactly one "=" (for example "a" or "a=b=c") drops the entries
            // already parsed and returns the immutable empty list.
            if(levelOne.length != 2){
                log.info("BEEDemoTypes: error parsing tkLevelOne={}, msgTxt={}", tkLevelOne, msgTxt); 
                return Collections.emptyList();
            }
            
            String name = levelOne[0].trim();
            
            String[] tokens = levelOne[1].trim().split(PATH_SEPARATOR);
            // Defaults kept when an attribute is missing or fails to parse: priority -1 sorts
            // ahead of any non-negative priority, and the value stays "".
            int priority = -1;
            String value = "";
            for(String token : tokens){
                // A token without ":" splits into one element, so reading index 1 throws and is
                // caught below; "name:a:b" keeps only "a".
                String[] tkLevelTwo = token.trim().split(FIELD_SEPARATOR);
                String tkName = tkLevelTwo[0].trim();
                try {
                    String tkValue = tkLevelTwo[1].trim();
                    if(isNotChina && PRIO_ATTR.equals(tkName)){
                        priority = Integer.parseInt(tkValue);
                    }
                    else if(isNotChina && NAME_ATTR.equals(tkName)){
                        value = URLDecoder.decode(tkValue, StandardCharsets.UTF_8.name());
                    }
                    else{
                        log.info("BEEDemoTypes: unknown attribute = {}, msgTxt={}", tkName, msgTxt);
                    }
                }
                catch (Exception ex) {
                    log.info("Exception in BEEDemoTypes.parseMsgTxt(): {}", ex.toString(), ex);
                }
            }
            // Duplicate names are not merged; each entry is added as it was parsed.
            demoTypesMsgTxt.add( new BeeDemoType(name, priority, value) );
        }
        // Collections.sort is stable, so entries with equal priorities keep the order they had in
        // the message.
        Collections.sort(demoTypesMsgTxt, (f1, f2) -> f1.priority - f2.priority); //ascending priorities
        return demoTypesMsgTxt;
    }
}
