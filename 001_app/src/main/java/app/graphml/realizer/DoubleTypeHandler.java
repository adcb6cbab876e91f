/*
 * Number handler for Double values, registered under the type name "Double", that parses text
 * through the Double constructor.
 */
package app.graphml.realizer;

final class DoubleTypeHandler extends NumberTypeHandler {
  DoubleTypeHandler() {
    super(JavaLangClasses.doubleClass == null ? (JavaLangClasses.doubleClass = JavaLangClasses.loadClass("java.lang.Double")) : JavaLangClasses.doubleClass, "Double", false);
  }

  Number parse(String s) throws NumberFormatException {
    // Accepts forms such as "1e3", "NaN" and "Infinity"; other unparsable text throws
    // NumberFormatException.
    return new Double(s);
  }
}
