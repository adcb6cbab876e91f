/*
 * Number handler for Byte values, registered under the type name "SByte", that parses text through
 * the Byte constructor.
 */
package app.graphml.realizer;

final class ByteTypeHandler extends NumberTypeHandler {
  ByteTypeHandler() {
    super(JavaLangClasses.byteClass == null ? (JavaLangClasses.byteClass = JavaLangClasses.loadClass("java.lang.Byte")) : JavaLangClasses.byteClass, "SByte", true);
  }

  Number parse(String s) throws NumberFormatException {
    // Text outside -128..127, such as "128", or with a fraction, such as "1.5", throws
    // NumberFormatException.
    return new Byte(s);
  }
}
