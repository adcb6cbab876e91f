package app.graphml.realizer;

final class SingleHandler extends NumberTypeHandler {
   SingleHandler() {
      super(JavaLangClasses.floatClass == null?(JavaLangClasses.floatClass = JavaLangClasses.loadClass("java.lang.Float")):JavaLangClasses.floatClass, "Single", false);
   }

   /**
    * Accepts decimal and exponent forms. Values beyond float range become infinity instead of
    * failing.
    */
   Number parse(String text) throws NumberFormatException {
      return new Float(text);
   }
}
