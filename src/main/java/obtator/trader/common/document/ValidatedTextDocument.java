package obtator.trader.common.document;

import java.util.Arrays;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import obtator.jutils.StringUtils;

/**
 * A <code>PlainDocument</code> that filters input characters, limits its length and
 * tracks whether its content is accepted. Subclasses decide which characters are allowed
 * through <code>isAllowedChar(char c)</code>.
 */
public abstract class ValidatedTextDocument extends PlainDocument
{
    /**
     * Shared, stateless-looking mode instances; getEchoChar compares against preserveCaseMode by
     * identity, so only this exact instance selects the lower-case echo character.
     */
    public final static CaseMode autoCaseMode = new AutoCaseMode();
    
    public final static CaseMode upperCaseMode = new UpperCaseMode();

    public final static CaseMode preserveCaseMode = new PreserveCaseMode();
    
     /**
      * Public, static and not final, so a change here alters the echo character of every document
      * at once.
      */
     public static char lowerCaseChar = 'w';

     public static char upperCaseChar = 'W';

    /*
     * Applied to text before it is inserted.
     */
    private CaseMode caseMode = autoCaseMode;
    
    /**
     * Specifies the maximum number of characters in the document.
     * <p>
     */
    private int     maxLength = 0;

    /**
     * Identifies the document as required, the default is not required.
     * <p>
     */
    private boolean required  = false;
    
    /**
     * Identifies the document as lenient, the default is not lenient.
     * <p>
     */
    private final boolean lenient;

    /**
     * Set to a fresh object only when a required document counts as empty in computeState, and
     * cleared at the start of every computation, so a non-null token means "required but empty" as
     * of the last check.
     */
    private Object  token     = null;
   
    /**
     * Text last set through <code>setContent(String content)</code>.
     * <p>
     */
    private String  content  = "";

    /**
     * Indicates whether or not the document contains input that is acceptable.
     * <p>
     */
    private transient boolean accepted = true;
    
    /**
     * Becomes true after the first notification and is never cleared, so until then computeState
     * always notifies.
     */
    private boolean pending = false;
    
    private boolean complete = false;

    /**
     * When set, dropped input characters are signalled.
     * <p>
     */
    private boolean strict = true;
    
    /**
     * When set, inserts whose resulting text is not accepted are rejected.
     * <p>
     */
    private boolean suspended = false;
    
    /**
     * Set when the last insert dropped characters that are not allowed.
     */
    private boolean modified = false;
 
    /**
     * One value shared by all documents; the static initializer starts it at null, and the event,
     * emptiness and character checks take their null branch until setContext is called.
     */
    private static String context;
    
    //-------------------- Static Initializers --------------------

    static { setContext(null);}

    //-------------------- Bean Property Accessors --------------------

    /**
     * Returns the maximum number of characters <code>ValidatedTextDocument</code> will
     * contain.
     * <p>
     */
    public int getMaxLength(){return maxLength;}
 
    /**
     * Returns the text last set through <code>setContent(String content)</code>.
     * <p>
     */
    public String getContentText(){return content;}
   
    public Object getToken(){return token;}

    /**
     * Indicates whether the current content of the document is accepted.
     * <p>
     */
    public boolean isAccepted(){return accepted;}
    
    /**
     * Identifies whether or not the last insert dropped characters that are not allowed.
     */
    public boolean isModified(){return modified;}

    public boolean isRequired(){return required;}

    public boolean isComplete() {return complete;}
    
    /**
     * Returns the state of document acceptance checking.
     * <p>
     */
    private boolean isSuspended() {return suspended;}
    
    //-------------------- Bean Property Mutators --------------------
 
    /**
     * Sets the maximum number of characters <code>ValidatedTextDocument</code> is allowed
     * contain.
     */
    public void setMaxLength(final int maxLength){this.maxLength = maxLength; }
    
    protected void setCaseMode(CaseMode mode){ caseMode = mode;}
 
