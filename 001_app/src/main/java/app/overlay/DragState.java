/*
 * Captures the state of a label drag from a PathRouter and an edit event, then snaps the moved
 * rectangle through the router's route factory. The constructor centers the rectangle on the
 * router's goal plus the pointer offset since the drag began. For a circular factory, it also sets
 * the rectangle's angle from the baseline offset. computeRotation snaps the rectangle's bounds
 * without storing the result, while updateBaseline stores its snap result back into pivot.
 */
package app.overlay;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.graph.EdgeList;

final class DragState {
    final EdgeLabel node;
    final RouteFactory snapper;
    NodeLayout pivot;
    final NodeLayout baseline;
    final Collision mapper;
    DoubleRect position;

    DragState(PathRouter tool, LabelEditEvent event) {
        double dx = event.getOffsetX() - PathRouter.getStartX(tool);
        double dy = event.getOffsetY() - PathRouter.getStartY(tool);
        Distance goal = PathRouter.getGoal(tool);
        this.node = (EdgeLabel) event.getLabel();
        this.snapper = PathRouter.getFactory(tool);
        this.pivot = PathRouter.getResult(tool);
        this.baseline = PathRouter.getCurrentState(tool);
        this.mapper = PathRouter.getPending(tool);
        this.position = new DoubleRect(PathRouter.getOrigin(tool));
        // Example: a baseline offset of 0.5 gives an angle of 2π − 0.5, about 5.78 radians.
        if (this.snapper.isCircular()) {
            this.position.setAngle(
                    2 * Math.PI - this.baseline.getOffset());
        }
        this.position
                .setCenter(goal.getX() + dx,
                        goal.getY() + dy);
    }

    /**
     * Divides the pending delta by the scale's zoom, so a zoom of zero yields an infinite or NaN
     * ratio.
     */
    double getRatio() {
        return this.mapper.getDelta() / this.getBaseZoom();
    }

    double getBaseZoom() {
        return this.mapper.getScale().getZoom();
    }

    Distance toView(EdgeList old) {
        return this.mapper.resolve(old, this.position
                .getAngle());
    }

    DoubleRect computeRotation() {
        ConnectorBase connector = this.node
                .getConnector();
        return this.snapper.snap(this.position.getBounds(),
                connector, connector.getSlot(),
                connector.getSide(), this.pivot);
    }

    /**
     * The previous pivot is passed in and replaced, so each call builds on the last snapped
     * result.
     */
    void updateBaseline() {
        this.pivot = this.snapper.snap(this.position,
                this.node.getConnector(), this.pivot,
                (byte) 2);
    }
}
