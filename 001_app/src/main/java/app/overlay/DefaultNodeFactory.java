/*
 * Supplies a new Session for each kind of source: a single connector, a connector pair or a
 * connection end.
 */
package app.overlay;

class DefaultNodeFactory extends NodeFactory {
    private final NoOpListener defaultNode;

    DefaultNodeFactory() {
        super((WrapperListener) null);
        this.defaultNode = new NoOpListener();
    }

    Session createNodeFromConnector(ConnectorBase connectorBase) {
        return new SelectionRestore(connectorBase);
    }

    Session createNodeFromConnectors(ConnectorBase conduit, ConnectorBase pair) {
        return new StateSynchronizer(conduit, pair);
    }

    Session createNodeFromEnd(ConnectionEnd connectionEnd) {
        return new StateToggle(connectionEnd);
    }

    /**
     * Every call returns the same NoOpListener instance.
     */
    Session createDefaultNode() {
        return this.defaultNode;
    }

}
