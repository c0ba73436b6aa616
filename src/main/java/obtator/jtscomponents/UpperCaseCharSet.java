package obtator.jtscomponents;

import java.util.HashSet;

//this is a set that stores all chars in uppercase form
class UpperCaseCharSet extends HashSet<Character> {
    
    static Character toUpper(final Character ch) {
        return Character.toUpperCase(ch);
    }
    
    /**
     * Only addChar and containsChar fold case; the inherited add and contains compare characters
     * as given.
     */
    public void addChar(final Character ch) {
        super.add(toUpper(ch));
    }
    
    public boolean containsChar(final Character ch) {
        return super.contains(toUpper(ch));
    }
    
}
