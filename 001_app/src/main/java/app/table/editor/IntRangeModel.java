/*
 * Converts between Integers and plain decimal text, clamping parsed values to a fixed range.
 * Parsing goes through BigInteger, so text far outside the int range is clamped rather than
 * overflowing. Empty or null text parses to null.
 */
package app.table.editor;

import java.math.BigInteger;

final
class IntRangeModel implements app.config.ValueConverter {
  /**
   * The whole int range as BigIntegers, suitable as bounds for an unrestricted model.
   */
  static final BigInteger intMinValue = new BigInteger(Integer.toString(-2147483648));
  static final BigInteger intMaxValue = new BigInteger(Integer.toString(2147483647));
  private final BigInteger lowerBound;
  private final BigInteger upperBound;
  static Class integerClass;

  IntRangeModel(int lower, int upper) {
    this(toBigInteger(lower), toBigInteger(upper));
  }

  IntRangeModel(BigInteger lowerBound, BigInteger upperBound) {
    super();
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  public String format(Integer value) {
    return this.toText(value, integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass);
  }

  public String toText(Object value, Class type) {
    return value != null ? value.toString() : null;
  }

  public Integer parse(String text) {
    return (Integer)this.parseValue(text, integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass);
  }

  public Object parseValue(String text, Class type) {
    if (text != null && text.length() != 0) {
      // Example with bounds 1 to 100: "250" clamps to 100, "-5" clamps to 1, and "99999999999"
      // clamps to 100 without overflow. Non-numeric text throws NumberFormatException.
      BigInteger parsed = new BigInteger(text);
      if (parsed.compareTo(this.upperBound) > 0) {
        parsed = this.upperBound;
      }

      if (parsed.compareTo(this.lowerBound) < 0) {
        parsed = this.lowerBound;
      }

      // intValue is exact only when the bounds themselves fit in an int, which the int constructor
      // guarantees.
      return new Integer(parsed.intValue());
    } else {
      return null;
    }
  }

  private static BigInteger toBigInteger(int value) {
    return new BigInteger(Integer.toString(value));
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
