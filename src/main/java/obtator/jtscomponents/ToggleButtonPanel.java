package obtator.jtscomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import obtator.jclient.BaseLoginWindow;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentHelper;

/**
 * A non-opaque panel hosting two toggle buttons arranged side by side,
 * only one of which can be selected at a time.
 */
public class ToggleButtonPanel extends JPanel
{

    /** Key for the selected background color. */
    public static final String SELECTED_BG_COLOR_KEY = "selectedBGColor";

    /** Key for the text-only option. */
    public static final String TEXT_ONLY_KEY = "textOnly";

    // INSTANCE VARIABLES
    /** The first toggle button. */
    private ToolbarToggleButton firstButton;

    /** The second toggle button. */
    private ToolbarToggleButton secondButton;

    /** Ensures only one toggle button can be selected at a time. */
    private ButtonGroup buttonGroup;

    /** Bottom padding placed inside the underline of the selected button. */
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(0, 0, 5, 0);

    /** Compound border combining an empty border with the empty-border padding. */
    private static final CompoundBorder COMPOUND_BORDER =
            BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(), EMPTY_BORDER);



    /**
     * Returns the first toggle button.
     *
     * @return the first {@link JToggleButton}
     */
    public JToggleButton getFirstButton() {
        return firstButton;
    }



    /**
     * Returns the second toggle button.
     *
     * @return the second {@link JToggleButton}
     */
    public JToggleButton getSecondButton() {
        return secondButton;
    }



    /**
     * Returns the background color for a selected (pressed) button.
     *
     * @return the selected background color from UIManager
     */
    protected Color getSelectedBackground() {
        return UIManager.getColor("LoginToggleButton.background");
    }



    /**
     * Returns the background color for an unselected (idle) button.
     *
     * @return a fully transparent color
     */
    protected Color getUnselectedBackground() {
        // Alpha 0 lets the parent show through the unselected button.
        return new Color(0, 0, 0, 0);
    }



    /**
     * Returns the border gap.
     *
     * @return 0 by default
     */
    protected int getBorderGap() {
        return 0;
    }



    /**
     * Returns the foreground color for an unselected (idle) button.
     *
     * @return the unselected foreground color from UIManager
     */
    protected Color getUnselectedForeground() {
        return UIManager.getColor("LoginToggleButtonunselected.foreground");
    }



    /**
     * Returns the foreground color for a selected (pressed) button.
     *
     * @return the selected foreground color from UIManager
     */
    protected Color getSelectedForeground() {
        // In label mode the underline marks the selection, so the selected text uses the plain
        // label colour.
        return showsLabels() ? UIManager.getColor("Label.foreground")
                : UIManager.getColor("LoginToggleButtonselected.foreground");
    }



    /**
     * Determines whether the buttons are wrapped in padded panels and
     * the selected one is underlined.
     *
     * @return {@code false} by default
     */
    protected boolean showsLabels() {
        return false;
    }


    /////////////////
    // CONSTRUCTOR //
    /////////////////

    /**
     * Constructs a ToggleButtonPanel with two buttons showing the given labels.
     *
     * @param firstText  the label text for the first button
     * @param secondText the label text for the second button
     */
    public ToggleButtonPanel( String firstText, String secondText)
    {
        // buildLayout must run after both buttons exist, since it adds them to the layout and the
        // group. It runs from the constructor, so an override of showsLabels cannot rely on
        // subclass fields, which are not yet set.
        firstButton = new ToolbarToggleButton( this, firstText, 4);
        secondButton = new ToolbarToggleButton( this, secondText, 2);
        buildLayout();
    } // ==> end: constructor



    /**
     * Constructs a ToggleButtonPanel whose first button shows the default
     * text and whose second button shows the given label.
     *
     * @param secondText the label text for the second button
     */
    public ToggleButtonPanel( String secondText)
    {
        firstButton = new ToolbarToggleButton( this, StringUtils.DEFAULT_TEXT);
        secondButton = new ToolbarToggleButton( this, secondText);
        buildLayout();
    } // ==> end: constructor


    //////////////////
    // PUBLIC APIs  //
    //////////////////

    /**
     * Returns the text of the currently selected button.
     *
     * @return the first button's text if it is selected, else the second button's text
     */
    public String getSelectedText() {
        // If the first button is not selected, the second button's text is returned. That includes
        // the case where nothing is selected yet.
        return firstButton.isSelected() ? firstButton.getText() : secondButton.getText();
    }



    /**
     * Returns {@code true} if the second button is currently selected.
     *
     * @return {@code true} if the second button is selected
     */
    public boolean isSecondSelected() {
        return secondButton.isSelected();
    }



    /**
     * Selects the button whose label matches the given text.
     *
     * @param text the label text of the button to select
     */
    public void selectByText( String text) {
        // Any text that does not match the first label selects the second button.
        if (StringUtils.isEqual(text, firstButton.getText())) {
            // Selecting through the group fires no ActionEvent, so listeners from
            // addSelectionListener do not run. Styles are therefore applied here directly.
            buttonGroup.setSelected(firstButton.getModel(), true);
            updateStyles( false);
        } else {
            buttonGroup.setSelected(secondButton.getModel(), true);
            updateStyles( true);
        }
    }



    @Override
    public void setFont( Font font) {
        super.setFont( font);
        // JPanel's constructor sets the font before the buttons are assigned, so the buttons may
        // still be null here.
        if ( null == firstButton || null == secondButton)
            return;
        firstButton.setFont( font);
        secondButton.setFont( font);
    }



    /** Updates button styles based on which button is selected. */
    public void updateStyles( boolean isSecondSelected)
    {

        // Each branch sets colours and borders on both buttons, so one call fully restyles the
        // panel.
        if (isSecondSelected) {
            secondButton.setBackground( getSelectedBackground());
            secondButton.setForeground( getSelectedForeground());
            firstButton.setForeground( getUnselectedForeground());
            firstButton.setBackground( getUnselectedBackground());
            if (showsLabels()) {
                Color matteColor = UIManager.getColor( "LoginButtonpaper.background");
                secondButton.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, 0, 1, 0, matteColor), EMPTY_BORDER));
                // The unselected button gets the same 5 px bottom padding with no line. The
                // selected one has 1 px of line plus 5 px of padding.
                firstButton.setBorder( COMPOUND_BORDER);
            }
            return;
        }

        firstButton.setBackground( getSelectedBackground());
        firstButton.setForeground( getSelectedForeground());
        secondButton.setForeground( getUnselectedForeground());
        secondButton.setBackground( getUnselectedBackground());

        if (showsLabels()) {
            // The underline colour differs from the one used when the second button is selected.
            Color matteColor = UIManager.getColor( "LoginButtonlive.background");
            firstButton.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder( 0, 0, 1, 0, matteColor), EMPTY_BORDER));
            secondButton.setBorder( COMPOUND_BORDER);
        }
    } // ==> end: public method



    /** Called when the selected button changes. Re-applies styles. */
    public void onSelectedChange() {
        updateStyles( isSecondSelected());
    }



    /**
     * Sets the labels for both buttons.
     *
     * @param firstText  label for the first button
     * @param secondText label for the second button
     */
    public void setLabels( String firstText, String secondText) {
        firstButton.setText( firstText);
        secondButton.setText( secondText);
    }



    /**
     * Constructs the internal one-row grid layout.
     * <p>
     * If {@link #showsLabels()} is {@code true}, each button is
     * wrapped in a padded panel and followed by a spacer component.
     * Otherwise the buttons are added directly.
     * The panel is configured as non-opaque and the buttons are
     * registered in a {@link ButtonGroup} for mutual exclusion.
     * </p>
     */
    private void buildLayout() {
        // One row with any number of columns, each cell of equal width.
        setLayout(new GridLayout(1, 0));

        if (showsLabels()) {
            // In label mode both buttons share one left-aligned panel, so the grid has a single
            // cell and the buttons keep their preferred widths.
            JPanel firstPanel = new JPanel( new FlowLayout(FlowLayout.LEFT, 0, 0));
            firstPanel.setOpaque( false);
            firstPanel.add(wrapWithPadding(firstButton));
            firstPanel.add(ComponentHelper.createSmallSpacer());
            firstPanel.add(wrapWithPadding(secondButton));
            firstPanel.add(ComponentHelper.createSmallSpacer());
            add(firstPanel);
        } else {
            add( firstButton);
            add( secondButton);
        }

        setOpaque( false);
        // A new group starts with no selection, so neither button is selected until a click or
        // selectByText.
        buttonGroup = new ButtonGroup();
        buttonGroup.add( firstButton);
        buttonGroup.add( secondButton);
    }


    public void addSelectionListener(Runnable listener) {
        // Runs on every click of either button, including the one already selected, but not on
        // selectByText.
        firstButton.addActionListener(e -> listener.run());
        secondButton.addActionListener(e -> listener.run());
    }



    private JPanel wrapWithPadding(Component comp) {
        // A vertical gap of 5 gives 5 px above and below the button. The 10 px right border
        // separates it from the following spacer.
        JPanel wrapper = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        wrapper.add(comp);
        wrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        wrapper.setOpaque(false);
        return wrapper;
    }


    /** Refreshes both buttons and re-applies styles when underlining is used. */
    public void dispose() {
        BaseLoginWindow.getInstance().refreshComponent(firstButton);
        BaseLoginWindow.getInstance().refreshComponent(secondButton);
        firstButton.applyColors();
        secondButton.applyColors();
        // Outside label mode, colours are not re-applied here.
        if ( showsLabels())
            onSelectedChange();
    }
} // ==> end: public class ToggleButtonPanel
