package obtator.jutils.inputmethod;

import obtator.trader.common.document.CharFilterDocument;

/**
 * Document for the six-digit field. maxChars and autoType are passed to CharFilterDocument.
 */
class DigitInputDocument extends CharFilterDocument {
  final SixDigitOptionPaneUI owner;
  
  DigitInputDocument(SixDigitOptionPaneUI owner, int maxChars, boolean autoType) {
    super(maxChars, autoType);
    
    this.owner = owner;
  }
  
  @Override
  protected boolean isAllowedChar(char c) {
    // Character.isDigit accepts any Unicode digit, not only ASCII 0–9.
    return Character.isDigit(c);
  } 
}
