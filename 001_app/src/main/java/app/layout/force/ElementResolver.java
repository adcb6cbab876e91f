package app.layout.force;

/**
 * Finds the model's node and edge for an element of the caller's graph.
 */
public abstract class ElementResolver {
   protected LayoutRegistry registry;

   public abstract LayoutNode toNode( GraphModel model, Object node );

   public abstract EdgeLink toEdge( GraphModel model, Object edge );
}
