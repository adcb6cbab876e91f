/*
 * Holds per-solver routing hints: weight factors, a start and an end node, a disabled flag, lazily
 * created sets of visited, marked and blocked items, and an integer weight map. Each set stays
 * null until first written, so the has methods tell whether anything was ever recorded, and a
 * lookup on an unwritten set answers false. weightOf maps an edge to its label through the solver
 * and reads that label's weight.
 */
package app.graph.route;

import app.config.IntMaps;
import app.graph.NodeMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class GraphicsHints implements LabelGrid
{
  private final RouteSolver solver;
  private double weight;
  private HashSet visitedSet;
  private HashSet blockedSet;
  private HashSet blockedObjects;
  private HashSet markedSet;
  /**
   * Keyed by the label objects the solver gives, not by the edges themselves.
   */
  private NodeMap weightMap;
  private double lengthFactor;
  private boolean disabled;
  private EdgeData fromNode;
  private EdgeData toNode;
  private double turnPenalty;

  GraphicsHints(RouteSolver solver)
  {
    this.solver = solver;
  }

  public EdgeData getFromNode()
  {
    return fromNode;
  }

  public void setFromNode(EdgeData fromNode)
  {
    this.fromNode = fromNode;
  }

  public EdgeData getToNode()
  {
    return toNode;
  }

  public void setToNode(EdgeData toNode)
  {
    this.toNode = toNode;
  }

  public boolean isDisabled()
  {
    return disabled;
  }

  public void setDisabled(boolean disabled)
  {
    this.disabled = disabled;
  }

  public double getWeight()
  {
    return weight;
  }

  public void setWeight(double value)
  {
    this.weight = value;
  }

  public double getLengthFactor()
  {
    return lengthFactor;
  }

  public void setLengthFactor(double value)
  {
    this.lengthFactor = value;
  }

  public double getTurnPenalty()
  {
    return turnPenalty;
  }

  public void setTurnPenalty(double value)
  {
    this.turnPenalty = value;
  }

  public void markVisited(EdgeData end)
  {
    if (visitedSet == null)
    {
      visitedSet = new HashSet();
    }
    visitedSet.add(end);
  }

  public boolean isVisited(EdgeData end)
  {
    return visitedSet != null && visitedSet.contains(end);
  }

  public boolean hasVisited()
  {
    return visitedSet != null;
  }

  public void markMarked(EdgeData end)
  {
    if (markedSet == null)
    {
      markedSet = new HashSet();
    }
    markedSet.add(end);
  }

  public boolean isMarked(EdgeData end)
  {
    return markedSet != null && markedSet.contains(end);
  }

  public boolean hasMarked()
  {
    return markedSet != null;
  }

  public void addBlockedObject(Object eq)
  {
    if (blockedObjects == null)
    {
      blockedObjects = new HashSet();
    }
    blockedObjects.add(eq);
  }

  public void addBlocked(Object label)
  {
    if (blockedSet == null)
    {
      blockedSet = new HashSet();
    }
    blockedSet.add(label);
  }

  public boolean isBlocked(Object label)
  {
    return blockedSet != null && blockedSet.contains(label);
  }

  public boolean isBlockedObject(Object edge)
  {
    return blockedObjects != null && blockedObjects.contains(edge);
  }

  /**
   * A null or empty list gives false rather than a vacuous true; otherwise the result is true only
   * when every entry is in the blocked set.
   */
  public boolean allBlocked(List labels)
  {
    if (labels == null || labels.isEmpty())
    {
      return false;
    }

    for (Iterator it = labels.iterator(); it.hasNext();)
    {
      if (!isBlocked(it.next()))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * The map is created on the first put, after which weightOf stops answering 0 for every edge,
   * unless the hints are disabled.
   */
  public void putWeight(Object key, int weight)
  {
    if (weightMap == null)
    {
      weightMap = IntMaps.newIndexedMap();
    }
    weightMap.setInt(key, weight);
  }

  /** @return weight of the given entity, in the context of this solver */
  public int weightOf(EdgeData edge)
  {
    if (disabled || weightMap == null)
    {
      return 0;
    }
    Object labelSource = solver.labelOf(edge);
    if (weightMap.get(labelSource) != null)
    {
      return weightMap.getInt(labelSource);
    }
    return 1;
  }

  /**
   * True only when enabled and the weight is above 0, so a stored weight of 0 or less also gives
   * false.
   */
  public boolean hasPositiveWeight(EdgeData edge)
  {
    return !isDisabled() && weightOf(edge) > 0;
  }

  /**
   * Copies the disabled flag and builds new sets with the same entries, so marking on the copy
   * leaves the original's sets unchanged. The weights, the weight map, the turn penalty and the
   * from and to nodes start at their defaults in the copy.
   */
  static GraphicsHints copyOf(GraphicsHints hints)
  {
    GraphicsHints ret = new GraphicsHints(hints.solver);
    ret.disabled = hints.disabled;
    ret.visitedSet = hints.visitedSet != null ? new HashSet(hints.visitedSet) : null;
    ret.markedSet = hints.markedSet != null ? new HashSet(hints.markedSet) : null;
    ret.blockedSet = hints.blockedSet != null ? new HashSet(hints.blockedSet) : null;
    ret.blockedObjects = hints.blockedObjects != null ? new HashSet(hints.blockedObjects) : null;
    return ret;
  }
}
