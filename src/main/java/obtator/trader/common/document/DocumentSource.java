package obtator.trader.common.document;

import javax.swing.JComponent;

/**
 * Pairs a validated document or a Swing component with its required and enabled flags. The source
 * is stored as Object, so callers must check its type before casting it back.
 */
public class DocumentSource {
    private final boolean required;
    private final Object source;
    private final boolean enabled;

    /**
     * Returns the source object.
     */
    public Object getSource() {
        return source;
    }

    /**
     * Returns whether this component is marked as required.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Returns whether this component is enabled or not.
     */
    public boolean enabled() {
        return enabled;
    }

    /**
     * Creates a new instance of {@code DocumentSource}.
     * @param source the document.
     * @param required if field is required.
     * @param enabled if field is enabled.
     */
    public DocumentSource(ValidatedTextDocument source, boolean required, boolean enabled) {
        this.source = source;
        this.required = required;
        this.enabled = enabled;
    }

    /**
     * Creates a new instance of {@code DocumentSource}.
     * @param source the component.
     * @param required if field is required.
     * @param enabled if field is enabled.
     */
    public DocumentSource(JComponent source, boolean required, boolean enabled) {
        this.source = source;
        this.required = required;
        this.enabled = enabled;
    }
}
