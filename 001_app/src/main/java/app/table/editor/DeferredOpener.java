package app.table.editor;

import javax.swing.SwingUtilities;

/**
 * Opens a cell's editor dialog on the event dispatch thread after the events already queued.
 */
final class DeferredOpener implements Runnable {
   private final EditorOpener opener;
   private final int cancelCount;

   private DeferredOpener(EditorOpener opener, int cancelCount) {
      this.opener = opener;
      this.cancelCount = cancelCount;
   }

   public void run() {
      opener.openEditor(cancelCount);
   }

   static void schedule(EditorOpener opener, int cancelCount) {
      SwingUtilities.invokeLater(new DeferredOpener(opener, cancelCount));
   }
}
