/*
 * Adds to the given list each visited edge that is flagged reversed and whose source is the
 * visited node itself.
 */
package app.sweep;

import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeList;
import app.partition.EdgeVisitor;

class ReversedEdgeVisitor extends EdgeVisitor {
    private final NodeList reversed;

    ReversedEdgeVisitor(NodeList nodeList){
        reversed = nodeList;
    }

    protected void visit(Arc edge, Node node, boolean isReversed){
        if(isReversed && edge.getSource() == node){
            reversed.add(edge);
        }

    }
}
