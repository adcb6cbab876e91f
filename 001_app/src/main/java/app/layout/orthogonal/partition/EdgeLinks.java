/*
 * Holds one node's first incoming and first outgoing arc for EdgeChainLayout; both stay null until
 * set.
 */
package app.layout.orthogonal.partition;

import app.graph.Arc;

public class EdgeLinks {
    private Arc incoming;
    private Arc outgoing;
    
    void setIncoming(Arc e) {
        incoming = e;
    }
    
    void setOutgoing(Arc e) {
        outgoing = e;
    }
    
    Arc getIncoming() {
        return incoming;
    }
    
    Arc getOutgoing() {
        return outgoing;
    }
}
