package app.algorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of an algorithm and tells them of its phases and errors.
 */
public class ExecutionMonitor {
   private final AbstractAlgorithm algorithm;
   private final List listeners = new ArrayList();
   private Throwable error;
   private boolean handled;

   public ExecutionMonitor(AbstractAlgorithm algorithm) {
      this.algorithm = algorithm;
   }

   public synchronized void add(AlgorithmListener listener) {
      if (!listeners.contains(listener))
         listeners.add(listener);
   }

   public synchronized void remove(AlgorithmListener listener) {
      listeners.remove(listener);
   }

   public synchronized AlgorithmListener[] getListeners() {
      return (AlgorithmListener[]) listeners.toArray(new AlgorithmListener[listeners.size()]);
   }

   private void fire(int phase) {
      AlgorithmListener[] ls = getListeners();
      for (int i = 0; i < ls.length; i++)
         ls[i].phaseChanged(algorithm, phase);
   }

   /** A new run starts: the error of the last run is forgotten. */
   public void enterSetup() {
      error = null;
      handled = false;
      fire(AlgorithmListener.SETUP);
   }

   public void enterRun() {
      fire(AlgorithmListener.RUNNING);
   }

   public void exitRun() {
      fire(AlgorithmListener.RUN_DONE);
   }

   public void exitAll() {
      fire(AlgorithmListener.DONE);
   }

   /** Keeps the error and offers it to the listeners; isHandled then tells whether one dealt with it. */
   public void record(Throwable t) {
      error = t;
      handled = false;
      AlgorithmListener[] ls = getListeners();
      for (int i = 0; i < ls.length; i++)
         if (ls[i].errorOccurred(algorithm, t))
            handled = true;
   }

   public boolean isHandled() {
      return handled;
   }

   /** The error of the last run, or null. */
   public Throwable getError() {
      return error;
   }
}
