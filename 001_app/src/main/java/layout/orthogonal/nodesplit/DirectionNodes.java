/*
 * Four corner nodes, filled by HaloStage.classifyDirections; corners that nothing matches stay
 * null.
 */
package layout.orthogonal.nodesplit;

import app.graph.Node;

class DirectionNodes {
    Node leftTop;
    Node leftBottom;
    Node rightTop;
    Node rightBottom;
}
