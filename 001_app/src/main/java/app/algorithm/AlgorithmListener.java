package app.algorithm;

/**
 * Told of the phases of an algorithm's run and of its errors.
 */
public interface AlgorithmListener {
   /** The algorithm prepares its run (beforeRun). */
   int SETUP = 0;
   /** The algorithm runs (run). */
   int RUNNING = 1;
   /** run has returned; afterRun follows. */
   int RUN_DONE = 2;
   /** The run is over. */
   int DONE = 3;

   /** The algorithm entered the given phase. */
   void phaseChanged(AbstractAlgorithm algorithm, int phase);

   /**
    * The algorithm's run failed with the given error; true if the listener dealt with it, so that
    * it is not thrown on.
    */
   boolean errorOccurred(AbstractAlgorithm algorithm, Throwable error);
}
