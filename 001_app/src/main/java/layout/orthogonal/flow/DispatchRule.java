/*
 * Picks which four-node rule reduces the front of a cyclic link list when it starts with the 1001
 * pattern, meaning link node kinds 1, 0, 0, 1 with parts 2, 1, 1, 2.
 */
package layout.orthogonal.flow;

import app.graph.EdgeList;
import app.graph.Slot;

class DispatchRule extends Rule {
    private final RuleSet ruleSet;
    private DoubleLinkRule pairRule;
    private FourNodeBendRule chainRule;

    DispatchRule(RuleSet rules) {
        ruleSet = rules;
        pairRule = new DoubleLinkRule(rules);
        chainRule = new FourNodeBendRule(rules);
    }

    public boolean apply(EdgeList edgeList) {
        // Fewer than four nodes cannot hold the pattern.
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
        // on the 1001 pattern, hand the list over to the rule matching the outer link nodes
        if(!(linkNode3.getKind() != 1 || linkNode2.getKind() != 0 || linkNode1.getKind() != 0 || linkNode.getKind() != 1 || linkNode3.getPart() != 2 || linkNode2.getPart() != 1 || linkNode1.getPart() != 1 || linkNode.getPart() != 2))   if(linkNode.isLinked()) {
            return pairRule.apply(edgeList);
        } else if(linkNode3.isPaired()) {
            return chainRule.apply(edgeList);
        } else {
            // A matching list whose first node is not linked and whose fourth is not paired stops
            // the whole pass.
            throw new RuntimeException("Cannot dispatch 1001 rule in KanCompactor !");
        }
        // Reached only when the pattern does not match.
        return false;
    }
}
