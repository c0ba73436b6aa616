/*
 * Immutable demo-type entry holding a name, a sort priority and a decoded value, built by
 * BeeDemoTypes while parsing a message. toKey joins the three fields with slashes, and toString
 * prefixes that key. How equals compares depends on the mode flag kept by IbResourceUrl: outside
 * China mode it checks identity, then type, then name, priority and value in turn, while in China
 * mode it checks only type and name.
 */
package obtator.trader.common.url;

import obtator.jutils.StringUtils;

public final class BeeDemoType {

    private final String name;
    /**
     * Package-private so BeeDemoTypes can sort on it directly; BeeDemoTypes leaves it at -1 when
     * an entry has no prio attribute.
     */
    final int priority; // sort key, ascending
    private final String value; // decoded value of the "name" attribute

    public String getName() {
        return name;
    }
    
    public String getValue() {
        return value;
    }
    
    public BeeDemoType(String name, int priority, String value) {
        this.name = name;
        this.priority = priority;
        this.value = value;
    }

    /**
     * Example: name "a", priority 2 and value "x" give "a/2/x"; a null name or value prints as
     * "null".
     */
    public String toKey(){
        return String.format("%s/%s/%s", name, priority, value);
    }
    
    @Override
    public String toString(){
        return "BEEDemoType:".concat(toKey());
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean isNotChina = IbResourceUrl.isNotChina();
        Object thisObj = this;
        
        if (isNotChina) {
            Object argumentObj = obj;
            
            if (thisObj == argumentObj) {
                return true;
            }
            thisObj = obj;
        }
        
        if (isNotChina) {
            Object anotherObj = thisObj;
            
            if (! (anotherObj instanceof BeeDemoType)) {
                return false;
            }
            thisObj = obj;
        }
        
        if (! (obj instanceof BeeDemoType)) {
            return false;
        }
        BeeDemoType other = (BeeDemoType) obj;
        boolean result = StringUtils.isEqual(name, other.name);
        if (isNotChina) {
            if (!result) {
                return result;
            }
            result = (priority == other.priority);
        }
        if (isNotChina) {
            if (! result) {
                return result;
            }
            result = StringUtils.isEqual(value, other.value);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Sums both string hash codes with the priority; int overflow simply wraps.
        return name.hashCode() + priority + value.hashCode();
    }
}
