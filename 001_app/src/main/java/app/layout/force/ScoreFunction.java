package app.layout.force;

/**
 * Gives a per-node score for the current layout context.
 */
interface ScoreFunction {
   double score(Node2 node, LayoutContext context);
}
