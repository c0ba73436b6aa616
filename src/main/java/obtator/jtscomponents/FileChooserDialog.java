/*
 * Dialog that hosts a file chooser and answers every window-management query with a fixed value.
 * It reports the tag JTS_FILE_CHOOSER, is always on top, and is never minimized, snapped or
 * destroyed. It has no desktop frame, container marker or tab name. Each instance takes its
 * secondary tag from the shared TranslatedFileChooser counter, so choosers created one after
 * another get distinct secondary tags.
 */
package obtator.jtscomponents;

import java.awt.Dialog;
import java.awt.Frame;

import obtator.desktop.DesktopFrame;
import obtator.jclient.ManagedDialog;
import obtator.jclient.LoginSupport;

class FileChooserDialog extends ManagedDialog implements LoginSupport {
    /**
     * The counter is read once per instance at construction, so the secondary tag stays fixed for
     * the dialog's lifetime.
     */
    private final String windowTagSecondaryValue = String.valueOf(TranslatedFileChooser.sequence.getAndIncrement());

    public final int frameState() {
        return 0;
    }

    public String windowTag() {
        return "JTS_FILE_CHOOSER";
    }

    public String windowTagSecondary() {
        return windowTagSecondaryValue;
    }

    public DesktopFrame internalFrame() {
        return null;
    }

    public boolean isMinimized() {
        return false;
    }

    public boolean onTop() {
        return true;
    }

    public boolean groupSnapped() {
        return false;
    }

    public String containerMarker() {
        return null;
    }

    public String desktopTabName() {
        return null;
    }

    public boolean destroyed() {
        return false;
    }

    /**
     * Empty override, so this class adds no components of its own.
     */
    @Override
    protected void buildUi() {
    }

    public FileChooserDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
    }

    public FileChooserDialog(Dialog dialog, String title, boolean modal) {
        super(dialog, title, modal);
    }

}
