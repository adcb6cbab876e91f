/*
 * Creates a new Session for each connector, connector pair or connection end, while every call to
 * createDefaultNode returns the single NoOpListener built in the constructor.
 */
package app.overlay;

class ListenerFactory extends NodeFactory
{

    ListenerFactory()
    {
        super(null);
        sharedListener = new NoOpListener();
    }

    Session createForConnector(ConnectorBase connector)
    {
        return new ConnectorListener(connector, false);
    }

    Session createForConnectors(ConnectorBase connector, ConnectorBase other)
    {
        return new StateSynchronizer(connector, other);
    }

    Session createForEnd(ConnectionEnd end)
    {
        return new ConnectionListener(end, false);
    }

    Session createDefaultNode()
    {
        return sharedListener;
    }

    private final NoOpListener sharedListener;
}
