/*
 * Orders ConnectionEnd objects by comparing their sort keys with ArraySorter.compare; any other
 * argument type fails the cast with ClassCastException.
 */
package app.overlay;

import java.util.Comparator;

import app.config.ArraySorter;

class ConnectionEndComparator implements Comparator
{
 private final GraphCanvas canvas;

 ConnectionEndComparator(GraphCanvas canvas)
 {
  this.canvas = canvas;
 }

 public int compare(Object p, Object q)
 {
  ConnectionEnd u = (ConnectionEnd) p;
  ConnectionEnd v = (ConnectionEnd) q;
  return ArraySorter.compare(u.getSortKey(), v.getSortKey());
 }
}
