package layout.orthogonal.flow;

import app.graph.Node;
import app.sweep.LayoutContext;

/**
 * A policy the orthogonal layout asks about the nodes of its context: whether a node is held
 * (constrained, or fixed where it is), its level and rank, what a bend costs, how many ports a
 * side has, whether the angles are found by a flow, and a node's capacity and cost in it.
 */
public interface OrthogonalStage {
    boolean isSymmetric();

    /**
     * Binds the policy to the context; call before the questions below.
     */
    void initialize(LayoutContext context);

    boolean isConstrained(Node node);

    int getLevel(Node node);

    int getRank(Node node);

    boolean hasFixedPosition(Node node);

    double getBendWeight();

    int getPortCount();

    boolean isFlowEnabled();

    int getCapacity(Node node);

    int getCost(Node node);

    /**
     * Forgets the context.
     */
    void reset();
}
