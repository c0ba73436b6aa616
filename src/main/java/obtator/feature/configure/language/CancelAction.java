/*
 * Cancels the language dialog by clearing its selected locale and then disposing the window.
 */
package obtator.feature.configure.language;

import java.awt.event.ActionEvent;

import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.tag.BundleTag;

class CancelAction extends TwsButtonAction {
	
	final LanguageSelectionDialog dialog;
	

	CancelAction(LanguageSelectionDialog d, BundleTag tag) {
		super(tag);
		dialog = d;
	}
	
	@Override
	public void handleAction(ActionEvent e) {
		// Cleared first so that showDialog returns null rather than the starting locale.
		dialog.selectedLocale = null;
		dialog.dispose();
	}
}
