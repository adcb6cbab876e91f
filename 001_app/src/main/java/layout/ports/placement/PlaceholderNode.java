/*
 * Carries the data of a group node connector that has no node of its own. The item, group id, port
 * data, extra data, edge, comparator, weight, span and layer are fixed at construction and
 * returned by getters. Queries for a node, data, port constraints or candidate collections return
 * null, and both side queries return false. Setting a source port or asking for a direction
 * throws, so callers must check for null and avoid those calls.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.PortConstraint;
import java.util.Collection;

/**
 * A placeholder for a group node connector.
 */
class PlaceholderNode implements ConnectorInfo {

    private Object item;
    private Arc edge;

    private ConnectorComparator comparator;

    private double weight;
    private double span;

    private int layer;
    private Object portData;
    private Object extraData;
    private Object groupId;

    /**
     * The mwidth argument is stored as the span that getSpan returns.
     */
    PlaceholderNode(Object item,
            Object groupId,
            Object portData,
            Object extraData,
            Arc edge,
            ConnectorComparator comparator,
            double weight,
            double mwidth,
            int layer) {

        this.comparator = comparator;

        this.item = item;
        this.groupId = groupId;
        this.portData = portData;
        this.extraData = extraData;
        this.edge = edge;

        this.weight = weight;
        this.span = mwidth;
        this.layer = layer;
    }

    public double getWeight() {
        return this.weight;
    }

    public int getLayer() {
        return this.layer;
    }

    public double getSpan() {
        return this.span;
    }

    public ConnectorComparator getComparator() {
        return this.comparator;
    }

    public Arc getEdge() {
        return this.edge;
    }

    /**
     * There is no node behind this connector, so callers get null here.
     */
    public Node getNode() {
        return null;
    }

    public Object getData() {
        return null;
    }

    public PortConstraint getSourcePortConstraint() {
        return null;
    }

    public Collection getSourceCandidates() {
        return null;
    }

    public Object getItem() {
        return this.item;
    }

    public Object getPortData() {
        return this.portData;
    }

    public Object getExtraData() {
        return this.extraData;
    }

    public PortConstraint getTargetPortConstraint() {
        return null;
    }

    public Collection getTargetCandidates() {
        return null;
    }

    public Object getGroupId() {
        return this.groupId;
    }

    /**
     * Returns the same fixed type code for every instance.
     */
    public byte getType() {
        return 3;
    }

    public boolean isLeftRight() {
        return false;
    }

    /**
     * Throws because the side is fixed; isSourcePort always reports false.
     */
    public void setSourcePort(boolean sourcePort) {
        throw new UnsupportedOperationException();
    }

    /**
     * Always false, since isSourceSide is always false.
     */
    public boolean isSourcePort() {
        return isSourceSide();
    }

    /**
     * Throws for any arguments because this connector carries no port constraints.
     */
    public EdgeDirection getDirection(
            boolean sourceOrSelfloop,
            PortConstraint pc) {
        throw new UnsupportedOperationException(
                "group node connector may not have portconstraints");
    }

    /**
     * Left-right state cannot change; isLeftRight stays false.
     */
    public void setLeftRight(boolean isLeftRight) {
        // does nothing
    }

    public boolean isSourceSide() {
        return false;
    }
}
