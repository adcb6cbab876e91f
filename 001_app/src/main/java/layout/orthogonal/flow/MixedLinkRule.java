package layout.orthogonal.flow;

import app.graph.EdgeList;
import app.graph.Slot;
import app.sweep.PortSide;

/**
 * Rule named "101": matches kinds 1,0,1 on the second to fourth nodes, whatever the first node is.
 */
class MixedLinkRule extends Rule {
    private final RuleSet ruleSet;

    MixedLinkRule(RuleSet rules) {
        ruleSet = rules;
    }

    /**
     * Splits a triple in place: the first node takes the second node's size, and a merged node of
     * kind 1 is inserted after the triple's slot.
     */
    void splitEdges(NodeTriple triple, EdgeList edgeList) {
        boolean releaseHeld = SweepLine.stop;
        NodeTriple.first(triple).setSize(NodeTriple.second(triple).getSize());
        // The merged size is the sum of both parts, for example 4 + 6 = 10.
        double d = NodeTriple.fourth(triple).getSize() + NodeTriple.third(triple).getSize();
        LinkNode linkNode = new LinkNode(NodeTriple.third(triple).getSourceEdge(), NodeTriple.fourth(triple).getEndEdge(), 1, NodeTriple.fourth(triple).getSide(), 2, d);
        // Creates the slot after the triple's slot, then appends two more slots after it.
        Slot slot = RuleSet.newSlot(NodeTriple.slot(triple), edgeList);
        slot.setValue(linkNode);
        slot = RuleSet.newSlot(slot, edgeList);
        edgeList.appendSlot(slot);
        edgeList.appendSlot(RuleSet.newSlot(slot, edgeList));
        // Clears the marks so the three consumed nodes are not picked up again.
        NodeTriple.fourth(triple).marked = false;
        NodeTriple.second(triple).marked = false;
        NodeTriple.third(triple).marked = false;
        Edge sourceEdge = NodeTriple.third(triple).getSourceEdge();
        Edge specialEdge = NodeTriple.third(triple).getEndEdge();
        Edge specialEdge1 = NodeTriple.second(triple).getEndEdge();
        Edge specialEdge2 = NodeTriple.fourth(triple).getEndEdge();
        // Each side adds one chain edge and one pair edge; on the cross sides the two rules swap.
        if(NodeTriple.third(triple).getSide().matches(PortSide.NEGATIVE)) {
            Edge.addEdge(RuleSet.getChainRule(ruleSet), specialEdge, specialEdge2, 1);
            Edge.addEdge(RuleSet.getPairRule(ruleSet), specialEdge1, sourceEdge, 1);
            if(!releaseHeld) return;
        }
        if(NodeTriple.third(triple).getSide().matches(PortSide.POSITIVE)) {
            Edge.addEdge(RuleSet.getChainRule(ruleSet), specialEdge2, specialEdge, 1);
            Edge.addEdge(RuleSet.getPairRule(ruleSet), sourceEdge, specialEdge1, 1);
            if(!releaseHeld) return;
        }
        if(NodeTriple.third(triple).getSide().matches(PortSide.CROSS_POSITIVE)) {
            Edge.addEdge(RuleSet.getPairRule(ruleSet), specialEdge, specialEdge2, 1);
            Edge.addEdge(RuleSet.getChainRule(ruleSet), sourceEdge, specialEdge1, 1);
            if(!releaseHeld) return;
        }
        if(NodeTriple.third(triple).getSide().matches(PortSide.CROSS_NEGATIVE)) {
            Edge.addEdge(RuleSet.getPairRule(ruleSet), specialEdge2, specialEdge, 1);
            Edge.addEdge(RuleSet.getChainRule(ruleSet), specialEdge1, sourceEdge, 1);
        }
    }

    boolean matchesPattern(LinkNode linkNode, LinkNode linkNode1, LinkNode linkNode2) {
        return linkNode2.getKind() == 1 && linkNode1.getKind() == 0 && linkNode.getKind() == 1;
    }

    /**
     * The first node is not tested by the pattern; it is removed and then appended again after the
     * merged node.
     */
    public boolean apply(EdgeList edgeList) {
        boolean releaseHeld = SweepLine.stop;
        if(edgeList.size() < 4) {
            return false;
        }
        Slot slot = edgeList.getFirst();
        LinkNode linkNode = (LinkNode) slot.getValue();
        slot = slot.getNext();
        LinkNode linkNode1 = (LinkNode) slot.getValue();
        slot = slot.getNext();
        LinkNode linkNode2 = (LinkNode) slot.getValue();
        LinkNode linkNode3 = (LinkNode) slot.getNext().getValue();
        // The pattern takes the second, third and fourth nodes in that order.
        if(matchesPattern(linkNode1, linkNode2, linkNode3)) {
            edgeList.removeFirst();
            edgeList.removeFirst();
            edgeList.removeFirst();
            edgeList.removeFirst();
            // The merged node is of kind 1 and takes its side from the second node.
            edgeList.add(new LinkNode(linkNode3.getSourceEdge(), linkNode1.getEndEdge(), 1, linkNode1.getSide(), 2));
            edgeList.add(linkNode);
            Edge sourceEdge = linkNode3.getSourceEdge();
            Edge specialEdge = linkNode3.getEndEdge();
            Edge specialEdge1 = linkNode2.getEndEdge();
            Edge specialEdge2 = linkNode1.getEndEdge();
            // A held stop flag lets more than one side branch add edges.
            if(linkNode3.getSide().matches(PortSide.NEGATIVE)) {
                Edge.addEdge(RuleSet.getChainRule(ruleSet), specialEdge, specialEdge2, 1);
                Edge.addEdge(RuleSet.getPairRule(ruleSet), specialEdge1, sourceEdge, 1);
                if(! releaseHeld) return true;
            }
            if(linkNode3.getSide().matches(PortSide.POSITIVE)) {
                Edge.addEdge(RuleSet.getChainRule(ruleSet), specialEdge2, specialEdge, 1);
                Edge.addEdge(RuleSet.getPairRule(ruleSet), sourceEdge, specialEdge1, 1);
                if(! releaseHeld) return true;
            }
            if(linkNode3.getSide().matches(PortSide.CROSS_POSITIVE)) {
                Edge.addEdge(RuleSet.getPairRule(ruleSet), specialEdge, specialEdge2, 1);
                Edge.addEdge(RuleSet.getChainRule(ruleSet), sourceEdge, specialEdge1, 1);
                if(! releaseHeld) return true;
            }
            if(linkNode3.getSide().matches(PortSide.CROSS_NEGATIVE)) {
                Edge.addEdge(RuleSet.getPairRule(ruleSet), specialEdge2, specialEdge, 1);
                Edge.addEdge(RuleSet.getChainRule(ruleSet), specialEdge1, sourceEdge, 1);
            }
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        return "101";
    }
}
