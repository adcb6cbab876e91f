/*
 * A step counter whose matches check rejects every step.
 */
package app.graph.route;

class Controller extends StepCounter {
    @Override
    protected boolean matches(long currentStep) {
        return false;
    }
}
