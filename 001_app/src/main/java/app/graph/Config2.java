package app.graph;

/**
 * An iterator over the elements of a linked chain.
 */
interface Config2 extends java.util.Iterator {
}
