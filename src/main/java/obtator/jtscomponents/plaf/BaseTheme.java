/*
 * Fills a UIDefaults table with colours, borders and icons, both for Swing components and for the
 * launcher's own component keys. installDefaults reads the primary and secondary pallets once and
 * hands one of them to each install method. Each method writes keys of the form prefix plus
 * suffix, mostly through putPrefixed. Most colours go in wrapped as ColorUIResource, which Swing
 * delegates treat as defaults they may replace on the next UI update. Order matters where a later
 * step reads a key written earlier. The two static methods restyle live components from whatever
 * the UIManager holds now.
 */
package obtator.jtscomponents.plaf;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import obtator.Dimens;
import obtator.trader.common.KeyboardIcons;

/**
 * The UIDefaults a theme adds on top of Metal. Every key is derived from the current pallets;
 * subclasses call super first and then overwrite chosen keys.
 */
public abstract class BaseTheme {

    /** Called by LauncherOceanTheme after Ocean's entries. */
    public void addEntries(UIDefaults d) {
        // An override of installDefaults or of any single install method takes effect through this
        // call.
        installDefaults(d);
    }

    /**
     * Pallets are fetched from ThemeManager on each call, so overriding these two methods changes
     * the source for every install method below.
     */
    public Pallet primaryPallet() {
        return ThemeManager.currentPrimaryPallet();
    }

    public Pallet secondaryPallet() {
        return ThemeManager.currentSecondaryPallet();
    }

    public void installDefaults(UIDefaults d) {
        // The secondary pallet feeds most Swing component keys. The primary feeds graphic panels,
        // list item headers, message dialogs, the root pane, section headers and the title keys.
        Pallet p = primaryPallet();
        Pallet s = secondaryPallet();
        // The bevel step also writes Button.foreground and Button.background, which
        // installButtonDefaults then writes again from the same pallet.
        installBevelDefaults(d, s, "Button");
        installButtonDefaults(d, s);
        installComboBoxDefaults(d, s);
        installTextFieldDefaults(d, s);
        installGraphicPanelDefaults(d, p);
        installHotKeyPopupDefaults(d, s);
        installListItemHeaderDefaults(d, p);
        installMessageDialogDefaults(d, p);
        installOtherDefaults(d, s);
        installRootPaneDefaults(d, p);
        installSectionHeaderDefaults(d, p);
        installTabbedPaneDefaults(d, s);
        installToolBarButtonDefaults(d, s);
        installToolTipDefaults(d, s);
        installTitleDefaults(d, p, "RootPane");
        // Runs last because it reads Button.background, which was written above. It also fetches
        // the secondary pallet again for itself.
        installModernDefaults(d);
    }

    protected void putPrefixed(UIDefaults d, String prefix, Object[] entries) {
        // Walks entries as suffix/value pairs: {".a", x, ".b", y} with prefix "P" puts P.a=x and
        // P.b=y. A trailing unpaired entry is skipped by the i + 1 bound. A null value makes
        // UIDefaults.put remove that key.
        for (int i = 0; i + 1 < entries.length; i += 2) {
            d.put(prefix + entries[i], entries[i + 1]);
        }
    }

    protected void installComponentDefaults(UIDefaults d, Pallet p, String prefix) {
        // Writes the plain foreground/background pair that most component prefixes share.
        putPrefixed(d, prefix, new Object[] {
            ".foreground", res(p.foreground()),
            ".background", res(p.background()) });
    }

    /** Bevel shades of a component: light edges from the lightest shades. */
    protected void installBevelDefaults(UIDefaults d, Pallet p, String prefix) {
        installComponentDefaults(d, p, prefix);
        // The four suffixes take the shades in order from lightest to darkest, so both shadow keys
        // come from the dark end.
        putPrefixed(d, prefix, new Object[] {
            ".light", res(p.lightest()),
            ".highlight", res(p.lighter()),
            ".shadow", res(p.darker()),
            ".darkShadow", res(p.darkest()) });
    }

    protected void installButtonDefaults(UIDefaults d, Pallet p) {
        // Button.select, the fill Metal paints for a pressed button, takes the darker shade.
        // Disabled text takes the pallet's disabled foreground.
        putPrefixed(d, "Button", new Object[] {
            ".foreground", res(p.foreground()),
            ".background", res(p.background()),
            ".select", res(p.darker()),
            ".disabledText", res(p.disabledForeground()) });
    }

