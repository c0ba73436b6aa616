/*
 * Builds the read-only notice panel and the second-factor hint for login dialogs, and holds the
 * global switch that turns read-only support on or off. buildReadOnlyPanel chooses between a
 * notice-with-button layout and an SMS button row from the request and owner window, then wraps
 * the result under a separator and adds it to the mast panel. Branch choices here and in
 * ReadOnlyLaunchController read the switch, so changing it alters later panels, token handling and
 * digests.
 */
package obtator.jclient.readonly;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import jclient.LauncherProperties;
import obtator.Dimens;
import obtator.autoupdate.InstallerType;
import obtator.jauthentication.AuthDialogs2;
import obtator.jauthentication.SecurityCodeRequest;
import obtator.jclient.BaseLoginWindow;
import obtator.jclient.HtmlNoticePanel;
import obtator.jclient.SplashScreen;
import obtator.jtscomponents.plaf.modern.ModernButtonUtils;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;
import obtator.jutils.StringUtils;
import obtator.ji18n.Messages;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.tag.MessageTags;

/**
 * Helpers for building the read-only panel shared by several dialogs.
 */
public class ReadOnlyUiUtils {

	/**
	 * Starts false, but the static block sets it true at class load, so support stays active until
	 * setReadOnlyActive(false) is called.
	 */
	private static boolean readOnlyActive;

	static {
		if(ReadOnlyUiUtils.isReadOnlyInactive()) {
			setReadOnlyActive(true);
		}
	}

	/**
	 * Returns true only when a panel was added to mast; the runnable runs when the read-only
	 * button is pressed.
	 */
	public static boolean buildReadOnlyPanel(SecurityCodeRequest codeRequest, JPanel mast, Window owner,
	  Runnable runnable, Border panelBorder) {

		boolean found = !ReadOnlyUiUtils.isReadOnlyInactive();
		JTextComponent readOnlyLabel = null;
		final TwsButtonAction action = createAction(runnable);
		final JPanel outer = new JPanel();
		JPanel inner = new JPanel();
		// SMS dialogs stack vertically, so a label inserted at index 0 sits above the buttons.
		outer.setLayout(codeRequest.isSmsDialog() ? new BoxLayout(outer, BoxLayout.Y_AXIS) : new BorderLayout());
		JButton readOnlyButton = action.createButton();
		boolean alignRight;
		// With support active, a notice is built only for primary requests and is right-aligned
		// unless the owner is a SplashScreen; with support inactive it is always built and
		// alignRight equals isSmsDialog.
		if(!found || !codeRequest.isSmsDialog() || (owner instanceof SplashScreen)) {
			alignRight = found ? codeRequest.isPrimary() : codeRequest.isSmsDialog();
			if(!found || alignRight) {
				if(found) {
					alignRight = !(owner instanceof SplashScreen);
				}
				readOnlyLabel = ReadOnlyUiUtils.buildReadOnlyText(panelBorder,
				  outer, readOnlyButton, runnable, alignRight);
			}
		} else {
			// A white-labeled install shows the launcher's product name as display text; otherwise
			// the default product name tag is used.
			String productName = InstallerType.getInstance().isInstall4jWhiteLabeled() ?
			  StringUtils.toDisplayText(LauncherProperties.getProductName()) :
			  	MessageTags.defaultProductName.getText();
			readOnlyLabel = ComponentFactory.createTextArea(MessageTags.secondFactorLabel.format(productName),
			  30);
			readOnlyButton.setToolTipText(MessageTags.backTooltip.getText());
			JButton cancel = AuthDialogs2.cancelAction.createButton();
			JButton ok = AuthDialogs2.okAction.createButton();
			inner.add(cancel, BorderLayout.WEST);
			// The read-only button joins the row only for primary requests while support is
			// active, and is then sized to match cancel.
			if(!found || codeRequest.isPrimary()) {
				inner.add(readOnlyButton, BorderLayout.CENTER);
				styleButtonPair(readOnlyButton, cancel);
			}

			inner.add(ok, BorderLayout.EAST);
			outer.add(inner, BorderLayout.CENTER);
			inner.setOpaque(false);
			outer.setOpaque(false);
		}

		// The built label is placed under a horizontal separator inside a bordered opaque panel,
		// aligned to the bottom (alignment Y 1.0), before it goes into mast.
		if(readOnlyLabel != null) {
			if(codeRequest.isSmsDialog()) {
				outer.add(readOnlyLabel, 0);
			}
			JPanel p1 = new JPanel(new BorderLayout());
			final JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
			p1.add(separator, BorderLayout.NORTH);
			p1.add(outer, BorderLayout.SOUTH);
			p1.setOpaque(false);
			p1 = ComponentFactory.createBorderPanelOpaque(p1, BorderLayout.SOUTH, true);
			p1.setAlignmentY(1.0F);
			mast.add(p1);
			return true;
		} else if(StringUtils.getCachedValue() == null) {
				ReadOnlyUiUtils.setReadOnlyActive(!found);
			}
		return false;
	}

