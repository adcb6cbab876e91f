package app.sweep;

/**
 * A processing step that works on a {@link LayoutContext}.
 */
public interface ProcessingStep
{
  /**
   * The key is a fixed string, so lookups under it match any other holder of an equal string, not
   * only this object.
   */
  Object FIXED_EDGES_DPKEY = fixedEdgesKey();

  static Object fixedEdgesKey() {
    return "y.layout.orthogonal.general.Layouter.FIXED_EDGES_DPKEY";
  }

  //~ Methods ................................................................

  /**
   * Applies the processing step.
   * @param ctx The algorithm's context.
   */
  public void applyTo(LayoutContext ctx);

  /**
   * Resets the processing step.
   */
  public void reset();

  /**
   * Returns the count of the processing step.
   * @return The count.
   */
  public int count();
}
