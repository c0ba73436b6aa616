/*
 * Abstract action whose click is forwarded to handleAction, with several ways to build a button
 * that may be named after a bundle tag key, have its font protected and be registered with the
 * current login window. The tag constructor takes the display name from the tag and keeps the tag
 * for naming; the other constructors leave it null, so naming is skipped. Each builder reads the
 * class-wide token from TwsAction first and branches on whether it is set. createStyledButton
 * registers the button under at most one style, checked in the order default, borderless,
 * text-only.
 */
package obtator.trader.action;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;

import trader.common.ImageProvider;

import obtator.jclient.BaseLoginWindow;
import obtator.jtscomponents.ActionButton;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.KeyboardIcons;
import obtator.trader.common.tag.BundleTag;

public abstract class TwsButtonAction extends TwsAction {

	static {
		// Seeds the session token only when nothing has set it before; setSessionToken can replace
		// it later.
		if (getSessionToken() == null) {
			setSessionToken("oZ1eWb");
		}
	}

	private BundleTag tag;

	private static String sessionToken;

	public BundleTag getTag() {
		return tag;
	}

	public abstract void handleAction(ActionEvent event);

	public TwsButtonAction(String name) {
		this(name, KeyboardIcons.DEFAULT_ICON);
	}

	/**
	 * The tag must be non-null, because its display name is read before the tag is stored.
	 */
	public TwsButtonAction(BundleTag tag) {
		this(tag.getDisplayName(), KeyboardIcons.DEFAULT_ICON);
		this.tag = tag;
	}

	public TwsButtonAction(String name, ImageProvider icons) {
		setName(name);
		setIconSource(icons);
	}

	/**
	 * Final, so every subclass receives clicks through handleAction.
	 */
	public final void actionPerformed(ActionEvent event) {
		handleAction(event);
	}

	@Override
	public JButton createButton() {
		String authToken = getAuthToken();
		JButton button = super.createButton();
		// Naming needs the token, the global naming switch and a tag, while font protection needs
		// only the token; registration with the login window happens either way.
		if (authToken != null) {
			if (StringUtils.isNamingEnabled()) {
				if (tag != null) {
					button.setName(tag.getKey());
				}
			}
			if (authToken != null) {
				ComponentHelper.protectFont(button);
			}
		}
		if (BaseLoginWindow.getInstance() != null) {
			BaseLoginWindow.getInstance().addButton(button);
		}
		return button;
	}

	public JButton createStyledButton(Font font, ModernUIUtils.ButtonStyle style) {
		JButton button = new ActionButton(this);
		String authToken = getAuthToken();
		ComponentHelper.protectFont(button);
		button.setFont(font);
		boolean namingEnabled = style.defaultStyle();
		// Example: with a token set and a style whose defaultStyle is false but borderless is
		// true, the button goes to addBorderlessButton, then is decorated, given defaults and
		// named from the tag when naming is enabled.
		decorated: {
			// only the first matching style registers the button
			styled: {
				if (authToken != null) {
					if (namingEnabled) {
						if (BaseLoginWindow.getInstance() != null) {
							BaseLoginWindow.getInstance().addButton(button);
						}
						if (authToken != null) {
							break styled;
						}
						StringUtils.clearAll(new String[2]);
					}
					namingEnabled = style.borderless();
				}
				if (authToken != null) {
					if (namingEnabled) {
						if (BaseLoginWindow.getInstance() != null) {
							BaseLoginWindow.getInstance().addBorderlessButton(button);
						}
						if (authToken != null) {
							break styled;
						}
					}
					namingEnabled = style.textOnly();
				}
				if (authToken == null) {
					// Without a token the button skips decoration and defaults, and namingEnabled
					// still holds defaultStyle(), so a default style with a tag still gets the tag
					// key as its name.
					break decorated;
				}
				if (namingEnabled) {
					if (BaseLoginWindow.getInstance() != null) {
						BaseLoginWindow.getInstance().addTextOnlyButton(button);
					}
				}
			}
			ComponentFactory.decorate(button);
			if (authToken == null) {
				return button;
			}
			ComponentHelper.applyDefaults((JComponent) button);
			namingEnabled = StringUtils.isNamingEnabled();
		}
		if (namingEnabled && tag != null) {
			button.setName(tag.getKey());
		}
		return button;
	}

	/**
	 * With a token set, registerButton only decides whether the font is protected. The button is
	 * always added to the login window when one exists.
	 */
	public JButton createRegisteredButton(boolean registerButton) {
		String authToken = getAuthToken();
		JButton button = new ActionButton(this);
		boolean namingEnabled = StringUtils.isNamingEnabled();
		if (authToken != null) {
			if (namingEnabled && tag != null) {
				button.setName(tag.getKey());
			}
			namingEnabled = registerButton;
		}
		if (namingEnabled) {
			ComponentHelper.protectFont(button);
		}
		if (BaseLoginWindow.getInstance() != null) {
			BaseLoginWindow.getInstance().addButton(button);
		}
		// A missing locale replaces the shared TwsAction token, which changes how every later
		// builder and isVisible call behaves.
		if (StringUtils.getLocale() == null) {
			setAuthToken("z3zSkc");
		}
		return button;
	}

	/**
	 * With a token set this always protects the font; without one, protection follows the global
	 * naming switch.
	 */
	public JButton createDefaultButton() {
		return createRegisteredButton(true);
	}
	
	public static void setSessionToken(String sessionToken) {
		TwsButtonAction.sessionToken = sessionToken;
	}

	public static String getSessionToken() {
		return TwsButtonAction.sessionToken;
	}

}
