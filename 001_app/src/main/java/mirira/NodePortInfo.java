package mirira;

import app.graph.Arc;
import app.layout2.Slot;

/**
 * Source and target ports of an arc. An override, when set, hides the base port without replacing
 * it.
 */
class NodePortInfo {
    private Arc node;
    private Slot sourcePort;
    private Slot targetPort;
    private Slot sourceOverride;
    private Slot targetOverride;
    private double distance;
    private double offset;

    NodePortInfo(Arc n, Slot sp, Slot tp) {
        this.node = n;
        this.sourcePort = sp;
        this.targetPort = tp;
    }

    Arc getNode() {
        return this.node;
    }

    Slot getSource() {
        return this.sourceOverride != null ? this.sourceOverride : this.sourcePort;
    }

    Slot getTarget() {
        return this.targetOverride != null ? this.targetOverride : this.targetPort;
    }

    void setSource(Slot sp) {
        this.sourcePort = sp;
    }

    void setTarget(Slot tp) {
        this.targetPort = tp;
    }

    void setSourceOverride(Slot sp) {
        this.sourceOverride = sp;
    }

    void setTargetOverride(Slot tp) {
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

    /**
     * Replaces the base port on one side with a slot built from the same position and side.
     * Overrides are left as they are.
     */
    void copyPort(boolean source) {
        if (source && this.sourcePort != null) {
            this.sourcePort = this.copySlot(this.sourcePort);
        }

        if (!source && this.targetPort != null) {
            this.targetPort = this.copySlot(this.targetPort);
        }

    }

    private Slot copySlot(Slot port) {
        return Slot.of(port.getPosition(), port.getSide());
    }

    /**
     * The copy takes the effective ports, overrides included, as its base ports and has no
     * overrides of its own.
     */
    NodePortInfo copy() {
        NodePortInfo copy = new NodePortInfo(this.getNode(), this.getSource(), this.getTarget());
        copy.setDistance(this.getDistance());
        copy.setOffset(this.getOffset());
        return copy;
    }
}
