package app.layout.orthogonal.scale;

import app.config.FeatureFlags;

/**
 * The MinCostFlowStatistics collects runtime statistics of a min cost flow run.
 */
class MinCostFlowStatistics
{

  /** Counter of scalings for actual run. */
  int scalings;

  /**
   * Counter of augmentations for actual run.
   */
  int augmentations;

  /**
   * Counter of extract-min calls for actual run.
   */
  int extractMins;

  private String time;
  /**
   * The timer starts in reset, not in the constructor, so reset must be called before a run is
   * timed.
   */
  private FeatureFlags timer;

  /**
   * constructs a statistic manager.
   */
  public MinCostFlowStatistics()
  {
    this.timer = new FeatureFlags();
  }

  /**
   * Resets all current runtime statistics.
   */
  public void reset()
  {
    scalings = 0;
    augmentations = 0;
    extractMins = 0;
    // Until captureTime is called, toString reports the time as "0".
    time = "0";
    timer.reset();
    timer.start();
  }

  /**
   * Stores the current value of the timer in the
   * time property.
   */
  public void captureTime()
  {
    // Only the timer's value at this call is kept; later timer changes do not show in toString.
    time = timer.toString();
  }

  /**
   * Gets a String representing the current statistics.
   * This String includes the time and the counters.
   */
  public String toString()
  {
    return  "\nMinCostFlow-Statistics:" +
      "\n   Time: " + time +
      "\n   Scalings: " + scalings +
      "\n   Augmentations : " + augmentations +
      "\n   ExtractMins: " + extractMins;

  }

}
