/*
 * Directory chooser for the settings folder: only one directory can be chosen, the title is
 * localised, and the given key is passed to TranslatedFileChooser.
 */
package obtator.jclient;

import javax.swing.JFileChooser;

import obtator.Dimens;
import obtator.ji18n.Messages;
import obtator.jtscomponents.TranslatedFileChooser;

/** Chooser for the settings directory.
*/
class SettingsDirectoryChooser extends TranslatedFileChooser {
    final BaseLoginWindow owner;
    public SettingsDirectoryChooser(BaseLoginWindow owner,
                                    String lastDirectoryKey) {
        super(lastDirectoryKey);
        this.owner = owner;
        setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        setMultiSelectionEnabled(false);
        Dimens.applyTo(this);
        setDialogTitle(Messages.getMessage("Select_Settings_Directory"));
    }
}
