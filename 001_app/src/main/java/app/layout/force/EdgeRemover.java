/*
 * When run, adds the stored edge to the graph that LayoutEventListener.getGraph returns for the
 * given listener.
 */
package app.layout.force;

import app.graph.Arc;

class EdgeRemover implements Runnable {
  private final LayoutEventListener listener;
  private final Arc originalEdge;

  EdgeRemover(LayoutEventListener listener, Arc originalEdge) {
    this.listener = listener;
    this.originalEdge = originalEdge;
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    LayoutEventListener.getGraph(listener).addEdge(originalEdge);
  }

}
