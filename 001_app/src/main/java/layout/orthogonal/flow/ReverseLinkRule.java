package layout.orthogonal.flow;

import app.graph.EdgeList;
import app.graph.Slot;
import app.sweep.PortSide;

/**
 * Rule named "100": matches kinds 1,0,0 on the second to fourth nodes.
 */
class ReverseLinkRule extends Rule {
    private final RuleSet ruleSet;

    ReverseLinkRule(RuleSet rules) {
        ruleSet = rules;
    }

    /**
     * Same split as the mixed rule, but the merged node is of kind 0 and its size is a clamped
     * difference.
     */
    void splitEdges(NodeTriple triple, EdgeList edgeList) {
        boolean releaseHeld = SweepLine.stop;
        NodeTriple.first(triple).setSize(NodeTriple.second(triple).getSize());
        double d1=	NodeTriple.third(triple).getSize() - NodeTriple.fourth(triple).getSize();
        // Clamped at zero, for example sizes 3 and 5 give 0, while 7 and 5 give 2.
        double d = Math.max(0.0D, d1);
        LinkNode linkNode = new LinkNode(NodeTriple.third(triple).getSourceEdge(), NodeTriple.fourth(triple).getEndEdge(), 0, NodeTriple.fourth(triple).getSide(), 2, d);
        Slot slot = RuleSet.newSlot(NodeTriple.slot(triple), edgeList);
        slot.setValue(linkNode);
        slot = RuleSet.newSlot(slot, edgeList);
        edgeList.appendSlot(slot);
        edgeList.appendSlot(RuleSet.newSlot(slot, edgeList));
        // Clears the marks so these nodes are not matched again.
        NodeTriple.fourth(triple).marked = false;
        NodeTriple.second(triple).marked = false;
        NodeTriple.third(triple).marked = false;
        Edge sourceEdge = NodeTriple.third(triple).getSourceEdge();
        Edge specialEdge = NodeTriple.third(triple).getEndEdge();
        Edge specialEdge1 = NodeTriple.second(triple).getEndEdge();
        Edge specialEdge2 = NodeTriple.fourth(triple).getEndEdge();
        // The third node's side decides the direction of both added edges.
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
        return linkNode2.getKind() == 0 && linkNode1.getKind() == 0 && linkNode.getKind() == 1;
    }

    /**
     * Like the 101 rule, but the merged node has kind 0.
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
        if(matchesPattern(linkNode1, linkNode2, linkNode3)) {
            edgeList.removeFirst();
            edgeList.removeFirst();
            edgeList.removeFirst();
            edgeList.removeFirst();
            // The second node's side is used for the merged node.
            edgeList.add(new LinkNode(linkNode3.getSourceEdge(), linkNode1.getEndEdge(), 0, linkNode1.getSide(), 2));
            edgeList.add(linkNode);
            Edge sourceEdge = linkNode3.getSourceEdge();
            Edge specialEdge = linkNode3.getEndEdge();
            Edge specialEdge1 = linkNode2.getEndEdge();
            Edge specialEdge2 = linkNode1.getEndEdge();
            // The fourth node's side selects which edges are added and in what direction.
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
        return "100";
    }
}
