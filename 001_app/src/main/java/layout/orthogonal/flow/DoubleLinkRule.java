/*
 * Reduces a cyclic link list that starts with kinds 1, 0, 0, 1 and parts 2, 1, 1, 2. The first
 * three nodes are dropped and one kind 0 node, spanning the fourth node's end edge to the first
 * node's end edge, is added. The fourth node's source edge is then tied to the first node's end
 * edge through the rule set's pair or chain structure.
 */
package layout.orthogonal.flow;

import app.graph.EdgeList;
import app.graph.Slot;
import app.sweep.PortSide;

class DoubleLinkRule extends Rule {
    private final RuleSet ruleSet;

    DoubleLinkRule(RuleSet rules) {
        ruleSet = rules;
    }

    public boolean apply(EdgeList edgeList) {
        // Read once at entry: while it is false, the first matching side returns; otherwise the
        // later side checks still run.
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
        if(linkNode3.getKind() == 1 && linkNode2.getKind() == 0 && linkNode1.getKind() == 0 && linkNode.getKind() == 1 && linkNode3.getPart() == 2 && linkNode2.getPart() == 1 && linkNode1.getPart() == 1 && linkNode.getPart() == 2) {
            // Removing three leaves the fourth node at the front; a list of 4 ends with 2 after
            // the add.
            edgeList.removeFirst();
            edgeList.removeFirst();
            edgeList.removeFirst();
            edgeList.add(new LinkNode(linkNode3.getEndEdge(), linkNode.getEndEdge(), 0, linkNode.getSide(), 2));
            Edge ruleSet1 = linkNode3.getSourceEdge();
            Edge specialEdge = linkNode.getEndEdge();
            // The second node's side picks the structure: NEGATIVE and POSITIVE use the pair rule,
            // the cross sides the chain rule, and opposite sides swap the edge order.
            if(linkNode1.getSide().matches(PortSide.NEGATIVE)) {
                Edge.connectAll(RuleSet.getPairRule(ruleSet), ruleSet1, specialEdge, 1);
                if(! releaseHeld) return true;
            }
            if(linkNode1.getSide().matches(PortSide.POSITIVE)) {
                Edge.connectAll(RuleSet.getPairRule(ruleSet), specialEdge, ruleSet1, 1);
                if(! releaseHeld) return true;
            }
            if(linkNode1.getSide().matches(PortSide.CROSS_POSITIVE)) {
                Edge.connectAll(RuleSet.getChainRule(ruleSet), specialEdge, ruleSet1, 1);
                if(! releaseHeld) return true;
            }
            if(linkNode1.getSide().matches(PortSide.CROSS_NEGATIVE)) {
                Edge.connectAll(RuleSet.getChainRule(ruleSet), ruleSet1, specialEdge, 1);
            }
            return true;
        } else {
            return false;
        }
    }
}
