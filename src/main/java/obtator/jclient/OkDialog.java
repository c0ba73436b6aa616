/*
 * Has one method, onOk, which is run when the dialog is confirmed.
 */
package obtator.jclient;

/**
 * A dialog that can be confirmed, as by its OK button.
 */
interface OkDialog {

    void onOk();
}
