package obtator.jutils;

/**
 * Mutable holder for two strings, exposed through public fields and getters. The no-argument
 * constructor leaves both null.
 */
public class StringPair {

  public String first;
  public String second;

  public String getFirst() {
    return first;
  }

  public String getSecond() {
    return second;
  }

  public StringPair(String first, String second) {
    super();
    this.first = first;
    this.second = second;
  }

  public StringPair() {
    super();
  }
}
