/*
 * Candidate label rectangle tied to a node and scored by cost. The score adds fixed penalties for
 * a missing grid snap, for crossing the node and for lying off the node's centre lines, plus a
 * distance term. Each constructor computes the node centre once, and gridCells tiles the candidate
 * into 15-unit cells.
 */
package app.graph.route;

import app.geom.Distance;
import app.geom.Rect;
import java.util.ArrayList;
import java.util.List;

class LabelCandidate extends Rect
{
  private static final double DISTANCE_LIMIT = 1E3D;
  private static final double BASE_COST = 5D;
  private static final double OUTSIDE_PENALTY = 10D;
  private static final double DETACHED_PENALTY = 500D;
  private static final double NO_NODE_PENALTY = 100D;
  private static final double CROSS_PENALTY = 25D;
  private static final double GRID_STEP = 15D;

  private final ChainSequence owner;
  private final Distance origin;
  private final Rect nodeBounds;
  private final Distance nodeCentre;

  LabelCandidate(ChainSequence owner, Rect labelBounds, Distance origin, Rect nodeBounds)
  {
    super(labelBounds.getLocation(), labelBounds.getSize());
    this.owner = owner;
    this.origin = origin;
    this.nodeBounds = nodeBounds;
    this.nodeCentre = new Distance(
        nodeBounds.getX() + nodeBounds.getWidth() * 0.5D,
        nodeBounds.getY() + nodeBounds.getHeight() * 0.5D);
  }

  LabelCandidate(ChainSequence owner, double x, double y, double width, double height,
                 Distance origin, Rect nodeBounds)
  {
    super(x, y, width, height);
    this.owner = owner;
    this.origin = origin;
    this.nodeBounds = nodeBounds;
    this.nodeCentre = new Distance(
        nodeBounds.getX() + nodeBounds.getWidth() * 0.5D,
        nodeBounds.getY() + nodeBounds.getHeight() * 0.5D);
  }

  /**
   * Penalty for placing a label at the given candidate rectangle; lower is better.
   */
  double cost(Rect candidate)
  {
    double result = 0D;

    // Applies only with a grid coarser than GRID_STEP; a null snap from ChainSequence then adds
    // 100.
    Bounds grid = ChainSequence.stateOf(owner).getGrid();
    if(grid != null && grid.getSpacing() > GRID_STEP &&
        ChainSequence.snapFor(owner, candidate.getLocation(), candidate) == null) {
      result += NO_NODE_PENALTY;
    }

    // Adds one crossing penalty of 25 per axis, when the origin lies beyond one edge of the node
    // and the candidate's left or top coordinate lies on the inner side of that edge.
    if(origin.getX() > nodeBounds.getX() + nodeBounds.getWidth() &&
        candidate.getX() < nodeBounds.getX() + nodeBounds.getWidth()) {
      result += CROSS_PENALTY;
    } else if(origin.getX() < nodeBounds.getX() &&
        candidate.getX() > nodeBounds.getX()) {
      result += CROSS_PENALTY;
    }
    if(origin.getY() > nodeBounds.getY() + nodeBounds.getHeight() &&
        candidate.getY() < nodeBounds.getY() + nodeBounds.getHeight()) {
      result += CROSS_PENALTY;
    } else if(origin.getY() < nodeBounds.getY() &&
        candidate.getY() > nodeBounds.getY()) {
      result += CROSS_PENALTY;
    }

    // Adds 10 if the candidate spans the centre on neither axis, and 500 more if it also fits
    // within the node's extent on neither axis.
    if(!crossesCentre(candidate)) {
      result += OUTSIDE_PENALTY;
      if(!alignedWithNode(candidate)) {
        result += DETACHED_PENALTY;
      }
    }

    // The distance term lies in [0, 5]: BASE_COST minus a share that grows as the clamped distance
    // d shrinks. For example, d 200 gives 5 - 800*5/1000 = 1, d 0 gives 0, and d of 1000 or more
    // gives 5.
    Distance clamped = ChainSequence.clampFor(owner, candidate, origin, nodeCentre);
    double clippedDistance = Distance.distance(origin, clamped);
    result += BASE_COST;
    if(clippedDistance < DISTANCE_LIMIT) {
      result -= (DISTANCE_LIMIT - clippedDistance) * BASE_COST / DISTANCE_LIMIT;
    }
    return result;
  }

  private boolean crossesCentre(Rect candidate)
  {
    return (candidate.getX() <= nodeCentre.getX() &&
               candidate.getX() + candidate.getWidth() >= nodeCentre.getX()) ||
           (candidate.getY() <= nodeCentre.getY() &&
               candidate.getY() + candidate.getHeight() >= nodeCentre.getY());
  }

  private boolean alignedWithNode(Rect candidate)
  {
    return (candidate.getX() >= nodeBounds.getX() &&
               candidate.getX() + candidate.getWidth() <= nodeBounds.getX() + nodeBounds.getWidth()) ||
           (candidate.getY() >= nodeBounds.getY() &&
               candidate.getY() + candidate.getHeight() <= nodeBounds.getY() + nodeBounds.getHeight());
  }

  Distance getOrigin()
  {
    return origin;
  }

  /**
   * Cells go column by column, with the last column and row trimmed. Width 40 and height 20 give
   * columns at x 0, 15 and 30 with widths 15, 15 and 10, and row heights 15 and 5. A zero width or
   * height yields no cells.
   */
  List gridCells()
  {
    double maxX = getX() + getWidth();
    double maxY = getY() + getHeight();
    List result = new ArrayList();
    int xCount = (int)Math.ceil(getWidth() / GRID_STEP);
    int yCount = (int)Math.ceil(getHeight() / GRID_STEP);
    double x = getX();
    for(int i = 0; i < xCount; i++) {
      double y = getY();
      for(int j = 0; j < yCount; j++) {
        double width = Math.min(GRID_STEP, maxX - x);
        double height = Math.min(GRID_STEP, maxY - y);
        result.add(new Rect(x, y, width, height));
        y += GRID_STEP;
      }
      x += GRID_STEP;
    }
    return result;
  }
}
