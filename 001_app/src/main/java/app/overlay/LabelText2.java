package app.overlay;

/**
 * Holds a string and returns it unchanged from toString; a null string stays null.
 */
final class LabelText2 {
   private final String text;

   LabelText2(String text) {
      this.text = text;
   }

   public String toString() {
      return this.text;
   }
}
