/*
 * Remembers an arc's original source and target and lets callers reroute it for a while.
 * attachEdge reconnects the current arc to another arc's endpoints and records that arc;
 * detachEdge copies the current arc's full point list onto the recorded arc, then restores the
 * original endpoints. Both reset the paths they touch. The remaining points, port constraints and
 * nodes are plain slots for callers. detachEdge does nothing unless attachEdge ran since the last
 * detach.
 */
package layout.balanced;

import app.graph.Arc;
import app.graph.Node;
import app.geom.Distance;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.PortConstraint;

class MiriRa {

    private final Node source;
    private final Node target;
    private Arc        currentEdge;
    private Distance       startPoint;
    private Distance       endPoint;
    private Node       sinkNode;
    private Node       bendNode;
    /**
     * Set by attachEdge and cleared by detachEdge; while it is non-null the current arc is
     * rerouted.
     */
    private Arc        pendingEdge;
    private Arc        lastEdge;
    private PortConstraint startLabel;
    private PortConstraint endLabel;

    MiriRa(final Arc edge, final Distance startPoint, final Distance endPoint) {
        super();
        this.source = edge.getSource();
        this.target = edge.getTarget();

        setCurrentEdge(edge);
        setStartPoint(startPoint);
        setEndPoint(endPoint);
    }

    Node getSource() {
        return source;
    }

    Node getTarget() {
        return target;
    }

    PortConstraint getStartLabel() {
        return startLabel;
    }

    void setStartLabel(final PortConstraint label) {
        startLabel = label;
    }

    PortConstraint getEndLabel() {
        return endLabel;
    }

    void setEndLabel(final PortConstraint label) {
        endLabel = label;
    }

    Distance getStartPoint() {
        return startPoint;
    }

    void setStartPoint(final Distance point) {
        this.startPoint = point;
    }

    Distance getEndPoint() {
        return endPoint;
    }

    void setEndPoint(final Distance point) {
        this.endPoint = point;
    }

    Arc getCurrentEdge() {
        return currentEdge;
    }

    void setCurrentEdge(final Arc edge) {
        this.currentEdge = edge;
    }

    Node getSinkNode() {
        return sinkNode;
    }

    void setSinkNode(final Node node) {
        this.sinkNode = node;
    }

    Node getBendNode() {
        return bendNode;
    }

    void setBendNode(final Node node) {
        this.bendNode = node;
    }

    Arc getLastEdge() {
        return lastEdge;
    }

    void setLastEdge(final Arc edge) {
        this.lastEdge = edge;
    }

    /**
     * A second attachEdge before detachEdge overwrites pendingEdge, so only the last attached arc
     * receives points on detach; the restored endpoints still come from source and target.
     */
    void attachEdge(final LayoutGraph graph, final Arc edge) {
        pendingEdge = edge;
        graph.changeEdge(currentEdge, edge.getSource(), edge.getTarget());
        LayoutUtil.resetPath(graph, currentEdge);
        LayoutUtil.resetPath(graph, edge);
    }

    void detachEdge(final LayoutGraph graph) {
        if (pendingEdge != null) {
            LayoutUtil.resetPath(graph, pendingEdge);

            //Copy the current edge's points onto the pending edge and reconnect the current edge.
            graph.setEdgePointList(pendingEdge, graph.getEdgeFullPoints(currentEdge));
            // The points are copied before changeEdge so that the pending arc gets the path the
            // current arc had while it was rerouted.
            graph.changeEdge(currentEdge, source, target);
            LayoutUtil.resetPath(graph, currentEdge);

            //Reset the connection information.
            pendingEdge = null;
        }
    }

    static Node sourceOf(final MiriRa b) {
        return b.source;
    }

    static Node targetOf(final MiriRa b) {
        return b.target;
    }
}
