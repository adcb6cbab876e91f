package app.layout.force;

/**
 * Settings of the steps of a run: the time limit in milliseconds (0: none), the tolerance and
 * cooling rate of the damping, and whether the node forces of a step are computed in parallel
 * batches before the nodes move.
 */
public class StepSettings {
   private long maxTime;
   private double tolerance = 0.05;
   private double coolingRate = 0.03;
   private boolean synchronous;

   public long getMaxTime() {
      return maxTime;
   }

   public void setMaxTime( final long maxTime ) {
      this.maxTime = maxTime;
   }

   public double getTolerance() {
      return tolerance;
   }

   public void setTolerance( final double tolerance ) {
      this.tolerance = tolerance;
   }

   public double getCoolingRate() {
      return coolingRate;
   }

   public void setCoolingRate( final double coolingRate ) {
      this.coolingRate = coolingRate;
   }

   public boolean isSynchronous() {
      return synchronous;
   }

   public void setSynchronous( final boolean synchronous ) {
      this.synchronous = synchronous;
   }
}
