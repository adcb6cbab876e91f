/*
 * Keeps nodes inside the ellipse inscribed in a fixed rectangle. The constructor builds two
 * constraints from the rectangle once: a BoundsFitter over the rectangle itself and a
 * NodeSpreadStep from its center and half-sizes. addRestriction registers the first as a pre-step
 * and the second as a post-step, and removeRestriction takes both out again. restrictTo writes the
 * rectangle onto the shape that shapeFor returns for the registry.
 */
package app.layout.organic;

import java.awt.geom.Rectangle2D;

import app.layout.force.BoundsFitter;
import app.layout.force.Constraint;
import app.layout.force.LayoutRegistry;
import app.layout.force.NodeSpreadStep;
import app.layout2.LayoutGraph;

/**
 * An output restriction to the ellipse inscribed in a rectangular bounding box.
 */
class EllipticalCageOutputRestriction extends MathUtil {
  
  private final double x;
  private final double y;
  private final double w;
  private final double h;
  private Constraint rectangleRestriction;
  private Constraint ellipseRestriction;
  
  EllipticalCageOutputRestriction(double x, double y, double w, double h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
        
    rectangleRestriction = new BoundsFitter(new Rectangle2D.Double(this.x, this.y, this.w, this.h));
    // Center and half-axes come from the rectangle: x=0, y=0, w=200, h=100 gives center (100, 50)
    // with half-axes 100 and 50.
    ellipseRestriction = new NodeSpreadStep(this.x+this.w*0.5,this.y+this.h*0.5,this.w*0.5,this.h*0.5);
  }
  
  void restrictTo(LayoutRegistry registry) {
    shapeFor(registry).setBounds(x, y, w, h);
  }
  
  void addRestriction(LayoutRegistry registry, LayoutGraph aGraph) {
    registry.addPreStep(rectangleRestriction);
    registry.addPostStep(ellipseRestriction);
  }
  
  /**
   * Removes the same instances that addRestriction registered, since both constraints are created
   * only once per object.
   */
  void removeRestriction(LayoutRegistry registry, LayoutGraph aGraph) {
    registry.removePreStep(rectangleRestriction);
    registry.removePostStep(ellipseRestriction);
  }

  public String toString() {
    StringBuffer buff = new StringBuffer();
    buff.append("Elliptical Cage OutputRestriction ");
    buff.append("x:").append(x);
    buff.append(" ").append("y:").append(y);
    buff.append(" ").append("width:").append(w);
    buff.append(" ").append("height:").append(h);
    return buff.toString();
  }
}
