/*
 * Hides a notice panel and repacks its window so the window can shrink to the remaining content.
 * Then sets the application's client session back to DEFAULT_MODE and saves settings for that
 * session.
 */
package obtator.jclient;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import obtator.jsetting.JtsSettings;
import obtator.jutils.StringUtils;

class CloseWindowAction extends obtator.trader.action.TwsAction {
    final HtmlNoticePanel dialog;
    CloseWindowAction(HtmlNoticePanel dialog){
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        Window w = SwingUtilities.getWindowAncestor(dialog);
        // A panel not placed in any window has no ancestor, so the repack is skipped and only the
        // session reset runs.
        if (w != null){
            w.pack();
        }

        ClientSession clientSession = StringUtils.getApplicationContext().getModel();
        clientSession.setMode(ClientSession.DEFAULT_MODE);
        JtsSettings.save(clientSession);
    }
}
