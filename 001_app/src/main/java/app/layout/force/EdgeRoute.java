package app.layout.force;

/**
 * What the forces read of an edge: its preferred surface-to-surface length and its preferred
 * centre-to-centre distance (the cost); as a span its ends are the two placements.
 */
public interface EdgeRoute extends NodeSpan {

   double getLength();

   double getCost();
}
