/*
 * Converts between doubles and locale-formatted text, clamping parsed values into a fixed range.
 * Formatting swaps the '.' of Double.toString for the locale's decimal separator; parsing swaps it
 * back, reads the text as a BigDecimal and clamps it to the bounds before narrowing to a Double.
 */
package app.table.editor;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final
class BoundedDoubleFormat implements app.config.ValueConverter {
  /**
   * Exact decimal forms of minus and plus Double.MAX_VALUE, together covering every finite double.
   */
  static final BigDecimal negativeMax = new BigDecimal(-1.7976931348623157E308D);
  static final BigDecimal maxDouble = new BigDecimal(Double.MAX_VALUE);
  private final BigDecimal lowerBound;
  private final BigDecimal upperBound;
  private final char decimalSeparator;
  static Class doubleClass;

  BoundedDoubleFormat(Locale locale, double lower, double upper) {
    this(locale, new BigDecimal(lower), new BigDecimal(upper));
  }

  BoundedDoubleFormat(Locale locale, BigDecimal lowerBound, BigDecimal upperBound) {
    // Without a locale the default locale gives the separator.
    this.decimalSeparator = (new DecimalFormatSymbols(locale != null ? locale : Locale.getDefault())).getDecimalSeparator();
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  public String format(Double value) {
    return this.toText(value, doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass);
  }

  public String toText(Object value, Class type) {
    // Only '.' is swapped, so under a comma locale 1.0E10 becomes 1,0E10.
    return value != null ? value.toString().replace('.', this.decimalSeparator) : null;
  }

  public Double parse(String text) {
    return (Double)this.parseValue(text, doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass);
  }

  public Object parseValue(String text, Class type) {
    if (text != null && text.length() != 0) {
      // Example with a comma locale and bounds 0 to 10: "12,5" is read as 12.5, exceeds the upper
      // bound and comes back as 10.0. Text that isn't a number throws NumberFormatException.
      BigDecimal parsed = new BigDecimal(text.replace(this.decimalSeparator, '.'));
      if (parsed.compareTo(this.upperBound) > 0) {
        parsed = this.upperBound;
      }

      if (parsed.compareTo(this.lowerBound) < 0) {
        parsed = this.lowerBound;
      }

      return new Double(parsed.doubleValue());
    } else {
      return null;
    }
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
