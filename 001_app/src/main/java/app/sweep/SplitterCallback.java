package app.sweep;

import app.layout3.OrthogonalEmbedding;

//~--- interfaces ------------------------------------------------------------

/**
 * Callback interface used while splitting nodes.
 */
public interface SplitterCallback
{
  //~ Static/instance variables ..............................................

  public static final String NODE_FACES =
      "y.layout.orthogonal.general.NodeSplitter.NODE_FACES";

  //~ Methods ................................................................

  /**
   * Passes the embedding to the callback.
   * @param point The embedding.
   */
  public void connectPoint(OrthogonalEmbedding point);

  /**
   * Passes the listener told when the layout is done.
   * @param listener The listener.
   */
  public void applySide(LayoutListener listener);

  /**
   * Sets the current layer.
   * @param layer The layer.
   */
  public void setLayer(int layer);

  /**
   * Resets the callback's state.
   */
  public void reset();

  /**
   * Returns the current embedding.
   * @return The current embedding.
   */
  public OrthogonalEmbedding getCurrentPoint();

  /**
   * Called when all work has been done.
   */
  public void finish();
}
