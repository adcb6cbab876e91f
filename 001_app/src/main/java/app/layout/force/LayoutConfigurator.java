/*
 * Declares callbacks that configure a layout's nodes, edges, cooling and context, and a closing
 * finish step.
 */
package app.layout.force;

import java.util.List;

interface LayoutConfigurator {
    void finish();

    void setupCooling(NodeMover nodeMover);

    void setupEdges(ScoreFunction scoreFunction);

    void setupLayout(LayoutContext layoutContext);

    void setupNodes(List list);
}
