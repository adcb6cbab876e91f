package app.config;

import app.graph.Arc;
import app.graph.ArcIterator;
import java.util.Collection;

/**
 *  An arc cursor over the elements of a collection.
 *
 */


final class EdgeIterator extends CollectionWrapper implements ArcIterator {
  /**
   * Construct a collection based arc cursor.
   *
   * @param values  Values of the arc cursor.
   */
  EdgeIterator(Collection values) {
    super(values);
  }


  /**
   *  Return the current arc pointed at.
   *
   *
   * @return  The current arc in this cursor.
   */

  public Arc getNode() {
    // An element that is not an Arc makes this cast throw ClassCastException.
    return (Arc) getCurrent();
  }
}
