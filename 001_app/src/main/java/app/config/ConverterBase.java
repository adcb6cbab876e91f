package app.config;

/**
 * A converter for values of one class: subclasses parse and format single values; values of
 * other classes are refused.
 */
public abstract class ConverterBase implements ValueConverter {
   private final Class type;

   protected ConverterBase(Class type) {
      this.type = type;
   }

   protected abstract Object parseValue(String text) throws IllegalArgumentException;

   protected abstract String formatValue(Object value) throws IllegalArgumentException;

   public String toText(Object value, Class t) {
      if (value == null)
         return "";
      if (!type.isInstance(value))
         throw new IllegalArgumentException("Not a " + type.getName() + ": " + value);
      return formatValue(value);
   }

   public Object parseValue(String text, Class t) {
      return text == null || text.length() == 0 ? null : parseValue(text);
   }
}
