/*
 * Confirms the language dialog by storing the result of getChosenLocale, which keeps the current
 * locale when no radio button is selected, then disposes the window.
 */
package obtator.feature.configure.language;

import java.awt.event.ActionEvent;

import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.tag.BundleTag;

class OkAction extends TwsButtonAction {
	
	final LanguageSelectionDialog dialog;
	
	OkAction(LanguageSelectionDialog d, BundleTag tag) {
		super(tag);
		dialog = d;
	}

	@Override
	public void handleAction(ActionEvent e) {
		dialog.selectedLocale = dialog.getChosenLocale();
		dialog.dispose();
	}
}
