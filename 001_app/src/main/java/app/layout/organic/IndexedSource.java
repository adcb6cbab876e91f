/*
 * Pairs an integer index with a Rect and returns that Rect from SweepHandler's getBounds.
 */
package app.layout.organic;

import app.geom.Rect;
import app.geom.SweepHandler;

class IndexedSource implements SweepHandler {

  int index;
  Rect source;

  IndexedSource(int index, Rect source) {
    this.index = index;
    this.source = source;
  }

  public Rect getBounds() {
    return source;
  }

}
