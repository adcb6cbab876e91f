/*
 * Runs the layout pipeline several times and keeps the run with the lowest stress. layout does one
 * run without randomness, then up to MAX_RESTARTS more runs sharing one seeded random source, and
 * writes the best run's point for each node into yCoords. Each run builds fresh 2D and 3D filters
 * and runs the observer. It then runs the stepper, or a Compactor when time is short, followed by
 * a Solver unless the mode is MODE_FULL. The run is scored and its filters released. setGraph and
 * setStepper must be called before layout, and the step counters add up elapsed time per phase.
 */
package app.graph.solver;

import app.config.SeededRandom;
import app.config.Stopwatch;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import layout.orthogonal.flow.RuleSet;
import app.sweep.LayoutContext;
import app.partition.Flags;

public class StressLayout
{
  /**
   * Counts restarts after the first run, so layout makes at most six runs.
   */
  private static final int MAX_RESTARTS = 5;
  
  private static final int RANDOM_SEED = 83;
  
  public static final int MODE_NONE = 0;
  public static final int MODE_FAST = 1;
  public static final int MODE_MEDIUM = 2;
  public static final int MODE_FULL = 3;
  
  private LayoutContext graph;
  private Pass stepper;
  private int mode = MODE_FULL;
  private boolean useCache = false;
  private Observer observer;
  private int iterations = 0;
  private int overheadSteps = 0;
  private int subSteps = 0;
  private int extraSteps = 0;
  private boolean cancelled;
  private Stopwatch timer = new Stopwatch();
  /**
   * Long.MAX_VALUE means no limit; any other value is compared with milliseconds elapsed since
   * startTime.
   */
  private long timeLimit = Long.MAX_VALUE;
  private long startTime;
  private Flags connectivity;
  
  public StressLayout()
  {
  }
  
  public long getTimeLimit()
  {
    return timeLimit;
  }

  public void setTimeLimit(long timeLimit)
  {
    this.timeLimit = timeLimit;
  }

  public void setGraph(LayoutContext graph)
  {
    this.graph = graph;
  }

  public void setStepper(Pass stepper)
  {
    this.stepper = stepper;
  }

  public void setObserver(Observer update)
  {
    this.observer = update;
  }
  
  public void setMode(int mode)
  {
    this.mode = mode;
  }
  
  public int getMode()
  {
    return mode;
  }
  
  public void setCancelled(boolean cancel)
  {
    this.cancelled = cancel;
  }

  public boolean isCancelled()
  {
    return cancelled;
  }
  
  public void setUseCache(boolean useCache)
  {
    this.useCache = useCache;
  }

  public boolean isUseCache()
  {
    return useCache;
  }
  
  public void layout(IntMap yCoords)
  {
    startTime = System.currentTimeMillis();

    // Computed once per layout call; isTimeRemaining reports no time whenever these flags are
    // empty.
    connectivity = Flags.of( graph.getGraph());

    timer.restart();
    iterations = 0;
    overheadSteps = 0;
    subSteps = 0;
    extraSteps = 0;
  
    StressEvaluator stress0 = runOnce( null);
  
    if( !isCancelled() && isTimeRemaining( graph.getGraph()))
    {
      // Each layout call restarts the random sequence from the same seed, so repeated calls on the
      // same input draw the same values.
      SeededRandom random = new SeededRandom(RANDOM_SEED);
  
      // Time and cancellation are checked only before this loop; later runs still go ahead, but
      // each one falls back to the Compactor once time runs out.
      for(int i = 0; i < MAX_RESTARTS; i++)
      {
        StressEvaluator stress1 = runOnce( random);
  
        // The comparison is strict, so a tie keeps the earlier run, and the first run wins any
        // tie.
        if( stress0.getStress() > stress1.getStress())
        {
          stress0 = stress1;
        }
      }
    }
    
    for(NodeIterator ni = graph.getGraph().nodeIterator(); ni.hasCurrent(); ni.next())
    {
      Node n = ni.getFirst();
      yCoords.set( n, stress0.getPairDistance( n));
    }
  }

  private boolean isTimeRemaining(Graph g)
  {
    // The checks run in this order: empty flags always mean no time, and fewer than 20 edges
    // ignore the limit.
    if( connectivity.isEmpty())
    {
      return false;
    }
    else if( g.getEdgeCount() < 20)
    {
      return true;
    }
    else if( timeLimit == Long.MAX_VALUE)
    {
      return true;
    }
    else
    {
      long now = System.currentTimeMillis();
      return timeLimit > now - startTime;
    }
  }

  private StressEvaluator runOnce(SeededRandom random)
  {
    EdgeFilter edges2D = new EdgeFilter(0, graph);
    EdgeFilter edges3D = new EdgeFilter(1, graph);
    
    // iterations gains the time spent since the previous phase ended, which covers the gap between
    // runs.
    iterations += timer.elapsed();
    timer.restart();
  
    if( observer != null)
    {
      // The random source reaches the observer only when it is a RuleSet and this is a restart;
      // the first run passes null and sets nothing.
      if( random != null &&
          observer instanceof RuleSet)
      {
        ((RuleSet) observer).setRandom( random);
      }
      observer.apply( graph, edges2D, edges3D);
      
      overheadSteps += timer.elapsed(); 
      timer.restart();
    }
    
    if( !isTimeRemaining( graph.getGraph()))
    {
      // avoid spending time in the stepper when no time is left
      Compactor trivial = new Compactor();
      trivial.apply( graph, edges2D, edges3D);
    }
    else
    {
      stepper.apply( graph, edges2D, edges3D);
    }
    
    subSteps += timer.elapsed(); 
    timer.restart();

    // The Solver runs only for modes other than MODE_FULL, and it gets whatever is left of
    // timeLimit as its own limit.
    if( mode != MODE_FULL && isTimeRemaining( graph.getGraph()))
    {
      Solver layout = new Solver();
      if( timeLimit == Long.MAX_VALUE)
      {
        layout.setLimit( Long.MAX_VALUE);
      }
      else
      {
        long now = System.currentTimeMillis();
        layout.setLimit( timeLimit - (now - startTime));
      }
      layout.setMode( mode);
    
      layout.apply( graph, edges2D, edges3D);
      
      extraSteps += timer.elapsed();
    }

    // Stress must be evaluated before release, because the evaluator reads the ranks through both
    // filters.
    StressEvaluator stress = new StressEvaluator( edges2D, edges3D, graph.getGraph());
    
    edges3D.release();
    edges2D.release();
    
    return stress;
  }
  
  public static void debugLog(EdgeFilter edges, String message)
  {
  }

  public int getIterations()
  {
    return iterations;
  }

  public int getOverheadSteps()
  {
    return overheadSteps;
  }

  public int getSubSteps()
  {
    return subSteps;
  }
  
  public int getExtraSteps()
  {
    return extraSteps;
  }

  /**
   * Adds a step: a pass becomes the stepper that assigns the ranks.
   */
  public void addStep(Pass step)
  {
    setStepper( step);
  }

  /**
   * Adds a step: a phase (a reducer of the faces' corners) runs as the observer, before the ranks
   * are assigned.
   */
  public void addStep(Phase step)
  {
    // The Phase is wrapped as an Observer by method reference, replacing any earlier observer;
    // only one observer and one stepper are kept.
    setObserver( step::apply);
  }

  /**
   * Kept for the caller; nothing tells what it changes in the layout.
   */
  public void setStrictMode(boolean strictMode)
  {
    this.strictMode = strictMode;
  }

  private boolean strictMode;
}
