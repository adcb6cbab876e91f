/*
 * Runs a force-directed layout over a layout graph in three phases. It prepares, then iterates
 * until the stop criterion says so or the graph's cancel flag is set, then finishes and writes the
 * model back. It keeps ordered lists of modules, initializers, forces, pre-steps, per-step
 * handlers and post-steps, plus a criterion, a configurator, a cooler and a node mover, all
 * replaceable before a run. prepareGraph calls the phases in order, and each relies on the
 * pendingState and context the earlier one left. The context's limits default to 50 for both
 * maximum speed and displacement.
 */
package app.layout.force;

import app.graph.Attributes;
import app.graph.GraphFlags;
import app.layout.organic.TreeNodeEntry;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.MultiStageLayouter;
import app.layout2.routing.LayoutKeys;
import app.partition.Flags;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayoutRegistry extends MultiStageLayouter {

// ------------------------------
   public final static Object NULL_MARKER      = TreeNodeEntry.MARKER;
   public static final double DEFAULT_STIFFNESS      = 50d;
   public static final double DEFAULT_DAMPING        = DEFAULT_STIFFNESS ;

// ------------------------------

   private List moduleListeners = new ArrayList();
   /**
    * Run by runInitializers in insertion order right after the context is built. The constructor
    * always adds an EdgeLengthApplier here.
    */
   private List initializers = new ArrayList();
   /**
    * Handed to the configurator in registerForces; this class applies none of them itself.
    */
   private List forces = new ArrayList();
   private ScoreFunction cooler = new AsymmetricDamper();
   private NodeMover applier = new DefaultForceApplier();
   private LayoutCriterion sampler = new DefaultStopCriterion();
   private LayoutConfigurator randomizer = new NodeSwapLayout( false );
   /**
    * The graph's original cache attribute, held for the length of a run and put back in
    * finishLayout.
    */
   private Attributes cache;
   /**
    * Applied once by startPreSteps, after the context and forces are set up.
    */
   private List preSteps = new ArrayList();
   /**
    * Applied once by runPreSteps, at the start of finishLayout.
    */
   private List postSteps = new ArrayList();
   /**
    * Applied on every iteration, by runPostSteps.
    */
   private List stepHandlers = new ArrayList();
   /**
    * Passed to the context as its seeding switch: true gives a fixed random seed.
    */
   private boolean autoStop = true;
   protected LayoutContext context;
   /**
    * The model of the current run. It is null before the first run and after releaseState, and
    * getGraph and getState return null then.
    */
   private GraphModel pendingState;
   private double maxSpeed = DEFAULT_STIFFNESS;
   private double maxDisplacement = DEFAULT_DAMPING;
   private boolean running;
   private List forceListeners = new ArrayList();
   private boolean layoutEnabled = true;
   /**
    * Passed to the context; when true the context gets a separate secondary listener.
    */
   private boolean stopped;
   private StepSettings settings = new StepSettings();
   private LayoutMetrics metrics;
   private boolean incremental;

   public boolean isStopped() {
      return stopped;
   }

   public void setStopped( final boolean stopped ) {
      this.stopped = stopped;
   }

   public boolean isLayoutEnabled() {
      return layoutEnabled;
   }

   public void setLayoutEnabled( final boolean layoutEnabled ) {
      this.layoutEnabled = layoutEnabled;
   }

   // ------------- constructors --------------

   public LayoutRegistry() {
      this( true );
   }

   /**
    * doInit false skips only the ForceLayoutSettings module; the edge-length initializer and the
    * default forces are always added. With GraphFlags.enabled, the global trace setting ends one
    * above its value on entry, which makes the trace-guarded loops in this package stop after
    * their first element.
    */
   public LayoutRegistry( final boolean doInit ) {
      final int TRACE = ForceLayoutSettings.trace;
      setHasEdgeStage( false );
      setHasFinalStage( true );

      if ( doInit ) {
         addDefaultModules();
      }

      addInitializer( new EdgeLengthApplier( this ) );

      addDefaultForces();

      if ( GraphFlags.enabled ) {
         ForceLayoutSettings.trace = TRACE + 1;
      }
   }

   protected void addDefaultModules() {
      addConfigurator( new ForceLayoutSettings() );
   }

   protected void addDefaultForces() {
      addConfigurator( new DefaultConfigurer() );
   }


   public void addConfigurator( final LayoutFeature configurator ) {
      // The configurator is applied at once, so it sees the registry as built so far, and only
      // then recorded for getForceListeners.
      configurator.configure( this );
      forceListeners.add( configurator );
   }

   public List getForceListeners() {
      return Collections.unmodifiableList( forceListeners );
   }

   // ----------------------

   @Override
   public boolean canLayout( final LayoutGraph graph ) {
      // A graph can be laid out exactly when it has at least one node.
      return needsPreparation( graph );
   }

   @Override
   public boolean needsPreparation( final LayoutGraph graph ) {
      return graph.getNodeCount() != 0;
   }

   @Override
   public void prepareGraph( final LayoutGraph graph ) {
      prepareLayout( graph );
      iterate( 0 );
      finishLayout( graph );
   }

   // ----------------------

   protected void prepareLayout( final LayoutGraph graph ) {

      initGraph( graph );

      pendingState = ensureNodeSizes( graph );

      // createContext reads pendingState, so the model must be built first. Initializers, force
      // registration and pre-steps all use this context.
      context = createContext();

      runInitializers();

      registerForces();

      startPreSteps();
   }

   protected int iterate( int currentIterations ) {
      final int TRACE = ForceLayoutSettings.trace;

      running = true;
      // The graph's cancellation flag, polled once at the top of each iteration.
      final Flags tracker = Flags.create(pendingState.getLayoutGraph());
      // The criterion is asked before every step, so one that stops at once yields zero
      // iterations.
      while (!isConverged()) {
         final boolean cancelled = tracker.isSet();
         // With a nonzero trace the loop returns 1 or 0, from the flag, before any step runs.
         if ( TRACE != 0 ) {return cancelled ? 1 : 0;}
         if ( cancelled ) {
            break;
         }

         // Records the iteration number and a fresh evaluation of the criterion before the
         // configurator and handlers run.
         applySnakeForces( currentIterations );

         randomizer.setupLayout( context );

         runPostSteps();

         afterStep();
         ++currentIterations;

         if ( TRACE != 0 ) {return currentIterations;}
      }

      // Returns the count reached, starting from the given one; prepareGraph passes 0.
      return currentIterations;
   }

   protected void finishLayout( final LayoutGraph graph ) {
      // Post-steps see the model before it is finished and written back.
      runPreSteps();

      endLayout();

      // releaseState nulls pendingState, so endLayout must come before it. The context is released
      // only after the last step has run.
      releaseState( graph );

      context.release();

      runModulesEnd( graph );

      // Puts back the attribute swapped out in initGraph; a graph that had none gets none.
      if ( cache != null ) {
         graph.setAttribute( LayoutKeys.CACHE_KEY, cache );
      }

      running = false;
   }

// ----------------------


   protected void releaseState( final LayoutGraph graph ) {
      // Applies the model to the graph and drops it, so getGraph and getState return null after a
      // run.
      pendingState.applyTo( graph );
      pendingState = null;
   }
// ----------------------

   protected void applySnakeForces( final int iteration ) {
      context.setIteration( iteration );
      context.setEnergy( sampler.evaluate( context ) );
   }

   /**
    * Hook for subclasses, called after each step's handlers and before the count grows; empty
    * here.
    */
   protected void afterStep() {
   }

   private void runPostSteps() {
      final int TRACE = ForceLayoutSettings.trace;
      // Handlers run in insertion order; with a nonzero trace only the first runs.
      for ( int i = 0; i < stepHandlers.size(); ++i ) {
         final Constraint step = (Constraint) stepHandlers.get( i );
         step.apply( context, pendingState );
         if ( TRACE != 0 ) break;
      }
   }

// ----------------------

   private void runPreSteps() {
      final int TRACE = ForceLayoutSettings.trace;
      for ( int i = 0; i < postSteps.size(); ++i ) {
         final Constraint step = (Constraint) postSteps.get( i );
         step.apply( context, pendingState );
         if ( TRACE != 0 ) break;
      }
   }

// ----------------------

   private void startPreSteps() {
      final int TRACE = ForceLayoutSettings.trace;
      for ( int i = 0; i < preSteps.size(); ++i ) {
         final Constraint step = (Constraint) preSteps.get( i );
         step.apply( context, pendingState );
         if ( TRACE != 0 ) break;
      }
   }

// ----------------------

   protected boolean isConverged() {
      return sampler.shouldStop( context );
   }

// ----------------------

   protected void registerForces() {
      // Hands the force list, the cooler and the node mover to the configurator, then lets it
      // finish.
      randomizer.setupNodes( forces );
      randomizer.setupEdges( cooler );
      randomizer.setupCooling( applier );
      randomizer.finish();
   }

// ----------------------

   protected void initGraph( final LayoutGraph graph ) {
      runModules( graph );
      cache = graph.getAttribute( LayoutKeys.CACHE_KEY );

      if ( cache != null ) {
         // A graph that carries a cache gets a DefaultingMap in its place for the run. The
         // original is restored in finishLayout.
         graph.setAttribute( LayoutKeys.CACHE_KEY, new DefaultingMap(this) );
      }

      if ( layoutEnabled ) {
         LayoutUtil.checkGraph( graph );
      }
   }

// ----------------------

   public LayoutContext getContext() {
      return context;
   }

   LayoutContext getContextInternal() {
      return context;
   }

   void setContext( final LayoutContext context ) {
      this.context = context;
   }
// ----------------------

   protected void endLayout() {
      pendingState.finish();
   }

// ----------------------

   public GraphModel ensureNodeSizes( final LayoutGraph graph ) {
      // Builds a new GraphModel over the graph; subclasses can override this to build a different
      // one.
      return new GraphModel( graph );
   }

// ----------------------

   protected void runInitializers() {
      final int TRACE = ForceLayoutSettings.trace;
      for ( int i = 0; i < initializers.size(); ++i ) {
         final Constraint initializer = (Constraint) initializers.get( i );
         initializer.apply( context, pendingState );
         if ( TRACE != 0 ) break;
      }
   }

// ----------------------

   protected void runModules( final LayoutGraph layoutGraph ) {
      final int TRACE = ForceLayoutSettings.trace;
      for ( int i = 0; i < moduleListeners.size(); ++i ) {
         final Props module = (Props) moduleListeners.get( i );
         module.run( layoutGraph );
         if ( TRACE != 0 ) break;
      }
   }

// ----------------------

   protected void runModulesEnd( final LayoutGraph layoutGraph ) {
      final int TRACE = ForceLayoutSettings.trace;
      for ( int i = 0; i < moduleListeners.size(); ++i ) {
         final Props module = (Props) moduleListeners.get( i );
         module.end( layoutGraph );
         if ( TRACE != 0 ) break;
      }
   }

// ----------------------


   protected LayoutContext createContext() {
      // autoStop becomes the seeding switch, and stopped decides whether the secondary listener is
      // separate.
      return new LayoutContext( pendingState, this, autoStop, stopped );
   }

// ----------------------

   public double getMaxSpeed() {
      return maxSpeed;
   }

   public void setMaxSpeed( final double maxSpeed ) {
      this.maxSpeed = maxSpeed;
   }

   public double getMaxDisplacement() {
      return maxDisplacement;
   }

   public void setMaxDisplacement( final double maxDisplacement ) {
      this.maxDisplacement = maxDisplacement;
   }

   public boolean isAutoStop() {
      return autoStop;
   }

   public void setAutoStop( final boolean autoStop ) {
      this.autoStop = autoStop;
   }

// ----------------------

   public void addForce( final Force force ) {
      forces.add( force );
   }

   public List getForces() {
      // An unmodifiable view: later additions show through, but callers cannot change the list.
      return Collections.unmodifiableList( forces );
   }

   public void removeForce( final Force force ) {
      // Removes the first equal entry only; an absent force is ignored. The other remove methods
      // work the same way.
      final int index = forces.indexOf( force );
      if ( index < 0 ) return;
      forces.remove( index );
   }

// ----------------------

   public void addPreStep( final Constraint step ) {
      preSteps.add( step );
   }

   public void removePreStep( final Constraint step ) {
      final int index = preSteps.indexOf( step );
      if ( index < 0 ) return;
      preSteps.remove( index );
   }


   public List getPreSteps() {
      return Collections.unmodifiableList( preSteps );
   }

   public void addPostStep( final Constraint step ) {
      postSteps.add( step );
   }

   public void removePostStep( final Constraint step ) {
      final int index = postSteps.indexOf( step );
      if ( index < 0 ) return;
      postSteps.remove( index );
   }


   public List getPostSteps() {
      return Collections.unmodifiableList( postSteps );
   }

   public void addStepHandler( final Constraint handler ) {
      stepHandlers.add( handler );
   }

   public void removeStepHandler( final Constraint handler ) {
      final int index = stepHandlers.indexOf( handler );
      if ( index < 0 ) return;
      stepHandlers.remove( index );
   }


   public List getStepHandlers() {
      return Collections.unmodifiableList( stepHandlers );
   }


   public boolean isRunning() {
      return running;
   }

// ---------------------

   public LayoutGraphContext getGraph() {
      return pendingState;
   }

   public GraphModel getState() {
      return pendingState;
   }

// ---------------------

   NodeMover getApplier() {
      return applier;
   }

   void setApplier( final NodeMover applier ) {
      this.applier = applier;
   }

// ---------------------

   public LayoutCriterion getSampler() {
      return sampler;
   }

   public void setSampler( final LayoutCriterion sampler ) {
      this.sampler = sampler;
   }

// ---------------------

   LayoutConfigurator getRandomizer() {
      return randomizer;
   }

   void setRandomizer( final LayoutConfigurator randomizer ) {
      this.randomizer = randomizer;
   }

   ScoreFunction getCooler() {
      return cooler;
   }

   void setCooler( final ScoreFunction cooler ) {
      this.cooler = cooler;
   }

// ---------------------

   public void addInitializer( final Constraint constraint ) {
      initializers.add( constraint );
   }

   public void removeInitializer( final Constraint constraint ) {
      final int index = initializers.indexOf( constraint );
      if ( index < 0 ) return;
      initializers.remove( index );
   }

   public void addModule( final Props listener ) {
      moduleListeners.add( listener );
   }

   public void removeModule( final Props listener ) {
      final int index = moduleListeners.indexOf( listener );
      if ( index < 0 ) return;
      moduleListeners.remove( index );
   }

   /**
    * Whether a run goes on from the nodes' current positions. The registry always starts from
    * them (it places no node before its steps), so this only records what the caller asked for.
    */
   public void setIncremental( final boolean incremental ) {
      this.incremental = incremental;
   }

   public StepSettings getSettings() {
      return settings;
   }

   public void setSettings( final StepSettings settings ) {
      this.settings = settings;
   }

   /**
    * The bookkeeping of the runs of this registry (time used, pending changes).
    */
   public LayoutMetrics getMetrics() {
      // Created on first request and kept for later runs.
      if ( metrics == null ) {
         metrics = new LayoutMetrics( this );
      }
      return metrics;
   }

   /**
    * The original cache attribute saved by initGraph, or null.
    */
   static Attributes getCache( final LayoutRegistry registry ) {
      return registry.cache;
   }

}
