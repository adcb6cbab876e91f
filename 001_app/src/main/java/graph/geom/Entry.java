package graph.geom;

/**
 * An element of the circular layouts' geometry, held with its shape (as a node with its box,
 * graph.layout.labels.VertexEntry).
 */
public interface Entry {
}