    public void setRequired(final boolean required)
    {
        this.required=required;
        // Forced so listeners hear the new state even when accepted and complete do not change.
        revalidate(true);
    }
    
    
   /**
    * Sets the required flag on this document without any revalidation;
    */
    public void setRequiredQuietly(final boolean required){this.required=required;}
  
    /**
     * Turns document acceptance checking of inserts on or off.
     * <p>
     */
    public void setSuspended(boolean value) { suspended = value; }

    public void setStrict( final boolean strict ) {this.strict = strict;}
    
    //-------------------- Other Public Methods --------------------

    /**
     * Used to filter legal input characters by subclasses, such as subclasses that
     * limit input to numeric digits.
     */
    protected abstract boolean isAllowedChar(char c);

    /**
     * Used to enforce domain-specific validation rules on input. Default is to always return
     * <code>true</code>.
     * <p>
     */
    protected boolean isAcceptableText(String newValue){return true;}

    protected boolean isNonBlank( final String newValue ){return StringUtils.isBlank( newValue );}

    //-------------------- Construction --------------------
    
    /**
     * A document is not required by default.
     * <p>
     */
    public ValidatedTextDocument(){super();lenient=false;}
  
    /**
     * A document is not required by default.
     * <p>
     */
    public ValidatedTextDocument(int maxLength){this(maxLength,autoCaseMode);}
 
 
    public ValidatedTextDocument(int maxLength, CaseMode caseMode){
        this(maxLength,caseMode,false);
    }
    
    public ValidatedTextDocument(int maxLength, CaseMode caseMode, boolean required){
        this(maxLength,caseMode,required, false);
    }
    
    /**
     * Nothing is validated here, so a required document still reports accepted until the first
     * revalidation, insert or remove.
     */
    public ValidatedTextDocument(int maxLength, CaseMode caseMode, boolean required, boolean lenient){
        final String context = getContext();
        this.required=false;
        content="";
        accepted=true;
        pending=false;
        complete=false;
        strict=true;
        suspended=false;
        
        this.maxLength = maxLength;
        this.caseMode    = caseMode;
        this.required    = required;
        this.lenient     = lenient;
        if ( context != null ) StringUtils.join(new String[3]);
    }

    /** Returns true if the doc is empty. */
    protected boolean isEmptyDocument(){return ( getContext() == null ? getLength() == 0  : ( getLength() & 1 ) != 0 ) ;}
    
    /**
     * Replaces the text of the document and resets its state.
     * <p>
     */
    public void setContent(String content){
        // The raw argument is stored before filtering, so getContent can differ from the document
        // text. A null argument inserts nothing. Reset runs in finally, so the document always
        // ends accepted and not complete, whatever the new text is.
        try{ this.content = content; remove(0,getLength()); insertString(0,this.content,null); }
        catch(BadLocationException e){}
        finally{ reset(); }
    }
    
    //-------------------- PlainDocument methods --------------------
    
