package app.graph;

/**
 * An iterator over the elements of a linked chain.
 */
interface ChainIterator extends java.util.Iterator {
}
