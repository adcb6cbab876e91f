/*
 * A node view that also tests hierarchy-model membership and exposes its shape.
 */
package app.layout;

interface NodeInfoProvider extends NodeView {

    boolean contains(HierarchyModel model);

    ClusterShape getShape();

}
