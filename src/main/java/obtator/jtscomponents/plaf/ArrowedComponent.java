package obtator.jtscomponents.plaf;

/**
 * A component that is capable of asking if it has an arrow.
 */
public interface ArrowedComponent extends BaseArrowComponent {

  /**
   * Read on every paint and click test. False suppresses both the arrow and arrow clicks.
   */
  public boolean hasArrow();

}
