/*
 * Applies a displacement vector to one layout node within a layout context.
 */
package app.layout.force;

interface NodeMover {

   public void apply(LayoutNode node, LayoutContext context, Displacement targetVector);

}
