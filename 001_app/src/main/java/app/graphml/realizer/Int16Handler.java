/*
 * Maps "Int16" values to Short. Out-of-range text such as "40000" fails parsing, and null writes
 * as "0".
 */
package app.graphml.realizer;

final class Int16Handler extends NumberTypeHandler {
   Int16Handler() {
      super(JavaLangClasses.shortClass == null?(JavaLangClasses.shortClass = JavaLangClasses.loadClass("java.lang.Short")):JavaLangClasses.shortClass, "Int16", true);
   }

   Number parse(String text) throws NumberFormatException {
      return new Short(text);
   }
}
