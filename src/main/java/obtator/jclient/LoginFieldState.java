/*
 * Read and write access to one login field's text, enabled and visible state.
 */
package obtator.jclient;

public interface LoginFieldState {
    boolean isFieldEnabled();

    boolean isFieldVisible();

    String getFieldText();

    void setFieldText(String text);
}
