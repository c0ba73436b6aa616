package obtator.feature.configure.language;

import feature.configure.language.SupportedLocale;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.RootPaneContainer;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

import jutils.ArString;

import obtator.Dimens;
import obtator.jtscomponents.MnemonicPanel;
import obtator.jtscomponents.ManagedDialog;
import obtator.jtscomponents.plaf.StyledText;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jtscomponents.plaf.modern.ModernFontSizeSelection;
import obtator.jutils.ProgramUtils;
import obtator.jutils.StringUtils;
import obtator.ji18n.LocaleUtils;
import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.tag.MessageTags;
import obtator.trader.order.entry.RadioColumnPanel;

/**
 * Implements a dialog that allows the user to select the language that they want
 */
public class LanguageSelectionDialog extends ManagedDialog {

    public static final String WB_DISCLAIMER_KEY = "WB_Disclaimer";
    public static final String THIRD_PARTY_DISCLAIMER_KEY = "Third_Party_Disclaimer";

    // The threshold for when setDisclaimerText() will shrink the font to
    // the extra small size.
    private static final int SMALL_FONT_THRESHOLD = 14;

    /**
     * Starts as the caller's locale and follows the radio selection. showDialog returns it, and
     * Cancel sets it to null.
     */
    Locale selectedLocale;

    private final ButtonGroup languageButtons = new ButtonGroup();
	private final JTextArea wbDisclaimerArea = new JTextArea();
    private final JTextArea thirdPartyDisclaimerArea = new JTextArea();
	private final StyledText ibBorder = ComponentFactory.createStyledText("");
    private final StyledText thirdPartyBorder = ComponentFactory.createStyledText("");
	
    /**
     * supportedLocales, localeButtons and localePanels are parallel arrays. Index i refers to the
     * same locale in all three.
     */
    private SupportedLocale[] supportedLocales;
    private JRadioButton[] localeButtons;
    private JPanel[] localePanels;

    private JPanel firstColumn;
    private JPanel secondColumn;
    private boolean hideThirdPartyColumn = true;

    private final TwsButtonAction okAction = new OkAction(this, MessageTags.OK);
    private final TwsButtonAction cancelAction = new CancelAction(this, MessageTags.CANCEL);

    private final JButton okButton = okAction.createDefaultButton();
    private final JButton cancelButton = cancelAction.createDefaultButton();
	
    /**
     * Construct the dialog.
     * @param parent
     * @param locale
     */
    public LanguageSelectionDialog(JFrame parent, Locale locale) {
        super(parent, true);
        selectedLocale = locale;
        if (StringUtils.getToken() == null) { 
        	LocaleManager.setToken("HNMTvb");
        }
    }
    
    
    public LanguageSelectionDialog(JDialog parent, Locale locale) {
        super(parent, true);
        selectedLocale = locale;
        if (LocaleManager.getToken() == null) {
        	StringUtils.setTokens(new String[3]);
        }
    }

    /**
     * Translate the key according to the selected locale
     */
    private String translate(String str) {
    	return Translations.translate(selectedLocale, str);
    }
    

    /**
     * Top-level function that starts the display of the dialog.
     */
    public Locale showDialog() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout( new BoxLayout( getContentPane(), BoxLayout.PAGE_AXIS));

        Dimens.applyInsets(getContentPane());
        // Must run before refreshTexts and selectCurrentLocaleButton, which read the arrays and
        // columns built here.
        layoutContent();
        refreshTexts();
        selectCurrentLocaleButton();
        ComponentHelper.installEscapeAction( (RootPaneContainer)this);
        ProgramUtils.centerWindow(this);
        setVisible(true);
		
