package app.overlay;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Wraps a replaceable inner classifier and normalizes the path after each classification.
 */
public class DelegatingPathCalculator
    implements PathClassifier {
  /**
   * The {@link PathClassifier} the calculation is delegated to.
   */
  private PathClassifier inner;


  /**
   * Creates a new <code>DelegatingPathCalculator</code> using the specified
   * {@link PathClassifier}.
   *
   * @param inner the {@link PathClassifier} the calculation is delegated to.
   */
  public DelegatingPathCalculator(PathClassifier inner) {
    this.inner = inner;
  }


  /**
   * Returns the {@link PathClassifier} the calculation is delegated to.
   */
  public PathClassifier getInner() {
    return this.inner;
  }


  /**
   * Sets the {@link PathClassifier} the calculation is delegated to.
   */
  public void setInner(PathClassifier inner) {
    this.inner = inner;
  }


  /**
   * Classifies the specified {@link GeneralPath} using the inner
   * {@link PathClassifier} and normalizes the path afterwards.
   *
   * @param connector  the <code>ConnectorBase</code>.
   * @param edge       the <code>Edge</code>.
   * @param path       the <code>GeneralPath</code> to classify.
   * @param sourceEdge the source point.
   * @param targetEdge the target point.
   * @return the result of the inner classifier.
   * @throws IllegalStateException if no inner classifier is set.
   * @see PathUtil#normalize(ConnectorBase, GeneralPath)
   */
  public byte classify(ConnectorBase connector, Edge edge, GeneralPath path,
      Point2D sourceEdge, Point2D targetEdge) {
    // A missing inner classifier fails here with IllegalStateException before the path is touched.
    if (this.inner != null) {
      // The inner classifier sees the path before normalization. Its result is returned as is and
      // is not recomputed for the normalized path.
      byte solverResult = this.inner.classify(connector, edge, path, sourceEdge, targetEdge);

      PathUtil.normalize(connector, path);

      return solverResult;
    } else
      throw new IllegalStateException("Inner PathCalculator is null.");
  }

}
