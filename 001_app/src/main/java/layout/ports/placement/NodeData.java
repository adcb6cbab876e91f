package layout.ports.placement;

/**
 * The step that orders arcs by their target anchors ({@link GraphEdgeComparator}).
 */
class NodeData {
}
