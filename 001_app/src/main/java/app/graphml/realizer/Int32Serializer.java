/*
 * Reads and writes Integer values under the name Int32 through NumberTypeHandler.
 */
package app.graphml.realizer;

final class Int32Serializer extends NumberTypeHandler {

  Int32Serializer() {
    super(Integer.class, "Int32", true);
  }
  Number parse(String value) throws NumberFormatException {
      return new Integer(value);
  }
}
