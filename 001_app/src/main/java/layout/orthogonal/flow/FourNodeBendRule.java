package layout.orthogonal.flow;

import app.graph.EdgeList;
import app.graph.Slot;
import app.sweep.PortSide;

/**
 * The chain variant of the 1,0,0,1 rule (parts 2,1,1,2) for a first corner that is not linked:
 * the three corners after the first collapse into one of kind 0 on the fourth corner's side, and
 * the constraint between the fourth corner's source edge and the first corner's end edge goes
 * into the chain filter (the pair filter for the cross sides).
 */
class FourNodeBendRule extends Rule {
    private final RuleSet ruleSet;

    FourNodeBendRule(RuleSet rules) {
        ruleSet = rules;
    }

    public boolean apply(EdgeList edgeList) {
        if (edgeList.size() < 4)
            return false;
        Slot slot = edgeList.firstSlot();
        LinkNode first = (LinkNode) slot.getValue();
        slot = edgeList.succ(slot);
        LinkNode second = (LinkNode) slot.getValue();
        slot = edgeList.succ(slot);
        LinkNode third = (LinkNode) slot.getValue();
        LinkNode fourth = (LinkNode) edgeList.succ(slot).getValue();
        if (fourth.getKind() != 1 || third.getKind() != 0 || second.getKind() != 0 || first.getKind() != 1)
            return false;
        edgeList.removeFirst();
        edgeList.removeFirst();
        edgeList.removeFirst();
        edgeList.add(new LinkNode(fourth.getEndEdge(), first.getEndEdge(), 0, fourth.getSide(), 2));
        Edge from = fourth.getSourceEdge();
        Edge to = first.getEndEdge();
        PortSide side = second.getSide();
        if (side.matches(PortSide.NEGATIVE))
            Edge.connectAll(RuleSet.getChainRule(ruleSet), from, to, 1);
        else if (side.matches(PortSide.POSITIVE))
            Edge.connectAll(RuleSet.getChainRule(ruleSet), to, from, 1);
        else if (side.matches(PortSide.CROSS_POSITIVE))
            Edge.connectAll(RuleSet.getPairRule(ruleSet), to, from, 1);
        else
            Edge.connectAll(RuleSet.getPairRule(ruleSet), from, to, 1);
        return true;
    }
}
