/*
 * Animation that breaks a painted snapshot of a paintable into a ScatterPile of tiles and drives
 * the pile's progress. start snapshots the source bounds, grown by 10 pixels on every side. It
 * then builds the pile, attaches it to the host, and reports it to the listener. setProgress
 * forwards to the pile. reset reports, detaches, and drops the pile, so start must run before
 * setProgress.
 */
package app.overlay;

import java.awt.Rectangle;

final class PileAnimation extends Animation {

    private final ExtendedPaintable source;
    private final EditableValue host;
    private final boolean inverted;
    private final Listener callback;
    private final Coordinate context;
    private ScatterPile pile;

    public PileAnimation(ExtendedPaintable source,
                         EditableValue host,
                         boolean inverted,
                         Session session, long delay,
                         Listener callback,
                         Coordinate context) {
        super(session, delay);
        this.source = source;
        this.host = host;
        this.inverted = inverted;
        this.callback = callback;
        this.context = context;
    }

    public void start() {
        Rectangle bounds =
                new Rectangle(this.source.getBounds());
        bounds.grow(10, 10);
        // The tiles per side are the larger of width/4 and height/4, rounded and capped at 16.
        // Example: a 40x20 source grows to 60x40, giving max(15, 10) = 15 tiles per side.
        this.pile = ScatterPile.slice(
                GraphicsUtils.createPaintedSnapshot(this.source,
                        bounds, this.context),
                bounds, Math.min(16, Math.max(
                (int) Math.rint(bounds.getWidth() / 4),
                (int) Math.rint(bounds.getHeight() / 4))),
                this.inverted);
        this.host.attach(this.pile);
        if (this.callback != null) {
            this.callback.added(this.pile);
        }
        super.start();
    }

    public void setProgress(double value) {
        this.pile.setProgress(value);
    }

    /**
     * The listener is told of the removal before the host detaches the pile. Afterwards the pile
     * field is null until the next start.
     */
    public void reset() {
        if (this.callback != null) {
            this.callback.removed(this.pile);
        }
        this.host.detach(this.pile);
        this.pile = null;
        super.reset();
    }

}