    protected void installComboBoxDefaults(UIDefaults d, Pallet p) {
        // The combo box takes the pallet's edit colours, as text fields do, rather than its plain
        // foreground and background.
        putPrefixed(d, "ComboBox", new Object[] {
            ".foreground", res(p.editForeground()),
            ".background", res(p.editBackground()),
            ".selectionForeground", res(p.selectionForeground()),
            ".selectionBackground", res(p.selectionBackground()),
            ".disabledForeground", res(p.editDisabledForeground()),
            ".disabledBackground", res(p.editDisabledBackground()) });
    }

    protected void installTextFieldDefaults(UIDefaults d, Pallet p) {
        // Every text component prefix gets the same edit colours. The caret takes the edit
        // foreground so it matches the text, and the inactive keys take the edit-disabled colours.
        for (String prefix : new String[] {"TextField", "PasswordField", "TextArea", "TextPane", "EditorPane", "FormattedTextField"}) {
            putPrefixed(d, prefix, new Object[] {
                ".foreground", res(p.editForeground()),
                ".background", res(p.editBackground()),
                ".caretForeground", res(p.editForeground()),
                ".selectionForeground", res(p.selectionForeground()),
                ".selectionBackground", res(p.selectionBackground()),
                ".inactiveForeground", res(p.editDisabledForeground()),
                ".inactiveBackground", res(p.editDisabledBackground()) });
        }
        // One border is shared by text and password fields: an outline-coloured line around
        // padding of 1 pixel top and bottom and 2 pixels left and right. Wrapping it in
        // BorderUIResource lets a UI update swap it, while a border set by code stays.
        Border border = new BorderUIResource(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(p.outline()), BorderFactory.createEmptyBorder(1, 2, 1, 2)));
        d.put("TextField.border", border);
        d.put("PasswordField.border", border);
    }

    protected void installGraphicPanelDefaults(UIDefaults d, Pallet p) {
        d.put("GraphicPanel.gradientBegin", p.lighter());
        d.put("GraphicPanel.gradientEnd", p.darker());
    }

    protected void installHotKeyPopupDefaults(UIDefaults d, Pallet p) {
        // The popup background uses the pallet's inverseContrast colour, the same colour tool tips
        // get below.
        putPrefixed(d, "HotKeyPopup", new Object[] {
            ".foreground", res(p.foreground()),
            ".background", res(p.inverseContrast()) });
    }

    protected void installListItemHeaderDefaults(UIDefaults d, Pallet p) {
        putPrefixed(d, "ListItemHeader", new Object[] {
            ".foreground", res(p.foreground()),
            ".background", res(p.selectionBackground()) });
    }

    protected void installMessageDialogDefaults(UIDefaults d, Pallet p) {
        d.put("MessageDialog.gradientBegin", p.lighter());
        d.put("MessageDialog.gradientEnd", p.background());
    }

    /** Containers, labels, lists and menus. */
    protected void installOtherDefaults(UIDefaults d, Pallet p) {
        // Each listed prefix gets only the plain pair. The puts after the loop add keys these
        // prefixes lack, such as disabled-text and selection colours.
        for (String prefix : new String[] {"Panel", "Label", "OptionPane", "CheckBox", "RadioButton", "ToggleButton",
                "ScrollPane", "Viewport", "MenuBar", "Menu", "MenuItem", "PopupMenu", "CheckBoxMenuItem",
                "RadioButtonMenuItem", "ToolBar", "SplitPane"}) {
            installComponentDefaults(d, p, prefix);
        }
        d.put("OptionPane.messageForeground", res(p.foreground()));
        d.put("Label.disabledForeground", res(p.disabledForeground()));
        d.put("CheckBox.disabledText", res(p.disabledForeground()));
        d.put("RadioButton.disabledText", res(p.disabledForeground()));
        d.put("TitledBorder.titleColor", res(p.foreground()));
        d.put("TitledBorder.border", BorderFactory.createLineBorder(p.outline()));
        d.put("Separator.foreground", res(p.outline()));
        d.put("Separator.background", res(p.background()));
        // The null .gradient value makes putPrefixed drop ScrollBar.gradient from the table, so a
        // later lookup of that key finds nothing here.
        putPrefixed(d, "ScrollBar", new Object[] {
            ".background", res(p.background()),
            ".track", res(p.background()),
            ".thumb", res(p.darker()),
            ".thumbHighlight", res(p.lighter()),
            ".thumbShadow", res(p.darkest()),
            ".gradient", null });
        // Lists take the edit colours, the same as text fields.
        putPrefixed(d, "List", new Object[] {
            ".foreground", res(p.editForeground()),
            ".background", res(p.editBackground()),
            ".selectionForeground", res(p.selectionForeground()),
            ".selectionBackground", res(p.selectionBackground()) });
        // The four menu prefixes need their own selection keys. Accelerator text takes the
        // disabled colour, so it shows dimmer than the item label.
        for (String prefix : new String[] {"Menu", "MenuItem", "CheckBoxMenuItem", "RadioButtonMenuItem"}) {
            putPrefixed(d, prefix, new Object[] {
                ".selectionForeground", res(p.selectionForeground()),
                ".selectionBackground", res(p.selectionBackground()),
                ".acceleratorForeground", res(p.disabledForeground()) });
        }
    }

    protected void installRootPaneDefaults(UIDefaults d, Pallet p) {
        // The selected window border takes the darkest shade and the unselected border the darker
        // one, so the active window's frame is the darker of the two.
        d.put("RootPane.background", res(p.background()));
        d.put("RootPane.selectedBorderColor", res(p.darkest()));
        d.put("RootPane.unselectedBorderColor", res(p.darker()));
        // The push icons are shared constants, the same under every pallet.
        d.put("RootPane.pushInIcon", KeyboardIcons.DEFAULT_PUSH_IN);
        d.put("RootPane.pushOutIcon", KeyboardIcons.DEFAULT_PUSH_OUT);
    }

    protected void installSectionHeaderDefaults(UIDefaults d, Pallet p) {
        putPrefixed(d, "SectionHeader", new Object[] {
            ".foreground", res(p.foreground()),
            ".background", res(p.background()) });
        // The header gradient runs from the lightest shade to the darker shade.
        d.put("SectionHeader.gradientBegin", res(p.lightest()));
        d.put("SectionHeader.gradientEnd", res(p.darker()));
    }

    protected void installTabbedPaneDefaults(UIDefaults d, Pallet p) {
        // Unselected tabs get the darker shade, while the selected tab and the content area share
        // the background, so the selected tab blends into its content.
        putPrefixed(d, "TabbedPane", new Object[] {
            ".foreground", res(p.foreground()),
            ".background", res(p.darker()),
            ".selected", res(p.background()),
            ".contentAreaColor", res(p.background()) });
    }

    protected void installToolBarButtonDefaults(UIDefaults d, Pallet p) {
        // Both toolbar button prefixes take the same four shades.
        for (String prefix : new String[] {"ToolBarButton", "SmallToolBarButton"}) {
            putPrefixed(d, prefix, new Object[] {
                ".lightest", res(p.lightest()),
                ".lighter", res(p.lighter()),
                ".darker", res(p.darker()),
                ".darkest", res(p.darkest()) });
        }
        // ChartMenu copies the ToolBarButton values the loop just wrote, so these two lines must
        // stay after the loop.
        d.put("ChartMenu.gradientBegin", d.get("ToolBarButton.lighter"));
        d.put("ChartMenu.gradientEnd", d.get("ToolBarButton.darker"));
    }

    protected void installToolTipDefaults(UIDefaults d, Pallet p) {
        // The border pads the text by 2 pixels on every side inside an outline-coloured line.
        putPrefixed(d, "ToolTip", new Object[] {
            ".background", res(p.inverseContrast()),
            ".foreground", res(p.foreground()),
            ".border", BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(p.outline()), BorderFactory.createEmptyBorder(2, 2, 2, 2)) });
    }

    protected void installTitleDefaults(UIDefaults d, Pallet p, String plafName) {
        // plafName is the key prefix; installDefaults passes "RootPane". Active titles use the
        // selection colours, an unselected title takes inactiveForeground, and titleStyle gets the
        // fixed string "classic".
        putPrefixed(d, plafName, new Object[] {
            ".titleBackground", res(p.selectionBackground()),
            ".titleForeground", res(p.selectionForeground()),
            ".unselectedTitleForeground", res(p.inactiveForeground()),
            ".titleStyle", "classic" });
    }

    /** Keys of the login window and the modern components, derived from the secondary pallet. */
    protected void installModernDefaults(UIDefaults d) {
        // Colours in this method go in as given, without the ColorUIResource wrap that res applies
        // elsewhere.
        Pallet s = secondaryPallet();
        // A fixed BasePallet constant, the same under every theme, fills the three keys that use
        // it.
        Color paper = BasePallet.RED;
        // Four keys share the accent colour. Among them is Modern.textPrimaryBlue.foreground,
        // which updateTextPaneStyle and setHighlighted read as the link colour.
        d.put("ModernSystemblue", s.accent());
        d.put("ModernLink.foreground", s.accent());
        d.put("Modern.textPrimaryBlue.foreground", s.accent());
        d.put("LoginButtonlive.background", s.accent());
        d.put("LoginButtonpaper.background", paper);
        d.put("ModernLoginTradingMode.foreground", paper);
        d.put("SimulatedTradingBanner.background", paper);
        d.put("LoginMoreOptionPanelPaper.background", s.background());
        d.put("LoginMoreOptionPanel.background", s.background());
        d.put("ModernTextFieldWaterMark.foreground", s.disabledForeground());
        d.put("ModernTextField.foreground", s.editForeground());
        d.put("ModernTextFieldCursor.foreground", s.editForeground());
        d.put("LoginInput.background", s.editBackground());
        d.put("LoginInput.borderColor", s.outline());
        d.put("LoginInputhintText.foreground", s.disabledForeground());
        d.put("ModernsmallButton.background", s.darker());
        // Copies the Button.background already in the table. installButtonDefaults ran earlier, so
        // unless a subclass changed that key, this is the secondary background wrapped as
        // ColorUIResource.
        d.put("ModernButtonDefault.background", d.getColor("Button.background"));
        d.put("ModernsecondaryButton.background", s.lighter());
        d.put("ModernButtonfocus.highlight", s.focus());
        d.put("ModernButtonoutside.border", s.outline());
        d.put("ModernlanguageButton.border", s.outline());
        d.put("ModernLoginLanguageButton.border", s.outline());
        d.put("ModernlanguageHoverOver.border", s.focus());
        d.put("ModernToggleButtonhoverOver.background", s.lighter());
        d.put("LoginToggleButton.background", s.darkest());
        d.put("LoginToggleButtonunselected.foreground", s.disabledForeground());
        d.put("LoginToggleButtonselected.foreground", s.selectionForeground());
        d.put("ModernprimaryText.foreground", s.foreground());
        d.put("ModernsecondaryText.foreground", s.foreground());
        d.put("ModerngrayText.foreground03", s.disabledForeground());
        d.put("ModerngrayText.foreground04", s.disabledForeground());
        d.put("ModernLogin.foreground", s.foreground());
        d.put("login.foreground", s.foreground());
        d.put("LoginLanguageSelection.background", s.editBackground());
        d.put("LoginLanguageSelectionSelected.background", s.selectionBackground());
        d.put("ModernlanguageBottomPanel.foreground", s.disabledForeground());
        d.put("ModernlanguageBottomPanel.border", s.outline());
        d.put("LoginAuthenticationScreen.background", s.background());
        d.put("LoginAuthenticationSMS.foreground", s.foreground());
        d.put("ModernauthenticationSmsCancelButton.background", s.darker());
        d.put("ModernreadOnlyTextArea.foreground", s.disabledForeground());
        // updateTextPaneStyle and setHighlighted read this key back as the plain text colour.
        d.put("ModernLaucherText.foreground", s.foreground());
        d.put("ModernauthenticationSmsHelp.foreground", s.disabledForeground());
        d.put("LoginAuthenticationSMSInstruction.foreground", s.disabledForeground());
        d.put("ModernonScreenKeyboard.background", s.editBackground());
        d.put("ModernDialogDefaultdivider.foreground", s.outline());
        d.put("ModernLogindefaultLive.backgroundimage", KeyboardIcons.LIVE_BACKGROUND_IMAGE);
        d.put("ModernLogindefaultPaper.backgroundimage", KeyboardIcons.PAPER_BACKGROUND_IMAGE);
        d.put("ModernIBLogo", KeyboardIcons.LOGO);
        // Icons are scaled once, at install time, from Dimens.iconSize(). With a size of 16, the
        // caps-lock icon gets 20, the language icon 32 and the two logo icons 48.
        int size = Dimens.iconSize();
        d.put("ModernLoginusernameIcon", KeyboardIcons.USERNAME_ICON.scaled(size));
        d.put("ModernLoginpasswordIcon", KeyboardIcons.PASSWORD_ICON.scaled(size));
        d.put("ModernLoginshowpasswordIcon", KeyboardIcons.SHOW_PASSWORD_ICON.scaled(size));
        d.put("ModernLoginhidepasswordIcon", KeyboardIcons.HIDE_PASSWORD_ICON.scaled(size));
        d.put("ModernlanguageSelectedIcon", KeyboardIcons.LANGUAGE_SELECTED_ICON.scaled(size));
        d.put("ModernMorePanelExpandIcon", KeyboardIcons.MORE_PANEL_EXPAND_ICON.scaled(size));
        d.put("ModernMorePanelCollapseIcon", KeyboardIcons.MORE_PANEL_COLLAPSE_ICON.scaled(size));
        d.put("ModernMorePanelRightExpandIcon", KeyboardIcons.MORE_PANEL_RIGHT_EXPAND_ICON.scaled(size));
        d.put("ModernMorePanelRightCollapseIcon", KeyboardIcons.MORE_PANEL_RIGHT_COLLAPSE_ICON.scaled(size));
        d.put("ModernhelpIcon", KeyboardIcons.HELP_ICON.scaled(size));
        d.put("ModerninfoIcon", KeyboardIcons.INFO_ICON.scaled(size));
        d.put("ModernreadonlyIcon", KeyboardIcons.READ_ONLY_ICON.scaled(size));
        d.put("ModernonScreenKeyboardunselected", KeyboardIcons.KEYBOARD_UNSELECTED_ICON.scaled(size));
        d.put("ModernonScreenKeyboardselected", KeyboardIcons.KEYBOARD_SELECTED_ICON.scaled(size));
        // These two keyboard icons and the key notification icon go in unscaled.
        d.put("ModernKeyboardshift", KeyboardIcons.KEYBOARD_SHIFT_ICON);
        d.put("ModernKeyboardspecialChar", KeyboardIcons.KEYBOARD_SPECIAL_CHAR_ICON);
        d.put("ModernLogincaplock", KeyboardIcons.CAPS_LOCK_ICON.scaled(size + 4));
        d.put("LoginsearchIcon", KeyboardIcons.SEARCH_ICON.scaled(size));
        d.put("LoginlanguageIcon", KeyboardIcons.LANGUAGE_ICON.scaled(size * 2));
        d.put("LoginprologoIcon", KeyboardIcons.PRO_LOGO_ICON.scaled(size * 3));
        d.put("LoginlitelogoIcon", KeyboardIcons.LITE_LOGO_ICON.scaled(size * 3));
        d.put("LoginibkeyNotificationIcon", KeyboardIcons.KEY_NOTIFICATION_ICON);
    }

    private static ColorUIResource res(Color c) {
        // A colour that is already a ColorUIResource is returned as the same instance. null stays
        // null, which putPrefixed turns into a key removal.
        return c == null || c instanceof ColorUIResource ? (ColorUIResource) c : new ColorUIResource(c);
    }

    /**
     * Styles an HTML text pane after the theme: the theme text colour (the link colour when
     * highlighted), the label font where none was set, and link colours in its style sheet.
     */
    public static void updateTextPaneStyle(JEditorPane pane, boolean highlighted) {
        if (pane == null) {
            return;
        }
        // Both colours come from keys that installModernDefaults wrote. Either may be null when
        // the table lacks them, and each step below is skipped on null.
        Color link = UIManager.getColor("Modern.textPrimaryBlue.foreground");
        Color text = highlighted ? link : UIManager.getColor("ModernLaucherText.foreground");
        // When not highlighted, only a null or theme-given foreground is replaced, so a colour set
        // by code stays; highlighting always replaces it. The highlighted colour is wrapped as a
        // UIResource, so the next non-highlighted call still replaces it.
        if (text != null && (pane.getForeground() == null || pane.getForeground() instanceof UIResource || highlighted)) {
            pane.setForeground(highlighted ? res(text) : text);
        }
        Font font = UIManager.getFont("Label.font");
        // The label font is applied only when the pane has no font or a theme-given one.
        if (font != null && (pane.getFont() == null || pane.getFont() instanceof UIResource)) {
            pane.setFont(font);
        }
        // This property makes the HTML renderer take the pane's own font and foreground as its
        // defaults.
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        Document doc = pane.getDocument();
        if (doc instanceof HTMLDocument && link != null) {
            StyleSheet styles = new StyleSheet();
            // The mask keeps only the RGB bits and %06x pads them to six hex digits: a colour with
            // RGB 0x0066CC gives the rule "a { color: #0066cc; }". Each call links one more sheet
            // into the document's style sheet, and the newest one takes precedence.
            styles.addRule(String.format("a { color: #%06x; }", link.getRGB() & 0xFFFFFF));
            ((HTMLDocument) doc).getStyleSheet().addStyleSheet(styles);
        }
    }

    /** Shows a component in the link colour when highlighted, else in the theme text colour. */
    public static void setHighlighted(JComponent c, boolean highlighted) {
        // Editor panes also need the link rule and the font, so they take the full path. Other
        // components only get a foreground.
        if (c instanceof JEditorPane) {
            updateTextPaneStyle((JEditorPane) c, highlighted);
            return;
        }
        Color color = UIManager.getColor(highlighted ? "Modern.textPrimaryBlue.foreground" : "ModernLaucherText.foreground");
        // Unlike updateTextPaneStyle, the colour is set whether or not the current foreground came
        // from the theme. A missing key leaves the component unchanged.
        if (color != null) {
            c.setForeground(color);
        }
    }
}
