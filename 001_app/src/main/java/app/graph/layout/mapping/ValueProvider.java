package app.graph.layout.mapping;

/**
 Provides a value.
 */
public interface ValueProvider {

    /**
     * The single accessor of this interface.
     */
    public Object getValue();

}
