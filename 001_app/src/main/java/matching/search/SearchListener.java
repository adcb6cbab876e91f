package matching.search;

import app.graph.Graph;
import app.layout3.OrthogonalEmbedding;

/**
 * Each callback answers true to accept the object it receives.
 */
public interface SearchListener {
/*
 *  Receives a graph and reports whether it has been accepted.
 */
		public boolean acceptGraph (Graph graph);
/*
 *  Receives an embedding and reports whether it has been accepted.
 */
		public boolean acceptContext (OrthogonalEmbedding context);
	}
