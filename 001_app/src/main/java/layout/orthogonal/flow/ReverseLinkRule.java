/*
 * Reduces a 100 pattern at the front of a cyclic link list: the second to fourth nodes have kinds
 * 1, 0, 0, and the first node is kept without a check. The four front nodes become the first node
 * followed by one merged kind 0 node, whose size is the third node's size minus the fourth's,
 * floored at zero. Four edge ends of the removed nodes are then tied in pairs through the rule
 * set's chain and pair structures.
 */
package layout.orthogonal.flow;

import app.graph.EdgeList;
import app.graph.Slot;
import app.sweep.PortSide;

class ReverseLinkRule extends Rule {
    private final RuleSet ruleSet;

    ReverseLinkRule(RuleSet rules) {
        ruleSet = rules;
    }

    /**
     * Brings the triple's slot to the front of the cyclic list and reduces the pattern there as
     * {@link #apply} does.
     */
    void afterSearch(NodeTriple triple, EdgeList edgeList) {
        RuleSet.rotateTo(edgeList, NodeTriple.slot(triple));
        apply(edgeList);
    }

    /**
     * Arguments come in list order from the second node on, so the check reads kinds 1, 0, 0.
     */
    boolean isValidTriple(LinkNode linkNode, LinkNode linkNode1, LinkNode linkNode2) {
        return linkNode2.getKind() == 0 && linkNode1.getKind() == 0 && linkNode.getKind() == 1;
    }

    public boolean apply(EdgeList edgeList) {
        // Captured once: when false, the first side case that matches returns; when true, the
        // remaining side checks also run and may add more ties.
        boolean releaseHeld = SweepLine.stop;
        if(edgeList.size() < 4) {
            return false;
        }
        Slot slot = edgeList.firstSlot();
        LinkNode linkNode = (LinkNode) slot.getValue();
        slot = slot.succ();
        LinkNode linkNode1 = (LinkNode) slot.getValue();
        slot = slot.succ();
        LinkNode linkNode2 = (LinkNode) slot.getValue();
        LinkNode linkNode3 = (LinkNode) slot.succ().getValue();
        if(isValidTriple(linkNode1, linkNode2, linkNode3)) {
            edgeList.removeFirst();
            edgeList.removeFirst();
            edgeList.removeFirst();
            // Four nodes are removed and two added, so each match shrinks the list by two.
            edgeList.removeFirst();
            // The second node's side is used for the merged node.
            // The list runs against the face: the first corner follows the merged one.
            edgeList.addFirst(new LinkNode(linkNode3.getSourceEdge(), linkNode1.getEndEdge(), 0, linkNode1.getSide(), 2, Math.max(0.0D, linkNode2.getSize() - linkNode3.getSize())));
            edgeList.addFirst(linkNode);
            Edge sourceEdge = linkNode3.getSourceEdge();
            Edge specialEdge = linkNode3.getEndEdge();
            Edge specialEdge1 = linkNode2.getEndEdge();
            Edge specialEdge2 = linkNode1.getEndEdge();
            // The fourth node's side decides each pairing; opposite sides swap the order in both
            // pairs, and the cross sides exchange which pair uses the chain rule.
            if(linkNode3.getSide().matches(PortSide.NEGATIVE)) {
                Edge.connectAll(RuleSet.getChainRule(ruleSet), specialEdge, specialEdge2, 1);
                Edge.connectAll(RuleSet.getPairRule(ruleSet), specialEdge1, sourceEdge, 1);
                if(! releaseHeld) return true;
            }
            if(linkNode3.getSide().matches(PortSide.POSITIVE)) {
                Edge.connectAll(RuleSet.getChainRule(ruleSet), specialEdge2, specialEdge, 1);
                Edge.connectAll(RuleSet.getPairRule(ruleSet), sourceEdge, specialEdge1, 1);
                if(! releaseHeld) return true;
            }
            if(linkNode3.getSide().matches(PortSide.CROSS_POSITIVE)) {
                Edge.connectAll(RuleSet.getPairRule(ruleSet), specialEdge, specialEdge2, 1);
                Edge.connectAll(RuleSet.getChainRule(ruleSet), sourceEdge, specialEdge1, 1);
                if(! releaseHeld) return true;
            }
            if(linkNode3.getSide().matches(PortSide.CROSS_NEGATIVE)) {
                Edge.connectAll(RuleSet.getPairRule(ruleSet), specialEdge2, specialEdge, 1);
                Edge.connectAll(RuleSet.getChainRule(ruleSet), specialEdge1, sourceEdge, 1);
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
