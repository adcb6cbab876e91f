/*
 * Layout step run on an embedding; its order is read after execute.
 */
package app.layout3;

import app.graph.NodeList;

public interface Stage {
    NodeList getOrder();
    void execute(OrthogonalEmbedding context);
}
