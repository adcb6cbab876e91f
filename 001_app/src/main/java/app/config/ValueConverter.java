package app.config;

/**
 * Turns values of a type into text and back. Implementors write the two directions as toText and
 * parseValue; callers also use the names convert, convertToString and convertFromString.
 */
public interface ValueConverter {
   String toText(Object value, Class type);

   Object parseValue(String text, Class type);

   default String convert(Object value, Class type) {
      return toText(value, type);
   }

   default String convertToString(Object value, Class type) {
      return toText(value, type);
   }

   default String format(Object value, Class type) {
      return toText(value, type);
   }

   default Object parse(String text, Class type) {
      return parseValue(text, type);
   }

   default Object convertFromString(String text, Class type) {
      return parseValue(text, type);
   }

   /** True if the converter can turn values of the type into text and back. */
   default boolean matches(Class type) {
      return true;
   }
}
