/*
 * Maps "Int64" values to Long. Text beyond the long range fails parsing, and null writes as "0".
 */
package app.graphml.realizer;

final class Int64Handler extends NumberTypeHandler {
   Int64Handler() {
      super(JavaLangClasses.longClass == null?(JavaLangClasses.longClass = JavaLangClasses.loadClass("java.lang.Long")):JavaLangClasses.longClass, "Int64", true);
   }

   Number parse(String text) throws NumberFormatException {
      return new Long(text);
   }
}
