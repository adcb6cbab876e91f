package app.algorithm;

import javax.swing.SwingUtilities;

import app.overlay.EditableValue;

/**
 * Runs an algorithm on its own thread with the graph locked. Started from the event dispatch
 * thread, it repaints the graph's views there when it is done.
 */
class AlgorithmRunner implements Runnable {
   private final AbstractAlgorithm algorithm;
   private final boolean undoable;
   private final boolean fromEventThread;

   AlgorithmRunner(AbstractAlgorithm algorithm, boolean undoable, boolean fromEventThread) {
      this.algorithm = algorithm;
      this.undoable = undoable;
      this.fromEventThread = fromEventThread;
   }

   public void run() {
      final EditableValue graph = algorithm.getGraph();
      graph.lock();
      try {
         if (undoable)
            graph.beginUndo();
         algorithm.runAlgorithm();
      } finally {
         graph.unlock();
      }
      if (fromEventThread)
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               graph.updateViews();
            }
         });
   }
}
