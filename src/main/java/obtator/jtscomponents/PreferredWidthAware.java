package obtator.jtscomponents;

/**
 * A component returning true is left out when {@link ColumnAlignedLayout}
 * computes the width of its column.
 */
public interface PreferredWidthAware {
   /**
    * Asked on every width computation, so the answer may change between layouts.
    */
   boolean usesPreferredWidth();
}
