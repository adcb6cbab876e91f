package app.layout.force;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.layout2.LayoutGraph;

/**
 * Drives a registry's layout in steps while the graph may change: changes arrive as tasks
 * (submit) and run between steps; it records the time used and the weights of the nodes whose
 * neighbourhood changed.
 */
public class LayoutMetrics {
   private final LayoutRegistry registry;
   private final List pending = new ArrayList();
   private final Map weights = new HashMap();
   private boolean running;
   private boolean animating;
   private long elapsed;
   private long lastTime;
   private long rate;
   private int step;
   private int count;

   public LayoutMetrics( final LayoutRegistry registry ) {
      this.registry = registry;
   }

   /**
    * Milliseconds since the registry's current run started, 0 outside a run.
    */
   public long getBudgetUsed() {
      final LayoutContext context = registry.getContext();
      return context == null ? 0L : context.getElapsed();
   }

   public synchronized void submit( final Runnable task ) {
      pending.add( task );
   }

   private void runPending() {
      final List tasks;
      synchronized ( this ) {
         tasks = new ArrayList( pending );
         pending.clear();
      }
      for ( int i = 0; i < tasks.size(); i++ ) {
         ( (Runnable) tasks.get( i ) ).run();
      }
   }

   public Map getWeights() {
      return weights;
   }

   public LayoutNodeView nodeFor( final Object node ) {
      final GraphModel model = registry.getState();
      return model == null ? null : model.getNode( node );
   }

   public LayoutNodeView placementOf( final Object node ) {
      return nodeFor( node );
   }

   public boolean isRunning() {
      return running;
   }

   public void setRunning( final boolean running ) {
      this.running = running;
   }

   public boolean isAnimating() {
      return animating;
   }

   public void setAnimating( final boolean animating ) {
      this.animating = animating;
   }

   /**
    * Starts a run on the graph.
    */
   public void prepare( final LayoutGraph graph ) {
      registry.prepareLayout( graph );
      running = true;
      step = 0;
   }

   /**
    * Runs the pending changes, then the iterations from the given one until the registry's
    * criterion stops; returns the iteration reached.
    */
   public int advance( final int from ) {
      runPending();
      step = registry.iterate( from );
      count++;
      return step;
   }

   /**
    * Runs the changes that arrived during the last step.
    */
   public void finishStep() {
      runPending();
   }

   /**
    * Ends the run and writes the positions to the graph.
    */
   public void publish( final LayoutGraph graph ) {
      if ( registry.getState() != null ) {
         registry.finishLayout( graph );
      }
      running = false;
   }

   static void setElapsed( final LayoutMetrics metrics, final long elapsed ) {
      metrics.elapsed = elapsed;
   }

   static void setLastTime( final LayoutMetrics metrics, final long time ) {
      metrics.lastTime = time;
   }

   static void setRate( final LayoutMetrics metrics, final long rate ) {
      metrics.rate = rate;
   }

   static void setCount( final LayoutMetrics metrics, final int count ) {
      metrics.count = count;
   }

   static int getStep( final LayoutMetrics metrics ) {
      return metrics.step;
   }

   static void setStep( final LayoutMetrics metrics, final int step ) {
      metrics.step = step;
   }
}
