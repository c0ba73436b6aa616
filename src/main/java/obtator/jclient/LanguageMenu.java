/*
 * Shows the logo and the name of the current language in a header panel; the language label opens
 * a popup whose entries, one per supported locale, are rebuilt by rebuild. The panel and the popup
 * list use custom layouts created with this menu. layoutContents holds the arithmetic for the
 * header and layoutChildren the arithmetic for the list. Picking a language goes through
 * selectLocale, which saves and applies it, updates the label and calls the window's
 * onLocaleChanged.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import feature.configure.language.SupportedLocale;
import obtator.feature.configure.language.LocaleManager;

/**
 * The header of the login form: the logo and the current language, which opens a popup listing
 * the languages to pick from.
 */
public class LanguageMenu extends JPanel {

    final JPopupMenu popup = new JPopupMenu();
    final JLabel anchor = new JLabel();
    private final JPanel optionList = new JPanel();
    private final BaseLoginWindow window;
    private final JLabel logoLabel;
    private Locale locale;

    public LanguageMenu(Locale locale, BaseLoginWindow window, JLabel logoLabel) {
        // A null locale falls back to the JVM default, so rebuild always has a language to show.
        this.locale = locale == null ? Locale.getDefault() : locale;
        this.window = window;
        this.logoLabel = logoLabel;
        setOpaque(false);
        setLayout(new BorderLayoutAdapter(this));
        optionList.setLayout(new ContainerLayout(this));
        popup.add(optionList);
        anchor.addMouseListener(new PopupShowListener(this));
        rebuild();
    }

    public boolean shouldDisplay() {
        return true;
    }

    public void rebuild() {
        anchor.setText(locale.getDisplayLanguage(locale));
        if (logoLabel != null) {
            add(logoLabel, BorderLayout.WEST);
        }
        add(anchor, BorderLayout.EAST);
        optionList.removeAll();
        int width = 0;
        int height = 0;
        SupportedLocale[] supported = LocaleManager.getSupportedLocales();
        if (supported == null || supported.length == 0) {
            // Without the locales jar only the language in use is offered.
            supported = new SupportedLocale[] {new SupportedLocale(locale.toString(), true, null)};
        }
        for (SupportedLocale supportedLocale : supported) {
            // A name such as pt_BR becomes pt-BR, the form forLanguageTag accepts.
            Locale option = Locale.forLanguageTag(supportedLocale.getName().replace('_', '-'));
            // The flag comes from the first listed country, or else from the tag's own country; an
            // empty country gives no flag.
            String country = supportedLocale.getCountries() == null || supportedLocale.getCountries().isEmpty()
                    ? option.getCountry() : supportedLocale.getCountries().get(0);
            LanguageOption item = new LanguageOption(this, option.getDisplayLanguage(option),
                    country.isEmpty() ? null : LocaleManager.getCountryFlag(country), option);
            // Only the languages are compared, so with German in use both de-DE and de-AT would be
            // marked selected.
            if (option.getLanguage().equals(locale.getLanguage())) {
                item.select();
            }
            optionList.add(item);
            width = Math.max(width, item.getPreferredSize().width);
            height += item.getPreferredSize().height;
        }
        // The list is as wide as its widest entry and as tall as all entries together: entries of
        // 80x20, 100x20 and 90x22 give 100x62.
        optionList.setPreferredSize(new Dimension(width, height));
        revalidate();
    }

    public JComponent getTitleComponent() {
        return anchor;
    }

    /** The logo on the left, the language on the right, both centred vertically. */
    void layoutContents(Container target) {
        Insets insets = target.getInsets();
        int height = target.getHeight() - insets.top - insets.bottom;
        int right = target.getWidth() - insets.right;
        for (Component c : target.getComponents()) {
            Dimension size = c.getPreferredSize();
            // Centres each component in the height inside the insets, so heights of 30 and 20 give
            // y = top + 5; a component taller than that space sits at the top instead of starting
            // above it.
            int y = insets.top + Math.max(0, (height - size.height) / 2);
            if (c == anchor) {
                // The language label is right-aligned: with width 300 and right inset 5, a label
                // 60 wide starts at x 235.
                c.setBounds(right - size.width, y, size.width, size.height);
            } else {
                c.setBounds(insets.left, y, size.width, size.height);
            }
        }
    }

    /** The options one below the other, all as wide as the widest. */
    void layoutChildren(Container container) {
        Insets insets = container.getInsets();
        int width = container.getWidth() - insets.left - insets.right;
        int y = insets.top;
        for (Component c : container.getComponents()) {
            int h = c.getPreferredSize().height;
            // Every entry gets the full inner width, so shorter entries stretch to the width of
            // the widest.
            c.setBounds(insets.left, y, width, h);
            y += h;
        }
    }

    void selectLocale(Locale selected) {
        // Every child of optionList is a LanguageOption, because rebuild adds only those, so the
        // cast holds.
        for (Component c : optionList.getComponents()) {
            ((LanguageOption) c).deselect();
        }
        locale = selected;
        LocaleManager.saveLocale(selected);
        LocaleManager.applyLocale(selected);
        anchor.setText(selected.getDisplayLanguage(selected));
        window.onLocaleChanged();
    }
}
