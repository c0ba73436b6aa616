/*
 * File chooser limited to choosing one file, not directories. It passes the mnemonic to
 * TranslatedFileChooser, applies Dimens sizing and sets the given title.
 */
package obtator.jclient;

import javax.swing.JFileChooser;

import obtator.Dimens;
import obtator.jtscomponents.TranslatedFileChooser;

/**
* Single file chooser with the given dialog title.
*/
class FileChooser extends TranslatedFileChooser{
    final BaseLoginWindow owner;
    public FileChooser(BaseLoginWindow owner,
                       String mnemonic,
                       String title) {
        super(mnemonic);
        this.owner = owner;
        setFileSelectionMode(JFileChooser.FILES_ONLY);
        setMultiSelectionEnabled(false);
        Dimens.applyTo(this);
        setDialogTitle(title);
    }
}
