package app.algorithm;

import javax.swing.SwingUtilities;

import app.overlay.EditableValue;

/**
 * A specific task that initiates the layout procedure contained
 * within an Algorithm object.
 *
 * This task may also simply run the algorithm based on the selected
 * flags.
 */
class LayoutTask implements Runnable {
  private final boolean updateView;
  private final boolean swingThread;
  private final EditableValue graph;
  private final AbstractAlgorithm owner;

  /**
   * Constructor.
   */
  public LayoutTask(AbstractAlgorithm alg, boolean sync, boolean swing) {
    owner = alg;
    updateView = sync;
    swingThread = swing;
    // The graph is captured once here, so a later change of the algorithm's graph does not affect
    // this task.
    graph = owner.getGraph();
  }

  /**
   * Start the algorithm and repaint the canvas view upon completion.
   */
  @Override
  public void run() {
    boolean testMode = AbstractAlgorithm.testMode;

    // Prepare the view.
    if (updateView) {
      // With swingThread set, the view work runs on the event dispatch thread, and this thread
      // blocks until it is done.
      if (swingThread) {
        try {
          SwingUtilities.invokeAndWait(new RefreshTask(this));
        }
        catch (Exception e) {
          // Failures of the view preparation are ignored.
          if (testMode) {
            graph.updateViews();
            graph.refreshView();
          }
        }
      }
      else {
        graph.updateViews();
        graph.refreshView();
      }
    }

    try {
      // The finally block notifies the view even when the algorithm throws, so listeners also see
      // a partial result.
      owner.runAlgorithm();
    }
    finally {
      // Repaint the view.
      if (updateView) {
        if (swingThread) {
          try {
            SwingUtilities.invokeAndWait(new StageRunner(this));
          }
          catch (Exception e) {
            // Failures of the repaint are ignored.
            if (testMode)
              graph.notifyListeners();
          }
        }
        else {
          graph.notifyListeners();
        }
      }
    }
  }

  /**
   * Gives the helper tasks access to the graph of the given task.
   */
  static EditableValue graphOf(LayoutTask task) {
    return task.graph;
  }
}
