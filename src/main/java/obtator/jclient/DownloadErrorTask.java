/*
 * Handles a failed download reported by LoginPresenter.setOffline, run through
 * StringUtils.runAsync. When the "restart" system property is absent or empty, the prompt is
 * skipped and treated as OK. Otherwise the user gets an OK/Cancel dialog. OK clears every entry
 * from the jar download registry and returns, and any other answer ends the JVM.
 */
package obtator.jclient;

import javax.swing.JOptionPane;

import obtator.download.JarDownloader;
import obtator.download.util.DownloadableFile;
import obtator.ji18n.Messages;
import obtator.jutils.StringUtils;

class DownloadErrorTask implements Runnable {

    final LoginPresenter presenter;

    DownloadErrorTask(LoginPresenter m) {
        this.presenter = m;
    }

    @Override
    public void run() {
        int[] guard = ManagedDialog.getGuardState();
        String message = Messages.get("Obtator_download_error");
        String restartArgs = System.getProperty("restart");
        // 1 means there is no restart property, which the next branch turns into an automatic OK
        // (0) without a dialog.
        int option = StringUtils.isEmpty(restartArgs) ? 1 : 0;
        if (guard == null) {
            if (option != 0) {
                option = 0;
            } else {
                option = JOptionPane.showConfirmDialog(this.presenter.getPanel().getWindow(), message, "", 2);
            }
        }
        if (guard == null) {
            if (option == 0) {
                // Each registry entry is removed by its file name.
                for (DownloadableFile entry : JarDownloader.getJarRegistry().getEntries()) {
                    JarDownloader.getJarRegistry().remove(entry.getFileName());
                    if (guard != null) {
                        return;
                    }
                    if (guard != null) {
                        break;
                    }
                }
                if (guard == null) {
                    return;
                }
            }
            // Cancel, or closing the dialog, ends the process with exit status 1.
            option = 1;
        }
        System.exit(option);
    }
}
