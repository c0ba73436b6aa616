/*
 * Mutable bean holding a label and two untyped values. All three stay null until they are set
 * through the setters.
 */
package obtator.jutils;

class ValueHolder {
  private String label;
  private Object first;
  private Object second;

  public String getLabel() {
    return label;
  }

  public Object getFirst() {
    return first;
  }

  public Object getSecond() {
    return second;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setFirst(Object first) {
    this.first = first;
  }

  public void setSecond(Object second) {
    this.second = second;
  }
}
