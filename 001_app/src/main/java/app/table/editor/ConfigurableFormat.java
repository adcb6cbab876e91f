package app.table.editor;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * The number format of decimal text fields: the locale's format, which may also take a comma as
 * decimal separator.
 */
class ConfigurableFormat extends DecimalFormat implements app.config.ValueConverter {
   private boolean commaSupported;

   ConfigurableFormat(Locale locale) {
      super("0.############", DecimalFormatSymbols.getInstance(locale == null ? Locale.getDefault() : locale));
   }

   void setCommaSupported(boolean b) {
      commaSupported = b;
   }

   public Number parse(String text, ParsePosition pos) {
      if (commaSupported && getDecimalFormatSymbols().getDecimalSeparator() != ',')
         text = text.replace(',', getDecimalFormatSymbols().getDecimalSeparator());
      return super.parse(text, pos);
   }

   public String toText(Object value, Class type) {
      return value == null ? "" : format(value);
   }

   /** The number of the text as a Double; an empty text is null, a text that is no number throws. */
   public Object parseValue(String text, Class type) {
      if (text == null || text.trim().length() == 0)
         return null;
      ParsePosition pos = new ParsePosition(0);
      Number n = parse(text.trim(), pos);
      if (n == null || pos.getIndex() != text.trim().length())
         throw new IllegalArgumentException("not a number: " + text);
      return Double.valueOf(n.doubleValue());
   }
}
