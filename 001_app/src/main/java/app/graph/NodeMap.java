package app.graph;

/**
 * Joins Attributes and DataAccessor and adds no members of its own.
 */
public interface NodeMap extends Attributes,DataAccessor
{
}
