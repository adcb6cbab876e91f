/*
 * Shared base for numeric GraphML types. Subclasses supply the Java class, the type name and a
 * parse method. This class writes null as a zero string and turns parse failures into
 * DeserializationException on read.
 */
package app.graphml.realizer;

import io.graphml.input.DeserializationException;
import app.graphml.writer.WriteScope;

abstract class NumberTypeHandler extends StringValueSerializer {
   private final Class type;
   private final String zeroValue;

   NumberTypeHandler(Class type, String name, boolean isInteger) {
      super(name);
      this.type = type;
      this.zeroValue = isInteger?"0":"0.0";
   }

   protected Class resolveClass(WriteScope context) {
      return this.type;
   }

   String formatValue(Object value) {
      try {
         return value == null?this.zeroValue:value.toString();
      } catch(NumberFormatException ex) {
         throw ex;
      }
   }

   /**
    * Bad text, such as "1.5" for an integer type, becomes a DeserializationException whose message
    * names the id and the raw text.
    */
   Object createValue(String id, String content) throws DeserializationException {
      try {
         return this.parse(content);
      } catch(NumberFormatException ex) {
         throw new DeserializationException("Invalid content for " + id + ": " + content);
      }
   }

   abstract Number parse(String text) throws NumberFormatException;
}
