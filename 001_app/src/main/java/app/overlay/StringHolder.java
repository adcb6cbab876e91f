package app.overlay;

/**
 * Holds a string and returns it unchanged from toString; a null string stays null.
 */
final class StringHolder {
   private final String text;

   StringHolder(String text) {
      this.text = text;
   }

   public String toString() {
      return this.text;
   }
}
