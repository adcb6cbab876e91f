/*
 * Builds, for one slot, two parallel arrays: candidate points and the sides they belong to. When
 * SideResolver.countSides reports more than one side, each flag that is set, out of 1, 2, 4 and 8,
 * gets its own entry, in that order. Otherwise a single entry is built from the whole mask and the
 * slot's direction. When the slot has a distance, the points are built around the slot's looked-up
 * position; otherwise they come from the resolver's per-side data.
 */
package app.graph.route;

import app.geom.Distance;
import app.layout2.Side;
import app.layout2.Slot;

class CostArrayBuilder
{
  private final SideResolver resolver;
  /**
   * Indexed in step with units, so penalties[i] belongs to the side units[i].
   */
  final CandidatePoint[] penalties;
  final Side[] units;

  CostArrayBuilder(SideResolver resolver, Slot current, PathTable table)
  {
    this.resolver = resolver;
    // init penalty options
    Distance position = current.hasDistance() ? table.lookupPoint(current, false) : null;
    int sides = SideResolver.countSides(current);
    if (sides > 1)
    {
      penalties = new CandidatePoint[sides];
      units = new Side[sides];
      // Next free index in both arrays; it rises only when an entry is added to units.
      int value = 0;
      if (current.hasFlag(1))
      {
        penalties[value] = createPoint(1, current.hasDistance(), position);
        units[value++] = Side.DOWN;
      }
      if (current.hasFlag(2))
      {
        penalties[value] = createPoint(2, current.hasDistance(), position);
        units[value++] = Side.UP;
      }
      if (current.hasFlag(4))
      {
        penalties[value] = createPoint(4, current.hasDistance(), position);
        units[value++] = Side.LEFT;
      }
      if (current.hasFlag(8))
      {
        penalties[value] = createPoint(8, current.hasDistance(), position);
        units[value++] = Side.RIGHT;
      }
    }
    else
    {
      // A single side passes the whole mask to createPoint, so any mask that is not exactly one of
      // the four flags yields a null point here.
      penalties = new CandidatePoint[]
      {
        createPoint(current.getMask(), current.hasDistance(), position)
      };
      units = new Side[]
      {
        SideResolver.fromDirection(current.getDirection().getSide())
      };
    }
  }

  private CandidatePoint createPoint(int flag, boolean preferredFixed, Distance position)
  {
    // With a fixed position the point's range collapses to a single value: both range ends are the
    // position's x for flags 1 and 2, or its y for flags 4 and 8, and the third argument is the
    // matching offset.
    if (preferredFixed)
    {
      if (flag == 1)
      {
        return new CandidatePoint(position.getX(), position.getX(), SideResolver.sidesOf(resolver).getLeftOffset(),
            false);
      }
      if (flag == 2)
      {
        return new CandidatePoint(position.getX(), position.getX(), SideResolver.sidesOf(resolver).getRightOffset(),
            false);
      }
      if (flag == 4)
      {
        return new CandidatePoint(position.getY(), position.getY(), SideResolver.sidesOf(resolver).getTopOffset(),
            true);
      }
      if (flag == 8)
      {
        return new CandidatePoint(position.getY(), position.getY(), SideResolver.sidesOf(resolver).getBottomOffset(),
            true);
      }
    }
    else
    {
      if (flag == 1)
      {
        return SideResolver.sidesOf(resolver).sideOf(PortSide.LEFT);
      }
      if (flag == 2)
      {
        return SideResolver.sidesOf(resolver).sideOf(PortSide.TOP);
      }
      if (flag == 4)
      {
        return SideResolver.sidesOf(resolver).sideOf(PortSide.BOTTOM);
      }
      if (flag == 8)
      {
        return SideResolver.sidesOf(resolver).sideOf(PortSide.RIGHT);
      }
    }
    // Reached for a mask of 0, a mask with several bits set, or any other value outside the four
    // flags.
    return null;
  }
}
