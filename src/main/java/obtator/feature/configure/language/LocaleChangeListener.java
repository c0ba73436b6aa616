package obtator.feature.configure.language;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Change the language of all texts in the
 * dialog to the one that has been selected by the user.
 */
class LocaleChangeListener implements ActionListener {
	
	final LanguageSelectionDialog dialog;
	
	LocaleChangeListener(LanguageSelectionDialog d) {
		dialog = d;
	}
	

	@Override
	public void actionPerformed(ActionEvent e) {
		// The locale must be updated first, because refreshTexts translates using selectedLocale.
		dialog.updateSelectedLocale();
		dialog.refreshTexts();
	}
}
