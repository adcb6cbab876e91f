package app.graph.group;

import app.graph.Node;

/** The two nodes an edge really connects, with properties bound to the connection. */
interface TokenStream {
    Node getSource();

    Node getTarget();

    Object getProperty(String key);

    /** The property, or null. */
    Object lookup(String key);

    /** Binds the value to the key; returns the value bound before. */
    Object bind(String key, Object value);
}
