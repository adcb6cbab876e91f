package app.config;

/**
 *  A pair of two integers.
 *
 *
 */
final class IntPair {
  /**
   * the first value.
   */
  public int first;
  /**
   * the second value.
   */
  public int second;
}
