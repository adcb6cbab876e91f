/*
 * Holds the state of one layout run: the graph model, the owning registry, start time, iteration
 * count, energy, a random generator and two change-list listeners. The registry creates it after
 * building the model and updates iteration and energy each step. The many read-only aliases
 * resolve to these fields, the registry's limits or the model.
 */
package app.layout.force;

import app.config.AbstractCallbackFactory;
import app.config.ChangeListListener;
import app.config.SeededRandom;

public class LayoutContext {

   private SeededRandom random;
   private long startTime;
   private GraphModel model;
   private LayoutRegistry registry;
   private int iteration;
   private double energy;
   private ChangeListListener primaryListener;
   private ChangeListListener secondaryListener;

   /**
    * Leaves every field unset, for subclasses that supply all values themselves.
    */
   protected LayoutContext() {
   }

   LayoutContext( final GraphModel model, final LayoutRegistry registry ) {
      this( model, registry, true, true );
   }

   LayoutContext( final GraphModel model, final LayoutRegistry registry, final boolean doSeed, final boolean isStopped ) {
      this.model = model;
      this.registry = registry;
      this.startTime = System.currentTimeMillis();
      if ( doSeed ) {
         // A fixed seed makes repeated runs draw the same numbers. It is kept only when trace is
         // 0; otherwise the code below replaces it with an unseeded generator.
         this.random = new SeededRandom( 1337L );
         if ( ForceLayoutSettings.trace == 0 ) {
            primaryListener = AbstractCallbackFactory.DEFAULT.create();
            // When stopped, the secondary listener is a separate instance from getInstance;
            // otherwise both fields hold the same listener.
            secondaryListener = isStopped ? AbstractCallbackFactory.getInstance().create() : primaryListener;
            return;
         }
      }
      this.random = new SeededRandom();
      primaryListener = AbstractCallbackFactory.DEFAULT.create();
      secondaryListener = isStopped ? AbstractCallbackFactory.getInstance().create() : primaryListener;
   }

   LayoutRegistry getRegistry() {
      return registry;
   }

   public long getStartTime() {
      return startTime;
   }

   public double getEnergy() {
      return energy;
   }

   void setEnergy( final double value ) {
      this.energy = value;
   }

   public LayoutGraphContext getGraphContext() {
      // The model itself serves as the graph context.
      return model;
   }

   void setModel( final GraphModel model ) {
      this.model = model;
   }


   public int getIteration() {
      return iteration;
   }

   void setIteration( final int iteration ) {
      this.iteration = iteration;
   }

   public SeededRandom getRandom() {
      return random;
   }

   public long getElapsed() {
      // Wall-clock milliseconds since construction, so it keeps growing between steps.
      return System.currentTimeMillis() - startTime;
   }

   GraphModel getModelRef() {
      return model;
   }


   public double getMaxDisplacement() {
      return registry.getMaxDisplacement();
   }


   public double getMaxSpeed() {
      return registry.getMaxSpeed();
   }


   ChangeListListener getPrimaryListener() {
      return primaryListener;
   }


   ChangeListListener getSecondaryListener() {
      return secondaryListener;
   }

   public GraphModel getModel() {
      return getModelRef();
   }

   /**
    * The model, which the constraints read the layout graph from.
    */
   public GraphModel getLayout() {
      return getModelRef();
   }

   public int getStepCount() {
      return getIteration();
   }

   /**
    * How far the run is, between 0 and 1, as the registry's criterion last evaluated it.
    */
   public double getProgress() {
      return getEnergy();
   }

   public double getTemperature() {
      return getGraphContext().getTemperature();
   }

   /**
    * The distance a node moves in the current step: the maximum displacement times the mean
    * damping.
    */
   public double getStepSize() {
      return getMaxDisplacement() * getGraphContext().getEnergy();
   }

   /**
    * Strength of the repulsions: the preferred distance, the registry's maximum speed.
    */
   public double getStrength() {
      return getMaxSpeed();
   }

   /**
    * Same value as getStrength, which is the registry's maximum speed.
    */
   public double getCoefficient() {
      return getStrength();
   }

   public double getTimeStep() {
      return getMaxDisplacement();
   }

   public Object getMetrics() {
      return getRegistry().getMetrics();
   }

   public StepSettings getSettings() {
      return getRegistry().getSettings();
   }

   /**
    * Runs batches of tasks on the calling thread.
    */
   ChangeListListener getSmallBatch() {
      return getPrimaryListener();
   }

   ChangeListListener getLargeBatch() {
      return getSecondaryListener();
   }

   void release() {
      primaryListener = null;
      // Clears the secondary listener, which is the primary one when both were shared, then nulls
      // both fields. Call it once per context.
      secondaryListener.onClear();
      secondaryListener = null;
   }
}
