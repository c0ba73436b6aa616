/*
 * Action listener tied to an HtmlNoticePanel; its handler takes no action for any event.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {
	final HtmlNoticePanel owner;
	DialogActionListener(HtmlNoticePanel hnp) {
		this.owner = hnp;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
