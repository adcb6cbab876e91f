/*
 * Converts Boolean values to and from the text "true" or "false" under the type name "Boolean",
 * caching the resolved class in a shared static field.
 */
package app.graphml.realizer;

import io.graphml.input.DeserializationException;
import app.graphml.writer.WriteScope;

final class BooleanTypeHandler extends StringValueSerializer {
  BooleanTypeHandler() {
    super("Boolean");
  }

  protected Class resolveClass(WriteScope ctx) {
    return JavaLangClasses.booleanClass == null ? (JavaLangClasses.booleanClass = JavaLangClasses.loadClass("java.lang.Boolean")) : JavaLangClasses.booleanClass;
  }

  String formatValue(Object value) {
    // Only Boolean.TRUE gives "true"; null or any other object gives "false".
    return Boolean.TRUE.equals(value) ? "true" : "false";
  }

  Object createValue(String s, String text) throws DeserializationException {
    // Matching is exact, so "TRUE" or " true" read as Boolean.FALSE.
    if (("true".equals(text))) return Boolean.TRUE; else
      return Boolean.FALSE;
  }
}
