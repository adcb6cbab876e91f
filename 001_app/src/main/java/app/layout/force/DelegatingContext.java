/*
 * A layout context that forwards every accessor and setter to another context, so reads and writes
 * reach the shared run state, but keeps its own random generator. Its superclass fields stay
 * unset: the no-argument constructor is used, and every method that reads them is overridden.
 */
package app.layout.force;

import app.config.ChangeListListener;
import app.config.SeededRandom;

class DelegatingContext extends LayoutContext {

   private final LayoutContext delegate;
   private SeededRandom random;

   DelegatingContext( final LayoutContext delegate ) {
      this.delegate = delegate;
      // Seeding from the delegate's next int takes one value from the delegate's sequence here,
      // and draws from this generator leave that sequence untouched afterwards. A delegate with a
      // fixed seed therefore yields a repeatable seed.
      this.random = new SeededRandom( delegate.getRandom().nextInt() );
   }


   LayoutRegistry getRegistry() {
      return delegate.getRegistry();
   }


   public long getStartTime() {
      return delegate.getStartTime();
   }

   public double getEnergy() {
      return delegate.getEnergy();
   }

   void setEnergy( final double value ) {
      delegate.setEnergy( value );
   }

   public LayoutGraphContext getGraphContext() {
      return delegate.getGraphContext();
   }

   void setModel( final GraphModel model ) {
      delegate.setModel( model );
   }


   public int getIteration() {
      return delegate.getIteration();
   }

   void setIteration( final int iteration ) {
      delegate.setIteration( iteration );
   }


   public SeededRandom getRandom() {
      return random;
   }


   public long getElapsed() {
      return delegate.getElapsed();
   }


   GraphModel getModelRef() {
      return delegate.getModelRef();
   }


   public double getMaxDisplacement() {
      return delegate.getMaxDisplacement();
   }


   public double getMaxSpeed() {
      return delegate.getMaxSpeed();
   }


   ChangeListListener getPrimaryListener() {
      return delegate.getPrimaryListener();
   }


   ChangeListListener getSecondaryListener() {
      return delegate.getSecondaryListener();
   }


   /**
    * Releasing here clears the delegate's listeners, which every other holder of that context
    * shares.
    */
   void release() {
      delegate.release();
   }

}
