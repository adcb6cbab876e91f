package app.layout.chart;

import app.layout2.Slot;

/**
 * Pairs a segment with the slot assigned to it.
 */
class EndpointLabel {
    public Segment endpoint;
    public Slot label;

    public EndpointLabel(Segment ep, Slot l) {
        this.endpoint = ep;
        this.label = l;
    }
}
