/*
 * Animates a Coordinate's zoom toward a target by interpolating in base-2 log space, so equal
 * steps of progress scale the zoom by equal factors. start re-reads the starting zoom, setProgress
 * applies the interpolated zoom and notifies the listener, and onStop puts the starting zoom back.
 */
package app.overlay;

final class LogZoomAnimation extends Animation {

    private static final double LOG2 = Math.log(2.0);
    private final Coordinate model;
    private final Listener callback;
    private final double targetZoom;
    private double startZoom;
    private double logCurrent;
    private final double logTarget;

    public LogZoomAnimation(Coordinate model,
                          double targetZoom,
                          Session session, long delay,
                          Listener callback) {
        super(session, delay);
        this.model = model;
        this.targetZoom = targetZoom;
        this.callback = callback;
        this.logTarget = Math.log(this.targetZoom) / LOG2;
        this.startZoom = this.model.getZoom();
    }

    public void start() {
        this.startZoom = this.model.getZoom();
        this.logCurrent = Math.log(this.startZoom) / LOG2;
        super.start();
    }

    /**
     * Example: going from zoom 1 to 4, the logs are 0 and 2, so progress 0.5 gives 2^1 = 2. A
     * value above 1 changes no zoom, but the listener is still notified.
     */
    public void setProgress(double value) {
        if (value < 1.0) {
            this.model.setZoom(Math.pow(2.0, (1 - value) *
                    this.logCurrent + value * this.logTarget));
        } else if (value == 1.0) {
            this.model.setZoom(this.targetZoom);
        }
        if (this.callback != null) {
            this.callback.notifyChanged();
        }
    }

    void onStop() {
        this.model.setZoom(this.startZoom);
    }

}
