/*
 * String codec registered under the name String. Reading returns the literal text unchanged;
 * writing maps null to a zero-length string and casts any other value to String.
 */
package app.graphml.realizer;

import io.graphml.input.DeserializationException;
import app.graphml.writer.WriteScope;

final class StringSerializer extends StringValueSerializer {
   StringSerializer() {
      super("String");
   }

   protected Class resolveClass(WriteScope context) {
      return String.class;
   }

   Object createValue(String elementName, String literal) throws DeserializationException {
      return literal;
   }

   String formatValue(Object value) {
      return value == null?"":(String)value;
   }
}