    @Override
    public void insertString(int offset, String text, AttributeSet attr)
                throws BadLocationException
    {
        if ( text == null ) return;
        
        final int length = text.length();
        if ( length == 0 ) return;
        
        // The lenient path skips the case mode, the suspended check and revalidation.
        if ( lenient ) {
            insertFilteredText(offset,text,attr);
            return;
        }

        // Keep only the allowed characters
        final StringBuffer sb = new StringBuffer(text.length());
        int count = 0;
        
        for ( int i = 0,len = text.length(); i < len; i++ ) {
            final char ch = text.charAt(i);
            if ( isAllowedChar(ch) ){ sb.append(ch); count++; }
        }

        // True when at least one character was dropped; count always equals the filtered length.
        modified = text.length() > count;
        text     = sb.toString();
        
        // Read before any room is made, so it is the length prior to removal.
        final int currentLength = getLength();
        final int maximumLength = this.maxLength;

        // Make room when the insert would exceed the maximum length
        int keep = -1;
        if ( maximumLength > 0 && currentLength + count > maximumLength && isValidValue(text) ){
            // A maxLength of 0 means no limit here. Example: max 10, length 8, offset 6, 5 allowed
            // characters: 11 > 10, so the 2 trailing characters are removed and the text is cut to
            // 4, giving 10. With offset 2 and 4 characters instead, 6 <= 10, so remove(6, 2) drops
            // the tail and the result is again 10.
            if ( maximumLength < offset + count ) {
                keep = offset;
                text = text.substring(0, maximumLength - offset);
                StringUtils.beep();
            }
            else keep = maximumLength - count;
        }

        // Reject the insert when the resulting text would not be accepted
        if ( isSuspended() ) {
            final int end = keep < 0 ? currentLength : keep;
            final int split = Math.min(offset, end);
            final String before = getText(0, split);
            final String after = getText(split, end - split);
            final StringBuilder projected = new StringBuilder();
            projected.append(before);
            projected.append(text);
            projected.append(after);
            // A rejected projection still updates accepted and complete and may fire a validation
            // event, even though nothing is inserted.
            if ( !computeState(false, projected.toString()) ) {
                fireStateChanged();
                return;
            }
        }

        if ( keep >= 0 ) remove(keep, currentLength - keep);

        // The case mode runs after filtering and trimming, so it never sees dropped characters.
        super.insertString(offset, caseMode.apply(text), attr);

        if ( modified && strict ) StringUtils.beep();

        // Skipped when every character was filtered out, so the state only changes on a real
        // insert.
        if ( text.length() > 0 ) revalidate(false);
        
        fireStateChanged();
    }// method
    
    /**
     * Keeps the allowed characters in place, then inserts only what still fits. Example: max 10,
     * length 8, 5 allowed characters: 2 are inserted and a beep follows. Unlike the strict path, a
     * maxLength of 0 leaves no room, so nothing is inserted.
     */
    private void insertFilteredText( final int offset,final String text,final AttributeSet attr ) throws BadLocationException {
        final char[] chars = text.toCharArray();
        int count = 0;
        for ( int i = 0; i < chars.length; i++ ) {
            final char c = chars[i];
            if ( isAllowedChar(c) ) chars[count++] = c;
        }
        modified = chars.length > count;

        // Insert only as many characters as still fit
        final int availableChars = maxLength - getLength();
        if ( count > 0 && availableChars > 0 ) super.insertString(offset, new String(chars,0,Math.min(count,availableChars)),attr);
        // Zeroes the working copy so the filtered input does not stay in this array.
        Arrays.fill(chars,(char) 0);
        
        // Also beeps when the document is already full, because availableChars is then 0 or
        // negative.
        if ( modified || count > availableChars ) StringUtils.beep();
        fireStateChanged();
    }
    
    /**
     * Decides whether text that would exceed the maximum length may push out existing
     * text. Default is to always return <code>true</code>.
     * <p>
     */
    public boolean isValidValue(String text){return true;}

    @Override
    public void remove(int offset, int length) throws BadLocationException {
        final int count = getLength();
        super.remove(offset,length);
        // Any remove clears the flag, so it describes only the latest insert.
        modified = false;
        // A zero-length remove fires no events and leaves the state unchanged.
        if ( count == getLength() ) return;
        revalidate(false);
        fireStateChanged();
    }
    
    //-------------------- Helper Methods --------------------
    public final char getEchoChar() { return caseMode != preserveCaseMode ? ValidatedTextDocument.upperCaseChar : ValidatedTextDocument.lowerCaseChar; }
    
    public void reset(){
            // Notifies unconditionally; pending stays set, so later computations fire only on a
            // real change.
            accepted = true;token = null;complete = false;
            fireValidationEvent(accepted,complete);
            fireStateChanged();
    }
    
