package app.layout3;

import app.graph.NodeList;

/**
 * Strategy that performs a planarization, used as an embedder stage.  When a graph is planar
 * then that planar embedding is used.  When it is non-planar a fail-over stage handler is invoked.
 */
public class FallbackPlanarizer implements Stage {
    // handler when non-planar
    Stage handler = null;
    /**
     * 0 before execute, 1 when the tester found the graph planar, 2 when the handler ran.
     */
    private int state = 0;
    private PlanarityTester planarizer;

    public FallbackPlanarizer(Stage handler) {
        // Rejected here so a non-planar graph always has a stage to fall back to.
        if (handler == null) {
            throw new IllegalArgumentException("You must specify a handler for non-planar graphs!");
        }
        this.handler = handler;
        planarizer = new PlanarityTester();
    }

    public void execute(OrthogonalEmbedding context) {
        if (planarizer.test(context)) {
            state = 1;
            return;
        }
        // The handler runs only for non-planar input, and getOrder then returns its order.
        handler.execute(context);
        state = 2;
    }

    public NodeList getOrder() {
        if (state == 0) {
            throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
        }
        if (state == 1) {
            return planarizer.getResult();
        }
        return handler.getOrder();
    }
}
