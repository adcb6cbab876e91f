/*
 * Records the ports chosen for one Arc at its source and target, along with a distance and an
 * offset. Each end has a base port and an optional override, and the getters return the override
 * when it is set. While an override is in place, the base-port setters have no visible effect.
 */
package mirira;

import app.graph.Arc;
import app.layout2.Router;

class NodePortInfo {
    private Arc node;
    private Router sourcePort;
    private Router targetPort;
    private Router sourceOverride;
    private Router targetOverride;
    private double distance;
    private double offset;

    NodePortInfo(Arc n, Router sp, Router tp) {
        this.node = n;
        this.sourcePort = sp;
        this.targetPort = tp;
    }

    Arc getNode() {
        return this.node;
    }

    Router getSource() {
        return this.sourceOverride != null ? this.sourceOverride : this.sourcePort;
    }

    Router getTarget() {
        return this.targetOverride != null ? this.targetOverride : this.targetPort;
    }

    void setSource(Router sp) {
        this.sourcePort = sp;
    }

    void setTarget(Router tp) {
        this.targetPort = tp;
    }

    void setSourceOverride(Router sp) {
        this.sourceOverride = sp;
    }

    void setTargetOverride(Router tp) {
        this.targetOverride = tp;
    }

    double getDistance() {
        return this.distance;
    }

    void setDistance(double distance) {
        this.distance = distance;
    }

    double getOffset() {
        return this.offset;
    }

    void setOffset(double offset) {
        this.offset = offset;
    }

    void copyPort(boolean source) {
        if (source && this.sourcePort != null) {
            // Swaps in a new port with the same side and cost, and the same fixed position if it
            // has one, so this record no longer shares that instance.
            this.sourcePort = this.copySlot(this.sourcePort);
        }

        if (!source && this.targetPort != null) {
            this.targetPort = this.copySlot(this.targetPort);
        }

    }

    private Router copySlot(Router port) {
        return port.hasPosition() ? Router.of(port.getX(), port.getY(), port.getSide(), port.getCost())
                : Router.free(port.getSide(), port.getCost());
    }

    NodePortInfo copy() {
        // The copy takes the effective ports as its base ports and has no overrides; a set source
        // override becomes the copy's source port.
        NodePortInfo copy = new NodePortInfo(this.getNode(), this.getSource(), this.getTarget());
        copy.setDistance(this.getDistance());
        copy.setOffset(this.getOffset());
        return copy;
    }
}
