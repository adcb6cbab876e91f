/*
 * The contract for computing one numeric score for a node within a layout context.
 */
package app.layout.force;

interface ScoreFunction {
   double score(LayoutNodeView node, LayoutContext context);
}
