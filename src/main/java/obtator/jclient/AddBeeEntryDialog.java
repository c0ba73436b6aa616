/*
 * Shows a modal dialog that asks for a username and an ID, checks both, and stores the pair joined
 * as "user@id" in result. The constructor notifies the translator if one exists, sets the title,
 * wires the buttons, lays out the panel, then packs and centres the dialog over its parent. OK
 * with bad input shows a message and keeps the dialog open. Cancel clears result. Because the
 * dialog is modal, a caller that shows it can read result once the show call returns.
 */
package obtator.jclient;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import obtator.ji18n.Messages;
import obtator.jutils.StringUtils;

/**
* Add new BEE user/ID entry dialog
*/
final class AddBeeEntryDialog extends JDialog {

    private final JLabel topLineLabel =
            new JLabel(Messages.getMessage("Add_BEE_Entry_top_line"));
    private final JLabel usernameLabel =
            new JLabel(Messages.getMessage("BEE_Username"));
    private final JLabel idLabel =
            new JLabel(Messages.getMessage("BEE_Id"));
    private final JTextField usernameField = new JTextField(12);
    private final JTextField idField = new JTextField(12);
    private final JButton okButton =
            new JButton(Messages.getMessage("OK"));
    private final JButton cancelButton =
            new JButton(Messages.getMessage("Cancel"));

    /**
     * Starts as null and stays null unless OK is pressed with valid input, then holds e.g.
     * "trader@7"; Cancel sets it back to null, and closing the dialog from its frame leaves it
     * unchanged.
     */
    String result;

    AddBeeEntryDialog(JDialog parent){
        super(parent, "", true); // modal
        // The translator hook runs only when BaseLoginWindow has a translator; otherwise the
        // dialog is built without it.
        if (BaseLoginWindow.getTranslator() != null) {
            BaseLoginWindow.getTranslator().onDialogCreated(this);
        }

        setTitle(Messages.getMessage("Add_BEE_Entry"));
        initComponents();
        // Packing first gives the dialog its final size, so centring over the parent uses real
        // dimensions.
        pack();
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        addActionListeners();

        layoutComponents((JPanel) getContentPane());
    }

    private void addActionListeners() {
        okButton.addActionListener(event -> {

            // Trimming drops surrounding spaces, so "  abc " is stored as "abc", and a field of
            // only spaces counts as empty.
            String user = usernameField.getText().trim();
            String id = idField.getText().trim();
            // On invalid input the handler returns before touching result, so a previous value or
            // null remains and the dialog stays open.
            if (!isValidBeeEntry(user, id)) {
                JOptionPane.showMessageDialog(this,
                        Messages.getMessage("Enter_valid_text_both_BEE_fields"));
                return;
            }
            // The parts are joined with '@'; validation forbids '@' in either part, so the result
            // always holds exactly one '@' splitting user from ID.
            result = user + "@" + id;
            close();
        });

        cancelButton.addActionListener(event -> {
            result = null;
            close();
        });
    }

    /**
     * Returns false when either part is empty by StringUtils.isEmpty or contains '@'; e.g. ("a@b",
     * "1") and ("abc", "") are rejected, ("abc", "1") passes.
     */
    private boolean isValidBeeEntry(String user, String id) {
        if (StringUtils.isEmpty(user) || StringUtils.isEmpty(id)) {
            return false;
        }
        if (user.indexOf("@") > -1 || id.indexOf("@") > -1) {
            return false;
        }
        return true;
    }

    private void layoutComponents(JPanel mainPanel) {
        mainPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        // top line label constraints
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Full weight in x lets the top label's cell take extra width; REMAINDER above makes it
        // fill the whole first row.
        c.weightx = 1.0f;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 10, 15);

        // labels constraints
        GridBagConstraints labelsConstraints = new GridBagConstraints();
        // Label constraints leave gridwidth at its default of one cell, so each label sits left of
        // the field that ends its row.
        labelsConstraints.anchor = GridBagConstraints.WEST;
        labelsConstraints.insets = new Insets(5, 10, 5, 10);

        // text fields constraints
        GridBagConstraints textFieldsConstraints = new GridBagConstraints();
        // REMAINDER ends the row after each text field, so the username and ID rows each hold one
        // label and one field.
        textFieldsConstraints.gridwidth = GridBagConstraints.REMAINDER;
        textFieldsConstraints.weightx = 1.0f;
        textFieldsConstraints.fill = GridBagConstraints.HORIZONTAL;
        textFieldsConstraints.anchor = GridBagConstraints.CENTER;
        textFieldsConstraints.insets = new Insets(5, 10, 5, 15);

        //button panel constraints
        GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
        buttonPanelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        buttonPanelConstraints.weightx = 1.0f;
        buttonPanelConstraints.anchor = GridBagConstraints.EAST;
        buttonPanelConstraints.insets = new Insets(5, 10, 10, 15);

        // add components to the panel
        mainPanel.add(topLineLabel, c);

        mainPanel.add(usernameLabel, labelsConstraints);
        mainPanel.add(usernameField, textFieldsConstraints);

        mainPanel.add(idLabel, labelsConstraints);
        mainPanel.add(idField, textFieldsConstraints);

        // add a filler
        textFieldsConstraints.weighty = 1.0;
        textFieldsConstraints.insets = new Insets(0, 0, 0, 0);
        textFieldsConstraints.fill = GridBagConstraints.BOTH;
        mainPanel.add(new JPanel(), textFieldsConstraints);
        mainPanel.add(createButtonPanel(), buttonPanelConstraints);
    }

    private JPanel createButtonPanel() {
        // Right-aligned flow with 10-pixel gaps keeps OK and Cancel together at the right edge.
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);
        return buttonsPanel;
    }

    /**
     * Hides the dialog and then disposes it.
     */
    private void close() {
        setVisible(false);
        dispose();
    }
}
