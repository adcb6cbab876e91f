/*
 * A connector animation that, on start, creates a TransformedNode for the host, saves it as state,
 * attaches it to the editable value, and registers it with the undo hook when one is set. After
 * that, the inherited start runs.
 */
package app.overlay;

import app.config.DoubleCallback;
import app.config.GraphEvent;
import app.config.ScaleMapper;

class NodeCreateTool
        extends AbstractConnectorAnimation {

    NodeCreateTool(ExtendedPaintable host,
                   EditableValue editableState,
                   PlotScales scales,
                   Session session, long delay,
                   Listener callback,
                   Coordinate view) {
        // Unpacks the plot scales: the x scale becomes the duration event, the y scale the extent
        // event, the x and y axes the two mappers, and the PlotScales object itself serves as the
        // extent callback.
        this(host, editableState,
                PlotScales.getXScale(scales),
                PlotScales.getYScale(scales),
                PlotScales.getXAxis(scales),
                PlotScales.getYAxis(scales),
                scales, session, delay, callback, view);
    }

    NodeCreateTool(ExtendedPaintable host,
                   EditableValue state,
                   GraphEvent durationEvent,
                   GraphEvent extentEvent,
                   ScaleMapper timeMap,
                   ScaleMapper extentMap,
                   DoubleCallback extentCallback,
                   Session session, long delay,
                   Listener callback, Coordinate view) {
        super(host, state, durationEvent, extentEvent,
                timeMap, extentMap, extentCallback, session,
                delay, callback, view);
    }

    /**
     * A new node is created on every call, so each start attaches another node instead of reusing
     * one.
     */
    public void start() {
        this.state = new TransformedNode(this.host);
        this.saveState(this.state);
        this.editable.attach(this.state);
        if (this.undoHook != null) {
            this.undoHook.add(this.state);
        }
        super.start();
    }

}
