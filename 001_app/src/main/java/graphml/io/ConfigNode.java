package graphml.io;

/**
 * Marker interface.
 */
public interface ConfigNode
{
}