        return selectedLocale;
    }
	
    
    /**
     * Automatically select the radio button corresponding to the user's current locale.
     */
    private void selectCurrentLocaleButton() {
    	
        Locale l = selectedLocale;
        // With no starting locale, nothing is preselected.
        if (l == null) return;

        boolean bFound = false;
        // First look for an exact match such as "en_US". If there is none, the loop below accepts
        // a name equal to the language alone. If neither matches, no button is selected.
        String localeInfo = l.getLanguage() + "_" + l.getCountry();
        for (int i = 0; i < supportedLocales.length && !bFound; i++){
	        if (localeInfo.equals(supportedLocales[i].getName())){
	        	bFound = true;
	        	localeButtons[i].setSelected(true);
	        	return;
	        }
        }
        
        // fall back: first entry matching the language alone
        for (int i = 0; i < supportedLocales.length && !bFound; i++){
	        if (selectedLocale.getLanguage().equals(supportedLocales[i].getName())){
	        	bFound = true;
	        	localeButtons[i].setSelected(true);
	        	return;
	        }
        }
    }

    
    /**
     * Create and layout the panel components.
     */
    private void layoutContent() {
    	
        getContentPane().removeAll();
        getContentPane().add( ComponentHelper.createDefaultGap());
        getContentPane().add( createLocalePanel());
        getContentPane().add( ComponentFactory.createPlaceholder());
        getContentPane().add( createButtonPanel());
        getContentPane().add( ComponentHelper.createDefaultGap());
    }


	/**
	 * Create the button panel and add the buttons.
	 * This method sets the Cancel button as the default button.
	 */
	private JPanel createButtonPanel() {

		MnemonicPanel bottomPanel = new MnemonicPanel();
		bottomPanel.setLayout( new BoxLayout( bottomPanel, BoxLayout.LINE_AXIS));

		bottomPanel.add( Box.createHorizontalGlue());
		bottomPanel.add( okButton);
		bottomPanel.add( ComponentHelper.createDefaultGap());
		bottomPanel.add( cancelButton);
		bottomPanel.add( Box.createHorizontalGlue());

		bottomPanel.refreshMnemonics();
        // Enter triggers Cancel, so the Enter key alone never confirms a language.
        getRootPane().setDefaultButton(cancelButton);
		return bottomPanel;
	}

	
	/**
	 * Create individual panels for each country (flags)
	 * and for each language (radio-button + label).
	 * Add all country panels under a group panel for the language.
	 */
	private JPanel createLocalePanel() {
		
        JPanel middlePanel;
        // The arrays are rebuilt from the current supported list each time the layout is built.
        supportedLocales = LocaleManager.getSupportedLocales();
        
        localeButtons = new JRadioButton[supportedLocales.length];
        localePanels = new JPanel[supportedLocales.length];

        for (int i = 0; i < supportedLocales.length; i++){
            localeButtons[i] = new JRadioButton();
            // All buttons share one group, so at most one locale is selected across both columns.
            languageButtons.add( localeButtons[i]);
            
            Locale locale = LocaleUtils.parseLocale(supportedLocales[i].getName());

            if (LocaleUtils.isCjkLocale(locale)) {
                // Set the appropriate font for CJK text
                Font f = localeButtons[i].getFont();
                // The button font is changed only for CJK locales. The size is kept and the family
                // comes from LocaleUtils.
                localeButtons[i].setFont(new Font(LocaleUtils.fontFamilyFor(locale), Font.PLAIN, f.getSize()));
            }
            
            localeButtons[i].addActionListener(new LocaleChangeListener(this));
        }
		
		JPanel panel1 = new JPanel(new BorderLayout());
        panel1.setBorder(ibBorder);
        panel1.add( createRadioColumn(true), BorderLayout.WEST);
        panel1.add( createDisclaimerPane(wbDisclaimerArea), BorderLayout.EAST);
		
        JPanel panel2 = new JPanel(new BorderLayout());
        panel2.setBorder(thirdPartyBorder);
        // Both columns are built before hideThirdPartyColumn is read below, so the flag reflects
        // the rows added to the second column.
        panel2.add( createRadioColumn(false), BorderLayout.WEST);
        panel2.add( createDisclaimerPane(thirdPartyDisclaimerArea), BorderLayout.EAST);

        middlePanel = new JPanel();
        middlePanel.setLayout( new BoxLayout( middlePanel, BoxLayout.PAGE_AXIS));
        middlePanel.add( panel1);
        if (!hideThirdPartyColumn) {
            middlePanel.add( panel2);
        }

        return middlePanel;
    }

	
	/**
	 * Compute the ideal width for the layout and
	 * apply it to all frames.
	 */
	private void equalizePanelWidths() {
		// Ensure that the panels are both the same common width so they split the
		// top area evenly.
		Dimension d1 = firstColumn.getPreferredSize();
		Dimension d2 = secondColumn.getPreferredSize();
		// For example, column widths 180 and 220 both become 220. Each keeps its own height.
		int nWidth = Math.max(d1.width, d2.width);
		firstColumn.setPreferredSize(new Dimension(nWidth, d1.height));
		secondColumn.setPreferredSize(new Dimension(nWidth, d2.height));
		
		//now get the max width of all panels
		int maxWidth = 0;
		// Every localePanels entry is set, because each locale lands in exactly one column and
		// createIconPanel fills its slot.
		for (JPanel panel : localePanels) {
			maxWidth = Math.max(maxWidth, panel.getPreferredSize().width);
		}
		// set this width to all panels
		for (JPanel panel : localePanels) {
			Dimension newDim = new Dimension(
					maxWidth, panel.getPreferredSize().height);
			panel.setPreferredSize(newDim);
		}
	}

	
    /**
     * Create the radio button panel
     * @param bIbToo specifies whether the column should include
     *   the languages translated by IB.
     * @return the newly created radio column
     */
	private JPanel createRadioColumn( boolean bIbToo) {
        
		RadioColumnPanel radioPanel = new RadioColumnPanel();
        
        for (int i = 0; i < supportedLocales.length; i++) {
               
            // The verified flag decides the column: verified locales go in the first column and
            // the rest in the second.
            if (supportedLocales[i].getVerified() != bIbToo) {
                continue;
            }
            
            radioPanel.addRow( createIconPanel(i), localeButtons[i]);
            
            if (!bIbToo) { 
                hideThirdPartyColumn = false;
            }
        }
		
        // These references are kept for equalizePanelWidths.
        if (bIbToo) {
            firstColumn = radioPanel;
        } else {
            secondColumn = radioPanel;
        }
		
        JPanel wrapper = ComponentHelper.createBorderPanel( radioPanel, BorderLayout.NORTH);
        wrapper.setBorder( BorderFactory.createEmptyBorder(0, 5, 0, 5));
        
        return wrapper;
    }

	
    /**
     * Show one or several country icons for one language.
     */
    private JPanel createIconPanel(int i) {

        JPanel wrapper = new JPanel();
        SupportedLocale sl = supportedLocales[i];

        if ( sl.getCountries() != null) {
            final ArString countryNames = sl.getCountries();
            if ( countryNames.size() > 0) {
                // GridLayout(1, 0) gives a single row with one column per flag.
                wrapper.setLayout( new GridLayout(1, 0));
            }
            for (Object cname : countryNames) {
                ImageIcon icon = LocaleManager.getCountryFlag((String) cname);
                // Countries with no flag icon are skipped. A locale with no countries gets an
                // empty panel that is still recorded.
                if ( icon != null) {
                    wrapper.add( new JLabel( icon));
                }
            }
        }
        localePanels[i] = wrapper;
        return ComponentHelper.createBorderPanel(wrapper, BorderLayout.EAST);
    }

	
	private static JComponent createDisclaimerPane(JTextArea area) {
	    return createDisclaimerPane(area, false);
	}
	public static JComponent createDisclaimerPane(JTextArea area, boolean isSimple) {
        area.setEditable( false);
        // In simple mode this foreground is overridden by the UIManager colour below.
        area.setForeground(ThemeManager.currentSecondaryPallet().foreground());

        // Setting the wrap style word makes it so the words will wrap when line
        // wrapping is enabled.  If you have one word that is too long to fit you
        // will not notice until you enable line wrapping and it will be clipped.
        area.setWrapStyleWord(true);
        area.setLineWrap(true);

        JScrollPane sp = new JScrollPane( area);
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setBorder(null);
        
        if (isSimple) {
        	// Simple mode takes its colours from UIManager keys and adds a top rule plus padding.
        	// Otherwise the area has no border.
        	area.setBackground(UIManager.getColor("LoginLanguageSelection.background"));
        	area.setForeground(UIManager.getColor("ModernlanguageBottomPanel.foreground"));
            sp.setBackground(UIManager.getColor("LoginLanguageSelection.background"));
            area.setBorder(BorderFactory.createCompoundBorder(
                     BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("ModernlanguageBottomPanel.border")),
                     BorderFactory.createEmptyBorder(10, 10, 5, 10)));
        } else {
            area.setBorder(null);
        }
        
        return sp;
    }
	
	private static void setDisclaimerText(JTextArea area, String text) {
	    // The non-simple path never reads the locale, so passing null is fine here.
	    setDisclaimerText(area, text, false, area.getFont(), null);
	}
	/**
	 * Set the disclaimer translation in the corresponding
	 * text area and adjust the preferred size to a portion
	 * of the length of the translated text.
	 */
	public static void setDisclaimerText(JTextArea area, String text, boolean isSimple, Font origFont, Locale currentLocale) {
		
	    int height = 0;

	    if (isSimple) {
            int fontSize = origFont.getSize();
            Font font = new Font(origFont.getName(), origFont.getStyle(), fontSize);
            // Fonts smaller than SMALL_FONT_THRESHOLD (14) scale from BASE_FONT. Those of 14 or
            // more scale from EXTRA_SMALL.
            int base = fontSize < SMALL_FONT_THRESHOLD ? ModernFontSizeSelection.BASE_FONT : ModernFontSizeSelection.EXTRA_SMALL;
            area.setFont(ModernFontSizeSelection.getScaledFont(font, base));
	    }
	        
        
	    area.setText(text);
	    // For example, a 12-point font gives 300.
	    height = 25 * area.getFont().getSize();
        

        // make the dialog high enough to display the text with (roughly)
        // the same length in both columns
        int nDivider = text.length()/3;

        // CJK text gets a larger height in the simple layout.
        if (isSimple) {
            int dividedHeight;
            
            if (LocaleUtils.isCjkLocale(currentLocale)) {
                // In the simple layout, CJK text uses its full length and other text uses half. A
                // 600-character text gives 600 or 300.
                dividedHeight = text.length();
            } else {
                dividedHeight = text.length()/2;
            }
            
            nDivider = dividedHeight;
        }
        
        // The first dimension is 25 times the font size. The second comes from the text length:
        // 600 characters give 200 in the default layout.
        area.setPreferredSize(new Dimension(height, nDivider));
	}
	

	/**
	 * Set all texts in the dialog appropriate to the selected locale
	 */
	final void refreshTexts() {
	    
	    setTitle(translate("Select_Language"));
	    
		for (int i = 0; i < supportedLocales.length; i++) {
	        String name = supportedLocales[i].getName();
	        // Each button label is the locale name translated into the currently selected
	        // language.
	        localeButtons[i].setText( translate(name));
		}
		
        ibBorder.setTitle(translate("IB_Translations"));
        thirdPartyBorder.setTitle(translate("Third_Party_Translations"));
		
        setDisclaimerText( wbDisclaimerArea, translate( getDisclaimerKey()));
        setDisclaimerText(thirdPartyDisclaimerArea, translate( THIRD_PARTY_DISCLAIMER_KEY));

        okButton.setText(translate(okAction.getTag().getKey()));
        cancelButton.setText(translate(cancelAction.getTag().getKey()));
		
		// Widths are equalized before pack so that pack lays out with the new preferred sizes.
		equalizePanelWidths();
        pack();
        getRootPane().revalidate();
        repaint();

	}
	
	
	/**
	 * Subclasses may override this to show a different disclaimer.
	 */
	protected String getDisclaimerKey() {
	    return WB_DISCLAIMER_KEY;
	}

	
	/**
	 * Confirm the translation of the selected language.
	 * @return the locale that was chosen
	 */
	final Locale getChosenLocale() {
		SupportedLocale spokenLang = getSelectedSupportedLocale();
		if (spokenLang == null){
			// With no button selected, the current locale is kept and no translation is confirmed.
			return selectedLocale; 
		} else {
			// Reports the chosen name and its verified flag to LocaleManager before the locale is
			// returned.
			LocaleManager.confirmTranslation(spokenLang.getName(), spokenLang.getVerified());
		}
		
		Locale l = LocaleUtils.parseLocale(spokenLang.getName());
		return l;
	}
	

	final void updateSelectedLocale() {
		
		SupportedLocale sl = getSelectedSupportedLocale();
		// With no button selected, the previous locale stays in effect.
		if ( sl != null){
			selectedLocale = LocaleUtils.parseLocale(sl.getName());
		}
	}


    
	private SupportedLocale getSelectedSupportedLocale() {

        // The shared ButtonGroup allows at most one selected button, so the first match is the
        // only match.
        for (int i = 0; i < localeButtons.length; i++) {
            if ( localeButtons[i].isSelected()) {
                return supportedLocales[i];
            }
        }
        return null;
    }
}