    /**
     * Recomputes the state of the document -- it updates the <code>accepted</code> and
     * <code>token</code> properties and notifies validation listeners when the state
     * changed.
     * <p>
     *
     * @param force when <code>true</code> will always fire notification to listeners. If
     * <code>false</code> will only notify listeners if the state of the document has
     * changed.
     */
    public final boolean revalidate(final boolean force){
        final String context = getContext();
        // Lenient documents keep their previous accepted state and token while the context is
        // null.
        if (this.lenient && context == null ) return true;
        String contents = "";
        try { contents = getText(0,getLength());  }
        catch(BadLocationException ex) { }
        return computeState(force,contents);
    }

    private boolean computeState(final boolean force, final String text ) {
    
        boolean valid  = false;
        boolean accept = false;
        token = null;
        
        // A required document that is still empty gets a token
        if ( required && isEmptyDocument() ) token = new Object ();
        accept = isAcceptableText( text );

        if ( accept && !isNonBlank( text ) ) valid = true;
        else if ( required ) valid = false;
        else valid = isNonBlank( text );
       
        boolean tokenDefined = token != null;
        
        // Notify on the first computation, when forced, or when the state changed
        if ( force | !pending  | accepted ^ valid
                              |  complete ^ tokenDefined ) {
            pending  = true;
            accepted = valid;
            complete = tokenDefined;
                fireValidationEvent(accepted,complete);
        }
        // Always equals the value computed in this call, whether or not listeners were notified.
        return accepted;
    }//method



    
    //-------------------- Event Registration --------------------

    public void addValidationListener(ValidationListener listener)
                            { listenerList.add(ValidationListener.class, listener); }
    public void removeValidationListener(ValidationListener listener)
                            { listenerList.remove(ValidationListener.class, listener); }
    public void addChangeListener(ChangeListener listener)
                            { listenerList.add(ChangeListener.class, listener); }
    public void removeChangeListener(ChangeListener listener)
                            { listenerList.remove(ChangeListener.class, listener); }

    //-------------------- Event Firing methods --------------------

    protected final void fireValidationEvent(final boolean accepted
                                            ,final boolean complete ){
        Object context = getContext();
        final Object listeners[] = listenerList.getListenerList();
        final DocumentSource event = new DocumentSource(this,accepted,complete);
        // The listener list stores class/listener pairs, so the loop steps by two and runs from
        // last to first.
        for(int i = listeners.length-2; i>=0; i-= 2){
            if ( context == null ) {
                if (listeners[i] == ValidationListener.class)
                    ((ValidationListener)listeners[i+1]).validationChanged(event);
            }else ((ValidationListener)listeners[i]).validationChanged(event);
            if ( context != null ) break;
        }
    }

    protected final void fireStateChanged() {
        // Guaranteed to return a non-null array
        Object context = getContext();
        final Object[] listeners = listenerList.getListenerList();
        final ChangeEvent       event = new ChangeEvent(this);
        // Process the listeners last to first
        for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
            if ( context == null ) {
                if( listeners[i] == ChangeListener.class )
                        ((ChangeListener)listeners[i + 1]).stateChanged(event);
            }else ((ChangeListener)listeners[i]).stateChanged(event);
            if ( context != null ) break;
        }
    }

    protected static boolean isPrintableAscii( char c ) {
        Object context = getContext();
       // With a null context, space, control characters and DEL are refused: '!' through '~' pass.
       return context == null ? ' '  < c  &&  c <'\u007f' : ' ' < c ;
    }
   
    protected static boolean isAsciiLetter(char c ) {
       // Uses non-short-circuit operators; & binds tighter than |, so the two ranges group
       // correctly.
       return 'A' <= c & c <= 'Z' | 'a' <= c & c <= 'z';
    }

    protected static boolean isHexDigit( char c ) {
        // Upper-casing first lets 'a' through 'f' pass as well.
        c = Character.toUpperCase(c);
        return '0' <= c & c <= '9' | 'A' <= c & c <= 'F';
    }

    public static void setContext( final String context) {ValidatedTextDocument.context = context;}

    public static String getContext() {return context;}
}
