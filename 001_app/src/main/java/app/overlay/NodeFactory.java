/*
 * Declares the four Session builders. Only same-package subclasses can exist, because the only
 * reachable constructor is package-private.
 */
package app.overlay;

public abstract class NodeFactory {
    private NodeFactory() {
    }

    abstract Session createNodeFromConnector(ConnectorBase source);

    abstract Session createNodeFromConnectors(ConnectorBase conduit,
                                              ConnectorBase pair);

    abstract Session createNodeFromEnd(ConnectionEnd edge);

    abstract Session createDefaultNode();

    /* synthetic */  NodeFactory(WrapperListener listener) {
        // The listener argument is ignored.
        this();
    }

}
