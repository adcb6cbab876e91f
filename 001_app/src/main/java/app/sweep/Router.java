package app.sweep;

/**
 * A routing step that works on a {@link LayoutContext}.
 */
public interface Router 
{
  //~ Methods ................................................................

  /**
   * Clears the router.
   */
  public void reset();
  
  /**
   * Applies the routing to the context.
   * @param ctx The context.
   */
  public void applyTo(LayoutContext ctx);
  
  /**
   * Sets the level.
   * @param level The level to set.
   */ 
  public void setLevel(int level);
}
