/*
 * Pairs a Segment endpoint with the Router slot assigned to it.
 */
package app.layout.chart;

import app.layout2.Router;

class EndpointLabel {
    public Segment endpoint;
    public Router label;

    public EndpointLabel(Segment ep, Router l) {
        this.endpoint = ep;
        this.label = l;
    }
}