	private static void styleButtonPair(JButton button, JButton button2) {
		ModernButtonUtils.updatePreferredSize(button);
		ComponentHelper.syncSizeWith(button2, button);
	}

	private static TwsButtonAction createAction(final Runnable runnable) {
		return new RunnableActionAdapter(MessageTags.readOnlyActionName.getText(), runnable);
	}

	/**
	 * The font is scaled by Dimens.getScale() and the component's font is protected before the
	 * styler applies it; applyFontWithStyle follows the same order.
	 */
	public static void applyFont(JComponent component, Font f) {
		f = BaseLoginWindow.fontStyler().deriveFont(f, Dimens.getScale());
		ComponentHelper.protectFont(component);
		BaseLoginWindow.fontStyler().applyFont(component, f);
	}

	public static void applyFontWithStyle(JComponent component, Font f) {
		f = BaseLoginWindow.fontStyler().deriveFont(f, Dimens.getScale());
		ComponentHelper.protectFont(component);
		BaseLoginWindow.fontStyler().applyFontWithStyle(component, f);
	}

	/**
	 * Fills panel with the notice text in the center and a new text-only read-only button on the
	 * east, using the theme's read-only icon and foreground, and replaces panel's border and
	 * layout.
	 */
	private static JTextPane buildReadOnlyText(Border panelBorder, JPanel panel,
	  JButton readOnlyButton, Runnable runnable, boolean notTabbed) {

		String text = MessageTags.readOnlyNoticeText.getText();
		// When not right-aligned, every <br> tag is dropped from the notice HTML, so the text is
		// not broken at those points.
		if(!notTabbed) {
			text = text.replaceAll("<br>", "");
		}
		JTextPane textArea = ComponentFactory.createHtmlPane(text);
		panel.setBorder(panelBorder);
		Font baseFont = panel.getFont();
		ReadOnlyUiUtils.applyFont(textArea, baseFont);
		panel.setOpaque(false);
		panel.setLayout(new BorderLayout());
		panel.add(textArea, BorderLayout.CENTER);
		Font buttonFont = BaseLoginWindow.fontStyler().deriveFont(baseFont, Dimens.getScale());
		TwsButtonAction action = createAction(runnable);
		buttonFont = BaseLoginWindow.fontStyler().toButtonFont(buttonFont);
		readOnlyButton = action.createStyledButton(buttonFont, ModernUIUtils.ButtonStyle.TEXT_ONLY);
		readOnlyButton.setIcon((Icon) UIManager.get("ModernreadonlyIcon"));
		readOnlyButton.setForeground(UIManager.getColor("ModernreadOnlyTextArea.foreground"));
		textArea.setForeground(UIManager.getColor("ModernreadOnlyTextArea.foreground"));
		BaseLoginWindow.fontStyler().styleButton(readOnlyButton);
		styleButtonPair(readOnlyButton, readOnlyButton);
		ComponentHelper.protectFont(panel);
		panel.add(ComponentFactory.wrapInPanel(readOnlyButton), BorderLayout.EAST);
		return textArea;
	}

	public static void addSecondFactorHint(JPanel authPanel) {
		boolean notInactive = !ReadOnlyUiUtils.isReadOnlyInactive();
		// The product name, default or white-labeled, is formatted and inserted into the localized
		// second-factor title, which is shown below a 10-pixel vertical strut.
		String appName = MessageTags.defaultProductName.getText();
		if(InstallerType.getInstance().isInstall4jWhiteLabeled()) {
			appName = LauncherProperties.getProductName();
		}

		appName = MessageTags.appNameFormat.format(appName);
		String titleText = Messages.getString("DSA_ad_second_factor_auth_app_name");
		titleText = StringUtils.format(titleText, new String[] { appName });
		authPanel.add(Box.createVerticalStrut(10));
		authPanel.add(ComponentFactory.createBorderPanelOpaque(new HtmlNoticePanel(titleText,
		  BorderFactory.createEmptyBorder(0, 0, 0, 0), new JSeparator(0)), "Center", true));
		if(!notInactive) {
			StringUtils.sanitize(new String[1]);
		}
	}

	public static void setReadOnlyActive(boolean readOnlyActive) {
		ReadOnlyUiUtils.readOnlyActive = readOnlyActive;
	}

	public static boolean isReadOnlyActive() {
		return ReadOnlyUiUtils.readOnlyActive;
	}

	public static boolean isReadOnlyInactive() {
		return !ReadOnlyUiUtils.isReadOnlyActive();
	}
}
