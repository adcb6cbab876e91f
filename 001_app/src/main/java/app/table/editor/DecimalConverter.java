package app.table.editor;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import app.config.ValueConverter;

/**
 * Converts doubles within bounds to text of a locale and back; values outside the bounds are
 * refused.
 */
class DecimalConverter implements ValueConverter {
   /** The bounds of an option that gives none. */
   static final BigDecimal DEFAULT_MINIMUM = BigDecimal.valueOf(-Double.MAX_VALUE);
   static final BigDecimal DEFAULT_MAXIMUM = BigDecimal.valueOf(Double.MAX_VALUE);

   private final NumberFormat format;
   private final double min;
   private final double max;

   DecimalConverter(Locale locale, double min, double max) {
      format = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
      format.setGroupingUsed(false);
      format.setMaximumFractionDigits(12);
      this.min = min;
      this.max = max;
   }

   DecimalConverter(Locale locale, BigDecimal min, BigDecimal max) {
      this(locale, min.doubleValue(), max.doubleValue());
   }

   /** The number the text gives; NumberFormatException when it is none or out of the bounds. */
   Number toNumber(String text) {
      try {
         return (Number) parseValue(text, Double.class);
      } catch (IllegalArgumentException e) {
         throw new NumberFormatException(e.getMessage());
      }
   }

   public String toText(Object value, Class type) {
      return value == null ? "" : format.format(((Number) value).doubleValue());
   }

   public Object parseValue(String text, Class type) {
      try {
         double d = format.parse(text.trim()).doubleValue();
         if (d < min || d > max)
            throw new IllegalArgumentException(text + " is not between " + min + " and " + max);
         return Double.valueOf(d);
      } catch (ParseException e) {
         throw new IllegalArgumentException("Not a number: " + text);
      }
   }
}
