/*
 * Four singleton sides, compared by identity since the constructor is private. The factories
 * translate layout sides and port constraint flags into them and return null when nothing matches.
 */
package app.graph.route;

public class Side
{
  public static final Side LEFT = new Side();
  public static final Side RIGHT = new Side();
  public static final Side BOTTOM = new Side();
  public static final Side TOP = new Side();

  private Side()
  {
  }

  /**
   * Layout UP and DOWN become LEFT and RIGHT; layout LEFT and RIGHT become TOP and BOTTOM.
   */
  public static Side fromDirection(app.layout2.Side d)
  {
    if(app.layout2.Side.UP == d) {
      return LEFT;
    } else if(app.layout2.Side.DOWN == d) {
      return RIGHT;
    } else if(app.layout2.Side.LEFT == d) {
      return TOP;
    } else if(app.layout2.Side.RIGHT == d) {
      return BOTTOM;
    } else {
      return null;
    }
  }

  public static Side fromLayoutDirection(app.layout2.Side d)
  {
    return fromDirection(d.opposite());
  }

  /**
   * Flags are tested in the order leading, trailing, last, first, so when several are set the
   * earliest one wins.
   */
  public static Side fromSideFlags(app.layout2.PortConstraint t)
  {
    if(t.isLeading()) {
      return LEFT;
    } else if(t.isTrailing()) {
      return RIGHT;
    } else if(t.isLast()) {
      return BOTTOM;
    } else if(t.isFirst()) {
      return TOP;
    } else {
      return null;
    }
  }

  public static Side fromPort(app.layout2.Router q)
  {
    return fromSideFlags(q.getConstraint());
  }

  public Side opposite()
  {
    if(this == LEFT) {
      return RIGHT;
    } else if(this == RIGHT) {
      return LEFT;
    } else if(this == TOP) {
      return BOTTOM;
    } else if(this == BOTTOM) {
      return TOP;
    } else {
      return null;
    }
  }
}
