/*
 * Reduces a cyclic link list whose first node has kind 0 and whose next three have kinds 0, 0, 1
 * with parts 1, 1, 2; the first node's part is not checked. The four front nodes become the first
 * node followed by one merged kind 0 node. The fourth node's source edge is then tied to the first
 * node's end edge through the rule set's pair or chain structure.
 */
package layout.orthogonal.flow;

import app.graph.EdgeList;
import app.graph.Slot;
import app.sweep.PortSide;

class ZeroPatternRule extends Rule {
    private final RuleSet ruleSet;

    ZeroPatternRule(RuleSet rules) {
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
        if(linkNode3.getKind() == 1 && linkNode2.getKind() == 0 && linkNode1.getKind() == 0 && linkNode.getKind() == 0 && linkNode3.getPart() == 2 && linkNode2.getPart() == 1 && linkNode1.getPart() == 1) {
            edgeList.removeFirst();
            edgeList.removeFirst();
            edgeList.removeFirst();
            // Four nodes are removed and two added, so a list of 5 nodes ends with 3.
            edgeList.removeFirst();
            // The four removed nodes are replaced by a merged node, and the first node is appended
            // back after it.
            // The list runs against the face: the first corner follows the merged one.
            edgeList.addFirst(new LinkNode(linkNode3.getSourceEdge(), linkNode1.getEndEdge(), 0, linkNode1.getSide(), 2));
            edgeList.addFirst(linkNode);
            Edge ruleSet1 = linkNode3.getSourceEdge();
            Edge specialEdge = linkNode.getEndEdge();
            // NEGATIVE and POSITIVE use the pair rule, the cross sides the chain rule, and
            // opposite sides swap the edge order.
            if(linkNode3.getSide().matches(PortSide.NEGATIVE)) {
                Edge.connectAll(RuleSet.getPairRule(ruleSet), ruleSet1, specialEdge, 1);
                if(! releaseHeld) return true;
            }
            if(linkNode3.getSide().matches(PortSide.POSITIVE)) {
                Edge.connectAll(RuleSet.getPairRule(ruleSet), specialEdge, ruleSet1, 1);
                if(! releaseHeld) return true;
            }
            if(linkNode3.getSide().matches(PortSide.CROSS_POSITIVE)) {
                Edge.connectAll(RuleSet.getChainRule(ruleSet), specialEdge, ruleSet1, 1);
                if(! releaseHeld) return true;
            }
            if(linkNode3.getSide().matches(PortSide.CROSS_NEGATIVE)) {
                Edge.connectAll(RuleSet.getChainRule(ruleSet), ruleSet1, specialEdge, 1);
            }
            // A match returns true whichever side cases ran, even when none matched.
            return true;
        } else {
            return false;
        }
    }
}
