/*
 * Joins the node cursor and arc cursor contracts in one type and adds nothing.
 */
package app.graph;

interface FullCursor extends NodeIterator,ArcIterator
{
}
