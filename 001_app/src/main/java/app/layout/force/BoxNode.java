/*
 * Keeps nodes inside a rectangle with a soft margin. As a Force, applyForce measures how far a
 * node lies past the inner area and returns a displacement back toward the center, and corners are
 * handled by computeCornerDisplacement. As a Constraint, apply shifts every layout node by the
 * offset between the box center and the graph center. Each setter that changes position or size
 * recomputes centerX and centerY.
 */
package app.layout.force;

import app.graph.NodeIterator;

public class BoxNode implements Force, Constraint {
  private double damping = 0.5;
  private double margin = 50.0;

  private double width;
  private double height;

  private double x;

  private double y;

  /**
   * These initializers run while x, y, width and height are still 0, so both centers start at 0
   * until a setter or setBounds runs.
   */
  private double centerX = x+width/2.0;
  private double centerY = y+height/2.0;

  public void setBounds (double x, double y, double w, double h) {
    this.x = x;
    this.y = y;
    this.width = w;
    this.height = h;
    centerX = this.x+this.width/2.0;
    centerY = this.y+this.height/2.0;
  }

  public double getMargin() {
    return margin;
  }

  public void setMargin (double d) {
    margin = d;
  }

  public double getDamping() {
    return damping;
  }

  public void setDamping(double damping) {
    this.damping = damping;
  }

  public void setHeight (double d) {
    height = d;
    centerY = y+d/2.0;
  }

  public double getHeight () {
    return height;
  }

  public void setWidth (double d) {
    width = d;
    centerX = x+d/2.0;
  }

  public double getWidth () {
    return width;
  }

  public double getX () {
    return x;
  }

  public void setX (double x) {
    this.x = x;
    this.centerX =  this.x+this.width/2.0;
  }

  public double getY() {
    return y;
  }

  public void setY (double y) {
    this.y = y;
    this.centerY = this.y + height/2.0;
  }

  public BoxNode () {}

  public BoxNode(double x, double y, double w, double h, double margin) {
    setBounds(x, y, w, h);
    this.margin = margin;
  }

  public Displacement applyForce(final LayoutNodeView agent, final LayoutContext context, final Displacement result) {

    // A zero or negative size returns result unchanged.
    if (width <= 0.0 || height <= 0.0) {

      // not initialized yet
      return result;
    }

    final ReadablePosition position = agent.getPosition();

    // somehow the agent managed to trespass
    // we do push back

    final double halfHeight = (width - 2*margin) / 2.0;
    // Inner extent is the size minus the margin on both sides, halved, so width 300 with margin 50
    // gives 100; halfHeight comes from width and is paired with moveX.
    final double halfWidth = (height - 2*margin) / 2.0;
    // Offsets point from the node to the center, so a positive moveX means the node has a smaller
    // x than the center.
    final double moveX = centerX-position.getX();
    final double moveY = centerY-position.getY();
    // Both offsets exceed the inner extent only in a corner region; each branch passes the
    // overshoots as positive distances and then flips signs so the push points back inward.
    if (-moveX > halfHeight && -moveY > halfWidth) {
      // south-west
      computeCornerDisplacement(position.getX()-(centerX+halfHeight), position.getY()-(centerY+halfWidth), result);
      return result;
    } else if (moveX > halfHeight && -moveY > halfWidth) {
      // south-east
      computeCornerDisplacement(-position.getX()+(centerX-halfHeight), position.getY()-(centerY+halfWidth), result);
      result.setX(-result.getX());
      return result;
    } else if (moveX > halfHeight && moveY > halfWidth) {
      // north-east
      computeCornerDisplacement(-position.getX()+(centerX-halfHeight), -position.getY()+(centerY-halfWidth), result);
      result.setX(-result.getX());
      result.setY(-result.getY());
      return result;
    }  else if (-moveX > halfHeight && moveY > halfWidth) {
      // north-west
      computeCornerDisplacement(position.getX()-(centerX+halfHeight), -position.getY()+(centerY-halfWidth), result);
      result.setY(-result.getY());
      return result;
    }

    // Each axis is pushed by overshoot divided by margin, so moveX 130, halfHeight 100 and margin
    // 50 give 0.6; a nonzero X push returns at once and leaves Y as result held it.
    block1: {
      if (moveX > 0.0) {
        if (moveX > halfHeight) {
          result.setX((moveX - halfHeight) / margin);
          return result;
        } else {
          result.setX(0.0);
          break block1;
        }
      }

      if (-moveX > halfHeight) {
        result.setX((moveX + halfHeight) / margin);
        return result;
      } else {
        result.setX(0.0);
      }
    }

    if (moveY > 0.0) {
      if (moveY > halfWidth) {
        result.setY((moveY - halfWidth) / margin);
        return result;
      } else {
        result.setY(0.0);
        return result;
      }
    }

    if (-moveY > halfWidth) {
      result.setY((moveY + halfWidth) / margin);
      return result;
    } else {
      result.setY(0.0);
      return result;
    }
  }

  /**
   * With d = margin*damping, an overshoot that beats the other by at least d is pushed alone; if
   * both lie within radius d, both are pushed linearly, and otherwise the point is projected onto
   * the rounded corner. Example: margin 50 and damping 0.5 give d 25, so _x 40 and _y 10 pass the
   * first test (15 >= 10) and yield (-0.8, 0).
   */
  private void computeCornerDisplacement(double _x, double _y, Displacement result) {
    double x = 0;
    double y = 0;

    final double d = margin * damping;

    if (_x-d >= _y)  {
      x = -_x/margin;
      result.setX(x);
      result.setY(y);
      return;
    }

    if (_y-d >= _x) {
      y = -_y/margin;
      result.setX(x);
      result.setY(y);
      return;
    }

    if (_x < d && _y < d) {
      final double rr = _x*_x+_y*_y;
      if (Math.sqrt(rr) <= d) {
        x = -_x/margin;
        y = -_y/margin;
        result.setX(x);
        result.setY(y);
        return;
      }
    }

    // point on the rounded corner along the diagonal (0.7071067811865476 = cos 45 degrees)
    final double a = -Math.sqrt(d*d-(_x-_y)*(_x-_y)/2) * 0.7071067811865476;

    final double o = (_x+_y) / 2.0;
    final double b = (o+a+d) / (margin*d);

    x = b*(o+a-_x);
    y = b*(o+a-_y);

    result.setX(x);
    result.setY(y);
  }

  /**
   * Passes each node its coordinate plus the offset, so box center 200 and graph center 150 shift
   * every x by 50.
   */
  public void apply (final LayoutContext context, final GraphModel graph) {
    final double moveX = centerX - graph.getCenterX();
    final double moveY = centerY - graph.getCenterY();

    for (final NodeIterator nodes = graph.getLayoutGraph().newNodeCursor(); nodes.hasCurrent(); nodes.advance()) {
      final LayoutNode info = graph.getLayoutNode(nodes.getFirst());
      info.moveX(info.getX()+moveX);
      info.moveY(info.getY()+moveY);
    }
  }
}
