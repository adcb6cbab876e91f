/*
 * Wraps an EdgeEnds so that its ends are presented the other way round.
 */
package app.graph.group;

import app.graph.Node;

final class ForwardingContext implements TokenStream {
    private final EdgeEnds delegate;

    ForwardingContext(EdgeEnds ends) {
        delegate = ends;
    }

    // Source and target are swapped relative to the delegate.
    public Node getSource() {
        return delegate.getTarget();
    }

    public Node getTarget() {
        return delegate.getSource();
    }

    /**
     * Property access, lookup and bind are not reversed; they return whatever the delegate
     * returns.
     */
    public Object getProperty(String key) {
        return delegate.getProperty(key);
    }

    public Object lookup(String key) {
        return delegate.lookup(key);
    }

    public Object bind(String key, Object value) {
        return delegate.bind(key, value);
    }
}
