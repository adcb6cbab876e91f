package app.graphml.realizer;

/**
 * The boxed java.lang classes the primitive value handlers match, each looked up by name once.
 */
final class JavaLangClasses {
  static Class booleanClass;
  static Class byteClass;
  static Class shortClass;
  static Class longClass;
  static Class floatClass;
  static Class doubleClass;

  private JavaLangClasses() {
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
