package obtator.jutils;

/**
 * Class for comparing JRE versions
 */
public class Version
        implements Comparable<Version> {

  /** java9 ver */
  public static final Version JAVA_9 = new Version(9, 0, 0, 0);
  /** java11 ver */
  public static final Version JAVA_11 = new Version(11, 0, 0, 0);
  /** java 14 ver */
  public static final Version JAVA_14 = new Version(14, 0, 0, 0);
  /** java 11 update 13*/
  public static final Version JAVA_11_0_13 = new Version(11, 0, 13, 0);
  /** java 17 ver */
  public static final Version JAVA_17 = new Version(17, 0, 0, 0);

  /**
   * Only the constructors assign these, so hashCode and ordering never change after construction.
   */
  private int major;
  private int minor;
  private int patch;
  private int build;

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  public int getPatch() {
    return patch;
  }

  public int getBuild() {
    return build;
  }

  /**
   * Constructs a version based on input parameters
   *
   * @param major specify the major version
   * @param minor specify the minor version
   * @param patch specify the patch version
   * @param build specify the build version
   */
  public Version(int major, int minor, int patch, int build) {
    super();

    this.major = major;
    this.minor = minor;
    this.patch = patch;
    this.build = build;
  }

  /**
   * Constructs a version based on given version string.
   * Version string expected format is [major].[minor].[patch]_[build]. In general string containing 3 dot separated number groups is accepted as well but no validation is performed :-0. Parts of version string are being converted on best effort basis (NumberFormatExceptions are not thrown, so showing "10.bbb.2" will return 10.0.2 as result.)
   *
   * @param version version in form [major].[minor].[patch]_[build]
   */
  public Version(String version) {
    super();
    // A null string leaves 0.0.0_0, which hasMajor reports as unset.
    if (version == null) return;

    String main = version;
    // Only the text after the first "_" is the build, and any further blocks are ignored. For
    // example, "1.8.0_292" gives build 292.
    String[] blocks = version.split("_");
    try {
      if (blocks != null && blocks.length >= 2) {
        build = parseIntOr(blocks[1], 0);
        main = blocks[0];
      }

      String ver[] = main.split("\\.");
      if (ver != null) {
        int i = 0;
        // Unparsable parts become 0; "17-ea" has no dot, fails as a whole and yields 0.0.0_0.
        major = parseIntOr((ver.length > i ? ver[i++] : null), 0);
        minor = parseIntOr((ver.length > i ? ver[i++] : null), 0);
        patch = parseIntOr((ver.length > i ? ver[i++] : null), 0);
      }

    } catch (NumberFormatException e) {
      throw convertNumberFormatException(e);
    }
  }

  /**
   * Checks, that major part is set
   * @return true if major is more than 0
   */
  public boolean hasMajor() {
    try {
      // This is false for versions built from null or from a string whose first part did not
      // parse.
      return (major > 0);
    } catch (NumberFormatException e) {
      throw convertNumberFormatException(e);
    }
  }

  @Override
  public int hashCode() {
    // Uses the same four parts that compareTo and equals use, so equal versions hash alike.
    final int prime = 31;
    int result = 1;
    result = prime * result + major;
    result = prime * result + minor;
    result = prime * result + patch;
    result = prime * result + build;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    try {
      if (this == obj) return true;

      if (obj == null || getClass() != obj.getClass())
        return false;

      // Two versions are equal exactly when all four parts match; a subclass instance is never
      // equal because of the getClass check.
      Version other = (Version) obj;
      return (compareTo(other) == 0);
    } catch (NumberFormatException e) {
      throw convertNumberFormatException(e);
    }
  }

  /**
   * Compares with another version by major, minor, patch, and build versions
   *
   * @param o version to compare with
   * @return difference of the first differing part, 0 if equal
   */
  @Override
  public int compareTo(Version o) {
    // Returns the raw difference rather than -1, 0 or 1. For example, 17 against 11 gives 6.
    if (getMajor() != o.getMajor()) {
      return getMajor() - o.getMajor();
    }
    if (getMinor() != o.getMinor()) {
      return getMinor() - o.getMinor();
    }
    if (getPatch() != o.getPatch()) {
      return getPatch() - o.getPatch();
    }
    return getBuild() - o.getBuild();
  }

  /**
   * Returns true if version is at least equal specified
   *
   * @param other version to compare
   * @return at least equal or less
   */
  public boolean isAtLeast(Version other) {
    try {
      return (compareTo(other) >= 0);
    } catch (NumberFormatException e) {
      throw convertNumberFormatException(e);
    }
  }

  @Override
  public String toString() {
    // The build is always printed, so "17.0.1" shows as "17.0.1_0", which parses back to an equal
    // Version.
    return Integer.toString(major) + "." + minor + "." + patch + "_" + build;
  }

  /**
   * Surrounding whitespace is trimmed, so " 8 " gives 8; null or non-numeric text gives
   * defaultValue.
   */
  private static int parseIntOr(String str, int defaultValue) {
    if (str != null) {
      try {
        return Integer.parseInt(str.trim());
      } catch (NumberFormatException e) {
        return defaultValue;
      }
    }
    return defaultValue;
  }

  /**
   * Returns current Java version of running jvm
   * @return version
   */
  public static Version current() {
    // "1.8.0_292" parses with major 1, so Java 8 sorts below JAVA_9; "17.0.1" gives 17.0.1_0.
    return new Version(System.getProperty("java.version"));
  }

  private static NumberFormatException convertNumberFormatException(NumberFormatException e) {
    return e;
  }
}
