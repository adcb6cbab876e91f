package app.layout.force;

/**
 * The registry's default stop criterion: the energy and temperature thresholds of
 * ThresholdCriterion, at most a thousand steps and the time of the registry's step settings.
 */
class DefaultStopCriterion extends ThresholdCriterion {

   DefaultStopCriterion() {
      setMaxSteps( 1000 );
   }

   public boolean shouldStop( final LayoutContext context ) {
      final StepSettings settings = context.getSettings();
      return super.shouldStop( context ) || settings != null && settings.getMaxTime() > 0 && context.getElapsed() > settings.getMaxTime();
   }
}
