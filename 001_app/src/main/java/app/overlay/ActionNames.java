package app.overlay;

/**
 * The names of the actions on the graph of a view.
 */
enum ActionNames {
   SELECT("Select All"),
   GROUP("Group Selection"),
   CLOSE_GROUPS("Close Groups"),
   OPEN_FOLDERS("Open Folders"),
   GROUP_INTO_NODE("Group into Node");

   private final String text;

   ActionNames(String text) {
      this.text = text;
   }

   public String toString() {
      return text;
   }
}
