package obtator.jconnection;

/**
 * The user's answer to the competing-session prompt.
 */
interface DecisionListener extends LoginDialogListener {
}
