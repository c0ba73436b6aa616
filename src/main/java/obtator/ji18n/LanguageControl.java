/*
 * Subclasses ResourceBundle.Control without overriding anything, so bundle lookup keeps the
 * standard control behavior.
 */
package obtator.ji18n;

import java.util.ResourceBundle;

class LanguageControl extends ResourceBundle.Control {

}
