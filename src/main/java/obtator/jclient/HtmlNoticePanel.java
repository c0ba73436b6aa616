/*
 * Shows an HTML notice beside a keyboard icon, with a row holding a close action above the text
 * and a caller-supplied close button above the whole row. buildLayout sets up the layout once in
 * the constructor and applies the text-pane theme itself. updateUI re-applies that theme on later
 * look-and-feel changes.
 */
package obtator.jclient;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.Border;

import obtator.jtscomponents.ActionButton;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jtscomponents.plaf.BaseTheme;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.KeyboardIcons;

public class HtmlNoticePanel extends JPanel
{
	/**
	 * Base icon width, multiplied by the splash scale factor when login dialogs are enabled; for
	 * example, with a factor of 2.0 the icon is requested at 230.
	 */
	private static final int	PREFERRED_WIDTH	= 115;

	private JTextPane		htmlPane;
	private ActionButton	actionBar;

	public HtmlNoticePanel(String html, Border border, JComponent closeButton)
	{
		buildLayout(html, border, closeButton);
	}

	/**
	 * Re-applies the current theme to the html pane.
	 */
	@Override
	public void updateUI()
	{
		super.updateUI();
		// called from the JPanel constructor before the pane exists
		if (htmlPane == null) {
			return;
		}
		BaseTheme.updateTextPaneStyle(htmlPane, false);
	}

	private void buildLayout(String html, Border border, JComponent closeButton)
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
		JLabel leftLabel;
		// When login dialogs are enabled a scaled icon is used; otherwise the default icon is
		// used.
		if (LoginDialogsMgr.isEnabled()) {
			int width = (int) (PREFERRED_WIDTH * SplashScreen.scale.getFactor());
			Icon icon = KeyboardIcons.icons.getIcon(width);
			leftLabel = new JLabel(icon);
		}
		else {
			Icon icon = KeyboardIcons.icons.getDefaultIcon();
			leftLabel = new JLabel(icon);
		}
		leftLabel.setBorder(border);
		DialogActionListener listener = new DialogActionListener(this);
		// Link clicks in the pane go both to a DialogActionListener and to a
		// HyperlinkOpenListener, both tied to this panel.
		htmlPane = HtmlPaneFactory.getInstance().createLink2(html, listener);
		HyperlinkOpenListener openListener = new HyperlinkOpenListener(this);
		htmlPane.addHyperlinkListener(openListener);
		// Applied here because updateUI returns early while htmlPane is still null.
		BaseTheme.updateTextPaneStyle(htmlPane, false);
		actionBar = new RoundedIconButton(new CloseWindowAction(this));
		JPanel closePanel = new JPanel(new BorderLayout());
		JPanel wrapPanel = ComponentFactory.createBorderPanel(actionBar, BorderLayout.EAST);
		wrapPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		closePanel.add(wrapPanel, BorderLayout.NORTH);
		htmlPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		closePanel.add(htmlPane, BorderLayout.CENTER);
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(leftLabel);
		panel.add(closePanel);
		// The vertical BoxLayout stacks children in the order they are added, so closeButton sits
		// above the icon-and-text row.
		add(closeButton, BorderLayout.BEFORE_LINE_BEGINS);
		add(panel);
	}
}
